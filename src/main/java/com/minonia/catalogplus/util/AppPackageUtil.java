/*
 * Reports whether one fixed package is installed by asking PackageManager for its info and
 * treating NameNotFoundException as not installed.
 */
package com.minonia.catalogplus.util;

import android.content.pm.PackageManager;

public abstract class AppPackageUtil {
    public static boolean isAppInstalled(final PackageManager packageManager) {
        try {
            packageManager.getPackageInfo("jp.co.proto.GooUCSearch", 0);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
