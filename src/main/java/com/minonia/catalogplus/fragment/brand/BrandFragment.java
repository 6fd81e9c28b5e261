/*
 * Builds the brand screen from a brand list fetched over the network, offering a tile view and a
 * country list view of the same data. loadBrands queues a Volley request. Its response is parsed,
 * sorted by country code and split into two models: items for the country list and sections for
 * the tiles, from which the two adapters are built. updateListAdapter binds the adapter for the
 * current viewMode, which the single options item toggles, and then rebuilds the side strip of
 * country flags whose touches scroll the list to a country. A failed load shows a retry dialog,
 * whose retry reloads and whose cancel pops this screen; brand taps and openCarsForBrand open
 * CarsFragment.
 */
package com.minonia.catalogplus.fragment.brand;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.util.NationalFlagUtil;
import com.minonia.catalogplus.util.GaHelper;
import com.minonia.catalogplus.util.BrandJsonParser;
import com.minonia.catalogplus.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import request.CatalogJsonArrayRequest;

import network.ImageLoaderHelper;

import app.adapter.SectionAdapter;
import app.adapter.BrandListAdapter;
import app.adapter.BrandThumbAdapter;

/**
 * ブランド一覧画面を構成するFragmentです。
 *
 */
public class BrandFragment extends BaseFragment {

    /** リスト表示の状態（画像＆名前のタイルモード）*/
    private static final int mode_brand = 0;
    /** リスト表示の状態（リストモード）*/
    private static final int mode_country = 1;

    /** Brand部分のmodel */
    private BrandThumbAdapter brandAdapter;
    /** Country部分のmodel */
    private BrandListAdapter countryAdapter;

    /** Brand/Country 一覧リスト用リスト */
    private ArrayList sections;
    /**
     * Flat model for the country list: a type 0 header map for each country, followed by one type
     * 1 map per brand holding brand_cd and brand_nm; the item click handler reads it by position.
     */
    private ArrayList items;

    /** 国の数を格納 */
    private int countryCount;

    private ListView listView;
    /** リストの表示状態を保持 */
    private int viewMode = mode_brand;

    /**
     * Section index last chosen on the flag strip; a move that stays within the same index does
     * not scroll the list again.
     */
    private int selectedIndex = 0;

    /**
     * Rebuilds the flag strip and its floating name labels for the current adapter, one entry per
     * country. It is reached from updateListAdapter after an asynchronous load, so it returns
     * early once the fragment is no longer attached.
     */
    private void updateSectionIndex() {
        if (!isAdded())
            return;

        final LinearLayout sectionView = (LinearLayout) getView().findViewById(R.id.section_select_view_container);
        final LinearLayout labelContainer = (LinearLayout) getView().findViewById(R.id.section_select_txt_container);
        SectionAdapter adapter = null;

        if(viewMode == mode_brand) {
            //全てのブランド（タイル表示）
            adapter = brandAdapter;
        } else {
            //国別リスト表示
            adapter = countryAdapter;
        }
        // Both containers are emptied first, so switching modes replaces the entries instead of
        // appending a second set.
        sectionView.removeAllViews();
        labelContainer.removeAllViews();


        final List<TextView> labelViews = new ArrayList<>();

        final float density = getResources().getDisplayMetrics().density;

        int paddingDp = 4;
        // Converts dips to pixels: at a density of 2.0, the 4 dp padding becomes 8 px and the 16
        // dp label padding becomes 32 px.
        int paddingPx = (int) (density * paddingDp);
        int paddingDpTxt = 16;
        int paddingPxTxt = (int) (density * paddingDpTxt);

        //国旗の両端の余分を設定 ------------------------
        int leftPadding = paddingPx;
        int rightPadding =paddingPx;
        sectionView.setPadding(
                leftPadding,
                sectionView.getPaddingTop(),
                rightPadding,
                sectionView.getPaddingBottom());
        //----------------------------------------
        for (int i = 0; i < countryCount; i++) {


            //ここで国旗だけ生成-------------
            LinearLayout containerLayout = new LinearLayout(activity.getApplicationContext());
            // Every flag row gets the same weight of 1, matching the equal per-country slices that
            // the touch handler computes from the strip height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f); // weight = 1.0f
            containerLayout.setLayoutParams(params);
            containerLayout.setGravity(Gravity.CENTER_VERTICAL); // 子要素を中央揃え

            String countryName = adapter.getSectionTitle(i);
            //国旗
            ImageView imageView = new ImageView(activity.getApplicationContext());
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            imageView.setLayoutParams(imageParams);
            imageView.setAdjustViewBounds(true); // アスペクト比を維持

            // 画像を設定
            int drawableId = NationalFlagUtil.getFlagResource(countryName);
            imageView.setImageResource(drawableId);

            containerLayout.addView(imageView);

            //ここではテキストを生成
            LinearLayout labelLayout = new LinearLayout(activity.getApplicationContext());
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);
            labelLayout.setLayoutParams(textParams);
            labelLayout.setGravity(Gravity.CENTER_VERTICAL);

            final TextView labelView = new TextView(activity.getApplicationContext());
            labelView.setTextColor(Color.RED);
            labelView.setBackgroundResource(R.drawable.rect_white_alpha);
            labelView.setTextSize(14);
            labelView.setPadding(paddingPxTxt, paddingPx, paddingPxTxt, paddingPx);

            // Labels start hidden; the touch handler shows only the label of the country under the
            // finger.
            labelView.setVisibility(View.INVISIBLE);
            labelView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);
            labelView.setLayoutParams(textViewParams);

