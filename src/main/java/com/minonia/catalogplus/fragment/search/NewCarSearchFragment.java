/*
 * Loads the brand catalogue from the server, groups the brands by country and shows them in one
 * ListView, either as a thumbnail list or as a grid, beside a column of flags for jumping between
 * countries. onCreateView creates the empty countryGroups, onActivityCreated calls loadBrands, and
 * its response listener fills countryGroups, builds both adapters over it and calls
 * buildSectionIndex. viewMode picks the attached adapter; the menu toggle flips it, and
 * applyViewMode reattaches the adapter and rebuilds the flag index. Failures end in a retry dialog
 * whose retry reloads and whose cancel pops this fragment.
 */
package com.minonia.catalogplus.fragment.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.brand.CarsFragment;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.BrandJsonParser;
import com.minonia.catalogplus.util.NationalFlagUtil;

import app.adapter.SectionAdapter;
import app.search.NewCarBrandAdapter;
import app.search.NewCarThumbAdapter;

import country.CountryNameResolver;

import network.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.ApiJsonRequest;

public class NewCarSearchFragment extends BaseFragment
    {

    /**
     * Menu id of the list/grid toggle; onCreateOptionsMenu adds it and onOptionsItemSelected
     * matches it.
     */
    private static final int MENU_ITEM_ID_VIEW = 10001;

    // 行のリスト（実データ）
    private ArrayList countryGroups;

    // adapter:
    private NewCarBrandAdapter gridAdapter;
    /**
     * Attached when viewMode is 0, and gridAdapter otherwise. Both are created together in the
     * load response over the same countryGroups list.
     */
    private NewCarThumbAdapter listAdapter;

    // デフォルトは、リストモード＝１カラム
    private int viewMode = 0;

    private ListView listView;

    /**
     * Number of country groups, counted up during parsing. It sets the number of flag rows and
     * touch slices, and a value of zero disables the touch jump.
     */
    private int sectionCount;

    /**
     * Section under the finger at the last touch. ACTION_MOVE compares against it, so the list is
     * repositioned only when the finger crosses into another slice.
     */
    private int selectedIndex = 0;

    /**
     * 国旗による section index を生成する
     */
    private void buildSectionIndex() {

        // ここだけView系の処理です。
        LinearLayout flagColumn = (LinearLayout) getView().findViewById(R.id.section_select_view_container);
        LinearLayout labelColumn = (LinearLayout) getView().findViewById(R.id.section_select_txt_container);
        // Captured once per rebuild, so the touch listener maps sections through the adapter that
        // matched viewMode when the index was built; applyViewMode rebuilds after each switch.
        final SectionAdapter sectionAdapter = viewMode == 0 ? listAdapter : gridAdapter;
        // This runs after every load and every mode switch, so both columns are emptied first;
        // otherwise flag and label rows would pile up.
        flagColumn.removeAllViews();
        labelColumn.removeAllViews();

        final List<TextView> textViewList = new ArrayList<TextView>();

        // Converts 16dp and 4dp to pixels; at density 2.0 they become 32 and 8.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        int height_padding = (int) (4 * density);

        // The column gets the 4dp value as left and right padding, while its top and bottom
        // padding stay as the layout set them.
        flagColumn.setPadding(height_padding, flagColumn.getPaddingTop(), height_padding, flagColumn.getPaddingBottom());

        // Each section adds a flag row to flagColumn and a label row to labelColumn, both with
        // weight 1. Flag i and label i therefore share the same height slice, and textViewList
        // index i is section i.
        for (int i = 0; i < sectionCount; i++) {
            LinearLayout flagRow = new LinearLayout(activity.getApplicationContext());
            flagRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            flagRow.setGravity(Gravity.CENTER_VERTICAL);
            // 国旗を縦方向に等間隔で、中央寄せ
            String countryName = sectionAdapter.getSectionTitle(i);

            ImageView iv = new ImageView(activity.getApplicationContext());
            iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            iv.setAdjustViewBounds(true);
            // 原寸
            iv.setImageResource(NationalFlagUtil.getFlagResource(countryName));

            flagRow.addView(iv);
            LinearLayout labelRow = new LinearLayout(activity.getApplicationContext());
            labelRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            labelRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView tv = new TextView(activity.getApplicationContext());
            tv.setTextColor(Color.RED);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setPadding(padding, height_padding, padding, height_padding);
            tv.setBackgroundResource(R.drawable.rect_white_alpha);
            // Labels start hidden; the touch listener shows only the one for the section under the
            // finger.
            tv.setVisibility(View.INVISIBLE);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            tv.setText(sectionAdapter.getSectionTitle(i));
            labelRow.addView(tv);
            labelColumn.addView(labelRow);

            flagColumn.addView(flagRow);
            textViewList.add(tv);
        }

        // onTouch always returns false, so the column's own touch handling still runs. Because the
        // column is clickable, it takes the ACTION_DOWN, and the following MOVE and UP events keep
        // reaching this listener.
        flagColumn.setClickable(true);

        // ListView のスクロール位置を変更する
        flagColumn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // No brands means no section to jump to.
                if (sectionCount == 0) {
                    return false;
                }
                //view height
                int height = v.getHeight();
                int action = event.getAction();
                // Splits the column height into equal slices, one per section, with integer
                // division. For example, height 600 with 5 sections gives slices of 120, so y 250
                // falls in section 2.
                int newIndex = (int) event.getY() / (height / sectionCount);

                // index overflow protection
                if (newIndex >= sectionCount) {
                    // With height 600 and 7 sections the slice is 85, so a finger at y 599 gives
                    // 7, which is pulled back to the last index, 6.
                    newIndex = sectionCount - 1;
                }
                if (newIndex < 0) {
                    newIndex = 0;
                }

                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        AppLogger.debug("taro", "ACTION_CANCEL index=" + newIndex);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        AppLogger.debug("taro", "ACTION_DOWN index=" + newIndex);
                        // A press always jumps the list to the first row of the touched section
                        // and shows that section's label alone.
                        selectedIndex = newIndex;

                        listView.setSelection(sectionAdapter.getSectionPosition(selectedIndex));

                        for (TextView label : textViewList) {

                            label.setVisibility(View.INVISIBLE);
                        }
                        textViewList.get(selectedIndex).setVisibility(View.VISIBLE);

                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                    // Lifting the finger or leaving the view hides every label, and the list stays
                    // at the last section reached.
                    case MotionEvent.ACTION_UP:
                        for (TextView label : textViewList) {

                            label.setVisibility(View.INVISIBLE);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        AppLogger.debug("taro", "ACTION_MOVE index=" + newIndex);
                        // During a drag the list moves only when the slice changes, but the
                        // current label is set visible on every move event.
                        if (selectedIndex != newIndex) {
                            selectedIndex = newIndex;

                            listView.setSelection(sectionAdapter.getSectionPosition(selectedIndex));

                            for (TextView label : textViewList) {
                                label.setVisibility(View.INVISIBLE);
                            }
                        }

                        textViewList.get(selectedIndex).setVisibility(View.VISIBLE);

                        break;
                }
                return false;
            }
        });


    }

    /**
     * Queues one ApiJsonRequest on the Volley queue held by ImageLoaderHelper and shows the
     * progress dialog. Every path through both listeners dismisses that dialog.
     */
    private void loadBrands() {
        String url = AppConst.getCatalogListV2Url();
        ApiJsonRequest jsonRequest = new ApiJsonRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The response can arrive after the fragment has left its activity; in
                        // that case only the dialog is closed, and no view is touched.
                        if (!isAdded()) {
                            // already detached
                            dismissProgressDialog();
                            return;
                        }

                        if (response == null) {
                            dismissProgressDialog();
                            showRetryDialog(0);
                            return;
                        }

                        AppLogger.debug("taro", "response=" + response);

                        // まずは JSON のパース処理を行う

                        int i;

                        JSONArray jsonArray;

                        CountryNameResolver countryNameResolver = CountryNameResolver.getInstance();

                        try {

                            jsonArray = response.optJSONArray("data");
                            List<Map<String, Object>> dataSet = parseBrands(jsonArray);
                            int length = dataSet.size();

                            // optString returns an empty string for a missing key. The scheme
                            // rewrite is then skipped, and each photo URL begins with the row's
                            // own photo_url value.
                            String photoDir = response.optString("photodir");
                            if(photoDir.trim().isEmpty() == false)
                            {
                                // replaceFirst treats AppConst.httpScheme as a regular expression
                                // and changes only its first match to AppConst.httpsScheme.
                                photoDir = photoDir.replaceFirst(AppConst.httpScheme, AppConst.httpsScheme);
                            }
                            String extension = response.optString("photoextension");

                            Map<String, Object> newmaker;
                            ArrayList<Map<String, Object>> newmakerList = null;
                            Map<String, Object> onemodel;
                            ArrayList<Map<String, Object>> onemodelList = null;

                            String brand_cd;
                            String currentBrand;
                            String currentCountryCode;
                            String brand_name;
                            String photo_url;

                            String country_code;
                            String country_name;

                            int last_group_index;
                            // Maps a country code to its index in countryGroups, so a code that
                            // appears again after another country still lands in its first group.
                            final Map<String, Integer> countryGroupIndexes = new HashMap<>();

                            // Reset together with countryGroups, so the indexes stored in
                            // countryGroupIndexes match positions in the refilled list.
                            sectionCount = 0;
                            // A retry starts from empty groups.
                            countryGroups.clear();

                            // valueに空文字を入れ、nullチェックにならないようにする
                            currentBrand = "";
                            currentCountryCode = "";


                            // The rows arrive sorted, so all rows of one brand are adjacent. Each
                            // row is a car map and is filed under a country group, then a brand.
                            for (i = 0; i < length; i++) {

                                onemodel = dataSet.get(i);

                                /* ブランドコードの２桁で国コードを取得 */
                                brand_cd = (String) onemodel.get("brand_cd");
                                brand_name = (String) onemodel.get("brand_name");

                                // ブランドコード 2524 は国コード 20 として扱う
                                if (brand_cd.equals("2524"))
                                    country_code = "20";
                                else
                                    country_code = brand_cd.substring(0, 2);
                                // A brand_cd shorter than two characters makes substring throw;
                                // the catch below turns that into the retry dialog.
                                country_name = countryNameResolver.resolve(country_code);


                                // 国の区切りでカウントしていく
                                if (!country_code.equals(currentCountryCode) && !countryGroupIndexes.containsKey(country_code)) {
                                    // A code seen for the first time opens a new group with its
                                    // own brands list and takes the next index. A code already in
                                    // countryGroupIndexes takes the else branch instead.
                                    newmaker = new HashMap<>();
                                    newmaker.put("country_code", country_code);
                                    newmaker.put("country_name", country_name);
                                    newmakerList = new ArrayList<>();
                                    newmaker.put("brands", newmakerList);
                                    countryGroups.add(newmaker);
                                    countryGroupIndexes.put(country_code, sectionCount);
                                    last_group_index = sectionCount++;
                                    currentCountryCode = country_code;
                                } else if (countryGroupIndexes.containsKey(country_code)) {
                                    // For sorted codes 2001, 2101, 2501, 2524 and 2530, groups 20,
                                    // 21 and 25 get indexes 0, 1 and 2. Code 2524 maps to 20 and
                                    // reuses group 0's brands list. Code 2530 then reloads group
                                    // 2's list, even though currentCountryCode is still 25.
                                    last_group_index = countryGroupIndexes.get(country_code);
                                    newmakerList = (ArrayList<Map<String, Object>>) ((Map) countryGroups.get(last_group_index)).get("brands");

                                }


                                // A brand change is detected only against the previous row, which
                                // relies on the sort keeping equal codes together. The new brand
                                // map joins whichever country list newmakerList holds at that
                                // moment.
                                if (!brand_cd.equals(currentBrand)) {
                                    // ブランド毎にまとめ、
                                    newmaker = new HashMap<>();
                                    newmaker.put("brand_code", brand_cd);
                                    newmaker.put("brand_name", brand_name);

                                    onemodelList = new ArrayList<>();
                                    newmaker.put("cars", onemodelList);
                                    newmakerList.add(newmaker);

                                    // 最後に set
                                    currentBrand = brand_cd;
                                }


                                // このモデル名のフォルダを set
                                photo_url = String.format("%s%s%s", photoDir, onemodel.get("photo_url"), extension);

                                // モデルは一行毎に onemodel に積まれる。
                                onemodel.remove("photo_url");
                                // Replaces the relative photo_url on the car map with directory
                                // plus name plus extension, so dir/ + abc + .jpg gives
                                // dir/abc.jpg. The same map object is then added to the brand's
                                // cars.
                                onemodel.put("photo_url", photo_url);
                                onemodelList.add(onemodel);

                            }


                        } catch (Throwable e) {
                            // Any failure while grouping ends here, including the null list
                            // parseBrands returns after a JSONException. countryGroups may be left
                            // part-filled, and a retry clears it before refilling.
                            dismissProgressDialog();
                            showRetryDialog(0);
                            e.printStackTrace();
                            return;
                        }

                        // Both adapters share the same countryGroups list. The one for the current
                        // mode is attached.
                        gridAdapter = new NewCarBrandAdapter(activity, countryGroups);
                        listAdapter = new NewCarThumbAdapter(NewCarSearchFragment.this, countryGroups);

                        // SectionView設定
                        listView.setAdapter(viewMode == 0 ? listAdapter : gridAdapter);
                        // Runs only after both adapters exist, because buildSectionIndex reads
                        // section titles and positions from the one matching viewMode.
                        buildSectionIndex();
                        dismissProgressDialog();


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            // already detached
                            dismissProgressDialog();
                            return;
                        }

                        // Network errors get the same dismiss-then-retry handling as an empty
                        // response.
                        dismissProgressDialog();
                        showRetryDialog(0);
                    }
                },
                null);

        if (getAppContext() != null) {
            ImageLoaderHelper.getInstance(getAppContext()).getRequestQueue().add(jsonRequest);
        }

        showProgressDialog();

    }

    /**
     * Orders by the two-character country prefix of brand_cd, then by the full code. Brand 2524
     * sorts among the "25" codes while loadBrands files it under "20"; countryGroupIndexes lets it
     * join that group anyway.
     */
    class BrandComparator implements Comparator<Object> {
        /**
         * Casts each element to a map keyed by field name. A missing brand_cd throws here, escapes
         * parseBrands (which catches only JSONException) and lands in the response listener's
         * catch.
         */
        public int compare(Object object1, Object object2) {
            return compareBrands((Map<String, String>) object1, (Map<String, String>) object2);
        }

        public int compareBrands(Map<String, String> b1, Map<String, String> b2) {

            String b1_c = b1.get("brand_cd").toString();
            String b2_c = b2.get("brand_cd").toString();

            int brand_compare = b1_c.substring(0, 2).compareTo(b2_c.substring(0, 2));
            // For codes of at least two characters this orders the same as comparing whole codes,
            // since a differing prefix already decides the full comparison.
            return (brand_compare == 0) ? b1.get("brand_cd").toString().compareTo(b2.get("brand_cd").toString()) : brand_compare;

        }
    }

    /**
     * Converts the JSON array into a list of maps and sorts it in place. Collections.sort is
     * stable, so the cars of one brand keep their server order. Returns null when the conversion
     * throws JSONException.
     */
    private List parseBrands(JSONArray json) {
        List brands = null;
        try {

            brands = BrandJsonParser.toMapList(json);
            Collections.sort(brands, new BrandComparator());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return brands;
    }


    /**
     * Attaches the adapter for the current viewMode, gives grid mode a one-pixel gray divider and
     * list mode none, then rebuilds the flag index so it maps through the newly attached adapter.
     */
    private void applyViewMode() {
        // アダプタ変更
        if (viewMode == 0)
            // リスト・モード
            listView.setAdapter(listAdapter);
        else
            // グリッド・モード
            listView.setAdapter(gridAdapter);

        // List Viewのデバイダ処理
        Context context = getContext();
        Drawable divider = null;
        if (viewMode != 0) {
            divider = ContextCompat.getDrawable(context, R.drawable.gray_divider);
        }

        listView.setDivider(divider);
        listView.setDividerHeight(viewMode == 0 ? 0 : 1);

        // section index
        buildSectionIndex();
    }

    /*
		型式リスト用Fragment オブジェクトを生成し、Bundleオブジェクトを
		作成して引数を渡す。
	*/
    public void openCarList(String brandName, ArrayList carList) {

        // The brand name travels in the arguments under brand_nm, while the car list goes straight
        // into the CarsFragment constructor.
        Bundle args = new Bundle();
        args.putString("brand_nm", brandName);

        // 遷移元を渡す（2 は新車検索）
        CarsFragment fragment = new CarsFragment(carList);
        fragment.setSourceType(2);
        fragment.setArguments(args);

        // 型式リストに遷移
        replaceFragment(fragment);
    }

    /**
     * A fresh listener is set before each dialog. Retry with tag 0 runs loadBrands again, and
     * cancel pops the back stack, leaving this screen; every call in this class passes tag 0.
     */
    @Override
    protected void showRetryDialog(int tag) {
        setRetryListener(new BaseFragment.RetryListener() {
            @Override
            public void onRetry(int tag) {
                if (tag == 0) {
                    loadBrands();
                }
            }

            @Override
            public void onCancel(int tag) {
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
            }
        });
        super.showRetryDialog(tag);
    }

    /**
     * Loading starts here, after onCreateView, because the response listener needs listView and
     * countryGroups to exist already.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // ★★★★★★  ロード開始 ★★★★★★
        loadBrands();
        // ★★★★★★  ロード開始 ★★★★★★
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing drops items from earlier menus so only the toggle shows. Its icon follows
        // viewMode, the same choice onOptionsItemSelected makes after a switch.
        menu.clear();

        // メニュー：表示変更ボタン
        android.view.MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ID_VIEW, 250, "");
        item.setIcon(viewMode == 0 ? R.drawable.grid_icon_48w
                : R.drawable.image_text_icon);
        item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_newcar_search, container, false);

        listView = (ListView) view.findViewById(R.id.list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The brand name is read from gridAdapter by position, and the car list from the
                // tapped row's tag under key_newmodel_link; both go to openCarList.
                final String name = gridAdapter.getItemName(position);
                final ArrayList carList = (ArrayList) view.getTag(R.string.key_newmodel_link);
                AppLogger.debug("taro", "name=" + name);
                openCarList(name, carList);
            }

        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.debug("taro", "onItemSelected position=" + position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Created before onActivityCreated starts the load, and shared by both adapters. Each load
        // clears and refills it rather than replacing it.
        countryGroups = new ArrayList();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // Stays false for any item other than the toggle, and super is not consulted.
        boolean handled = false;

        // The toggle flips viewMode between 0 and 1, updates this item's icon directly, then
        // reattaches the adapter through applyViewMode.
        switch (item.getItemId()) {
            case MENU_ITEM_ID_VIEW:
                // 表示変更ボタン
                viewMode = viewMode == 0 ? 1 : 0;
                item.setIcon(viewMode == 0 ? R.drawable.grid_icon_48w
                        : R.drawable.image_text_icon);
                applyViewMode();

                handled = true;

                break;
        }

        return handled;
    }

    @Override
    public void onTopFragment() {
        // The title here is a fixed string rather than a string resource.
        setupActionBar("新車メーカー一覧", false);
    }

}
