// Stand-in for Google Analytics v4 Tracker: keeps its parameters and logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();

    Tracker() {
        params.put("&cid", UUID.randomUUID().toString());
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        params.put("&ate", enabled ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public String get(String key) {
        return params.get(key);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.d("GAv4", all.toString());
    }
}
