package com.minonia.catalogplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.fragment.twitter.TweetFragment;
import com.minonia.catalogplus.fragment.twitter.TwitterOAuthFragment;
import com.minonia.catalogplus.gallery.GalleryActivity;
import com.minonia.catalogplus.twitter.Tweet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Log in to Twitter and post, against the Twitter stand-in. */
public class TwitterTest extends AppTestCase {

    private SharedPreferences login() {
        return activity.getSharedPreferences("Twitter_seting", Context.MODE_PRIVATE);
    }

    /** Top menu → プリウス → grade U → its detail → share "Twitter". */
    private void shareDetailOnTwitter() {
        openDetail(openPrius(), 0, 0);
        chooseShare(activity, "Twitter");
    }

    private void tweet(android.view.View screen) {
        screen.findViewById(R.id.tweet).performClick();
    }

    /** On the login page the user authorizes: the page redirects to the app's callback with the verifier. */
    private TweetFragment logIn() throws IOException {
        WebView page = waitShown(TwitterOAuthFragment.class).getView().findViewById(R.id.wb_twiter_oauthen);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(twitter.baseUrl() + "oauth/authenticate?oauth_token="));
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().onPageStarted(page, authorize.getHeaderField("Location"), null);
        return waitShown(TweetFragment.class);
    }

    @Test
    public void loginThenPostTheCarsText() throws Exception {
        shareDetailOnTwitter();
        TweetFragment compose = logIn();
        assertEquals("available", login().getString("status", null));
        String text = ((EditText) compose.getView().findViewById(R.id.editText1)).getText().toString();
        assertTrue(text.startsWith("トヨタ プリウス U \n" + AppConst.getCarPageUrl("10101001")));
        int posted = twitter.statuses().size();
        tweet(compose.getView());
        waitFor(() -> twitter.statuses().size() == posted + 1);
        assertEquals(text, twitter.statuses().get(posted));

        // the gallery's Twitter item posts through the Tweet activity with the stored login
        Intent intent = new Intent().putExtra("title", "トヨタ プリウス U")
                .putStringArrayListExtra("url", new ArrayList<>(List.of(AppConst.apiBaseUrl + "img/a.png")));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        chooseShare(gallery, "Twitter");
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Tweet.class.getName(), started.getComponent().getClassName());
        Tweet screen = Robolectric.buildActivity(Tweet.class, started).setup().get();
        String photoText = ((EditText) screen.findViewById(R.id.editText1)).getText().toString();
        assertTrue(photoText.startsWith("トヨタ プリウス U \n" + AppConst.apiBaseUrl + "img/a.png"));
        tweet(screen.getWindow().getDecorView());
        waitFor(() -> twitter.statuses().size() == posted + 2);
        assertEquals(photoText, twitter.statuses().get(posted + 1));
    }

    @Test
    public void aRevokedLoginLogsInAgainWithANewRequestTokenAndPosts() throws Exception {
        shareDetailOnTwitter();
        int posted = twitter.statuses().size();
        tweet(logIn().getView());
        waitFor(() -> twitter.statuses().size() == posted + 1 && shown() instanceof DetailFragment);

        twitter.revokeAccessTokens();
        chooseShare(activity, "Twitter");
        tweet(waitShown(TweetFragment.class).getView());
        waitShown(TwitterOAuthFragment.class);
        assertEquals("notavailable", login().getString("status", null));
        tweet(logIn().getView());
        waitFor(() -> twitter.statuses().size() == posted + 2);
    }
}
