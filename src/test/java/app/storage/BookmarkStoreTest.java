/*
 * Robolectric tests for the shared bookmark and history store: adding, looking up, removing and
 * persisting entries, the history size limit and order, and the one-time migration of old
 * serialized files. Each test first nulls the store's cached fields so its lists are loaded from
 * storage again instead of carrying over from an earlier test.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minonia.catalogplus.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BookmarkStore store = BookmarkStore.getInstance();

    @Before
    public void resetStore() throws Exception {
        AppTestCase.clearFields(store, "bookmarks", "history", "bookmarkKeys", "historyKeys");
    }

    private static HashMap entry(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * Writes a list with Java serialization, the form the migration test gives the store as old
     * bookmark and history files; mode 0 is MODE_PRIVATE.
     */
    private void writeOldFile(String name, ArrayList list) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, 0))) {
            out.writeObject(list);
        }
    }

    @Test
    public void bookmarksAreAddedCheckedRemovedAndPersisted() {
        assertTrue(store.loadBookmarks(context).isEmpty());
        assertTrue(store.addBookmark(entry("KEY_BM", "100000010"), context, "10000001"));
        assertTrue(store.isBookmarked("100000010", context));

        assertTrue(store.removeBookmark("100000010", context));
        assertFalse(store.isBookmarked("100000010", context));
        // Removing a key that is already gone reports false.
        assertFalse(store.removeBookmark("100000010", context));
        // Persisting and reading back checks that the empty state survives the file round trip,
        // not only the cached list.
        store.persistBookmarks(context);
        store.readBookmarks(context);
        assertTrue(store.loadBookmarks(context).isEmpty());
    }

    @Test
    public void historyIsAddedRemovedClearedAndPersisted() {
        store.restoreHistory(context);
        store.addHistory(entry("KEY_BH", "200000010"), context, "20000001");
        store.addHistory(entry("KEY_BH", "200000020"), context, "20000002");
        assertTrue(store.isInHistory("200000020", context));
        // Both adds are visible through restoreHistory without an explicit persist.
        assertEquals(2, store.restoreHistory(context).size());

        assertTrue(store.removeHistory("200000010", context));
        store.persistHistory(context);
        ArrayList history = store.restoreHistory(context);
        assertEquals(1, history.size());
        assertEquals("200000020", ((HashMap) history.get(0)).get("KEY_BH"));

        store.clearHistory(context);
        assertFalse(store.isInHistory("200000020", context));
        assertTrue(store.restoreHistory(context).isEmpty());
    }

    @Test
    public void historyAddedInARowKeepsItsOrderAndDropsTheOldestWhenFull() {
        // 25 adds against a limit of 24: entry 1 is dropped and entries 2 to 25 remain, oldest
        // first, so index i holds i + 2.
        for (int i = 1; i <= 25; i++) {
            store.addHistory(entry("KEY_BH", "" + i), context, "" + i);
        }
        ArrayList history = store.restoreHistory(context);
        assertEquals(24, history.size());
        for (int i = 0; i < 24; i++) {
            assertEquals("" + (i + 2), ((HashMap) history.get(i)).get("KEY_BH"));
        }
    }

    @Test
    public void oldFilesAreMigratedOnceThroughTheCatalogTables() throws Exception {
        ArrayList bookmarks = new ArrayList();
        bookmarks.add(entry("KEY_BM_CAR_CODE", "35101531"));
        writeOldFile("bookmark.dat", bookmarks);
        ArrayList history = new ArrayList();
        history.add(entry("KEY_BM_CAT_ID", "10131122"));
        writeOldFile("browsehistory.dat", history);

        // Loading triggers the migration: the old car code 35101531 is expected to come back as
        // 35111503, with brand and key filled from the catalog tables.
        HashMap bookmark = (HashMap) store.loadBookmarks(context).get(0);
        assertEquals("ＤＳオートモビル", bookmark.get("KEY_BM_BRAND"));
        assertEquals("35111503", bookmark.get("KEY_BM_CAR_CODE"));
        assertEquals("351115031", bookmark.get("KEY_BM"));
        HashMap visited = (HashMap) store.restoreHistory(context).get(0);
        assertEquals("XV", visited.get("KEY_BM_BRAND_CAR"));
        assertEquals("101311220", visited.get("KEY_BH"));
        // Migration leaves JSON backups of both old lists in the files directory.
        assertTrue(new File(context.getFilesDir(), "bookmark_backup.json").exists());
        assertTrue(new File(context.getFilesDir(), "history_backup.json").exists());

        // migrated once: an old file written afterwards is read as it is
        writeOldFile("browsehistory.dat", history);
        // The rewritten old file lacks KEY_BH, so a null there shows no second migration ran.
        visited = (HashMap) store.restoreHistory(context).get(0);
        assertEquals(null, visited.get("KEY_BH"));
    }
}
