// Stand-in for Firebase Remote Config (firebase-config is not served here). fetchAndActivate
// reads the values as a JSON object of strings from AppConst.getRemoteConfigUrl(), the catalog
// stand-in, no more often than the minimum fetch interval.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.minonia.catalogplus.AppConst;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private long intervalMillis = 12 * 3600 * 1000L;
    private long fetchedAt;

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        intervalMillis = settings.minimumFetchIntervalInSeconds * 1000;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        if (fetchedAt != 0 && System.currentTimeMillis() - fetchedAt < intervalMillis) {
            source.setResult(false);
            return source.getTask();
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(AppConst.getRemoteConfigUrl()).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    Map<String, String> fetched = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        fetched.put(key, json.getString(key));
                    }
                    synchronized (values) {
                        values.clear();
                        values.putAll(fetched);
                    }
                    fetchedAt = System.currentTimeMillis();
                    source.setResult(true);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value != null ? value : "";
        }
    }
}
