/*
 * Collects a feedback message and sends it through a mail app. onCreateView fills the device, OS,
 * app name, version and build fields via bindDeviceInfo, which also keeps those values for the
 * mail. The "送信" menu item, id 125, leads onOptionsItemSelected to sendFeedbackMail. That method
 * builds the subject from the chosen topic and the body from the typed text, the stored fields and
 * the support ID. The keyboard is hidden when the text box loses focus and when the view is
 * destroyed.
 */
package com.minonia.catalogplus.fragment.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;

import support.SupportIdProvider;

// フィードバックフォーム
public class FeedbackFragment extends BaseFragment {

    private String deviceModel;

    private String osVersion;

    private String appName;

    private String appVersion;

    private String buildNumber;

    /**
     * Uses the spinner's selected position as an index into the feedback_topics array, so the
     * spinner entries must be in the same order. The subject takes the form app name, colon,
     * topic.
     */
    private String getTopicLabel() {
        Spinner spinner = (Spinner) getView().findViewById(R.id.topics_spinner);
        int pos = spinner.getSelectedItemPosition();
        String[] array =  getAppContext().getResources().getStringArray(R.array.feedback_topics);
        String topic = array[pos];
        String topicLabel = String.format("%s:%s", appName, topic);
        return topicLabel;
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps, and the recipient,
     * subject and body go in as extras. Any exception, such as no app able to handle the intent,
     * ends in a short toast instead of a crash.
     */
    private void sendFeedbackMail() {
        try {
            final String topicLabel = getTopicLabel();
            final String bodyText = buildMailBody();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"customer_c@carsite.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, topicLabel);
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch(Exception e) {
            Toast.makeText(activity.getApplicationContext(), "メーラーを起動できません。", Toast.LENGTH_SHORT).show();;
        }
    }

    /**
     * Must run before buildMailBody, because the mail reads the fields set here. buildNumber is
     * set only on API 28 and above and stays null otherwise. appVersion and buildNumber also stay
     * null if the package lookup fails.
     */
    private void bindDeviceInfo(final View view) {
        deviceModel = android.os.Build.MODEL;
        TextView textView = view.findViewById(R.id.device_name);
        textView.setText(deviceModel);

        osVersion = Build.VERSION.RELEASE;
        textView = view.findViewById(R.id.os_ver);
        textView.setText(osVersion);

        Context context = getAppContext();
        PackageManager pm = context.getPackageManager();

        appName = getResources().getString(R.string.app_name);
        textView = view.findViewById(R.id.app_name);
        textView.setText(appName);

        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersion = packageInfo.versionName;
            textView = view.findViewById(R.id.app_ver);
            textView.setText(appVersion);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                buildNumber = "" + packageInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the user's text first, then two blank lines, then one line each for device, Android
     * version, app name with version, build and support ID. String.format prints any null field as
     * "null".
     */
    private String buildMailBody() {
        EditText editText = getView().findViewById(R.id.edit_detail);
        String bodyText = String.format(
                "%s\n\n\n" +
                "Device:%s\n" +
                "Android:%s\n" +
                "App:%s %s\n" +
                "Build:%s\n" +
                "SupportID:%s",
                editText.getText().toString(),
                deviceModel,
                osVersion,
                appName,
                appVersion,
                buildNumber,
                SupportIdProvider.getInstance().getSupportId(activity));
        return bodyText;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        // 125 is the id onOptionsItemSelected checks, so both must change together.
        final MenuItem item = menu.add(Menu.NONE, 125, Menu.NONE, "送信");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_feedback, null);
        bindDeviceInfo(fragmentView);
        EditText editText = (EditText)fragmentView.findViewById(R.id.edit_detail);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager service = (InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    service.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        return fragmentView;
    }

    /**
     * Reads the text box from getView and hides the keyboard with its window token before calling
     * super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        EditText editText = (EditText) getView().findViewById(R.id.edit_detail);
        InputMethodManager service = (InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        service.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected (final MenuItem item) {
        final int id = item.getItemId();
        if (id ==  125) {
            sendFeedbackMail();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTopFragment() {
        setupActionBar("フィードバック", false);
    }
}
