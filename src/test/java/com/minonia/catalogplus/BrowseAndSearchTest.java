/*
 * Robolectric tests that drive MainActivity against the catalog server AppTestCase starts,
 * entering the catalog from top-screen tiles and buttons, the brand, body-type and new-car lists,
 * the compare screen and the detail search, and checking the rows shown and the arguments the
 * grade screen receives. The helpers launch a fresh activity per entry point, wait for screens and
 * adapters on the main looper, read car names out of list adapters and pick values in spinners and
 * popups. One test serves a reduced catalog from a second server, and one recreates the activity
 * from a parceled saved state.
 */
package com.minonia.catalogplus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.minonia.catalogplus.fragment.bodytype.BodyTypeFragment;
import com.minonia.catalogplus.fragment.bodytype.BodyTypeListFragment;
import com.minonia.catalogplus.fragment.brand.BrandFragment;
import com.minonia.catalogplus.fragment.brand.CarsFragment;
import com.minonia.catalogplus.fragment.compare.CompareFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.fragment.search.ColorFragment;
import com.minonia.catalogplus.fragment.search.DetailSearchFragment;
import com.minonia.catalogplus.fragment.search.EquipmentFragment;
import com.minonia.catalogplus.fragment.search.NewCarSearchFragment;
import com.minonia.catalogplus.fragment.search.PerformanceFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.adapter.SectionAdapter;
import compare.CompareAdapter;
import stubs.CatalogServer;

public class BrowseAndSearchTest extends AppTestCase {

    /**
     * Each entry helper launches a new MainActivity, so a test starts from the top screen; the
     * click follows the launch without waiting for data.
     */
    private void top(int button) {
        launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(button).performClick();
    }

    /**
     * Returns the child at index of a top-screen container right after launch; callers click it or
     * wait on its views themselves.
     */
    private View tile(int container, int index) {
        launch(new Intent(Intent.ACTION_MAIN));
        return ((ViewGroup) activity.findViewById(container)).getChildAt(index);
    }

