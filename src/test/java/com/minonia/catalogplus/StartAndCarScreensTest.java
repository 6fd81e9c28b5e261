/*
 * Covers start-up and the car screens: the top menu with its new arrivals, the grade pages, detail
 * specs, deep links, the commentary screen, the photo gallery, a narrow-screen body-colour layout
 * and review ratings. Screens are reached through the AppTestCase helpers. Data arrives after a
 * fragment is shown, so each test waits with waitFor before reading adapters. Expected names,
 * model codes and counts are fixed for the car codes each test uses.
 */
package com.minonia.catalogplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.DescriptionFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.fragment.topmenu.TopMenuFragment;
import com.minonia.catalogplus.gallery.GalleryActivity;
import com.minonia.catalogplus.gallery.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.share.ReviewAdapter;

public class StartAndCarScreensTest extends AppTestCase {

    /**
     * The top menu's row of new-arrival cards, looked up again on each call so it reads from
     * whichever activity is current.
     */
    private LinearLayout newArrivals() {
        return activity.findViewById(R.id.new_arrival_container);
    }

    /**
     * A pager only has child views for pages it has created, so the index must point at one that
     * is already built.
     */
    private ListView list(ViewPager pager, int page) {
        return (ListView) pager.getChildAt(page).findViewById(R.id.listview);
    }

    @Test
    public void launchShowsTheTopMenuWithTheNewArrivals() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(shown() instanceof TopMenuFragment);
        assertNotNull(activity.getActionBar());
        // New arrivals load after the menu appears, so the test waits for both cards before
        // reading the first name.
        waitFor(() -> newArrivals().getChildCount() == 2);
        assertEquals("トヨタ プリウス", ((TextView) newArrivals().getChildAt(0).findViewById(R.id.car_name)).getText().toString());
    }

    @Test
    public void newArrivalOpensItsGradePagesAndAGradeOpensTheDetail() {
        GradeFragment grade = openPrius();
        // GradeFragment's root view is itself the ViewPager, with two pages for this car.
        ViewPager pages = (ViewPager) grade.getView();
        assertEquals(2, pages.getAdapter().getCount());
        ListView grades = list(pages, 0);
        assertEquals("U", ((Map) grades.getAdapter().getItem(0)).get("grade_name"));

        clickRow(grades, 0);
        DetailFragment detail = waitShown(DetailFragment.class);
        ViewPager detailPages = detail.getView().findViewById(R.id.view_pager);
        // The detail pager is filled later, so the test waits for an adapter and at least two
        // created pages before searching them.
        waitFor(() -> detailPages.getAdapter() != null && detailPages.getChildCount() >= 2);
        ListView specs = find(detailPages, ListView.class, l -> l.getAdapter().getCount() > 5);
        // Every spec row is scanned for the model code instead of using a fixed index; |= keeps
        // the flag true once the code is seen.
        boolean found = false;
        for (int i = 0; i < specs.getAdapter().getCount(); i++) {
            found |= "6AA-MXWH60".equals(((Map) specs.getAdapter().getItem(i)).get("value"));
        }
        assertTrue(found);
    }

    @Test
    public void deepLinkOpensTheGradeScreenWithTheCarsNames() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("catalogp://grade?car_cd=10151001"));
        // A link while the app runs goes through onCreate too: singleTask would hand it to onNewIntent.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, info.launchMode);
        launch(link);
        GradeFragment grade = waitShown(GradeFragment.class);
        waitFor(() -> ((ViewPager) grade.getView()).getAdapter() != null);
        // The link carries only car_cd, yet the grade screen's arguments end up holding the car,
        // brand and English names that belong to that code.
        assertEquals("ノート", grade.getArguments().getString("car_nm"));
        assertEquals("日産", grade.getArguments().getString("brand_nm"));
        assertEquals("NOTE", grade.getArguments().getString("car_name_en"));
    }

    @Test
    public void aPeriodWithoutCommentaryShowsNoRetryDialog() {
        // Car 20151002 covers a period that has no commentary.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("catalogp://grade?car_cd=20151002")));
        GradeFragment grade = waitShown(GradeFragment.class);
        waitFor(() -> ((ViewPager) grade.getView()).getAdapter() != null);
        ((ViewPager) grade.getView()).getChildAt(0).findViewById(R.id.btn_commentary_info).performClick();
        waitShown(DescriptionFragment.class);
        // Waits until the latest dialog is closed or is not the loading dialog, then requires that
        // nothing is left showing, so no retry prompt has replaced it.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()
                || ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_loading_msg) == null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aDetailPhotoOpensTheGallery() {
        ViewPager detailPages = openDetail(openPrius(), 0, 1).getView().findViewById(R.id.view_pager);
        // Row 1 of the first page of the Z detail is tapped; Robolectric records the gallery start
        // for a result instead of running it.
        clickRow((ListView) detailPages.getChildAt(0).findViewById(R.id.listview), 1);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getStringArrayListExtra("url").size());
        // The recorded intent is replayed into a fresh GalleryActivity, which opens on photo 1 of
        // the three URLs and titles itself with the full car and grade name.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager photos = (ViewPager) gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
        assertTrue(photos.getChildAt(0) instanceof TouchImageView);
        TextView title = gallery.getActionBar().getCustomView().findViewById(R.id.txt_title);
        assertEquals("トヨタ プリウス Z", title.getText().toString());
    }

    @Test
    public void aGradePageBuiltBeforeTheLowerOnesIsStillAttached() {
        GradeFragment grade = openPrius();
        ViewPager pager = new ViewPager(activity);
        // Page 1 is instantiated into a new, empty pager in which page 0 was never built; the page
        // still has to be added as a child of that pager.
        View page = (View) ((ViewPager) grade.getView()).getAdapter().instantiateItem(pager, 1);
        assertSame(pager, page.getParent());
    }

    @Test
    @Config(qualifiers = "w100dp")
    public void bodyColoursGoOnePerLineWhenOnlyOneFits() {
        // At 100dp wide only one colour fits per line; the last spec row is the body-colour row
        // and must hold four children in its container.
        ListView specs = find(openDetail(openPrius(), 0, 0).getView(), ListView.class, l -> l.getAdapter().getCount() > 5);
        View colours = specs.getAdapter().getView(specs.getAdapter().getCount() - 1, null, specs);
        assertEquals(4, ((LinearLayout) colours.findViewById(R.id.body_color_container)).getChildCount());
    }

    @Test
    public void aReviewWithABlankRatingShowsItAsZero() {
        // Car 10551001 has four reviews, reached on detail page 4; selecting that page triggers
        // the load, so the test waits for a ReviewAdapter with four rows.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("catalogp://grade?car_cd=10551001")));
        GradeFragment grade = waitShown(GradeFragment.class);
        waitFor(() -> ((ViewPager) grade.getView()).getAdapter() != null);
        ViewPager pages = openDetail(grade, 0, 0).getView().findViewById(R.id.view_pager);
        pages.setCurrentItem(4);
        waitFor(() -> find(pages, ListView.class, l -> l.getAdapter() instanceof ReviewAdapter && l.getAdapter().getCount() == 4) != null);
        ListView reviews = find(pages, ListView.class, l -> l.getAdapter() instanceof ReviewAdapter);
        View review = reviews.getAdapter().getView(3, null, reviews);
        // Review 3 has a blank economy rating, which is shown as 0.0.
        assertEquals("0.0", ((TextView) review.findViewById(R.id.review_rate_economic)).getText().toString());
    }
}
