/*
 * AlertDialog builder that always applies the CommonDarkDialog theme, so callers pass only a
 * context.
 */
package com.minonia.catalogplus.util;

import android.app.AlertDialog;
import android.content.Context;

import com.minonia.catalogplus.R;

/**
 * テーマ指定済みダイアログ用ビルダー
 */
public class ThemedDialogBuilder extends AlertDialog.Builder {
    public ThemedDialogBuilder(Context context) {
        super(context, R.style.CommonDarkDialog);
    }
}
