/*
 * Loads app settings from Firebase Remote Config and exposes them through typed getters. fetch
 * fetches and activates the config, then reads one parameter, DEV or PROD by build flag, as a JSON
 * object of string pairs that Gson parses into configMap, and reports the outcome through
 * ConfigCallback. Until a fetch succeeds, configMap is null, so the string getters return null and
 * isForceDisplay returns false.
 */
package com.minonia.catalogplus.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.minonia.catalogplus.AppConst;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Parsed key/value pairs from the last successful fetch; null before then.
     */
    private Map configMap;

    private String getConfigValue(String key) {
        if (isKeyMissing(key)) {
            return null;
        }
        return (String) configMap.get(key);
    }

    private boolean isKeyMissing(String key) {
        return configMap == null || !configMap.containsKey(key);
    }

    public String getBannerImgSrc() {
        return getConfigValue("banner_img_src");
    }

    public String getDialogImgSrc() {
        return getConfigValue("dialog_img_src");
    }

    public boolean isForceDisplay() {
        if (isKeyMissing("force_display")) {
            return false;
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value, or
        // null, gives false.
        return Boolean.parseBoolean((String) configMap.get("force_display"));
    }

    public String getAppLink() {
        return getConfigValue("app_link");
    }

    public void fetch(final ConfigCallback callback) {
        remoteConfig = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance());

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(AppConst.isNonMasterApi ? 0 : 3600)
                .build();

        // Applied asynchronously; the fetch below does not wait for this task to finish.
        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // On failure, configMap keeps its previous value, and the callback alone reports
                // the outcome.
                if (task.isComplete() && task.isSuccessful()) {
                    String key = AppConst.isNonMasterApi ? "DEV" : "PROD";
                    String jsonData = remoteConfig.getString(key);
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<String, String>>() {}.getType();
                    // Replaces the whole map with the parsed pairs.
                    configMap = gson.fromJson(jsonData, type);
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