    /**
     * Calls onOptionsItemSelected directly with a bare menu item carrying only the ID, skipping
     * the built options menu.
     */
    private static void menu(Fragment fragment, int id) {
        fragment.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** The list of a screen once its data has arrived. */
    private <T extends Fragment> ListView list(Class<T> screen, int id) {
        // Two waits are needed: first for the screen to be resumed, then for its adapter, which
        // can still be null while the request is in flight.
        ListView list = waitShown(screen).getView().findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The car names a car list shows, in grid rows ("list") or list rows. */
    private static List<String> cars(ListView list) {
        List<String> names = new ArrayList<>();
        // Grid rows carry several cars under "list" while list rows are the car itself, and maps
        // without "text" are skipped: a row whose list is [{text=ジムニー}, {text=ハスラー}] adds both
        // names, a map lacking text adds none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map row = (Map) list.getAdapter().getItem(i);
            for (Object car : row.containsKey("list") ? (List) row.get("list") : Collections.singletonList(row)) {
                if (((Map) car).containsKey("text")) {
                    names.add(((Map) car).get("text").toString());
                }
            }
        }
        return names;
    }

    private static void tapTile(ListView list, int position, int tile) {
        // Builds a fresh row view for position with a null convertView and clicks the tile inside
        // it, so the row need not be on screen; this depends on the adapter setting click
        // listeners in getView.
        list.getAdapter().getView(position, null, list).findViewById(tile).performClick();
    }

    /** The latest dialog shown, other than the progress dialog. */
    private static AlertDialog dialog() {
        // The progress dialog is told apart by its tv_loading_msg view, so the wait goes on until
        // a different dialog is the latest one showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_loading_msg) == null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks a period in the popup and returns the grade screen's arguments. */
    private Bundle pickPeriod(int position) {
        // Waits for a dialog carrying dialog_listview, then taps the period row; position is an
        // index into that popup's list.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_listview) != null);
        clickRow((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_listview), position);
        return grade();
    }

    private Bundle grade() {
        return waitShown(GradeFragment.class).getArguments();
    }

    private static void assertGrade(Bundle grade, String carCd, String carNm, String brandNm, String sellTermS) {
        // Comparing lists makes a failure show all four values at once.
        assertEquals(asList(carCd, carNm, brandNm, sellTermS), asList(grade.getString("car_cd"),
                grade.getString("car_nm"), grade.getString("brand_nm"), grade.getString("sell_term_s")));
    }

    @Test
    public void topMenuBodyTypeTileListsThatTypesCarsAndOpensTheGrade() {
        View tile = tile(R.id.bodytype_container, 0);
        // The photo comes from the catalog API, not the loading or the no-photo image.
        ImageView photo = tile.findViewById(R.id.car_image);
        // Waits until the drawable is no longer the loading image; -1 then means it was not
        // created from any resource, so it is the downloaded bitmap and not an error image.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.now_loading);
        assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());
        tile.performClick();
        ListView list = list(BodyTypeListFragment.class, R.id.list_view);
        assertEquals(asList("ジムニー", "ハスラー"), cars(list));
        tapTile(list, 1, R.id.ll_car_item1);
        assertGrade(grade(), "10551001", "ジムニー", "スズキ", "201807");
    }

    @Test
    public void topMenuBrandTileListsThatBrandsCarsAndOpensTheGrade() {
        // The click goes to the tile's box_mask view rather than its root.
        tile(R.id.brandlist_container, 1).findViewById(R.id.box_mask).performClick();
        ListView list = list(CarsFragment.class, R.id.list_view);
        assertEquals(asList("アルファード", "プリウス"), cars(list));
        tapTile(list, 1, R.id.ll_car_item1);
        assertGrade(grade(), "10101002", "アルファード", "トヨタ", "202306");
    }

    @Test
    public void brandListGroupsByCountryAndItsListModeOpensTheBrandsCars() {
        top(R.id.to_brandlist_button);
        ListView list = list(BrandFragment.class, R.id.list_view);
        SectionAdapter tiles = (SectionAdapter) list.getAdapter();
        assertEquals(asList("日本", "ドイツ"), asList(tiles.getSectionTitle(0), tiles.getSectionTitle(1)));
        menu(shown(), 10001);
        // After the menu action, adapter position 5 holds the BMW row that clickRow taps next.
        assertEquals("BMW", ((Map) list.getAdapter().getItem(5)).get("brand_nm"));
        clickRow(list, 5);
        ListView cars = list(CarsFragment.class, R.id.list_view);
        assertEquals(asList("3シリーズツーリング", "Z4"), cars(cars));
        tapTile(cars, 1, R.id.ll_car_item1);
        assertGrade(grade(), "20151001", "3シリーズツーリング", "BMW", "201909");
    }

    @Test
    public void brandTilesJumpToTheHeaderOfEachCountry() {
        top(R.id.to_brandlist_button);
        SectionAdapter tiles = (SectionAdapter) list(BrandFragment.class, R.id.list_view).getAdapter();
        assertEquals("アメリカ", tiles.getSectionTitle(2));
        // Each country header sits two positions after the previous one: 日本 at 0, ドイツ at 2, アメリカ
        // at 4.
        assertEquals(asList(0, 2, 4), asList(tiles.getSectionPosition(0), tiles.getSectionPosition(1), tiles.getSectionPosition(2)));
    }

    /** A finger on the section strip of the shown screen, once its list has arrived. */
    private <T extends Fragment> void touchStrip(Class<T> screen) {
        // Waiting for the list first makes the strip touch land on a screen whose data has
        // arrived.
        list(screen, R.id.list_view);
        long now = SystemClock.uptimeMillis();
        shown().getView().findViewById(R.id.section_select_view_container)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void sectionStripsOfACatalogWithoutCarsTakeATouch() throws IOException {
        // Copies the catalog data with brands and newest emptied and serves it from a second
        // server on a free port; the data path is relative to the working directory.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs", "catalog-data.json"))).getAsJsonObject();
        data.add("brands", new JsonArray());
        data.add("newest", new JsonArray());
        Path file = Files.createTempFile("catalog", ".json");
        Files.writeString(file, data.toString());
        CatalogServer empty = CatalogServer.start(0, file);
        // The base URL is swapped only for this test and restored in finally, and the extra server
        // stopped, so a failure cannot leave later tests pointed at it.
        String catalog = AppConst.apiBaseUrl;
        AppConst.apiBaseUrl = empty.baseUrl();
        try {
            tile(R.id.bodytype_container, 0).performClick();
            // The test passes only if touching the strips of lists without cars throws nothing.
            touchStrip(BodyTypeListFragment.class);
            top(R.id.to_newcar_btn);
            touchStrip(NewCarSearchFragment.class);
        } finally {
            AppConst.apiBaseUrl = catalog;
            empty.stop();
        }
    }

    @Test
    public void carListModeShowsThePeriodsOfACarWithSeveral() {
        tile(R.id.brandlist_container, 7).findViewById(R.id.box_mask).performClick();
        ListView list = list(CarsFragment.class, R.id.list_view);
        menu(shown(), 10001);
        // After the menu action the adapter has four rows; tapping row 3 opens the period popup.
        assertEquals(4, list.getAdapter().getCount());
        clickRow(list, 3);
        Bundle grade = pickPeriod(1);
        assertGrade(grade, "10551002", "ハスラー", "スズキ", "201401");
        // The chosen period also sets its end month, here 201912.
        assertEquals("201912", grade.getString("sell_term_e"));
    }

    @Test
    public void brandWithoutCarsShowsTheNoDataDialog() {
        tile(R.id.brandlist_container, 0).findViewById(R.id.box_mask).performClick();
        waitShown(CarsFragment.class);
        // Brand tile 0 has no cars, so the car screen shows the no-data message.
        assertEquals(activity.getString(R.string.dialog_msg_notdata), message(dialog()));
    }

    @Test
    public void newCarMakerTileOpensItsCarsOnSaleAndACarItsGrade() {
        top(R.id.to_newcar_btn);
        ListView makers = list(NewCarSearchFragment.class, R.id.list_view);
        SectionAdapter countries = (SectionAdapter) makers.getAdapter();
        assertEquals(asList("日本", "ドイツ"), asList(countries.getSectionTitle(0), countries.getSectionTitle(1)));
        tapTile(makers, 1, R.id.box_mask1);
        ListView list = list(CarsFragment.class, R.id.list_view);
        assertEquals(asList("アルファード", "プリウス"), cars(list));
        // Row 3 of the maker's car grid holds プリウス, sold from 202301.
        tapTile(list, 3, R.id.ll_car_item1);
        assertGrade(grade(), "10101001", "プリウス", "トヨタ", "202301");
    }

    @Test
    public void preloadedListJumpsToTheHeaderOfTheNextGroup() {
        top(R.id.to_newcar_btn);
        tapTile(list(NewCarSearchFragment.class, R.id.list_view), 1, R.id.box_mask1);
        SectionAdapter grid = (SectionAdapter) list(CarsFragment.class, R.id.list_view).getAdapter();
        assertEquals("ハ", grid.getSectionTitle(1));
        // Section 1's header, titled ハ, is at adapter position 2, the index the strip jumps to.
        assertEquals(2, grid.getSectionPosition(1));
    }

    @Test
    public void newCarMakerRowOpensTheCarsUnderTheMakersName() {
        top(R.id.to_newcar_btn);
        ListView makers = list(NewCarSearchFragment.class, R.id.list_view);
        menu(shown(), 10001);
        clickRow(makers, 2);
        waitShown(CarsFragment.class);
        // The car screen takes the maker's name from its brand_nm argument and shows it as the
        // action bar title.
        assertEquals("日産", shown().getArguments().getString("brand_nm"));
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.txt_title);
        assertEquals("日産", title.getText().toString());
    }

    @Test
    public void compareShowsTheCarAddedThroughTheBodyTypeListAndThePeriodPopup() {
        top(R.id.to_grade_btn);
        Fragment compare = waitShown(CompareFragment.class);
        compare.getView().findViewById(R.id.btn_add1).performClick();
        AlertDialog select = dialog();
        // Waits for the compare screen's tap lock, a non-null root tag, to clear before choosing
        // in the dialog.
        waitFor(() -> compare.getView().getTag() == null);
        select.findViewById(R.id.btn_from_bodytype).performClick();
        BodyTypeFragment types = waitShown(BodyTypeFragment.class);
        menu(types, 10001);
        clickRow(types.getView().findViewById(R.id.listview), 3);
        ListView list = list(BodyTypeListFragment.class, R.id.list_view);
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.txt_title);
        // Reached from the compare screen, the body-type list shows 検索結果 as its title.
        assertEquals("検索結果", title.getText().toString());
        menu(shown(), 10001);
        assertEquals(asList("ノート", "プリウス"), cars(list));
        clickRow(list, 3);
        // Period 1 of プリウス starts in 201512.
        assertGrade(pickPeriod(1), "10101001", "プリウス", "トヨタ", "201512");
        GradeFragment grade = waitShown(GradeFragment.class);
        waitFor(() -> ((ViewPager) grade.getView()).getAdapter() != null);
        openDetail(grade, 0, 0);
        // Menu ID 111 is selected on the detail screen; back is then pressed until the compare
        // fragment is shown again.
        selectMenuItem(activity, 111);
        while (shown() != compare) {
            back();
        }
        // The slot's button now reads compare_change and the first compared car has code 10101001.
        assertEquals(activity.getString(R.string.compare_change), ((TextView) compare.getView().findViewById(R.id.btn_add1)).getText());
        assertEquals("10101001", ((CompareAdapter) ((ListView) compare.getView().findViewById(R.id.listview)).getAdapter()).firstData.get("car_cd"));
    }

