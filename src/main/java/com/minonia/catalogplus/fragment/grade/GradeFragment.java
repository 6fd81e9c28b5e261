/*
 * Lists the grades of one car, one pager page per model period. The grade request uses car_cd and
 * the optional sell terms from the arguments; its response fills any missing name arguments,
 * becomes the page list and sets the title. pages stays null until then, so a bookmark made
 * earlier has no image. The share menu either shares the car page or saves a list-type bookmark
 * built from the arguments.
 */
package com.minonia.catalogplus.fragment.grade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.BookmarkType;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.util.BrandJsonParser;
import com.minonia.catalogplus.util.GaHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.grade.GradePagerAdapter;
import app.share.ShareMenuAdapter;

/**
 * グレード一覧。モデル期間ごとに1ページ。
 */
public class GradeFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * Maps built from the response's data array; null before the response arrives.
     */
    private List pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grade, null);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // Without sell_term_s no term is sent; with it, both sell_term_s and sell_term_e are
        // appended.
        String url = AppConst.getCatalogGradeListUrl(args.getString("car_cd"), args.getString("sell_term_s"), args.getString("sell_term_e"));
        requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // パーマリンクからは car_cd だけが渡されるので、名前は応答から補う
                    putIfMissing(args, "car_nm", response.getString("car_name"));
                    putIfMissing(args, "brand_nm", response.getString("brand_name"));
                    putIfMissing(args, "car_name_en", response.getString("car_name_en"));
                    putIfMissing(args, "brand_name_en", response.getString("brand_name_en"));
                    // A JSONException here or above shows the retry dialog, but any names already
                    // put into the arguments stay there.
                    pages = BrandJsonParser.toMapList(response.getJSONArray("data"));
                    // GradePagerAdapter は全ページを保持する前提
                    viewPager.setOffscreenPageLimit(pages.size());
                    viewPager.setAdapter(new GradePagerAdapter(getActivity(), pages, pages.size(), GradeFragment.this));
                    // The title is set after the names are filled, so permalink launches also get
                    // a car name.
                    setupActionBar(args.getString("car_nm"), false);
                } catch (JSONException e) {
                    showRetryDialog(0);
                }
            }
        });
    }

    private static void putIfMissing(Bundle args, String key, String value) {
        // Only a null value counts as missing; an empty string is kept.
        if (args.getString(key) == null) {
            args.putString(key, value);
        }
    }

    public void showFragment(Fragment fragment) {
        // Lets code outside this class open another screen through replaceFragment.
        replaceFragment(fragment);
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        super.replaceFragment(fragment);
    }

    /**
     * 共有メニューの選択
     */
    public void handleShareOption(int position) {
        String action = getShareAction(position);
        Bundle args = getArguments();
        // Any action other than ブックマーク shares "brand car" with the car page URL and returns.
        if (!"ブックマーク".equals(action)) {
            share(action, args.getString("brand_nm") + " " + args.getString("car_nm"),
                    AppConst.getCarPageUrl(args.getString("car_cd")), args.getString("car_cd"));
            return;
        }
        HashMap bookmark = new HashMap();
        // The key is car_cd followed by the list type's ordinal, for example "C1" plus that
        // number; the sell terms are saved with it, and they are null when the screen had none.
        bookmark.put("KEY_BM", args.getString("car_cd") + BookmarkType.BM_TYPE_LIST.ordinal());
        bookmark.put("KEY_BM_TYPE", BookmarkType.BM_TYPE_LIST.ordinal());
        bookmark.put("KEY_BM_CAR_CODE", args.getString("car_cd"));
        bookmark.put("KEY_BM_TERM_S", args.getString("sell_term_s"));
        bookmark.put("KEY_BM_TERM_E", args.getString("sell_term_e"));
        bookmark.put("KEY_BM_BRAND", args.getString("brand_nm"));
        bookmark.put("KEY_BM_BRAND_CAR", args.getString("car_nm"));
        // The image is the first page's miner_photo_url; it is left out before the response
        // arrives or when no pages came back.
        if (pages != null && !pages.isEmpty()) {
            bookmark.put("KEY_BM_IMAGE_URL", ((Map) pages.get(0)).get("miner_photo_url"));
        }
        addBookmark(bookmark);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addShareMenu(menu, inflater, new ShareMenuAdapter(getActivity(), this));
    }

    @Override
    public void onTopFragment() {
        // On a permalink, car_nm is only known after the grade response fills it.
        setupActionBar(getArguments().getString("car_nm"), false);
        GaHelper.sendScreenWithClientId(activity, "grade_[car_cd=" + getArguments().getString("car_cd") + "]", null);
    }
}
