/*
 * Lets the user edit and post a share message to Twitter. onCreateView builds the default text
 * from the car name and PC URL arguments, caps input at 140 characters and shows a live character
 * count. The post button hands the text to PostTweetTask, which reads the stored access token and
 * secret from the "Twitter_seting" preferences, posts through twitter4j off the UI thread and
 * reduces the outcome to an integer code. onPostResult shows a toast and pops back. A 401 instead
 * marks the stored status unavailable and swaps in TwitterOAuthFragment with the same arguments,
 * so the user signs in again.
 */
package com.minonia.catalogplus.fragment.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;

import config.OAuthKeys;

import task.BackgroundTask;

import oauth.TwitterClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TweetFragment extends BaseFragment {

    private String placeholder = null;
    private TextView tweetCountView = null;
    private String shareText = null;
    private String carName = "";
    private String pcUrl = "";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tweet, null);
        // Consumes every touch on the root view so taps do not fall through to views underneath.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Bundle args = getArguments();

        if (args != null) {
            carName = args.getString("car_name");
            pcUrl = args.getString("pc_url");
        }

        // Serves as the initial editor content and as the source of the initial count below.
        shareText = carName + " \n" + pcUrl + " #サンプルアプリ ";

        InputFilter[] filters = new InputFilter[1];
        // The filter truncates typed or pasted input that would go past 140 characters.
        filters[0] = new InputFilter.LengthFilter(140);
        final EditText editText = (EditText) v.findViewById(R.id.editText1);
        editText.setText(shareText, TextView.BufferType.NORMAL);
        editText.setMaxLines(7);
        // Places the cursor at the start of the prefilled text.
        editText.setSelection(0);
        editText.setFilters(filters);
        editText.addTextChangedListener(new TweetCountWatcher());

        tweetCountView = (TextView) v.findViewById(R.id.tweet_count);

        if (tweetCountView != null) {
            int textLength = shareText.length();
            // Set once here because the watcher only fires on later edits. For example, a
            // 35-character default text shows "35/140".
            tweetCountView.setText(String.format("%d/140", textLength));
        }

        Button tweetButton = (Button) v.findViewById(R.id.tweet);
        tweetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 入力された文字列を投稿する
                SpannableStringBuilder builder = (SpannableStringBuilder) editText.getText();
                // The text travels as element 0 of the array, which postTweet reads as params[0].
                new PostTweetTask().execute(new String[]{builder.toString()});
            }
        });
        return v;
    }

    @Override
    public void onTopFragment() {
        setupActionBar("Twitterにつぶやく", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Recomputes the counter after every edit; the other two callbacks are not needed.
     */
    private class TweetCountWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (tweetCountView != null) {
                int textLength = s.length();
                tweetCountView.setText(String.format("%d/140", textLength));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nop
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nop
        }

    }

    private class PostTweetTask extends BackgroundTask {

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up until onPostResult or onCancelled dismisses it.
            showProgressDialogWithMessage(getActivity().getString(R.string.dialog_wait_messsage));
        }

        @Override
        protected void onCancelled() {
            dismissProgressDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postTweet((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostResult((Integer) result);
        }

        /**
         * Returns 0 on success, -2 for a network failure, and otherwise the status code carried by
         * the TwitterException. Missing credentials are read as empty strings.
         */
        protected Integer postTweet(String... params) {

            String token = null;
            String secret = null;

            SharedPreferences preferences = getActivity().getSharedPreferences("Twitter_seting", Context.MODE_PRIVATE);

            token = preferences.getString("oauth_token", "");
            secret = preferences.getString("oauth_token_secret", "");

            // TwitterClient.withEndpoints configures the builder before the user and app
            // credentials are added to it.
            ConfigurationBuilder builder = TwitterClient.withEndpoints(new ConfigurationBuilder());

            builder.setOAuthAccessToken(token)
                    .setOAuthAccessTokenSecret(secret)
                    .setOAuthConsumerKey(OAuthKeys.CONSUMER_KEY)
                    .setOAuthConsumerSecret(OAuthKeys.CONSUMER_SECRET);

            TwitterFactory factory = new TwitterFactory(builder.build());
            Twitter twitter = factory.getInstance();

            try {
                Log.d("TWEET", "## 投稿文字列=" + params[0]);
                twitter.updateStatus(params[0]);
            } catch (TwitterException e) {
                e.printStackTrace();

                // ネットワークの問題
                if (e.isCausedByNetworkIssue()) {
                    return -2;
                }
                // For example, a rejected access token yields 401, which onPostResult turns into a
                // new sign-in.
                return e.getStatusCode();
            }
            return 0;
        }

        protected void onPostResult(Integer result) {
            // Dismissed first, so the dialog goes away on both success and failure.
            dismissProgressDialog();
            if (result == 0) {

                Toast.makeText(getActivity(), "投稿しました", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(getActivity(), "投稿に失敗しました", Toast.LENGTH_SHORT).show();

                if (result == 401) {
                    SharedPreferences preferences = getActivity()
                            .getSharedPreferences("Twitter_seting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // With status no longer "available", TwitterOAuthFragment will not skip
                    // straight back to this screen.
                    editor.putString("status", "notavailable");
                    editor.commit();

                    TwitterOAuthFragment authFragment = new TwitterOAuthFragment();
                    // Passing the same arguments keeps the car name and URL, which the sign-in
                    // screen hands on to the next TweetFragment.
                    authFragment.setArguments(getArguments());

                    // バックスタックからツイート画面を削除
                    getFragmentManager().popBackStack();

                    // 遷移
                    replaceFragment(authFragment);
                    // Returning here means the popBackStack() call below is not made a second time.
                    return;
                }
            }

            // 元の画面に戻る
            getFragmentManager().popBackStack();
        }
    }
}
