/*
 * Signs the user in to Twitter through an OAuth page in a WebView and stores the resulting
 * credentials. onCreateView reads the saved status and swaps in TweetFragment if it is
 * "available", then starts RequestTokenTask, which loads the authentication URL for its token into
 * the WebView. A WebViewClient checks each started page URL. One carrying oauth_verifier launches
 * a single AccessTokenTask, which exchanges the verifier for an access token and saves the token,
 * secret, screen name and status "available" to the "Twitter_seting" preferences, then either pops
 * back in login-only mode or opens TweetFragment once. A URL containing "denied" pops back.
 * onDestroyView cancels both tasks and destroys the WebView.
 */
package com.minonia.catalogplus.fragment.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;

import oauth.TwitterClient;

import task.BackgroundTask;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthSupport;
import twitter4j.auth.RequestToken;

/**
 * twitter認証用のフラグメント
 */
public class TwitterOAuthFragment extends BaseFragment {

    private WebView webView;
    private RequestTokenTask requestTokenTask = null;
    private AccessTokenTask accessTokenTask = null;

    private String status;
    private boolean isLoginOnly = false;
    private boolean navigated = false;

    /**
     * return true : 利用可能、 false : 利用不可能
     */
    private final boolean isAvailable(String status) {
        // Only the exact string "available" counts; null or the empty preference default gives
        // false.
        if (status != null && status.equals("available")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.oauth_webview, container, false);

        webView = (WebView) view.findViewById(R.id.wb_twiter_oauthen);

        Activity activity = getActivity();

        SharedPreferences sp = activity.getSharedPreferences(
                "Twitter_seting", Context.MODE_PRIVATE);

        this.status = sp.getString("status",
                "");
        // getArguments is dereferenced directly, so arguments must be set before this view is
        // created.
        this.isLoginOnly = getArguments().getBoolean(
                "is_login_only", false);

        if (isAvailable(status)) {
            TweetFragment tweetFragment = new TweetFragment();
            tweetFragment.setArguments(getArguments());
            // バックスタックからこの画面を削除
            getFragmentManager().popBackStack();
            // ツイート画面へ遷移
            replaceFragment(tweetFragment);
        }

        // The task is created once per fragment instance and its result is handled in
        // onRequestTokenReceived.
        if (requestTokenTask == null) {
            this.requestTokenTask = new RequestTokenTask();
        }

        requestTokenTask.execute(new Void[0]);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling both tasks, together with the isAdded checks in their result handlers, keeps
        // late results from touching a detached fragment.
        if (requestTokenTask != null) {
            requestTokenTask.cancel(true);
        }

        if (accessTokenTask != null) {
            accessTokenTask.cancel(true);
        }

        if (webView != null) {
            // Clears the cached pages and history before destroying the view. Nulling the field
            // makes onRequestTokenReceived skip loading the page.
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onTopFragment() {
        setupActionBar("", false);
    }

    /**
     * アクセストークンの取得を行う非同期タスク
     */
    public class AccessTokenTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] oauthVerifiers) {
            return fetchAccessToken((String[]) oauthVerifiers);
        }

        @Override
        protected void onPostExecute(Object result) {
            onAccessTokenReceived((AccessToken) result);
        }

        /**
         * Uses the request token kept by the TwitterClient singleton with the verifier in element
         * 0. It returns null if no verifier array is given or the exchange throws.
         */
        protected AccessToken fetchAccessToken(String... oauthVerifiers) {
            OAuthSupport oauth = TwitterClient.getInstance().getTwitter();
            RequestToken requestToken = TwitterClient.getInstance()
                    .getRequestToken();
            try {
                if (oauthVerifiers != null) {
                    return oauth.getOAuthAccessToken(requestToken,
                            oauthVerifiers[0]);
                }
            } catch (TwitterException e) {
                e.printStackTrace();

                if (e.isCausedByNetworkIssue()) {
                    Log.d("TwitterOAuth", "ネットワークの問題です");
                }
            }
            return null;
        }

        protected void onAccessTokenReceived(AccessToken result) {
            super.onPostExecute(result);

            // 画面が既に破棄されている場合があるため先にチェックする
            if (!isAdded()) {
                return;
            }

            // A null result saves nothing, but the navigation below still runs.
            if (result != null) {
                String screenName = result.getScreenName();
                String plainToken = result.getToken();
                String tokenSecret = result.getTokenSecret();

                SharedPreferences preferences = getActivity()
                        .getSharedPreferences("Twitter_seting",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("oauth_token", plainToken);
                editor.putString("oauth_token_secret",
                        tokenSecret);
                editor.putString("status",
                        "available");
                editor.putString("screen_name",
                        screenName);
                // 完了
                editor.commit();
            }

            // isLoginOnly comes from the "is_login_only" argument; in that mode the user just
            // returns to the previous screen.
            if (isLoginOnly) {
                getFragmentManager().popBackStack();
            } else {
                // The navigated flag makes sure TweetFragment is opened at most once, even if this
                // handler runs again.
                if (navigated) {
                    return;
                }
                navigated = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 投稿画面へ遷移
                        TweetFragment fragment = new TweetFragment();
                        fragment.setArguments(getArguments());
                        getFragmentManager().popBackStack();
                        replaceFragment(fragment);
                    }
                });
            }
        }
    }

    /**
     * リクエストトークンの取得を行う非同期タスク
     */
    public class RequestTokenTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRequestToken((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRequestTokenReceived((RequestToken) result);
        }

        protected RequestToken fetchRequestToken(Void... params) {
            // A null token makes onRequestTokenReceived pop back instead of loading a page.
            return TwitterClient.getInstance().newRequestToken();
        }

        protected void onRequestTokenReceived(RequestToken result) {
            super.onPostExecute(result);

            if (!isAdded()) {
                return;
            }
            // Needs both a token and a live WebView; if either is missing, the screen pops back.
            if (result != null && webView != null) {
                webView.loadUrl(TwitterClient.getInstance().getAuthenticationURL(result));
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        if (!isAdded()) {
                            return;
                        }
                        if (url != null) {
                            // For example, a callback URL ending in
                            // "oauth_token=x&oauth_verifier=abc" yields the verifier "abc".
                            if (url.contains("oauth_verifier=")) {
                                // Only the first verifier URL starts an exchange, because the task
                                // field is set right after. The WebView is hidden so the callback
                                // page is never shown.
                                if(accessTokenTask == null) {
                                webView.setVisibility(View.GONE);
                                Uri uri = Uri.parse(url);
                                String oauthVerifier = uri
                                        .getQueryParameter("oauth_verifier");

                                AccessTokenTask task = new AccessTokenTask();
                                accessTokenTask = task;
                                task.execute(new String[]{oauthVerifier});
                                }
                            }
                        }
                        // Checked for every started URL, including the one carrying the verifier.
                        if (url.indexOf("denied") != -1) {
                            // 認証画面から戻ってきたか否かの判断
                            // TwitterからのDenied画面の場合処理終わり
                            getFragmentManager().popBackStack();
                            return;
                        }
                    }
                });
                // JavaScript is switched on for the authentication pages loaded in the WebView.
                webView.getSettings().setJavaScriptEnabled(true);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }
}
