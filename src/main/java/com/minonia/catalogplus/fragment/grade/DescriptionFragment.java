/*
 * Shows the description of one model period. The image comes from the image_url argument when the
 * view is built, and the text is fetched by car_cd, debut_year and debut_month once the activity
 * exists. A response without status 0 opens the retry dialog instead of setting the text. Sharing
 * uses the brand and car names together with the car page URL.
 */
package com.minonia.catalogplus.fragment.grade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;

import org.json.JSONObject;


import app.share.ShareMenuAdapter;
import network.ImageLoaderHelper;

/**
 * モデル期間の解説。
 */
public class DescriptionFragment extends BaseFragment {

    private TextView descriptionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, null);
        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        String imageUrl = getArguments().getString("image_url");
        ImageView image = (ImageView) view.findViewById(R.id.img_description);
        // Only the literal text "null" selects the small no-photo image; any other value, null
        // included, goes to the image loader.
        if ("null".equals(imageUrl)) {
            image.setImageResource(R.drawable.nophoto_small);
        } else {
            ImageLoaderHelper.getInstance(getAppContext()).getImageLoader().get(imageUrl, ImageLoaderHelper.createImageListener(activity, image,
                    R.drawable.now_loading, R.drawable.nophoto_small, System.currentTimeMillis(), getClass().getSimpleName(), imageUrl));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        String url = AppConst.getCatalogDescriptionUrl(args.getString("car_cd"), args.getString("debut_year"), args.getString("debut_month"));
        requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing status reads as -1, so only an explicit 0 counts as success.
                if (response.optInt("status", -1) != 0) {
                    showRetryDialog(0);
                    return;
                }
                // A missing text field sets an empty string.
                descriptionText.setText(response.optString("text"));
            }
        });
    }

    /**
     * 共有メニューの選択
     */
    public void onShareItemSelected(int position) {
        Bundle args = getArguments();
        // Shares "brand car" with the car page URL; a missing brand_nm or car_nm appears as
        // "null".
        share(getShareAction(position),
                args.getString("brand_nm") + " " + args.getString("car_nm"),
                AppConst.getCarPageUrl(args.getString("car_cd")), args.getString("car_cd"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addShareMenu(menu, inflater, new ShareMenuAdapter(getActivity(), this));
    }

    @Override
    public void onTopFragment() {
        Bundle args = getArguments();
        // For example, car "X", year "2015" and month "9" give the title "X 2015年9月".
        setupActionBar(args.getString("car_nm") + " " + args.getString("debut_year") + "年" + args.getString("debut_month") + "月", false);
    }
}
