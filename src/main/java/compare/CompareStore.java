/*
 * Holds the two records being compared. reg1 and reg2 are in-memory slots, and storage is a map
 * read from and written to the private file compare.dat by Java serialization, with the records
 * under KEY_REG1 and KEY_REG2. load must run before getReg1 or getReg2 can fall back to storage,
 * because loadRegister reads it directly. setRegister and addRegister change only the in-memory
 * slots, putRegister changes only storage, and nothing reaches the file until save. The private
 * constructor leaves the eagerly created instance as the one returned by getInstance.
 */
package compare;

import android.content.Context;

import com.minonia.catalogplus.util.BrandJsonParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareStore {
    private static CompareStore instance = new CompareStore();
    /**
     * Null until load runs; after load it is never null.
     */
    private HashMap storage;
    /**
     * A cached register is not refreshed from storage, because getReg1 reads storage only while
     * this is null.
     */
    private HashMap reg1;
    private HashMap reg2;

    public static CompareStore getInstance() {
        return instance;
    }
    
    /**
     * Throws NullPointerException if load has not yet run, since storage is still null; any number
     * other than 1 or 2 does nothing.
     */
    private void loadRegister(int num) {
        switch(num) {
            case 1: reg1 = (HashMap)storage.get("KEY_REG1"); break;
            case 2: reg2 = (HashMap)storage.get("KEY_REG2"); break;
            default:
        }
    }
    
    public HashMap getReg1() {
        if(this.reg1==null) {
            loadRegister(1);
        }
        return reg1;
    }
    public HashMap getReg2() {
        if(this.reg2==null) {
            loadRegister(2);
        }
        return reg2;
    }
    
    /**
     * Both checks look only at the in-memory slots, so before getReg1 or getReg2 has loaded them
     * the store can report empty even when compare.dat holds records.
     */
    public boolean isEmpty() {
        return (this.reg1==null) && (this.reg2==null);
    }
    
    public boolean hasMissing() {
        return (this.reg1==null) || (this.reg2==null);
    }

    /**
     * reg2 is checked only when reg1 did not match. A register without a category id matches
     * nothing. Any exception, such as a missing key in jsonObj, ends the search and returns the
     * result found so far.
     */
    public boolean containsCategory(JSONObject jsonObj){
        String categoryId = "";
        boolean isInclude = false;

        try {
            categoryId = jsonObj.getString("KEY_BM_CAT_ID");

            // reg1
            if (this.reg1 != null) {
                String reg1CategoryId = (String) this.reg1.get("KEY_BM_CAT_ID");
                if (categoryId.equals(reg1CategoryId)) {
                    isInclude = true;
                }
            }

            // reg2
            if (isInclude == false) {
                if (this.reg2 != null){
                    String reg2CategoryId = (String) this.reg2.get("KEY_BM_CAT_ID");
                    if (categoryId.equals(reg2CategoryId)) {
                        isInclude = true;
                    }
                }
            }
        } catch (Throwable t) {

        }

        return isInclude;
    }
    
    /**
     * Any failure, such as a missing file on first use or content that is not a HashMap, resets
     * storage to an empty map; the in-memory registers are left untouched.
     */
    public void load(Context context) {
        try (FileInputStream is = context.openFileInput("compare.dat");
             ObjectInputStream ois = new ObjectInputStream(is)) {
            storage = (HashMap)ois.readObject();
            if(storage==null) storage = new HashMap();
        }
        catch(Exception e) {
            storage = new HashMap();
            e.printStackTrace();
        }
    }
    
    /**
     * Clears both slots. If storage was loaded, it is reloaded, emptied and written back, so
     * compare.dat also holds no registers; if load never ran, the file is left as it is.
     */
    public void reset(Context context) {
        this.reg1 = null;
        this.reg2 = null;
        if(this.storage!=null) {
            load(context);
            storage.clear();
            save(context);
        }
    }
    
    /**
     * Returns false on any write failure. A null storage is serialized as null, and load turns
     * that back into an empty map.
     */
    public boolean save(Context context) {
        try (FileOutputStream os = context.openFileOutput("compare.dat", Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(os)) {
            oos.writeObject(storage);
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Overwrites the chosen slot; on a parse error the slot keeps its previous value.
     */
    public void setRegister(JSONObject json, boolean first) {
        try {
            if( first ) this.reg1 = (HashMap)BrandJsonParser.toMap(json);
            else       this.reg2 = (HashMap)BrandJsonParser.toMap(json);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the first empty slot and returns its number, so with reg1 set and reg2 empty it
     * returns 2; it returns 0 when both slots are filled or the JSON fails to convert.
     */
    public int addRegister(JSONObject json) {
        try {
            if(this.reg1 == null) {
                this.reg1 = (HashMap)BrandJsonParser.toMap(json);
                return 1;
            }
            else if(this.reg2 == null) {
                this.reg2 = (HashMap)BrandJsonParser.toMap(json);
                return 2;
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    @SuppressWarnings("unchecked")
    public void putRegister(int num, JSONObject json) {
        HashMap map = null;
        try {
            map = (HashMap)BrandJsonParser.toMap(json);
        }
        catch(JSONException e) {
            // The saved register is kept rather than replaced by an empty map.
            e.printStackTrace();
            return;
        }
        // Without a prior load nothing is stored and the call returns silently.
        if(this.storage==null) return;
        
        switch(num) {
            case 1:
                // Either branch leaves map under the key; save must follow for the change to reach
                // the file.
                if(this.storage.get("KEY_REG1")==null) this.storage.put("KEY_REG1", map);
                else {
                    this.storage.remove("KEY_REG1");
                    this.storage.put("KEY_REG1", map);
                }
                break;
            case 2:
                if(this.storage.get("KEY_REG2")==null) this.storage.put("KEY_REG2", map);
                else {
                    this.storage.remove("KEY_REG2");
                    this.storage.put("KEY_REG2", map);
                }
                break;
            default:
        }
    }
    
    private CompareStore() {
    }
}
