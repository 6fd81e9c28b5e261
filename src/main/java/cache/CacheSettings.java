/*
 * Holds the image cache limit in megabytes in one shared instance; load must run before getLimitMb
 * or setLimitMb, which otherwise fail on a null preferences field.
 */
package cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 画像キャッシュの上限 (MB)。最小 20MB。アプリの設定 CACHE_PREF に保存し、MainActivity が起動時に load する。
 */
public class CacheSettings {

    private static final CacheSettings instance = new CacheSettings();

    private SharedPreferences preferences;

    public static CacheSettings getInstance() {
        return instance;
    }

    public void load(Context context) {
        preferences = context.getSharedPreferences("CACHE_PREF", Context.MODE_PRIVATE);
    }

    public long getLimitMb() {
        // Returns 100 until a value has been saved.
        return preferences.getLong("LIMIT_MB", 100);
    }

    public void setLimitMb(long limitMb) {
        // Low values are raised to the minimum: 5 is stored as 20, while 150 stays 150.
        preferences.edit().putLong("LIMIT_MB", Math.max(20, limitMb)).apply();
    }
}
