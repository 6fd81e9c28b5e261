/*
 * Hosts a WebView configured for JavaScript, DOM storage, wide viewport, zoom and no caching, and
 * forwards the fragment's pause, resume and destroy events to it. It also offers static helpers
 * around a "transit" flag kept in private shared preferences. claimTransit reads the flag, then
 * checks connectivity, and sets the flag only when it was unset and a connection exists, so it
 * returns true once until the flag is cleared.
 */
package com.minonia.catalogplus.fragment.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.base.BaseFragment;
import com.minonia.catalogplus.util.ConnectionUtil;

/**
 * DMPとのトランジット管理
 */

public class DMPWebViewFragment extends BaseFragment {

    /**
     * Stays null until onActivityCreated finds the view, and stays null if getView returned null
     * there, which is why the lifecycle overrides check it first.
     */
    WebView webView;

    /**
     * Name of the private preferences file that holds the transit flag.
     */
    private static final String DMP_PREF_NAME = "DMP_PREF_NAME";
    private static final String DMP_TRANSIT_FLAG = "DMP_TRANSIT_FLAG";

    /**
     * DMP用Dialog
     */
    final void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("1000車種以上の国産車及び輸入車のカタログ情報データベースがグレード単位でスペックを確認できます。");
        builder.setPositiveButton("閉じる", new CloseClickListener(this));
        // With cancelling off, back or outside taps do not close the dialog, so only the positive
        // button ends it.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // オプションメニューを使用するように登録します
        setHasOptionsMenu(true);

        // 自ビューの取得に失敗した場合はスキップ
        final View view = getView();
        // Returning here leaves webView null and starts no load.
        if (view == null) {
            return;
        }
        // レイアウト取得
        webView = (WebView) view.findViewById(R.id.dmp_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // No cache is used, so each page load fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new DmpWebViewClient(this));

        // Started only after the client is attached, so the client is in place for the first page
        // the task loads.
        new DmpLoadTask(this).executeTask(new Void[0]);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // オプションメニューを設定
        menu.setGroupVisible(Menu.NONE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareView();
        return inflater.inflate(R.layout.fragment_dmpweb_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onLoadFinished() {
    }

    public static boolean isTransitFlagSet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DMP_PREF_NAME, Context.MODE_PRIVATE);
        // Reads false when the flag has never been written.
        boolean isTransitSet = sp.getBoolean(DMP_TRANSIT_FLAG, false);
        return isTransitSet;
    }

    /**
     * Transitの発行権を取得します
     *
     * @return True:権利取得, False:既に発行されている、または接続できない
     */
    public static boolean claimTransit(Context context) {

        // 既にフラグ立ち済みなら終了
        if (isTransitFlagSet(context)) {
            return false;
        }

        // 接続できない場合終了
        boolean isConnectable = ConnectionUtil.isConnected(context);
        if (!isConnectable) {
            return false;
        }

        // 権利をクレーム
        setTransitFlag(context, true);
        return true;
    }

    private static void setTransitFlag(Context context, boolean isFlagUp) {
        SharedPreferences sp = context.getSharedPreferences(DMP_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DMP_TRANSIT_FLAG, isFlagUp);
        editor.apply();
    }
}
