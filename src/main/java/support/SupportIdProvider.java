/*
 * Returns a random UUID kept in private SharedPreferences, generating and saving it on first use
 * so later calls and launches get the same value.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * サポート ID。インストールごとに一つ作って保存する。
 */
public class SupportIdProvider {

    private static final SupportIdProvider instance = new SupportIdProvider();

    public static SupportIdProvider getInstance() {
        return instance;
    }

    /**
     * synchronized so two first calls cannot both generate and store different IDs.
     */
    public synchronized String getSupportId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("support_pref", Context.MODE_PRIVATE);
        String id = prefs.getString("support_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("support_id", id).apply();
        }
        return id;
    }
}