            labelView.setText(adapter.getSectionTitle(i));

            labelLayout.addView(labelView);
            labelContainer.addView(labelLayout);

            sectionView.addView(containerLayout);

            labelViews.add(labelView); // the label views whose visibility the strip toggles
        }

        // タッチ位置のセクションへリストを移動する
        sectionView.setClickable(true);
        final SectionAdapter sectionAdapter = adapter;
        sectionView
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final int y = (int) event.getY();
                        //国の数
                        final int itemCount = countryCount;
                        // The strip is split into countryCount equal slices: with a 600 px strip
                        // and 5 countries each slice is 120 px, so y = 250 gives index 2, y = 610
                        // gives 5 and is clamped to 4, and y = -150 gives -1 and is clamped to 0.
                        final int stripHeight = v.getHeight();
                        final int itemHeight = stripHeight / itemCount;
                        final int action = event.getAction();
                        int index = y / itemHeight;
                        if (index >= itemCount) {
                            index = itemCount - 1;
                        }
                        if (index < 0) {
                            index = 0;
                        }
                        if (action == MotionEvent.ACTION_CANCEL) {
                            AppLogger.debug("hanako", "ACTION_CANCEL index=" + index);
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            AppLogger.debug("hanako", "ACTION_DOWN index=" + index);
                            selectedIndex = index;
                            listView.setSelection(sectionAdapter.getSectionPosition(selectedIndex));

                            //----------------------
                            for (final TextView txt : labelViews) {
                                txt.setVisibility(View.INVISIBLE);
                            }
                            labelViews.get(selectedIndex).setVisibility(View.VISIBLE);

                            //----------------------
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
                            for (final TextView txt : labelViews) {
                                txt.setVisibility(View.INVISIBLE);
                            }
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            AppLogger.debug("hanako", "ACTION_MOVE index=" + index);
                            // Dragging scrolls the list only when the finger enters a different
                            // country slice, but the current label is shown again on every move.
                            if (selectedIndex != index) {
                                selectedIndex = index;
                                listView.setSelection(sectionAdapter.getSectionPosition(selectedIndex));

                                //----------------------
                                for (final TextView txt : labelViews) {
                                    txt.setVisibility(View.INVISIBLE);
                                }
                                //----------------------

                            }
                            labelViews.get(selectedIndex).setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
    }

    /**
     * JSONArrayからブランドリストを生成
     * @param array ブランド一覧のJSON
     */
    private List parseBrands(JSONArray array){
        try {

            List brands = BrandJsonParser.toMapList(array);
            // Sorting by country_cd makes each country's brands contiguous, which the grouping in
            // onBrandsLoaded depends on. On a JSON error this returns null, and the caller's
            // brands.size() then throws into its catch.
            Collections.sort(brands, new CountryComparator());

            return brands;
        } catch (JSONException e) {
            // JSON解析失敗
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loading starts here, after onCreateView has set listView, so the response can bind the
     * adapters to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadBrands();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_brand, container, false);

        //リスト設定
        listView = ((ListView)v.findViewById(R.id.list_view));
        // Positions are looked up in items; only type 1 entries carry brand_cd and brand_nm, so
        // taps on type 0 country headers do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            /**
             * リストをタップした際の処理
             */
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                Map itemData = (Map) items.get(position);
                //セクションじゃなきゃ..
                int type = (Integer) itemData.get("type");
                if(type == 1) {
                    String code = itemData.get("brand_cd").toString();
                    String name = itemData.get("brand_nm").toString();

                    AppLogger.debug("hanako", "code=" + code);
                    AppLogger.debug("hanako", "name=" + name);

                    Bundle arg = new Bundle();
                    arg.putString("brand_cd", code);
                    arg.putString("brand_nm", name);
                    arg.putBoolean("brand_all_flag", true);
                    CarsFragment fragment = new CarsFragment();
                    fragment.setArguments(arg);
                    replaceFragment(fragment);
                }
            }
        });
        // Selection events are only logged.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.debug("hanako", "onItemSelected position=" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is cleared so that only the mode toggle with id 10001 is shown, always in the
        // action bar; its icon is the grid icon in tile mode and the image-and-text icon in list
        // mode.
        menu.clear();

        //置き換え用
        MenuItem item =	menu.add(0, 10001,  250, "");
        item.setIcon((viewMode == mode_brand)?R.drawable.grid_icon_48w:R.drawable.image_text_icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Other item ids return false without reaching the superclass handler.
        if (item.getItemId() == 10001) {
            //ボタンで　タイルとリストを切り替える
            viewMode = (viewMode == mode_brand)?mode_country:mode_brand;
            //このアイコンに変化を戻す
            item.setIcon((viewMode == mode_brand)?R.drawable.grid_icon_48w:R.drawable.image_text_icon);
            //----------
            updateListAdapter();
            //--
            result = true;
        }

        return result;
    }

    /** モードが変化したら、リストにセットしなおし */
    private void updateListAdapter() {
        // Each mode needs its own model to be non-empty; otherwise the method returns before
        // touching the list, leaving the previous adapter, dividers and strip as they were, which
        // also covers the time before the first load completes.
        if(viewMode == mode_brand) {
            if((sections != null) && (sections.size() > 0)){
                listView.setAdapter(brandAdapter);
            } else {
                return;
            }
        } else {
            if((items != null) && (items.size() > 0)){
                listView.setAdapter(countryAdapter);
            } else {
                return;
            }
        }
        Context ctx = getContext();
        // The country list gets a 1 px gray divider, and the tile view gets none.
        Drawable divider = (viewMode != mode_brand)?ContextCompat.getDrawable(ctx,R.drawable.gray_divider):null;
        listView.setDivider(divider);
        listView.setDividerHeight((viewMode != mode_brand)?1:0);
        //セクションインデックスを更新-----------------
        updateSectionIndex();
    }

    /**
     * ブランド/国一覧画面を読み込みます。
     */
    public void loadBrands(){
        // The progress dialog is shown right after the request is queued, and both response paths
        // dismiss it, including when the fragment has been detached in the meantime.
        String url = AppConst.getCatalogBrandListUrl();
        //jsonArrayをもらう
        CatalogJsonArrayRequest req = new CatalogJsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        onBrandsLoaded(response);
                    }
                    private void onBrandsLoaded(JSONArray response){
                        if (!isAdded()) {
                            dismissProgressDialog();
                            return;
                        }

                        if(response == null){
                            dismissProgressDialog();
                            showRetryDialog(0);
                            return;
                        }
                        else {
                            List<Map<String, Object>> rowItems = null;
                            String prevCountryCode = "";

                            // The counter and both models are reset before parsing, so a retry
                            // rebuilds them from scratch rather than adding to the previous
                            // result.
                            countryCount = 0;

                            items	  = new ArrayList<Map<String, Object>>();
                            sections = new ArrayList();
                            try{
                                List brands = parseBrands(response);

                                int size = brands.size();

                                final String countryCdKey = "country_cd";
                                final String countryNmKey = "country_nm";
                                final String brandCdKey = "brand_cd";
                                final String brandNmKey = "brand_nm";

                                Map<String,Object> listItem;
                                String countryCode = "";
                                String brandCode = "";
                                String countryName = "";
                                // With brands sorted as JP A, B, C, D and then US E, items becomes
                                // [JP header, A, B, C, D, US header, E] and sections becomes [JP
                                // header, row A B C, row D, US header, row E], with countryCount
                                // 2; each header map is shared by both lists.
                                for(int i = 0 ; i < size; i++){
                                    Map entry = (Map) brands.get(i);

                                    countryCode = (String) entry.get(countryCdKey);
                                    // A new country code marks a section boundary; any brands
                                    // still waiting in rowItems are flushed first, labelled with
                                    // the previous countryName because that name is only
                                    // reassigned below.
                                    if (!countryCode.equals(prevCountryCode)){
                                        if(rowItems != null) {
                                            //３コマづつの一覧用を詰める、おわり...
                                            listItem = new HashMap<String,Object>();
                                            listItem.put("type", 1);
                                            listItem.put("section_name",countryName);
                                            listItem.put("list", rowItems);
                                            sections.add(listItem);
                                            //--------------
                                            rowItems = null;
                                        }
                                        countryName = (String) entry.get(countryNmKey);
                                        //国名を入れて改行
                                        listItem = new HashMap<String,Object>();
                                        listItem.put("type", 0);
                                        listItem.put("section_name", countryName);
                                        items.add(listItem);
                                        sections.add(listItem);
                                        //---
                                        prevCountryCode = countryCode;

                                        countryCount++;
                                    }
                                    Map brand = (Map) entry.get("brands");
                                    brandCode = (String) brand.get(brandCdKey);
                                    String brandName = (String) brand.get(brandNmKey);
                                    //これがアイテム
                                    listItem = new HashMap<String,Object>();
                                    listItem.put("type", 1);
                                    listItem.put("section_name", countryName);
                                    listItem.put(brandCdKey, brandCode);
                                    listItem.put(brandNmKey, brandName);
                                    items.add(listItem);

                                    if(rowItems == null)
                                        rowItems = new ArrayList<Map<String, Object>>();

                                    rowItems.add(listItem);

                                    // Tile rows hold at most three brands; a full row is closed
                                    // here, and the next brand starts a new one.
                                    if(rowItems.size() == 3) {
                                        //３つ詰めたら、いったんおわり
                                        Map<String,Object> row = new HashMap<String,Object>();
                                        row.put("type", 1);
                                        row.put("section_name", countryName);
                                        row.put("list", rowItems);
                                        sections.add(row);
                                        rowItems = null;
                                    }
                                }
                                // The last country's partial row is flushed after the loop.
                                if(rowItems != null) {
                                    //３コマづつの一覧用を詰める、おわり...
                                    Map<String,Object> row = new HashMap<String,Object>();
                                    row.put("type", 1);
                                    row.put("section_name", countryName);
                                    row.put("list", rowItems);
                                    sections.add(row);
                                }
                            } catch(Throwable e){
                                dismissProgressDialog();
                                e.printStackTrace();
                                showRetryDialog(0);
                                return;
                            }
                            AppLogger.debug("taro","list " + sections);
                            // Both adapters are rebuilt from the new models, and updateListAdapter
                            // binds the one for the current mode.
                            countryAdapter = new BrandListAdapter(activity, items,R.layout.activity_main);
                            brandAdapter   = new BrandThumbAdapter(activity,BrandFragment.this,sections,R.layout.activity_main);
                            updateListAdapter();
                        }
                        dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            dismissProgressDialog();
                            return;
                        }

                        dismissProgressDialog();
                        showRetryDialog(0);
                    }
                }, null);

        // The request is queued only when an application context is available.
        if(getAppContext() != null) { // null回避
            ImageLoaderHelper il = ImageLoaderHelper.getInstance(getAppContext());
            il.getRequestQueue().add(req);
        }

        showProgressDialog();
    }

    /**
     * The retry listener is installed before the base dialog is shown. Request code 0 reruns
     * loadBrands, and cancel pops this fragment off the back stack.
     */
    @Override
    protected void showRetryDialog(int requestCode) {
        setRetryListener(new RetryListener() {

            @Override
            public void onCancel(int code) {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRetry(int requestCode) {
                switch(requestCode){
                    case 0:
                        loadBrands();
                        break;
                }
            }
        });

        super.showRetryDialog(requestCode);
    }

    /**
     * Each time this screen comes to the top, it sets the action bar title and sends the
     * brand_choice screen name through GaHelper.
     */
    @Override
    public void onTopFragment() {
        setupActionBar("ブランド一覧", false);

        GaHelper.sendScreenWithClientId(activity,"brand_choice", null);

    }

    /**
     * メーカーを国単位で昇順ソートするための{@link Comparator}の実装です。
     *
     */
    class CountryComparator implements Comparator{

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByCountryCode((Map) lhs,(Map) rhs);
        }

        /**
         * Codes compare as strings, so the order is lexicographic; Collections.sort is stable, so
         * the brands of one country keep their order from the JSON.
         */
        private int compareByCountryCode(Map o1,Map o2){
            return o1.get("country_cd").toString().compareTo(o2.get("country_cd").toString());
        }
    }

    /**
     * ブランドを指定し、車種一覧画面を表示します。
     * @param brandName ブランド名
     * @param brandCode ブランドコード
     */
    public void openCarsForBrand(String brandName,String brandCode){
        // 車種一覧画面へ遷移
        Bundle fragmentArguments = new Bundle();
        // The all-brands flag is set to true here as well, so this path opens CarsFragment with
        // the same arguments as a tap on a brand in the list.
        CarsFragment fragment = new CarsFragment();
        // brandCode is stored as brand_cd and brandName as brand_nm, the same keys the list tap
        // handler uses.
        fragmentArguments.putString("brand_cd", brandCode);
        fragmentArguments.putString("brand_nm", brandName);
        fragmentArguments.putBoolean("brand_all_flag", true);

        fragment.setArguments(fragmentArguments);
        replaceFragment(fragment);
    }
}
