/*
 * Keeps bookmarks and browsing history as lists of string-keyed maps. Each list is read from and
 * written to a private file with Java serialization, and static key maps answer membership checks
 * quickly. Lists load on first use. Loading runs a one-time migration: it backs the list up as
 * JSON, fills catalog details into each entry, saves the list and sets a flag, and it reloads from
 * the file on any failure. Add calls index the new keys and save, while remove calls change only
 * memory. One shared instance is created when the class loads.
 */
package app.storage;

import android.content.Context;

import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.BookmarkJsonUtil;

import app.catalog.BrandCarEntry;
import app.catalog.CarCategoryEntry;
import app.catalog.CarEntry;
import app.catalog.CategoryBrandCarEntry;
import app.catalog.CategoryEntry;
import app.catalog.ItemCatalog;
import app.catalog.ItemSorter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class BookmarkStore {
    private static final String TAG;
    /**
     * The key indexes are static and built only when null; after that, add and remove calls keep
     * them current. A migration, which renames entries, drops them to be built again.
     */
    private static HashMap bookmarkKeys = null;
    private static HashMap historyKeys = null;
    private static BookmarkStore instance;
    /**
     * Null until first read; each element is a HashMap whose KEY_BM value, taken as a string, is
     * the bookmark key.
     */
    private ArrayList bookmarks;
    /**
     * Null until first read; each element is a HashMap whose KEY_BH value, taken as a string, is
     * the history key.
     */
    private ArrayList history;

    static {
        TAG = "BookmarkStore";
        // Created eagerly when the class loads, so getInstance never returns null.
        instance = new BookmarkStore();
    }

    /**
     * Overwrites browsehistory.dat with the whole history list as a single serialized object.
     */
    private void saveHistoryFile(Context context) throws IOException {
        // This throws instead of catching, so a failure reaches the migration catch block.
        try (FileOutputStream fout = context.openFileOutput("browsehistory.dat", Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fout)) {
            oos.writeObject(this.history);
        }
    }

    /**
     * Drops the element at index 0 and its key from the index, then appends the new entry, so the
     * size stays the same. The element at index 0 is the oldest because addHistory has already
     * reversed the list. The list must not be empty, since remove(0) on an empty list throws.
     */
    private void rotateHistory(HashMap entry) {
        if (this.history != null) {
            HashMap dropped = (HashMap) this.history.remove(0);
            if (historyKeys != null) {
                historyKeys.remove("" + dropped.get("KEY_BH"));
            }
            this.history.add(entry);
        }
    }

    public static BookmarkStore getInstance() {
        return instance;
    }

    /**
     * Adds each entry's KEY_BH as a string mapped to true; a null value becomes the key "null".
     * Keys already present are kept, so this only adds and never clears the keys of removed
     * entries.
     */
    private void indexHistoryKeys(ArrayList history) {
        if (historyKeys == null) {
            historyKeys = new HashMap();
        }
        if (history != null) {
            Iterator it = history.iterator();
            while (it.hasNext()) {
                HashMap item = (HashMap) it.next();
                String key = "" + item.get("KEY_BH");
                historyKeys.put(key, true);
            }
        }
    }

    /**
     * Same as indexHistoryKeys, but uses each bookmark's KEY_BM.
     */
    private void indexBookmarkKeys(ArrayList bookmarks) {
        if (bookmarkKeys == null) {
            bookmarkKeys = new HashMap();
        }
        if (bookmarks != null) {
            Iterator it = bookmarks.iterator();
            while (it.hasNext()) {
                HashMap item = (HashMap) it.next();
                String key = "" + item.get("KEY_BM");
                bookmarkKeys.put(key, true);
            }
        }
    }

    /**
     * Saves the unmigrated bookmarks, converted to JSON, to bookmark_backup.json before enrichment
     * changes them.
     */
    private void saveBookmarkBackup(Context context) throws IOException, JSONException {
        BookmarkJsonUtil.writeTextFile(context, "bookmark_backup.json", BookmarkJsonUtil.toCarBookmarkJson(this.bookmarks));
    }

    private void saveBookmarkFile(Context context) throws IOException {
        try (FileOutputStream fout = context.openFileOutput("bookmark.dat", Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fout)) {
            oos.writeObject(this.bookmarks);
        }
    }

    /**
     * Saves the unmigrated history, converted to JSON, to history_backup.json before enrichment
     * changes it.
     */
    private void saveHistoryBackup(Context context) throws IOException, JSONException {
        BookmarkJsonUtil.writeTextFile(context, "history_backup.json", BookmarkJsonUtil.toGradeBookmarkJson(this.history));
    }

    /**
     * The index is built first because historyKeys.clear() below needs a non-null map. If history
     * is still null at that point, indexing only creates an empty map. The list is then read, both
     * list and index are emptied, and the empty list is saved.
     */
    public void clearHistory(Context context) {
        if (historyKeys == null) {
            indexHistoryKeys(this.history);
        }
        if (this.history == null) {
            readHistory(context);
        }
        historyKeys.clear();
        this.history.clear();
        persistHistory(context);
    }

    /**
     * Unlike loadBookmarks, this always drops the cached list and reads the file again. If
     * migration fails, the list is cleared and read back from the file. The migrated flag stays
     * unset in that case, so the next call tries again.
     */
    public ArrayList restoreHistory(Context context) {
        this.history = null;
        readHistory(context);
        if (!ItemCatalog.isHistoryMigrated(context)) {
            try {
                saveHistoryBackup(context);
                enrichHistory(this.history);
                saveHistoryFile(context);
                ItemCatalog.setHistoryMigrated(context, true);
                historyKeys = null;
            } catch (Exception ex) {
                AppLogger.error(TAG, ex.getMessage());
                this.history.clear();
                readHistory(context);
            }
        }
        return this.history;
    }

    /**
     * The file is read only when no list is cached. Migration backs the list up, then sorts and
     * enriches it and saves it. Any exception clears the list and reads it back from bookmark.dat,
     * leaving the flag unset.
     */
    public ArrayList loadBookmarks(Context context) {
        if (this.bookmarks == null) {
            readBookmarks(context);
        }
        if (!ItemCatalog.isBookmarkMigrated(context)) {
            try {
                saveBookmarkBackup(context);
                enrichBookmarks(this.bookmarks);
                saveBookmarkFile(context);
                ItemCatalog.setBookmarkMigrated(context, true);
                bookmarkKeys = null;
            } catch (Exception ex) {
                AppLogger.error(TAG, ex.getMessage());
                this.bookmarks.clear();
                readBookmarks(context);
            }
        }
        return this.bookmarks;
    }

    /**
     * Loads the list and the index when needed. A key must equal the string form of a KEY_BM
     * value, and a key missing from the index gives false.
     */
    public boolean isBookmarked(String key, Context context) {
        if (this.bookmarks == null) {
            readBookmarks(context);
        }
        if (bookmarkKeys == null) {
            indexBookmarkKeys(this.bookmarks);
        }
        Boolean result = (Boolean) bookmarkKeys.get(key);
        return result != null ? result.booleanValue() : false;
    }

    /**
     * Same lookup as isBookmarked, but over KEY_BH values in the history index.
     */
    public boolean isInHistory(String key, Context context) {
        if (this.history == null) {
            readHistory(context);
        }
        if (historyKeys == null) {
            indexHistoryKeys(this.history);
        }
        Boolean result = (Boolean) historyKeys.get(key);
        return result != null ? result.booleanValue() : false;
    }

    /**
     * Accepts two stored shapes: a list of maps, used as is, or a list of strings, where each
     * string is wrapped in a map under KEY_BM. An empty list or any read failure, such as a
     * missing file on first run, gives a new empty list. Other content leaves the field unchanged,
     * so it can stay null. In the string case entries are appended to any list already in the
     * field, which is why loadBookmarks clears it before reading again.
     */
    public void readBookmarks(Context context) {
        try (FileInputStream fin = context.openFileInput("bookmark.dat");
             ObjectInputStream ois = new ObjectInputStream(fin)) {
            Object cache = ois.readObject();
            if (cache instanceof ArrayList) {
                if (((ArrayList) cache).size() <= 0) {
                    this.bookmarks = new ArrayList();
                } else {
                    Object ref = ((ArrayList) cache).get(0);
                    // A stored list of strings is turned into one map per entry
                    if (ref instanceof String) {
                        Iterator it = ((ArrayList) cache).iterator();
                        while (it.hasNext()) {
                            String str = (String) it.next();
                            HashMap oneRow = new HashMap();
                            oneRow.put("KEY_BM", str);
                            if (this.bookmarks == null) {
                                this.bookmarks = new ArrayList();
                            }
                            this.bookmarks.add(oneRow);
                        }
                    } else if (ref instanceof HashMap) {
                        this.bookmarks = (ArrayList) cache;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.bookmarks = new ArrayList();
        }
    }

    /**
     * Only a list of maps is accepted. An empty list or a read failure gives a new empty list, and
     * any other content leaves the field unchanged.
     */
    public void readHistory(Context context) {
        try (FileInputStream fin = context.openFileInput("browsehistory.dat");
             ObjectInputStream ois = new ObjectInputStream(fin)) {
            Object histCache = ois.readObject();
            if (histCache instanceof ArrayList) {
                if (((ArrayList) histCache).size() <= 0) {
                    this.history = new ArrayList();
                } else {
                    Object ref = ((ArrayList) histCache).get(0);
                    if (ref instanceof HashMap) {
                        this.history = (ArrayList) histCache;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.history = new ArrayList();
        }
    }

    /**
     * For each bookmark, scans every car entry. Where KEY_BM_CAR_CODE equals the entry's lookup
     * code, it copies in the brand, car code, image URL and name. KEY_BM_CAR_CODE is itself
     * overwritten: a bookmark with code L that matches an entry with lookup L and car code C now
     * holds C, so later entries in the same scan are compared against C. The work is the number of
     * bookmarks times the number of entries.
     */
    public void fillCarDetails(ArrayList bookmarks) {
        List items = ItemCatalog.getCarEntries();
        for (int i = 0; i < bookmarks.size(); i++) {
            HashMap bItem = (HashMap) bookmarks.get(i);
            for (int j = 0; j < items.size(); j++) {
                CarEntry carItem = (CarEntry) items.get(j);
                if (Objects.equals(bItem.get("KEY_BM_CAR_CODE"), carItem.getLookupCode())) {
                    bItem.put("KEY_BM_BRAND", carItem.getBrand());
                    bItem.put("KEY_BM_CAR_CODE", carItem.getCarCode());
                    bItem.put("KEY_BM_IMAGE_URL", carItem.getImageUrl());
                    bItem.put("KEY_BM", carItem.getName());
                }
            }
        }
    }

    /**
     * Matches KEY_BM_CAT_ID against category IDs and copies in the brand, the history key as
     * KEY_BH and the image URL. The name is written to KEY_BM only when writeName is true.
     * Objects.equals also matches when both sides are null.
     */
    public void fillCatalogDetails(ArrayList bookmarks, boolean writeName) {
        List items = ItemCatalog.getCategoryEntries();
        for (int i = 0; i < bookmarks.size(); i++) {
            HashMap bItem = (HashMap) bookmarks.get(i);
            for (int j = 0; j < items.size(); j++) {
                CategoryEntry catItem = (CategoryEntry) items.get(j);
                if (Objects.equals(bItem.get("KEY_BM_CAT_ID"), catItem.getCategoryId())) {
                    bItem.put("KEY_BM_BRAND", catItem.getBrand());
                    bItem.put("KEY_BH", catItem.getHistoryKey());
                    bItem.put("KEY_BM_IMAGE_URL", catItem.getImageUrl());
                    if (writeName) {
                        bItem.put("KEY_BM", catItem.getName());
                    }
                }
            }
        }
    }

    /**
     * Same as fillCatalogDetails over car categories, but it writes the brand-car value into
     * KEY_BM_BRAND_CAR instead of KEY_BM_BRAND.
     */
    public void fillCarCatalogDetails(ArrayList bookmarks, boolean writeName) {
        List items = ItemCatalog.getCarCategoryEntries();
        for (int i = 0; i < bookmarks.size(); i++) {
            HashMap bItem = (HashMap) bookmarks.get(i);
            for (int j = 0; j < items.size(); j++) {
                CarCategoryEntry carItem = (CarCategoryEntry) items.get(j);
                if (Objects.equals(bItem.get("KEY_BM_CAT_ID"), carItem.getCategoryId())) {
                    bItem.put("KEY_BM_BRAND_CAR", carItem.getBrandCar());
                    bItem.put("KEY_BH", carItem.getHistoryKey());
                    bItem.put("KEY_BM_IMAGE_URL", carItem.getImageUrl());
                    if (writeName) {
                        bItem.put("KEY_BM", carItem.getName());
                    }
                }
            }
        }
    }

    /**
     * Runs after fillCarDetails, so it compares against car codes that step has already replaced.
     */
    public void fillBrandCar(ArrayList bookmarks) {
        List items = ItemCatalog.getBrandCarEntries();
        for (int i = 0; i < bookmarks.size(); i++) {
            HashMap bItem = (HashMap) bookmarks.get(i);
            for (int j = 0; j < items.size(); j++) {
                BrandCarEntry brandCarItem = (BrandCarEntry) items.get(j);
                if (Objects.equals(bItem.get("KEY_BM_CAR_CODE"), brandCarItem.getCarCode())) {
                    bItem.put("KEY_BM_BRAND_CAR", brandCarItem.getBrandCar());
                }
            }
        }
    }

    /**
     * Runs last in both enrich methods, so its KEY_BM_BRAND_CAR value replaces any value written
     * earlier for the same entry.
     */
    public void fillCategoryBrandCar(ArrayList bookmarks) {
        List items = ItemCatalog.getCategoryBrandCarEntries();
        for (int i = 0; i < bookmarks.size(); i++) {
            HashMap bItem = (HashMap) bookmarks.get(i);
            for (int j = 0; j < items.size(); j++) {
                CategoryBrandCarEntry categoryBrandCarItem = (CategoryBrandCarEntry) items.get(j);
                if (Objects.equals(bItem.get("KEY_BM_CAT_ID"), categoryBrandCarItem.getCategoryId())) {
                    bItem.put("KEY_BM_BRAND_CAR", categoryBrandCarItem.getBrandCar());
                }
            }
        }
    }

    /**
     * Null or empty lists are left alone. Later steps can overwrite keys set by earlier ones, so
     * changing the order changes the result.
     */
    public void enrichBookmarks(ArrayList bookmarks) {
        if (bookmarks != null && !bookmarks.isEmpty()) {
            ItemSorter.sortItems(bookmarks);
            fillCarDetails(bookmarks);
            fillCatalogDetails(bookmarks, true);
            fillCarCatalogDetails(bookmarks, true);
            fillBrandCar(bookmarks);
            fillCategoryBrandCar(bookmarks);
        }
    }

    /**
     * No sorting and no car-code steps; names are not written, so each entry keeps its KEY_BM.
     */
    public void enrichHistory(ArrayList history) {
        if (history != null && !history.isEmpty()) {
            fillCatalogDetails(history, false);
            fillCarCatalogDetails(history, false);
            fillCategoryBrandCar(history);
        }
    }

    /**
     * Does not look for an existing entry with the same key before appending. The result reports
     * whether the save succeeded; the entry stays in memory either way.
     */
    public boolean addBookmark(HashMap bookmark, Context c, String catid) {
        if (this.bookmarks == null) {
            readBookmarks(c);
        }
        // readBookmarks can leave the field null when the file holds an unrecognized shape.
        if (this.bookmarks == null) {
            this.bookmarks = new ArrayList();
        }
        this.bookmarks.add(bookmark);
        indexBookmarkKeys(this.bookmarks);
        return persistBookmarks(c);
    }

    public boolean addHistory(HashMap entry, Context c, String catid) {
        if (this.history == null) {
            readHistory(c);
        }
        if (this.history == null) {
            this.history = new ArrayList();
        }
        // The list in memory is newest first, as the screens show it, and is saved oldest first:
        // it is reversed for the add and the save, then back. At 24 or more entries, the oldest
        // entry is dropped, so the size does not grow.
        Collections.reverse(this.history);
        if (this.history.size() < 24) {
            this.history.add(entry);
        } else {
            rotateHistory(entry);
        }
        // The dropped key was already removed in rotateHistory; this call only adds keys.
        indexHistoryKeys(this.history);
        boolean saved = persistHistory(c);
        // Reversed back even when the save failed, so memory returns to newest first.
        Collections.reverse(this.history);
        return saved;
    }

    /**
     * Removes only the first entry whose KEY_BM string equals the key, and only in memory.
     * bookmark.dat keeps the entry until the next save. Returning right after remove keeps the
     * loop, which uses the size read beforehand, within bounds.
     */
    public boolean removeBookmark(String bookmarkKey, Context c) {
        if (this.bookmarks == null) {
            readBookmarks(c);
        }
        if (bookmarkKeys == null) {
            indexBookmarkKeys(this.bookmarks);
        }
        int size = this.bookmarks.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, String> item = (HashMap) this.bookmarks.get(i);
            String key = "" + item.get("KEY_BM");
            if (!key.equals("") && bookmarkKey.equals(key)) {
                this.bookmarks.remove(i);
                bookmarkKeys.remove(bookmarkKey);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as removeBookmark over KEY_BH; browsehistory.dat is not rewritten here.
     */
    public boolean removeHistory(String historyKey, Context c) {
        if (this.history == null) {
            readHistory(c);
        }
        if (historyKeys == null) {
            indexHistoryKeys(this.history);
        }
        int size = this.history.size();
        for (int i = 0; i < size; i++) {
            HashMap item = (HashMap) this.history.get(i);
            String key = "" + item.get("KEY_BH");
            if (!key.equals("") && historyKey.equals(key)) {
                this.history.remove(i);
                historyKeys.remove(historyKey);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the whole list; every value in the maps must be serializable, or writeObject throws
     * and false is returned.
     */
    public boolean persistBookmarks(Context c) {
        // Failures are logged and reported as false, not thrown.
        try (FileOutputStream fout = c.openFileOutput("bookmark.dat", Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fout)) {
            oos.writeObject(this.bookmarks);
            return true;
        } catch (Exception ex) {
            AppLogger.debug("applog", ex.getMessage());
            return false;
        }
    }

    /**
     * Saves the list in its current order; addHistory calls this while the list is oldest first.
     */
    public boolean persistHistory(Context c) {
        try (FileOutputStream fout = c.openFileOutput("browsehistory.dat", Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fout)) {
            oos.writeObject(this.history);
            return true;
        } catch (Exception ex) {
            AppLogger.debug("applog", ex.getMessage());
            return false;
        }
    }

    /**
     * Private, so the instance created in the static block is the only one.
     */
    private BookmarkStore() {
    }
}
