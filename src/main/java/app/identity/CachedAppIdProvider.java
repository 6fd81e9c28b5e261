/*
 * Computes an app id from the context once, on the first getAppId call, and hands back that same
 * value on every later call.
 */
package app.identity;

import android.content.Context;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

public class CachedAppIdProvider implements AppIdProvider {
    private final Context context;
    private boolean loaded = false;
    private String cachedId;

    public CachedAppIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getAppId() {
        // A null result is cached too, because the flag, not the value, marks the lookup as done.
        if (!loaded) {
            cachedId = CommonUtils.A(context);
            loaded = true;
        }
        return cachedId != null ? cachedId : null;
    }
}
