/*
 * Pages through the photo URLs from the "url" argument, one zoomable view per page, starting at
 * "page" and titled by "title". The share menu acts on the photo on screen: the Twitter action
 * opens the Tweet activity with the title and photo URL, and other actions go through share with
 * no car code.
 */
package com.minonia.catalogplus.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.twitter.Tweet;

import java.util.List;

import app.share.ShareMenuAdapter;
import network.ImageLoaderHelper;

/**
 * 写真を1枚ずつ拡大縮小して表示する。
 */
public class GalleryFragment extends BaseFragment {

    private ViewPager viewPager;
    private List<String> urls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument list has to be present, because getCount reads its size and a null list
        // throws.
        urls = getArguments().getStringArrayList("url");
        viewPager = new ViewPager(getActivity());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup collection, int position) {
                // Each page builds a new view, adds it to the pager and returns it as the page
                // key, which is why isViewFromObject compares by identity and destroyItem removes
                // that same view.
                TouchImageView image = new TouchImageView(getActivity());
                String url = urls.get(position);
                ImageLoaderHelper.getInstance(getAppContext()).getImageLoader().get(url, ImageLoaderHelper.createImageListener(activity, image,
                        R.drawable.now_loading, R.drawable.nophoto2, System.currentTimeMillis(), getClass().getSimpleName(), url));
                collection.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object object) {
                collection.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Runs after setAdapter so the pager has a count to check against; a missing "page" reads
        // as 0, and a value past the end is clamped to the last photo.
        viewPager.setCurrentItem(getArguments().getInt("page"));
        return viewPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar(getArguments().getString("title"), false);
    }

    /**
     * 共有メニューの選択: 表示中の写真を共有する
     */
    public void shareVia(int position) {
        String action = getShareAction(position);
        String title = getArguments().getString("title");
        // The shared URL is the photo currently shown, not the one the gallery opened on.
        String url = urls.get(viewPager.getCurrentItem());
        if ("Twitter".equals(action)) {
            Intent intent = new Intent(getActivity(), Tweet.class);
            intent.putExtra("car_name", title);
            intent.putExtra("pc_url", url);
            startActivity(intent);
        } else {
            share(action, title, url, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addShareMenu(menu, inflater, new ShareMenuAdapter(getActivity(), this));
    }

    /**
     * Nothing to do here, because the title is set once in onActivityCreated.
     */
    @Override
    public void onTopFragment() {
    }
}
