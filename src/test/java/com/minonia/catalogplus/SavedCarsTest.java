/*
 * Drives the app through Robolectric to check what it keeps about cars already seen: bookmarks and
 * browse history on the top menu and in their lists, the two compare slots, the font-size choice,
 * and the share targets. Most tests start on the Prius grade screen through helpers inherited from
 * AppTestCase. They act through taps, menu items and dialog buttons, then read back adapters,
 * views and started intents. Dialogs are answered with the local press helper, which clicks the
 * newest AlertDialog and drains the main looper so the click's effects are in place before the
 * next assertion.
 */
package com.minonia.catalogplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.minonia.catalogplus.fragment.bookmark.BookmarkListFragment;
import com.minonia.catalogplus.fragment.browsehistory.BrowseHistoryListFragment;
import com.minonia.catalogplus.fragment.compare.CompareFragment;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.fragment.topmenu.TopMenuFragment;
import com.minonia.catalogplus.gallery.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.share.ReviewAdapter;
import compare.CompareAdapter;

/** Bookmarks, history, compare, font size and the share menus. */
public class SavedCarsTest extends AppTestCase {

    /**
     * Pops screens until a TopMenuFragment is shown, so it only ends when back() can reach the top
     * menu from the current screen.
     */
    private void backToTop() {
        while (!(shown() instanceof TopMenuFragment)) {
            back();
        }
    }

