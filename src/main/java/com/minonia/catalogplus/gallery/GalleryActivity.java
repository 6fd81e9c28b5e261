/*
 * Hosts a GalleryFragment in the activity_main layout and hands it the launch extras as arguments;
 * the home button closes the activity.
 */
package com.minonia.catalogplus.gallery;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.minonia.catalogplus.R;

/**
 * 詳細の写真を一覧する。extras (title, url, page) はそのまま GalleryFragment に渡す。
 */
public class GalleryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment, so it is added here only on a
        // fresh start.
        if (savedInstanceState == null) {
            Fragment fragment = new GalleryFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish returns to the launching screen instead of popping a fragment.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
