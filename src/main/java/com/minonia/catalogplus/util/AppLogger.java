/*
 * Sends Android debug, error and warning logs only when the matching static flag is on, and
 * silently drops null messages.
 */
package com.minonia.catalogplus.util;

import android.util.Log;

import com.minonia.catalogplus.AppConst;

/**
 * アプリ用トレースログ.
 */
public abstract class AppLogger {

    /**
     * The error and warning flags copy this value during static initialization, so all three
     * levels start out on or off together.
     */
    private static boolean debugEnabled = AppConst.isNonMasterApi;
    private static boolean errorEnabled = debugEnabled;
    private static boolean warnEnabled = debugEnabled;

    /**
     * デバッグログ出力.
     *
     * @param message ログ出力内容
     */
    public static void debug(String tag, String message) {
        if (debugEnabled && message != null) Log.d(tag, message);
    }

    /**
     * エラーログ出力.
     *
     * @param message ログ出力内容
     */
    public static void error(String tag, String message) {
        if (errorEnabled && message != null) Log.e(tag, message);
    }

    /**
     * ワーニングログ出力.
     *
     * @param message ログ出力内容
     */
    public static void warn(String tag, String message) {
        if (warnEnabled && message != null) Log.w(tag, message);
    }
}
