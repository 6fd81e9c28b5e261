package compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minonia.catalogplus.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CompareStoreTest {

    private static JSONObject car(String catId) throws Exception {
        return new JSONObject().put("KEY_BM_CAT_ID", catId).put("teiin_nm", 5).put("option_id_137", JSONObject.NULL);
    }

    @Test
    public void registersFillInOrderPersistAndReset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompareStore store = CompareStore.getInstance();
        store.reset(context);
        store.load(context);

        assertEquals(1, store.addRegister(car("101")));
        store.putRegister(1, car("101"));
        assertEquals(2, store.addRegister(car("102")));
        store.putRegister(2, car("102"));
        assertEquals(0, store.addRegister(car("103")));
        assertTrue(store.containsCategory(car("102")));
        assertTrue(store.save(context));

        AppTestCase.clearFields(store, "reg1");
        store.load(context);
        assertEquals("101", store.getReg1().get("KEY_BM_CAT_ID"));
        assertEquals(5, store.getReg1().get("teiin_nm"));
        assertTrue(store.getReg1().containsKey("option_id_137"));
        assertNull(store.getReg1().get("option_id_137"));

        store.reset(context);
        assertTrue(store.isEmpty());
        store.load(context);
        assertNull(store.getReg2());
    }
}
