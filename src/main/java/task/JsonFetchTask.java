/*
 * Fetches a JSON object by HTTP GET from the URL given as the first execute argument and routes it
 * to subclass callbacks. fetchJson runs on the worker thread and returns null for a malformed URL,
 * a non-200 HTTP status, an empty body, an I/O error or unparsable JSON. handleResponse then runs
 * on the main thread and picks onSuccess or onFailure by the status_code field inside the JSON.
 * onFinished is called after a response is handled, including a null one, and after a
 * cancellation.
 */
package task;

import android.text.TextUtils;

import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.HttpBodyReader;
import com.minonia.catalogplus.util.task.TaskType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonFetchTask extends BackgroundTask {
    private static final String TAG = "JsonFetchTask";
    protected TaskType taskType;

    public JsonFetchTask(TaskType taskType) {
        // With a null argument the field stays null; subclasses read it.
        if (taskType != null) this.taskType = taskType;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the params array itself to be a String[]; a ClassCastException here is
        // caught by BackgroundTask and ends in onCancelled.
        return fetchJson((String[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onFinished();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((JSONObject) result);
    }

    protected abstract void onFailure(JSONObject result) throws JSONException;

    protected abstract void onSuccess(JSONObject result) throws JSONException;

    protected abstract void onFinished();

    protected JSONObject fetchJson(String... params) {
        HttpURLConnection con = null;
        URL url;

        try {
            // An empty array throws here, and BackgroundTask then posts onCancelled.
            url = new URL(params[0]);
        } catch (MalformedURLException e) {
            return null;
        }
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Connection", "close");
            con.setFixedLengthStreamingMode(0);
            con.connect();
            // This checks the HTTP status only; the status_code field inside the JSON is checked
            // separately in handleResponse.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            String body = HttpBodyReader.readBody(con);
            AppLogger.debug(TAG, body);
            // An empty or null body yields null instead of a JSONException.
            return TextUtils.isEmpty(body) ? null : new JSONObject(body);
        } catch (IOException e) {
            AppLogger.debug(TAG, "Failed to get content : " + url);
            return null;
        } catch (JSONException e) {
            AppLogger.error(TAG, "invalid JSON String " + e.getMessage());
            return null;
        } finally {
            try {
                // con is still null when openConnection threw, so there is nothing to disconnect.
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
                AppLogger.error(TAG, e.getMessage());
            }
        }
    }

    protected void handleResponse(JSONObject result) {
        if (result != null) {
            try {
                try {
                    // For example {"status_code":200} goes to onSuccess and {"status_code":404} to
                    // onFailure; a missing or non-numeric field throws JSONException, caught
                    // below, so neither runs but onFinished still does.
                    int statusCode = result.getInt("status_code");
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        onSuccess(result);
                    } else {
                        onFailure(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                onFinished();
                throw e;
            }
        }
        onFinished();
    }
}
