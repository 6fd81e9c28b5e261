/*
 * Skips work when analytics is disabled or the context has no identity; otherwise it formats a
 * name of the form event_identity.
 */
package com.minonia.catalogplus.util;

import android.content.Context;

public abstract class AnalyticsLogger {
    private static boolean analyticsEnabled = true;

    public static void logEvent(Context context, String event, Long id, String code, String sender) {
        if (!analyticsEnabled) return;

        String identity = AppIdentity.getIdentity(context);
        if (identity == null) return;

        String logevent = String.format("%s_%s", event, identity);
    }
}
