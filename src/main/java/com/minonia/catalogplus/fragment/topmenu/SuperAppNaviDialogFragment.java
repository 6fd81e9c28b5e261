/*
 * Shows a full-width dialog with a remote image and a launch button that opens a URL scheme
 * through NaviLauncher. newInstance stores the image URL, the scheme and a hide-close flag in the
 * arguments bundle, and onCreateDialog reads them back to build the view. The image is loaded with
 * Glide: once it is ready, its listener sets the image height to fit the screen width, and on a
 * load error it dismisses the dialog. When the close button is hidden, the back key is swallowed
 * and tapping launch leaves the dialog open; otherwise launching dismisses it first. onStart
 * styles the window, and show raises the static shown flag.
 */
package com.minonia.catalogplus.fragment.topmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.util.NaviLauncher;

/**
 * スーパーアプリナビゲーション用のダイアログ。
 */
public class SuperAppNaviDialogFragment extends DialogFragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreateDialog, which
     * reads them back with the same keys.
     */
    static String imageUrlKey = "DIALOG_IMAGE_URL_KEY";
    static String urlSchemeKey = "NAVIGATION_APP_URL_SCHEME_KEY";
    static String hiddenCloseKey = "HIDDEN_CLOSE_BTN_KEY";
    /**
     * Set in show. Nothing in this class clears it, and as a static it is shared by every instance
     * in the process.
     */
    static public boolean shown = false;

    /**
     * URLスキームで指定された画面へ遷移する
     * @param urlScheme 遷移先のURLスキーム
     * @param shouldDismiss trueの場合はダイアログを閉じる
     */
    private void launchAndDismiss(String urlScheme, boolean shouldDismiss) {
        // The dialog is dismissed before the navigation call, so the launch happens with the
        // dialog already closing.
        if (shouldDismiss)
        {
            this.dismiss();
        }
        NaviLauncher.navigateFromDialog(getContext(), urlScheme);
    }

    /**
     * ダイアログのインスタンスを生成する。
     *
     * @param imageUrl 画像のURL
     * @param urlScheme 遷移先のURLスキーム
     * @param hiddenClose 閉じるボタンを隠すか
     *
     * @return Dialog instance
     */
    public static SuperAppNaviDialogFragment newInstance(String imageUrl, String urlScheme, boolean hiddenClose) {
        Bundle arguments = new Bundle();
        arguments.putString(imageUrlKey, imageUrl);
        arguments.putString(urlSchemeKey, urlScheme);
        arguments.putBoolean(hiddenCloseKey, hiddenClose);
        SuperAppNaviDialogFragment dialog = new SuperAppNaviDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    /*
     * backボタンを押されたらtrueをreturnする
     */
    private static boolean isBackKey(DialogInterface dialogInterface, int keycode, KeyEvent event) {
        // Returning true consumes the event, so the back key cannot close the dialog; other keys
        // return false and keep their default handling.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * 表示されているダイアログのクローズボタン
     *
     * @param v View
     */
    private void onCloseClicked(View v) {
        this.dismiss();
    }

    /**
     * スーパーアプリの起動ボタンをタップされたときの処理。
     *
     * @param urlScheme ここをタップすると遷移するスーパーアプリのURLスキーム
     * @param v View
     */
    private void onNaviClicked(String urlScheme, boolean hiddenClose, View v) {
        // With hiddenClose false, shouldDismiss is true, so the dialog closes and then navigates.
        // With hiddenClose true, it stays open, because the user has no other way to close it.
        final boolean shouldDismiss = !hiddenClose; // 閉じるボタンが表示されている場合はダイアログを閉じる
        launchAndDismiss(urlScheme, shouldDismiss);
        return;
    }

    public float dpToPx(float dp, Context context){
        // Converts density-independent pixels to pixels, for example 40 dp at density 2.75 gives
        // 110 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Has to be requested before setContentView below, since window features cannot be changed
        // once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 引数の取得
        final String imageUrl;
        final String urlScheme;
        final boolean hiddenClose;
        // Without arguments, the URL and scheme stay null and the close button is shown.
        if (getArguments() != null) {
            imageUrl = getArguments().getString(imageUrlKey);
            urlScheme = getArguments().getString(urlSchemeKey);
            hiddenClose = getArguments().getBoolean(hiddenCloseKey, false);
        } else {
            imageUrl = null;
            urlScheme = null;
            hiddenClose = false;
        }

        // 戻るボタン制限
        if (hiddenClose) {
            // The key listener is installed only when the close button is hidden, so an ordinary
            // dialog still closes on back.
            dialog.setOnKeyListener((dialogInterface, keycode, event) -> {
                    return isBackKey(dialogInterface, keycode, event);
            });
        }

        // dialogのレイアウトを設定
        final View v = getLayoutInflater().inflate(R.layout.superapp_navi_dialog, null);

        // 画像の設定
        final ImageView dialogImageView = (ImageView) v.findViewById(R.id.dialog_image);
        Uri imageUri = Uri.parse(imageUrl);
        Glide.with(this)
                .load(imageUri)
                .listener(new RequestListener<Drawable>() {
                        // Scales the loaded drawable to the screen width minus 40 dp, keeping its
                        // aspect ratio. For example, a 1080 px screen at density 2.75 gives 970
                        // px, and a 600x300 drawable then gets a height of 485 px. It returns
                        // early if the fragment is detached or the window is gone, and it returns
                        // false so Glide still puts the image into the view.
                        public boolean resizeImageHeight(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Context context = getContext();
                            Dialog currentDialog = getDialog();
                            if (context == null || currentDialog == null || currentDialog.getWindow() == null) {
                                return false;
                            }

                            int pxWidth;
                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            // From API 30 the right edge of the current window bounds gives the
                            // width; older versions use the real display size.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                pxWidth = windowManager.getCurrentWindowMetrics().getBounds().right;
                            } else {
                                Display display = windowManager.getDefaultDisplay();
                                Point point = new Point();
                                display.getRealSize(point);
                                pxWidth = point.x;
                            }
                            float imageWidth = pxWidth - dpToPx(40, context);
                            int imageHeight = (int) ((imageWidth / (float) resource.getMinimumWidth()) * (float) resource.getMinimumHeight());
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) dialogImageView.getLayoutParams();
                            layoutParams.height = imageHeight;
                            dialogImageView.setLayoutParams(layoutParams);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return resizeImageHeight(resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The dialog is closed only when Glide supplies an exception; the
                            // false return leaves the usual failure handling to Glide.
                            if (e != null) {
                                dismiss();
                            }
                            return false;
                        }
                    })
                .into(dialogImageView);

        // ×（クローズ）ボタンの設定
        ImageButton dialogCloseButton = (ImageButton) v.findViewById(R.id.dialog_close);
        dialogCloseButton.setOnClickListener(v2-> onCloseClicked(v2));
        // hiddenClose == true の場合は非表示
        dialogCloseButton.setVisibility(hiddenClose ? View.INVISIBLE : View.VISIBLE);

        // 「起動」ボタンの設定
        Button naviButton = (Button) v.findViewById(R.id.navi_btn);
        naviButton.setOnClickListener(v2-> onNaviClicked(urlScheme, hiddenClose, v2));

        dialog.setContentView(v);
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        // A dark background whose alpha byte of 0xA0 makes it partly transparent.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xA0101010));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Done in onStart because the dialog window exists by then. The width fills the screen and
        // the height wraps the content.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set after super.show, which has already committed the fragment transaction.
        shown = true;
    }
}
