/*
 * Looks up a color resource value through ContextCompat, which also covers older Android versions.
 */
package com.minonia.catalogplus.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * 色リソースを取得する。
 */
public abstract class ColorResolver {

    public static int getColor(int colorResId, Context context) {
        return ContextCompat.getColor(context, colorResId);
    }
}
