package com.minonia.catalogplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.storage.BookmarkStore;
import compare.CompareStore;
import config.OAuthKeys;
import network.ImageLoaderHelper;
import stubs.CatalogServer;
import stubs.TwitterServer;

/**
 * Starts the catalog stand-in once, points the app at it and drives MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static CatalogServer server;
    protected static TwitterServer twitter;

    protected MainActivity activity;

    @BeforeClass
    public static void startCatalog() throws IOException {
        if (server == null) {
            server = CatalogServer.start(0);
            twitter = TwitterServer.start(0, OAuthKeys.CONSUMER_KEY);
        }
        AppConst.apiBaseUrl = server.baseUrl();
        AppConst.twitterBaseUrl = twitter.baseUrl();
    }

    /** Each test is a new install: the process-wide stores forget the last test's files. */
    @Before
    public void forgetStores() throws ReflectiveOperationException {
        clearFields(BookmarkStore.getInstance(), "bookmarks", "history", "bookmarkKeys", "historyKeys");
        clearFields(CompareStore.getInstance(), "storage", "reg1", "reg2");
        clearFields(ImageLoaderHelper.class, "instance");
    }

    /** Sets the named fields of target (or the static fields of a class) to null. */
    public static void clearFields(Object target, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, null);
        }
    }

    protected MainActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the app and opens the first new arrival (プリウス): its grade pages, loaded. */
    protected GradeFragment openPrius() {
        launch(new Intent(Intent.ACTION_MAIN));
        LinearLayout arrivals = activity.findViewById(R.id.new_arrival_container);
        waitFor(() -> arrivals.getChildCount() == 2);
        arrivals.getChildAt(0).performClick();
        GradeFragment grade = waitShown(GradeFragment.class);
        waitFor(() -> ((ViewPager) grade.getView()).getAdapter() != null);
        return grade;
    }

    /** From the grade screen, the detail of one grade, loaded. */
    protected DetailFragment openDetail(GradeFragment grade, int page, int row) {
        clickRow((ListView) ((ViewPager) grade.getView()).getChildAt(page).findViewById(R.id.listview), row);
        DetailFragment detail = waitShown(DetailFragment.class);
        ViewPager pages = detail.getView().findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter() != null && pages.getChildCount() >= 2);
        return detail;
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends Fragment> T waitShown(Class<T> type) {
        waitFor(() -> type.isInstance(shown()) && shown().isResumed());
        return type.cast(shown());
    }

    /** Taps row position of a list as a user would. */
    protected static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The options menu the shown screens build, as the action bar would ask for it. */
    protected static Menu optionsMenu(FragmentActivity host) {
        Menu menu = new RoboMenu(host);
        host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    protected static void selectMenuItem(FragmentActivity host, int id) {
        host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(host).findItem(id));
    }

    /** Lifts a finger on the share-menu row with this label. */
    protected static void chooseShare(FragmentActivity host, String label) {
        SpinnerAdapter adapter = ((Spinner) optionsMenu(host).findItem(R.id.action_share).getActionView()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(((Map) adapter.getItem(i)).get("text"))) {
                View row = adapter.getDropDownView(i, null, null);
                row.layout(0, 0, 200, 50);
                long now = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
                return;
            }
        }
        throw new AssertionError("no share item " + label);
    }

    /** Taps a view of the shown screen once its tap lock (tryLockView) is released. */
    protected void tap(int id) {
        View root = shown().getView();
        waitFor(() -> root.getTag() == null);
        root.findViewById(id).performClick();
    }

    protected void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view below root for which the condition holds, or null. */
    protected static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> condition) {
        if (type.isInstance(root) && condition.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
