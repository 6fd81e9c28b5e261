/*
 * Sets up the fragment container: initializes Firebase and the cache settings, then adds
 * TopMenuFragment once, passing a deep link's scheme and car_cd when the launch intent has data.
 * Both Back and the action bar home button go first to the current BaseFragment, which can consume
 * the press.
 */
package com.minonia.catalogplus;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.topmenu.TopMenuFragment;

import cache.CacheSettings;

/**
 * 起動画面。TOP メニューを一段目に置き、以降の画面は BaseFragment.replaceFragment で重ねる。
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // リモート設定 (RemoteConfigManager) が使う
        FirebaseApp.initializeApp(this);
        // 設定画面のキャッシュ上限
        CacheSettings.getInstance().load(this);
        // CacheSettings.load above runs before any fragment exists, since its getters fail until
        // it has run.
        setContentView(R.layout.activity_main);

        // Skipped on recreation, when the fragment manager restores the existing stack, so no
        // second top menu is added.
        if (savedInstanceState == null) {
            TopMenuFragment fragment = new TopMenuFragment();
            // パーマリンク catalogp://…?car_cd=… はグレード一覧を開く
            Uri uri = getIntent().getData();
            if (uri != null) {
                Bundle bundle = new Bundle();
                bundle.putString("scheme", uri.getScheme());
                // car_cd is null when the link has no such query parameter.
                bundle.putString("car_cd", uri.getQueryParameter("car_cd"));
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed so the current fragment gets the same chance to
            // handle it.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // 表示中の画面に先に処理させる (条件の受け渡しなど)
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }
}
