/*
 * Sends the user from a banner tap or a dialog tap either to a link in an installed app or to a
 * store page. navigateFromBanner and navigateFromDialog both call navigateViaApp with a flag
 * naming the source. It checks for the app package and a non-blank url, then shows a confirmation
 * dialog whose positive button runs an ActionCallback. Failures on the app path fall back to the
 * store dialog, and each activity start that succeeds logs a Firebase event naming the source and
 * the destination.
 */
package com.minonia.catalogplus.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minonia.catalogplus.R;

import task.SearchDialog;

public abstract class NaviLauncher {

    /**
     * A package counts as installed when the package manager returns a launch intent for it. A
     * null context counts as not installed, which sends navigateViaApp down the store path.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        // コンテキスト情報がない場合は無視
        if (context == null) return false;
        // アプリの存在チェック
        return (context.getPackageManager().getLaunchIntentForPackage(packageName) != null);

    }

    private static void logNaviEvent(Context context, boolean isEventDialog, boolean redirectToApp) {
        // The event name records where the tap came from, and DirectTo records where it led. For
        // example, a dialog tap that opens the app logs NaviDailogTap with DirectTo set to App.
        String event = isEventDialog ? "NaviDailogTap" : "NaviBannerTap";
        Bundle params = new Bundle();
        params.putString("DirectTo", redirectToApp ? "App" : "Store");
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    private static void navigateViaApp(Context context, final String url, final boolean isEventDialog) {
        try {
            // アプリが存在しない場合、またはリンク先が空の場合は GooglePlay へ遷移
            if (!isAppInstalled(context, "jp.co.proto.GooUCSearch")
                    || (url == null || url.trim().isEmpty())) {
                openGooglePlay(context, isEventDialog);
                return;
            }
            // アプリがインストールされている場合
            showInstalledDialog(context, new ActionCallback() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // If starting the activity throws, for example because nothing handles the
                        // url, the store dialog is shown instead and no App event is logged.
                        context.startActivity(intent);
                        logNaviEvent(context, isEventDialog, true);
                    } catch (Exception e) {
                        openGooglePlay(context, isEventDialog);
                    }
                }
            });

        } catch (Exception e) {
            // Also catches failures while checking the package or building the dialog, so every
            // error on the app path ends at the store dialog.
            openGooglePlay(context, isEventDialog);
        }
    }

    /**
     * 【バナーから】 アプリのナビゲーションを表示.
     *
     * @param context コンテキスト
     * @param url ナビゲーションリンク先
     */
    public static void navigateFromBanner(final Context context, final String url) {
        navigateViaApp(context, url, false);
    }

    /**
     * 【ダイアログから】 アプリのナビゲーションを表示.
     *
     * @param context コンテキスト
     * @param url ナビゲーションリンク先
     */
    public static void navigateFromDialog(final Context context, final String url) {
        navigateViaApp(context, url, true);
    }

    /** GooglePlayを表示 */
    private static void openGooglePlay(Context context, final boolean isEventDialog) {
        // The store URL comes from a string resource. A failure here is only logged, with no
        // further fallback.
        showGooglePlayDialog(context, new ActionCallback() {
            @Override
            public void run() {
                try {
                    String minoniaMarketUrl = context.getResources().getString(R.string.minonia_market);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(minoniaMarketUrl));
                    context.startActivity(intent);
                    logNaviEvent(context, isEventDialog, false);
                } catch (Exception e) {
                    AppLogger.error("navi", "navi error.");
                }
            }
        });
    }

    /** アプリが存在する場合の表示内容 */
    private static void showInstalledDialog(Context context, final ActionCallback callback) {
        // A null context shows nothing, so the callback never runs.
        if (context == null) return;
        SearchDialog dlg = SearchDialog.createDialog(context, false);
        dlg.setTitle(R.string.minonia_app_dialog_title)
                .setMessage(R.string.app_installed_message)
                .setPositiveButton(R.string.minonia_app_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before dismiss. The negative button has no listener
                        // and only closes the dialog.
                        callback.run();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.minonia_app_dialog_negative, null);
        dlg.show();
    }

    /** アプリが存在しない場合（GooglePlay へ）の表示内容 */
    private static void showGooglePlayDialog(Context context, final ActionCallback callback) {
        // Matches showInstalledDialog except for the message resource.
        if (context == null) return;
        SearchDialog dlg = SearchDialog.createDialog(context, false);
        dlg.setTitle(R.string.minonia_app_dialog_title)
                .setMessage(R.string.google_play_dialog_message)
                .setPositiveButton(R.string.minonia_app_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.minonia_app_dialog_negative, null);
        dlg.show();
    }
}