    private ListView conditions() {
        return waitShown(DetailSearchFragment.class).getView().findViewById(R.id.listview);
    }

    /** Picks a value in a spinner of a shown condition row. */
    private static void select(ListView list, int row, int spinner, int index) {
        // getChildAt sees only rows that are laid out, so the wait makes sure row exists before
        // its spinner is set.
        waitFor(() -> list.getChildCount() > row);
        ((Spinner) list.getChildAt(row).findViewById(spinner)).setSelection(index);
        // Idling the main looper runs work queued by the selection before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> search(String params) {
        // The OK action is sent with R.string.ok as the item ID; the asserted params string is the
        // query the car list was opened with.
        menu(waitShown(DetailSearchFragment.class), R.string.ok);
        assertEquals(params, waitShown(CarsFragment.class).getArguments().getString("params"));
        return cars(list(CarsFragment.class, R.id.list_view));
    }

    @Test
    public void detailSearchWithoutConditionsWarns() {
        top(R.id.to_detail_condition_btn);
        menu(waitShown(DetailSearchFragment.class), R.string.ok);
        // With nothing chosen, OK shows the non_check_search_condition warning instead of opening
        // results.
        assertEquals(activity.getString(R.string.non_check_search_condition), message(dialog()));
    }

    @Test
    public void detailSearchListsTheCarsMeetingTheRowConditions() {
        top(R.id.to_detail_condition_btn);
        ListView list = conditions();
        clickRow(list, 0);
        select(list, 2, R.id.dtlid_car_option_spn, 1);
        // From index 2 and to index 4 are expected to give teiin_cd=2,3,4, a range that includes
        // both ends.
        select(list, 4, R.id.dtlid_car_option_spn_from, 2);
        select(list, 4, R.id.dtlid_car_option_spn_to, 4);
        assertEquals(asList("ジムニー", "ハスラー"), search("uri_flag=1&body_cd=9,10&teiin_cd=2,3,4"));
    }

