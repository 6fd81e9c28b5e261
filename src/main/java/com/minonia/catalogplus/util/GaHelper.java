/*
 * Sends Google Analytics screen views through one lazily created Tracker. sendScreen checks its
 * arguments, then posts the send to the main looper, adding any custom dimensions with an index
 * above 0. sendScreenWithClientId puts the tracker's client id in dimension 2 and an optional
 * detail value in dimension 1 before calling sendScreen.
 */
package com.minonia.catalogplus.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.brand.BrandFragment;
import com.minonia.catalogplus.fragment.brand.CarsFragment;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.fragment.topmenu.TopMenuFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class GaHelper {
    // screen names
    public static final String brandScreenName = BrandFragment.class.getSimpleName();
    public static final String carsScreenName = CarsFragment.class.getSimpleName();
    public static final String gradeScreenName = GradeFragment.class.getSimpleName();
    public static final String detailScreenName = DetailFragment.class.getSimpleName();
    public static final String topMenuScreenName = TopMenuFragment.class.getSimpleName();

    /**
     * Holds at most one tracker, created on first use and reused after that.
     */
    private static List trackers = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    public static synchronized Tracker getTracker(Context context) {
        if (trackers.isEmpty()) {
            final Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            // Turns off advertising id collection before the tracker is stored.
            tracker.enableAdvertisingIdCollection(false);
            trackers.add(tracker);
        }
        return (Tracker) trackers.get(0);
    }

    public static void sendScreen(final Context context, final String screenName, final SparseArray customDimensions) {
        // A null context or a null or blank screen name sends nothing.
        if (context == null || screenName == null || screenName.trim().length() < 1) {
            return;
        }

        // send asynchronously
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Tracker tracker = getTracker(context);
                tracker.setScreenName(screenName);
                ScreenViewBuilder screenViewBuilder = new ScreenViewBuilder();

                if (customDimensions != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("sendScreenAndCustomDimensions");
                    sb.append(", screen: ").append(screenName);

                    final int size = customDimensions.size();
                    for (int i = 0; i < size; i++) {
                        final Integer index = customDimensions.keyAt(i);

                        // index must be 1 or higher
                        if (index.intValue() > 0) {
                            // Values are cast to String, so the array must hold strings or nulls.
                            final String customDimensionString = (String)customDimensions.valueAt(i);

                            sb.append(", index: ").append(index).append(", value: ").append(customDimensionString);
                            screenViewBuilder.setCustomDimension(index, customDimensionString);
                        }
                    }

                    AppLogger.debug("GAHelper", sb.toString());
                }

                tracker.send(screenViewBuilder.build());
            }
        });
    }

    /**
     * GA client id を CustomDimensionにセットしたsendScreen。
     */
    public static void sendScreenWithClientId(final Context context, final String screenName, final String detailParam) {
        final SparseArray customDimensions = new SparseArray();

        // GA client id を CustomDimension[2]にセット
        Tracker tracker = getTracker(context);
        // "&cid" reads the tracker's client id field.
        final String clientId = tracker.get("&cid");
        customDimensions.put(2, clientId);

        // detailParamをCustomDimension[1]にセット
        if (detailParam != null && detailParam.length() > 0) {
            customDimensions.put(1, detailParam);
        } else {
            // An empty or null detail still fills index 1, with a null value.
            customDimensions.put(1, null);
        }

        sendScreen(context, screenName, customDimensions);
    }
}
