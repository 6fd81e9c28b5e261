/*
 * Lets the user edit and post a Twitter status built from the car_name and pc_url intent extras
 * plus a fixed hashtag. The EditText is limited to 140 characters, and CountTextWatcher keeps the
 * count label in step with it. The tweet button starts PostTweetTask, which shows a progress
 * dialog, posts the edited text with twitter4j using access tokens from shared preferences, and
 * returns 0, -1 or -2. onPostResult then hides the dialog, shows a toast and closes the activity.
 */
package com.minonia.catalogplus.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minonia.catalogplus.R;

import config.OAuthKeys;

import task.BackgroundTask;

import oauth.TwitterClient;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.api.TweetsResources;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter投稿画面 / Twitter SNS画面
 */
public class Tweet extends Activity {
    private AlertDialog progressDialog;         // プログレスダイアログ

    private TextView countView;
    private String shareText = null;
    private String pendingText = null;

    /**
     * App-level OAuth consumer credentials read from the OAuthKeys config class; the per-user
     * access token comes from preferences in postTweet.
     */
    private static String consumerKey =  OAuthKeys.CONSUMER_KEY;
    private static String consumerSecret = OAuthKeys.CONSUMER_SECRET;

    private String carName = "";
    private String pcUrl = "";

    /*
     * タスク終了後にプログレスダイアログを消す
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /*
     * プログレスダイアログを表示する処理
     */
    private void showProgress() {
        // Built once and reused by later calls; it is not cancelable, so it stays up until
        // dismissProgress runs.
        if (progressDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDarkDialog);
            builder.setCancelable(false);
            builder.setView(dialogView);
            progressDialog = builder.create();
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
            // Looked up only after show(), once the dialog's content view exists.
            TextView textView = progressDialog.findViewById(R.id.tv_loading_msg);
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.please_wait);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tweet);
        Bundle data = getIntent().getExtras();
        if(data != null) {
            carName = data.getString("car_name");
            pcUrl = data.getString("pc_url");
        }


        // Without extras, carName and pcUrl stay empty strings, so only the line break, hashtag
        // and spaces remain.
        this.shareText = carName + " " + "\n" + pcUrl + " " + "#サンプルカタログ" + " ";


        EditText editText = (EditText) findViewById(R.id.editText1);

        // 文字数を140字に制限
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(140);

        editText.setText(this.shareText, TextView.BufferType.NORMAL);
        editText.setMaxLines(7);
        editText.setSelection(0);
        // LengthFilter caps what the user can type at 140 characters.
        editText.setFilters(filters);
        editText.addTextChangedListener(new CountTextWatcher());

        this.countView = (TextView) findViewById(R.id.tweet_count);

        // テキストセット
        if (this.countView != null) {
            // Sets the initial count from the prefilled text; later counts come from
            // CountTextWatcher.
            String countStr = String.format("%d/140", this.shareText.length());
            countView.setText(countStr);
        }

        Button tweetButton = (Button) findViewById(R.id.tweet);
        // Posts whatever is in the EditText at click time, not the original shareText.
        tweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 投稿する
                new PostTweetTask().execute(new String[]{((SpannableStringBuilder) editText.getText()).toString()});
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the dialog when the activity leaves the foreground.
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*
     * Twitterへの投稿処理
     */
    private class PostTweetTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        /*
         * POST処理.
         *
         * @see task.BackgroundTask#doInBackground(java.lang.Object[])
         *
         * 投稿結果コード（0=OK/-1=NG/-2=NetworkError）
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // The BackgroundTask hook; the params array is cast to String[] and its first element
            // is the status text.
            return postTweet((String[])params);
        }

        protected Integer postTweet(String... params) {
            int ret = 0;
            // Tokens missing from the Twitter_seting preferences default to empty strings, so the
            // post is attempted without stored credentials.
            SharedPreferences pref = getSharedPreferences("Twitter_seting", MODE_PRIVATE);
            String oauth_token = pref.getString("oauth_token", "");                    //取得
            String oauth_token_secret = pref.getString("oauth_token_secret", "");    //取得

            // The configuration is passed through TwitterClient.withEndpoints before the access
            // token and consumer credentials are added.
            ConfigurationBuilder builder = TwitterClient.withEndpoints(new ConfigurationBuilder());
            builder.setOAuthAccessToken(oauth_token)
                    .setOAuthAccessTokenSecret(oauth_token_secret)
                    .setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret);
            TwitterFactory factory = new TwitterFactory(builder.build());
            TweetsResources twitter = factory.getInstance();

            try {
                Log.d("TWEET", "## 投稿文字列=" + params[0]);

                twitter.updateStatus(params[0]);
            }
            catch (TwitterException twExcep) {
                twExcep.printStackTrace();

                // 通信エラー
                if (twExcep.isCausedByNetworkIssue()) {
                    ret = -2;
                }
                else {
                    // サーバー通信エラー
                    ret = -1;
                }
            }
            // Stays 0 when updateStatus returns without throwing.
            return ret;
        }

        /*
         * キャンセル時処理.
         *
         * @see task.BackgroundTask#onCancelled()
         */
        @Override
        protected void onCancelled() {

        }

        /*
         * POST後処理.
         *
         * @see task.BackgroundTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostResult((Integer)result);
        }

        protected void onPostResult(Integer ret) {
            // プログレス解除
            dismissProgress();

            Toast t = null;
            // Any nonzero code, -1 or -2, shows the same failure message.
            if (ret == 0) {
                // 成功
                t = Toast.makeText(Tweet.this, "投稿しました", Toast.LENGTH_SHORT);
            }
            else {
                // 失敗
                t = Toast.makeText(Tweet.this, "投稿に失敗しました", Toast.LENGTH_SHORT);
            }

            t.show();

            // Closes the screen whether or not the post succeeded.
            finish();
        }
    }

    private class CountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (countView != null) {
                // Counts the characters currently in the field, which the filter keeps at 140 or
                // fewer while typing.
                String countStr = String.format("%d/140", s.length());
                countView.setText(countStr);
            }
        }
    }
}
