/*
 * Checks the top menu's remaining buttons, the refresh menu item, the banner and the one-time
 * promo dialog, the settings list and the feedback mail. Outside apps are faked by registering
 * activities and intent filters with Robolectric's package manager, and results are read from the
 * next started intent. Settings state lives in the CacheSettings singleton beyond a single screen,
 * so the last settings check clears its preferences field to stand for a new process.
 */
package com.minonia.catalogplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minonia.catalogplus.fragment.bodytype.BodyTypeFragment;
import com.minonia.catalogplus.fragment.bookmark.BookmarkListFragment;
import com.minonia.catalogplus.fragment.brand.BrandFragment;
import com.minonia.catalogplus.fragment.browsehistory.BrowseHistoryListFragment;
import com.minonia.catalogplus.fragment.compare.CompareFragment;
import com.minonia.catalogplus.fragment.config.ConfigFragment;
import com.minonia.catalogplus.fragment.config.CopyrightFragment;
import com.minonia.catalogplus.fragment.config.FeedbackFragment;
import com.minonia.catalogplus.fragment.search.DetailSearchFragment;
import com.minonia.catalogplus.fragment.search.NewCarSearchFragment;
import com.minonia.catalogplus.fragment.topmenu.SuperAppNaviDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import cache.CacheSettings;

/** Top menu buttons, refresh, remote-config banner and dialog, settings and feedback. */
public class TopMenuExtrasTest extends AppTestCase {