    @Test
    public void detailSearchTakesTheSubScreenChoicesBackThroughOkAndBack() {
        top(R.id.to_detail_condition_btn);
        clickRow(conditions(), 10);
        clickRow(list(ColorFragment.class, R.id.listview), 12);
        // The color and equipment screens are left through menu ID 120 and the performance screen
        // through back; the params check shows each choice reached the search.
        menu(shown(), 120);
        clickRow(conditions(), 8);
        select(list(PerformanceFragment.class, R.id.listview), 4, R.id.dtlid_car_option_spn, 4);
        activity.onBackPressed();
        clickRow(conditions(), 9);
        clickRow(list(EquipmentFragment.class, R.id.listview), 5);
        menu(shown(), 120);
        assertEquals(asList("3シリーズツーリング", "GLC"), search("drive_nm=4WD&option_id_132=1&color_type_41=1"));
    }

    @Test
    public void reopenedPerformanceChoicesSurviveTheSavedState() {
        top(R.id.to_detail_condition_btn);
        clickRow(conditions(), 8);
        select(list(PerformanceFragment.class, R.id.listview), 4, R.id.dtlid_car_option_spn, 4);
        activity.onBackPressed();
        clickRow(conditions(), 8);
        waitShown(PerformanceFragment.class);
        Bundle state = new Bundle();
        // Saves state as the system would, then writes it to a Parcel and reads it back, so
        // anything that cannot be parceled fails here.
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rebuilds MainActivity from the restored bundle; the test class loader is passed so the
        // bundle's own classes can be read.
        activity = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
        ListView list = list(PerformanceFragment.class, R.id.listview);
        waitFor(() -> list.getChildCount() > 4);
        // The reopened performance row 4 must still show 4WD after recreation.
        assertEquals("4WD", ((Spinner) list.getChildAt(4).findViewById(R.id.dtlid_car_option_spn)).getSelectedItem());
    }
}