    /**
     * Builds each row afresh from the adapter, with no recycled view, and reads the text of the
     * given id, so the result follows adapter order rather than what is on screen; a row without
     * that id throws a NullPointerException.
     */
    private static List<String> rowNames(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks a button of the latest AlertDialog, then idles the main looper so work posted by the
     * click, such as a follow-up dialog or a list refresh, has run; two calls answer two dialogs
     * in turn.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarksFromGradeAndDetailAreListedAndOpenTheirScreens() {
        GradeFragment grade = openPrius();
        chooseShare(activity, "ブックマーク");
        openDetail(grade, 0, 0);
        // The bookmark entry is chosen twice on the same detail, yet the strip below still holds
        // two entries, one 一覧 and one 詳細, so the repeat adds no second detail entry there.
        chooseShare(activity, "ブックマーク");
        chooseShare(activity, "ブックマーク");
        backToTop();
        LinearLayout strip = activity.findViewById(R.id.bookmark_container);
        // Entries keep the order they were taken in: the grade-list bookmark first, then the
        // detail.
        assertEquals(2, strip.getChildCount());
        assertEquals("一覧", ((TextView) strip.getChildAt(0).findViewById(R.id.txt_bookmark_type)).getText().toString());
        assertEquals("詳細", ((TextView) strip.getChildAt(1).findViewById(R.id.txt_bookmark_type)).getText().toString());

        tap(R.id.to_bookmarklist_button);
        // Both rows carry the same car name, so only the row's type tells which screen a click
        // reopens.
        ListView list = waitShown(BookmarkListFragment.class).getView().findViewById(R.id.list_view);
        assertEquals(List.of("トヨタ プリウス", "トヨタ プリウス"), rowNames(list, R.id.bookmark_car_name));
        clickRow(list, 1);
        // Row 1 is the detail bookmark and reopens DetailFragment with its stored id under
        // KEY_BM_CAT_ID; row 0 reopens the grade screen for car_cd 10101001.
        assertEquals("10101001005", waitShown(DetailFragment.class).getArguments().getString("KEY_BM_CAT_ID"));
        back();
        clickRow(list, 0);
        assertEquals("10101001", waitShown(GradeFragment.class).getArguments().getString("car_cd"));

        back();
        // A long press on row 0 asks twice before deleting, hence two positive presses; only the
        // detail row is left afterwards, so the deleted row was the grade-list bookmark.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("詳細", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_bookmark_type)).getText().toString());
    }

    @Test
    public void historyListsDetailsNewestFirstAndKeepsTheOrderAfterADelete() {
        GradeFragment grade = openPrius();
        // Three different rows are visited in turn: page 0 rows 0 and 1, then page 1 row 0; the
        // top menu strip then holds three entries.
        for (int[] pageRow : new int[][] {{0, 0}, {0, 1}, {1, 0}}) {
            openDetail(grade, pageRow[0], pageRow[1]);
            back();
        }
        backToTop();
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.browse_history_container)).getChildCount());

        tap(R.id.to_browse_history_button);
        ListView list = waitShown(BrowseHistoryListFragment.class).getView().findViewById(R.id.list_view);
        // Rows (0,0) and (0,1) show U and Z elsewhere in these tests, so S was visited last and
        // the expected S, Z, U order is newest first.
        assertEquals(List.of("トヨタ プリウス S", "トヨタ プリウス Z", "トヨタ プリウス U"), rowNames(list, R.id.browsehistory_car_name));
        // Deleting the middle row Z takes two confirmations; the list is then reopened from the
        // top menu, and the two remaining rows keep their newest-first order.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        back();
        tap(R.id.to_browse_history_button);
        list = waitShown(BrowseHistoryListFragment.class).getView().findViewById(R.id.list_view);
        assertEquals(List.of("トヨタ プリウス S", "トヨタ プリウス U"), rowNames(list, R.id.browsehistory_car_name));

        // After a detail visit from the list, the list is the store's again: the row moves up, and 全て削除 empties it.
        clickRow(list, 1);
        waitShown(DetailFragment.class);
        back();
        // The check reads the same ListView captured before the visit, so the fragment has to
        // refresh that adapter on return rather than build a new view.
        assertEquals(List.of("トヨタ プリウス U", "トヨタ プリウス S"), rowNames(list, R.id.browsehistory_car_name));
        // Unlike the single-row delete above, one positive press is enough here.
        selectMenuItem(activity, 10);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void twoCarsAreComparedAThirdAsksForItsSlotAndResetEmptiesThem() {
        GradeFragment grade = openPrius();
        openDetail(grade, 0, 0);
        // The same menu item 111 is used on all three details; only the third call has to be
        // answered through a dialog.
        selectMenuItem(activity, 111);
        back();
        openDetail(grade, 0, 1);
        selectMenuItem(activity, 111);
        back();
        openDetail(grade, 1, 0);
        selectMenuItem(activity, 111);
        // The slots hold U and Z when the third car, S, arrives; the dialog lists the occupants,
        // entry 0 being U, and clicking it puts S in that slot, which gives the S and Z checked
        // below.
        AlertDialog slots = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("プリウス U", slots.getListView().getAdapter().getItem(0));
        shadowOf(slots).clickOnItem(0);

        backToTop();
        tap(R.id.to_grade_btn);
        CompareFragment compare = waitShown(CompareFragment.class);
        CompareAdapter rows = (CompareAdapter) ((ListView) compare.getView().findViewById(R.id.listview)).getAdapter();
        assertEquals("S", rows.firstData.get("grade_nm"));
        assertEquals("Z", rows.secondData.get("grade_nm"));

        // Menu item 110 plus one confirmation empties both slots, so each add button falls back to
        // its compare_adds label.
        selectMenuItem(activity, 110);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(getString(R.string.compare_adds), ((TextView) compare.getView().findViewById(R.id.btn_add1)).getText());
        assertEquals(getString(R.string.compare_adds), ((TextView) compare.getView().findViewById(R.id.btn_add2)).getText());
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    @Test
    public void fontSizeChangesTheDetailTexts() {
        DetailFragment detail = openDetail(openPrius(), 0, 0);
        // The spec list is picked out as a ListView with more than five rows, which separates it
        // from shorter lists in the detail view.
        ListView specs = find(detail.getView(), ListView.class, l -> l.getAdapter().getCount() > 5);
        // Row 0 is inflated fresh before and after the change, so each read reflects the font
        // setting current at that moment.
        float before = ((TextView) specs.getAdapter().getView(0, null, specs).findViewById(R.id.row_name)).getTextSize();
        selectMenuItem(activity, 112);
        // Choosing entry 2 of the size dialog has to give a larger text size than before.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        float after = ((TextView) specs.getAdapter().getView(0, null, specs).findViewById(R.id.row_name)).getTextSize();
        assertTrue(after > before);
    }

    @Test
    public void commentaryHasItsFontSizeBeforeTheReviewsArrive() {
        // A bare FragmentActivity hosts the adapter, so no reviews are loaded; the commentary row
        // alone must already carry a text size.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList rows = new ArrayList();
        // Map.of is immutable, so it is copied into a HashMap to give the adapter an ordinary
        // mutable row.
        rows.add(new HashMap<>(Map.of("commentary_title", "解説", "commentary", "本文")));
        ListView list = new ListView(host);
        ReviewAdapter adapter = new ReviewAdapter(host, rows, 0);
        TextView body = find(adapter.getView(0, null, list), TextView.class, t -> "本文".contentEquals(t.getText()));
        // With a delta of 0 the assertion fails only when the size is exactly zero.
        assertNotEquals(0f, body.getTextSize(), 0f);
    }

    @Test
    public void mailBrowserAndLineCarryTheCarAndItsPage() {
        openDetail(openPrius(), 0, 0);
        // The page URL is derived from the car code that the grade screen uses as car_cd; both the
        // mail text and the browser intent must carry it.
        String page = AppConst.getCarPageUrl("10101001");
        chooseShare(activity, "メール");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("トヨタ プリウス U", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(page));
        chooseShare(activity, "ブラウザ");
        assertEquals(Uri.parse(page), shadowOf(activity).getNextStartedActivity().getData());
        chooseShare(activity, "LINE");
        // The LINE share goes out as a line: URI that holds the car name percent-encoded, so the
        // check encodes the name with Uri.encode the same way.
        Uri line = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("line", line.getScheme());
        assertTrue(line.toString().contains(Uri.encode("トヨタ プリウス U")));
    }

    @Test
    public void galleryShareMenuHasMailTwitterAndLine() {
        Intent intent = new Intent();
        // The gallery is started with a title and a single image URL under the app's API base.
        ArrayList<String> urls = new ArrayList<>(List.of(AppConst.apiBaseUrl + "img/a.png"));
        intent.putExtra("title", "トヨタ プリウス U").putStringArrayListExtra("url", urls);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // The share action is a Spinner placed in the options menu; each adapter item is a map
        // whose text key holds the label.
        Spinner share = (Spinner) optionsMenu(gallery).findItem(R.id.action_share).getActionView();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < share.getAdapter().getCount(); i++) {
            labels.add(((Map) share.getAdapter().getItem(i)).get("text"));
        }
        // Exactly three labels, in this order.
        assertEquals(List.of("メール", "Twitter", "LINE"), labels);
    }
}
