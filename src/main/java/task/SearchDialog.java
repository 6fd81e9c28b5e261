/*
 * Builds an alert dialog that, on API levels above LOLLIPOP_MR1, uses the minonia_search_dialog
 * layout as its body and widens itself to 95% of the screen when shown; on older levels it behaves
 * as a plain AlertDialog.Builder. setMessage writes into the layout's message view when that
 * custom view exists and otherwise uses the standard message. show creates the AlertDialog once
 * and reuses it on later calls.
 */
package task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.minonia.catalogplus.R;

public class SearchDialog extends AlertDialog.Builder {

    /**
     * Stays null on older API levels, which sends setMessage to the standard message.
     */
    private View dialogView;
    /**
     * Set by the first show; builder settings made afterwards do not reach it because create is
     * not called again.
     */
    private AlertDialog dialog;
    private Context context;

    public SearchDialog(Context context) {
        super(context);
        this.context = context;
    }

    public static SearchDialog createCancelable(Context context) {
        return createDialog(context, true);
    }

    public static SearchDialog createDialog(Context context, boolean cancelable) {
        SearchDialog dialog;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            dialog = new SearchDialog(context);
            // Inflated with no root and no attachment; the dialog becomes the view's parent
            // through setView.
            View view = LayoutInflater.from(context).inflate(R.layout.minonia_search_dialog, null, false);
            dialog.setView(view);
            dialog.setDialogView(view);
            dialog.setCancelable(cancelable);
        } else {
            dialog = new SearchDialog(context);
            dialog.setCancelable(cancelable);
        }
        return dialog;
    }

    private void setDialogView(View view) {
        this.dialogView = view;
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        if (this.dialogView == null) {
            return super.setMessage(messageId);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
            tvMessage.setText(messageId);
            return this;
        } else {
            return super.setMessage(messageId);
        }
    }

    @Override
    public AlertDialog show() {
        if(dialog == null){
            // create runs only on the first show, so repeated calls show the same dialog.
            dialog = create();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            dialog.show();
            // Widen the custom dialog to 95% of the screen width.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Set after show so the window already exists; for example a 1080 px wide display
            // gives 1026 px.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.95f);
            dialog.getWindow().setAttributes(params);
        } else {
            dialog.show();
        }
        return dialog;
    }

}