    /**
     * Waits for both new-arrival cards, so the menu has finished loading before any button is
     * used.
     */
    private void launchTop() {
        launch(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.new_arrival_container)).getChildCount() == 2);
    }

    /**
     * Clicks a button of the newest AlertDialog, then idles the main looper so the click's
     * effects, including any next dialog, are in place.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An installed activity that answers VIEW intents of this scheme, or the launcher of a package. */
    private void install(String packageName, String action, String category, String scheme) {
        // Only the intent filter decides what the fake activity answers; the component is the
        // package name plus .Main.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // A null scheme leaves the filter without data, which suits a plain launcher entry.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // addActivityIfNotPresent keeps an existing entry, so install can be called again for the
        // same package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Intent nextStarted() {
        // Robolectric hands out recorded starts oldest first and removes each one, so successive
        // calls follow start order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        launchTop();
        // Each pair links a view id with the fragment it must show; back() returns to the top menu
        // before the next tap.
        Object[][] buttons = {{R.id.btn_setting_infomation, ConfigFragment.class}, {R.id.btn_support, FeedbackFragment.class},
                {R.id.to_newcar_btn, NewCarSearchFragment.class}, {R.id.to_detail_condition_btn, DetailSearchFragment.class},
                {R.id.to_grade_btn, CompareFragment.class}, {R.id.to_brandlist_button, BrandFragment.class},
                {R.id.to_bookmarklist_button, BookmarkListFragment.class}, {R.id.to_browse_history_button, BrowseHistoryListFragment.class}};
        for (Object[] button : buttons) {
            tap((Integer) button[0]);
            waitShown((Class<? extends Fragment>) button[1]);
            back();
        }
        // Help starts a WebViewActivity instead of a fragment, with the FAQ address passed as its
        // url extra.
        tap(R.id.btn_help);
        Intent help = nextStarted();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://help.example/ipn/faq/", help.getStringExtra("url"));
    }

    @Test
    public void ourAppsOpensTheStoreSearchAndRefreshReloadsTheNewArrivals() {
        launchTop();
        // An https VIEW handler is installed so that the store search intent has something to
        // resolve to; the button asks for confirmation before starting it.
        install("com.example.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        tap(R.id.to_gooapps_btn);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://play.google.com/store/search?q=pub:Example+Apps"), nextStarted().getData());

        LinearLayout arrivals = activity.findViewById(R.id.new_arrival_container);
        // The old first card is kept so that the refresh can be shown to rebuild the cards: the
        // wait needs two cards and a different view at index 0.
        View before = arrivals.getChildAt(0);
        selectMenuItem(activity, 9);
        waitFor(() -> arrivals.getChildCount() == 2 && arrivals.getChildAt(0) != before);
    }

    @Test
    public void bannerTapGoesToTheStoreOrToThePartnerApp() {
        launchTop();
        View banner = activity.findViewById(R.id.top_navi_banner_layout);
        // The banner only becomes visible after loading; without the partner app, confirming opens
        // the market address from R.string.minonia_market.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.top_navi_banner_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse(activity.getString(R.string.minonia_market)), nextStarted().getData());

        // With a launcher activity registered for the partner package, the same tap and
        // confirmation open that app's own scheme instead.
        install("jp.co.proto.GooUCSearch", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        activity.findViewById(R.id.top_navi_banner_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("goousedcar://top"), nextStarted().getData());
    }

    private SuperAppNaviDialogFragment promo() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SuperAppNaviDialogFragment) {
                return (SuperAppNaviDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void promoDialogShowsOncePerProcess() {
        // shown is static and survives between tests, so it is reset before the first launch
        // expects the dialog.
        SuperAppNaviDialogFragment.shown = false;
        launchTop();
        waitFor(() -> promo() != null && promo().getDialog() != null);
        assertEquals(View.VISIBLE, promo().getDialog().findViewById(R.id.dialog_close).getVisibility());
        promo().getDialog().findViewById(R.id.dialog_close).performClick();

        launchTop();
        waitFor(() -> activity.findViewById(R.id.top_navi_banner_layout).getVisibility() == View.VISIBLE);
        // A second of idle time lets any delayed showing happen before the test checks that no
        // promo fragment exists on the second launch.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, promo());
    }

    @Test
    public void settingsRowsDoWhatTheySay() throws Exception {
        launchTop();
        File volley = new File(activity.getCacheDir(), "volley");
        volley.mkdirs();
        File cached = new File(volley, "cached");
        // A 1536-byte file in the volley cache folder makes the listed cache size nonzero before
        // settings open.
        Files.write(cached.toPath(), new byte[1536]);
        tap(R.id.btn_setting_infomation);
        ConfigFragment config = waitShown(ConfigFragment.class);
        ListView rows = config.getView().findViewById(R.id.list_view);
        // Waits until the settings root view has no tag, which the test treats as the screen being
        // ready for the next row click.
        Runnable unlocked = () -> waitFor(() -> config.getView().getTag() == null);
        // Row 4 shows the cache size; clicking row 6 deletes the file, and row 4 then reads 0byte.
        assertNotEquals("0byte", ((Map) rows.getAdapter().getItem(4)).get("text"));

        clickRow(rows, 6);
        assertTrue(!cached.exists());
        assertEquals("0byte", ((Map) rows.getAdapter().getItem(4)).get("text"));

        SeekBar seekBar = rows.getAdapter().getView(5, null, rows).findViewById(R.id.seek_bar);
        // Row 5 holds the limit seek bar: progress 30 gives a 50 MB limit, and a freshly built row
        // shows the same progress and 50MB, so the value lives outside the old view.
        seekBar.setProgress(30);
        assertEquals(50, CacheSettings.getInstance().getLimitMb());
        View again = rows.getAdapter().getView(5, null, rows);
        assertEquals(30, ((SeekBar) again.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("50MB", ((TextView) again.findViewById(R.id.file_max)).getText().toString());

        unlocked.run();
        // Row 12 leads to two dialogs: the first is confirmed, then the neutral button of the
        // second copies the support ID, which is 36 characters long.
        clickRow(rows, 12);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String supportId = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(36, supportId.length());

        unlocked.run();
        clickRow(rows, 1);
        assertTrue(nextStarted().getStringExtra("url").startsWith("https://www.carsite.example/ipn/info/tos.html"));
        unlocked.run();
        clickRow(rows, 2);
        TextView licence = waitShown(CopyrightFragment.class).getView().findViewById(R.id.tv_text);
        assertTrue(licence.getText().toString().contains("Apache License"));

        // a new process forgets the static state; the limit comes back from the app's preferences
        clearFields(CacheSettings.getInstance(), "preferences");
        // After a fresh launch, settings must rebuild row 5 showing 50MB again.
        launchTop();
        tap(R.id.btn_setting_infomation);
        ListView reopened = waitShown(ConfigFragment.class).getView().findViewById(R.id.list_view);
        assertEquals("50MB", ((TextView) reopened.getAdapter().getView(5, null, reopened).findViewById(R.id.file_max)).getText().toString());
    }

    @Test
    public void cacheSizeAndCleanupTakeAFolderNotMadeYet() {
        // Both static helpers accept a folder that does not exist: its size is 0, and the cleanup
        // returns without throwing.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley-not-made");
        assertEquals(0, ConfigFragment.getDirectorySize(missing));
        ConfigFragment.deleteExpiredFiles(missing);
    }

    @Test
    public void feedbackSendsTheMailWithTopicAndDeviceData() {
        launchTop();
        tap(R.id.btn_support);
        waitShown(FeedbackFragment.class);
        // Menu item 125 sends the mail; with no topic picked, the subject joins the app name, a
        // colon and the first entry of R.array.feedback_topics, and the body carries a SupportID
        // line.
        selectMenuItem(activity, 125);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String topic = activity.getResources().getStringArray(R.array.feedback_topics)[0];
        assertEquals(activity.getString(R.string.app_name) + ":" + topic, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("SupportID:"));
    }
}
