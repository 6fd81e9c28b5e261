/*
 * A Dialog that uses the MenuDialog style and shows no title bar.
 */
package com.minonia.catalogplus.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.minonia.catalogplus.R;

public class MenuDialog extends Dialog {

    public MenuDialog(Context context) {
        super(context, R.style.MenuDialog);
        // This call has to come before any content is set on the dialog.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
