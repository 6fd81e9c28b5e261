/*
 * Shows a brand's or a search's cars, either fetched from the catalog API (source types 0 and 1)
 * or built from a list passed to the constructor (source type 2). Entries are sorted by group key
 * and then car name, and one pass turns them into two lists: items, a flat list of group headers
 * and cars for list mode, and rows, headers plus rows of up to three cars for grid mode.
 * refreshListView picks the adapter for viewMode and rebuilds a side column of section labels;
 * touching the column scrolls the list to the group under the finger. In list mode, tapping a car
 * calls loadSellTerms, which fetches the car's models and either opens a popup to pick a sale term
 * or goes straight to GradeFragment through openGradeScreen. setSourceType must be called before
 * onActivityCreated, and onCreateView must have run before any load, because the loaders use
 * listView and rootView.
 */
package com.minonia.catalogplus.fragment.brand;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.BrandJsonParser;
import com.minonia.catalogplus.util.ColorResolver;
import com.minonia.catalogplus.util.GaHelper;

import app.adapter.CarListAdapter;
import app.adapter.CarThumbAdapter;
import app.adapter.PopupCarAdapter;
import app.adapter.SectionAdapter;
import network.ImageLoaderHelper;
import request.ApiJsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that can receive a preloaded car list through its constructor; the ValidFragment lint
 * check is suppressed because Android lint flags fragments with non-default constructors.
 */
@SuppressLint("ValidFragment")
public class CarsFragment extends BaseFragment {

    // 車種リスト
    private ArrayList initialCars;

    /**
     * Adapter over items, set on the ListView when viewMode is 1 (list mode).
     */
    private CarListAdapter listAdapter;
    /**
     * Adapter over rows, set on the ListView when viewMode is 0 (grid mode).
     */
    private CarThumbAdapter gridAdapter;

    /**
     * Grid data: header maps with type 0, and row maps with type 1 whose "list" holds one to three
     * car maps from the same group.
     */
    private ArrayList rows;
    /**
     * List data: header maps (type 0) and car maps (type 1) in display order; each car's "index"
     * equals its own position, and list-mode click positions index into it directly.
     */
    private ArrayList items;
    /**
     * Number of distinct group keys, which is also the number of section labels;
     * updateSectionSelector raises a 0 to 1.
     */
    private int groupCount;
    /**
     * Group most recently chosen by touching the section selector; ACTION_MOVE compares against it
     * so the list scrolls only when the group changes.
     */
    private int sectionIndex = 0;
    /**
     * 0 shows the grid (rows, gridAdapter) and 1 shows the list (items, listAdapter); menu item
     * 10001 toggles it.
     */
    private int viewMode = 0;
    private View rootView;
    private ListView listView;
    /**
     * Kept so showPopupList can refuse to open a second popup while one is showing, and so a row
     * tap can dismiss it.
     */
    private AlertDialog popupDialog;
    private PopupCarAdapter popupAdapter;
    /**
     * 0 loads cars by the brand_cd argument, 1 loads by the params argument appended to the list
     * URL, and 2 uses initialCars with no request.
     */
    private int sourceType = 0;
    /**
     * Position in items of the car whose models are being loaded; the asynchronous response and
     * the popup read it later to get the car's name and brand.
     */
    private int selectedIndex;
    /**
     * Code of the car passed to the latest loadSellTerms call, read by the response handler and
     * the popup click.
     */
    private String carCode;

    /**
     * コンストラクタ
     */
    public CarsFragment() {
    }

    /**
     * Used for source type 2; the list is kept by reference, and setupPreloadedList sorts it in
     * place.
     */
    public CarsFragment(ArrayList initialCars) {
        this.initialCars = initialCars;
    }

    /**
     * グループキー、車名の順で比較
     */
    class CarComparator implements Comparator {

        /**
         * Orders two car maps by the string form of "group_key" and, on a tie, of "car_name"; for
         * example ("A","Civic") versus ("A","Accord") ties on the group and returns a positive
         * value, so Accord sorts first. Both keys must be present in each map.
         */
        public int compareCars(Map m1, Map m2) {
            int result = m1.get("group_key").toString().compareTo(m2.get("group_key").toString());
            if (result == 0) {
                result = m1.get("car_name").toString().compareTo(m2.get("car_name").toString());
            }
            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The comparator is raw, so the Object arguments are cast to Map to allow sorting the
            // raw lists built from JSON.
            return compareCars((Map)o1, (Map)o2);
        }
    }

    /**
     * グレード画面へ遷移
     */
    private void openGradeScreen(
            String sellTermStart,
            String sellTermEnd,
            String carCode,
            String carName,
            String brandName) {

        // Depends on loadSellTerms having written the model count into the arguments under
        // model_cnt before this is called, which is then passed on to the grade screen.
        Bundle args = getArguments();
        int modelCount = args.getInt("model_cnt");

        // 引数のブランド名が空、または引数にbrand_nmがあればそちらを優先
        String overBrandName = null;
        // A non-null brand_nm in the arguments always wins; the brandName parameter is used only
        // when it is non-empty and the arguments have none. Callers build brandName as "" plus the
        // map value, so a missing brand arrives as the text "null" and, with no argument, is
        // passed on as is.
        if (brandName == null) {
            overBrandName = args.getString("brand_nm");
        } else if (brandName.equals("")) {
            overBrandName = args.getString("brand_nm");
        } else if (args.getString("brand_nm") != null) {
            overBrandName = args.getString("brand_nm");
        } else {
            overBrandName = brandName;
        }

        // Arguments for GradeFragment: the chosen sale term's start and end, the car code and
        // name, the resolved brand name, the model count, and brand_all_flag copied from this
        // fragment's own arguments.
        Bundle bundle = new Bundle();
        bundle.putString("sell_term_s", sellTermStart);
        bundle.putString("sell_term_e", sellTermEnd);
        bundle.putString("car_cd", carCode);
        bundle.putString("car_nm", carName);
        bundle.putString("brand_nm", overBrandName);
        bundle.putInt("model_cnt", modelCount);
        boolean isBrandAll = getArguments().getBoolean("brand_all_flag");
        bundle.putBoolean("brand_all_flag", isBrandAll); // 全ブランドフラグ

        GradeFragment fragment = new GradeFragment();
        fragment.setArguments(bundle);
        // Hands the new screen to BaseFragment's replaceFragment.
        replaceFragment(fragment);
    }

    /**
     * モデル一覧取得API呼び出し
     */
    public void loadSellTerms(String carCode, int position) {
        // Both values are stored in fields because the response arrives later on the listener; a
        // second tap before it arrives overwrites them, so the response is applied to the latest
        // car.
        this.selectedIndex = position;
        this.carCode = carCode;
        String url = AppConst.getCatalogModelListUrl(carCode);
        AppLogger.debug("CarsDebug", url);
        final ApiJsonRequest request;
        request = new ApiJsonRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // If the fragment is no longer attached, only the progress dialog is
                        // closed, so no dialog or navigation starts from a detached fragment.
                        if (isAdded() == false) {
                            dismissProgressDialog();
                            return;
                        }

                        // A null body is handled the same way as a network error: the progress
                        // dialog closes and the retry dialog opens with request code 0.
                        if (response == null) {
                            dismissProgressDialog();
                            showRetryDialog(0);
                            return;
                        }
                        // 成功後の処理
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // httpをhttpsに置換した新しいJSONArrayを生成
                            JSONArray newJsonArray = new JSONArray(jsonArray.toString().replaceAll(AppConst.httpScheme, AppConst.httpsScheme));
                            int modelCount = newJsonArray.length();
                            AppLogger.debug("ModelDebug", "何件？："+modelCount);
                            // The count is written into this fragment's arguments because
                            // openGradeScreen reads model_cnt from there rather than taking it as
                            // a parameter.
                            getArguments().putInt("model_cnt", modelCount);
                            getArguments().putInt("model_cnt", modelCount);
                            // For source types 0 and 1, more than one model opens the sale-term
                            // popup, exactly one goes straight to the grade screen, and zero does
                            // nothing beyond closing the progress dialog. Source type 2 always
                            // uses the first model with no popup; an empty array there makes
                            // getJSONObject(0) throw, which lands in the catch.
                            if (sourceType != 2) {
                                if (modelCount > 1) {
                                    List models = BrandJsonParser.toMapList(newJsonArray);
                                    showPopupList(models);
                                } else if (modelCount == 1) {
                                    JSONObject jobj = newJsonArray.getJSONObject(0);
                                    String sellTermStart = jobj.getString("sell_term_s");
                                    String sellTermEnd = jobj.getString("sell_term_e");
                                    // The car's display name and brand come from the list entry
                                    // the user tapped, not from the model response.
                                    Map map = (Map) items.get(selectedIndex);
                                    String carName = "" + map.get("text");
                                    String brandName = "" + map.get("brand");
                                    openGradeScreen(sellTermStart, sellTermEnd, CarsFragment.this.carCode, carName, brandName);
                                }
                            } else {
                                JSONObject jobj = newJsonArray.getJSONObject(0);
                                 String sellTermStart = jobj.getString("sell_term_s");
                                 String sellTermEnd = jobj.getString("sell_term_e");
                                 Map map = (Map) items.get(selectedIndex);
                                 String carName = "" + map.get("text");
                                 String brandName = "" + map.get("brand");
                                 openGradeScreen(sellTermStart, sellTermEnd, CarsFragment.this.carCode, carName, brandName);
                            }
                        } catch (JSONException exception) {
                            dismissProgressDialog();
                            exception.printStackTrace();
                        }
                        // Reached after every branch of the try, including the catch, so the
                        // progress dialog opened by loadSellTerms is always closed here.
                        dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() == false) {
                            dismissProgressDialog();
                            return;
                        }
                        dismissProgressDialog();
                        showRetryDialog(0);
                    }
                }, null);
        // リクエスト
        if (getAppContext() != null) {
            ImageLoaderHelper.getInstance(getAppContext()).getRequestQueue().add(request);
        }
        showProgressDialog();
    }

    /**
     * 販売期間選択ポップアップ表示
     */
    private void showPopupList(List models) {
        // ポップアップ表示中
        if (popupDialog != null && popupDialog.isShowing()) {
            // Returns early while a popup is showing, so repeated responses cannot stack dialogs.
            return;
        }

        // The tapped car's name is given to PopupCarAdapter together with the model maps.
        String carName = "" + ((Map) items.get(selectedIndex)).get("text");

        // Uses the activity field from BaseFragment and the PopUpDialog style; the window gravity
        // is set after create() and before show().
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PopUpDialog);
        // ダイアログ表示
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_popup_list, null);
        ListView listView = (ListView) layout.findViewById(R.id.dialog_listview);
        popupAdapter = new PopupCarAdapter(getAppContext(), models, carName);
        listView.setAdapter(popupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The tapped popup row supplies the sale-term start and end, while the car name,
                // brand and code come from the car selected in the list, so every row leads to the
                // same car with a different term.
                HashMap map = (HashMap) popupAdapter.getItem(position);
                String strSellTermStart = map.get("sell_term_s") + "";
                String strSellTermEnd = map.get("sell_term_e") + "";
                Map carsMap = (Map) items.get(selectedIndex);
                String carName = "" + carsMap.get("text");
                String brandName = "" + carsMap.get("brand");
                openGradeScreen(strSellTermStart, strSellTermEnd, carCode, carName, brandName);
                // Closed after openGradeScreen has started the screen change, so the popup does
                // not stay over the grade screen.
                popupDialog.dismiss();
            }
        });
        builder.setView(layout);
        popupDialog = builder.create();
        popupDialog.getWindow().setGravity(Gravity.TOP);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.show();
    }

    /**
     * Turns the data array into maps through BrandJsonParser, then sorts them in place with
     * CarComparator so that cars in the same group are next to each other, which the grouping loop
     * in loadCarList relies on.
     */
    private List parseSortedCars(JSONArray results) {
        // Empty when parsing fails, and the caller then shows the no-data dialog.
        List list = null;
        try {
            list = BrandJsonParser.toMapList(results);
            // 車種リストのソート
            Collections.sort(list, new CarComparator());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error an empty list is returned instead of null, so the caller's loop
            // runs zero times and its items list stays empty.
            list = new ArrayList();
        }
        return list;
    }

    /**
     * 車種リスト取得API呼び出し
     */
    private void loadCarList() {
        // The URL depends on sourceType; any other value, including 2, leaves it null.
        String url = null;
        if (sourceType == 0) {
            String brandCode = getArguments().getString("brand_cd");
            url = AppConst.getCatalogCarListUrl(brandCode);
        } else if (sourceType == 1) {
            String params = getArguments().getString("params");
            url = AppConst.getCatalogListUrl() + params;
        }

        // With no URL, no request is made and popBackStack is called instead.
        if (url == null) {
            // With no request to make, the fragment removes itself by popping the back stack.
            getFragmentManager().popBackStack();
        } else {
            AppLogger.debug("CarsDebug", url);
            final ApiJsonRequest request;
            request = new ApiJsonRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (isAdded() == false) {
                                dismissProgressDialog();
                                return;
                            }

                            if (response == null) {
                                dismissProgressDialog();
                                showRetryDialog(0);
                                return;
                            }
                            // Both lists and the group count are rebuilt from scratch on each
                            // response, so a retry replaces the data instead of adding to it.
                            items = new ArrayList();
                            rows = new ArrayList();
                            groupCount = 0;

                            JSONArray results = null;
                            // リストデータ生成ループ
                            try {
                                results = response.getJSONArray("data");

                                List list = parseSortedCars(results);

                                // Example with sorted keys A, A, A, A, B and cars c1 to c5: items
                                // becomes headerA, c1, c2, c3, c4, headerB, c5, and rows becomes
                                // headerA, [c1,c2,c3], [c4], headerB, [c5]. [c4] is written when
                                // key B starts and [c5] after the loop.
                                int length = list.size();
                                String pastKey = "";
                                String groupKey = "";
                                List section = null;
                                for (int i = 0; i < length; i++) {
                                    Map jobj = (Map) list.get(i);
                                    // car_cd, car_name, photo_url and group_key are converted with
                                    // toString, so each must be present; brand_name is cast and
                                    // may be null.
                                    String carCode = jobj.get("car_cd").toString();
                                    String carName = jobj.get("car_name").toString();
                                    String brandName = (String) jobj.get("brand_name");
                                    String photoUrl = jobj.get("photo_url").toString();

                                    // httpをhttpsに置換
                                    if (!photoUrl.trim().isEmpty())
                                        photoUrl = photoUrl.replaceFirst(AppConst.httpScheme, AppConst.httpsScheme);

                                    // model_cnt may arrive as an Integer or as a numeric String
                                    // parsed with Integer.parseInt; any other type, or a missing
                                    // key, counts as 0.
                                    Object countObj = jobj.get("model_cnt");
                                    int modelCount;
                                    if (countObj instanceof Integer)
                                        modelCount = (Integer) countObj;
                                    else if (countObj instanceof String)
                                        modelCount = Integer.parseInt((String) countObj);
                                    else
                                        modelCount = 0;
                                    groupKey = jobj.get("group_key").toString();
                                    // 一覧(リスト)用データ生成
                                    if (pastKey.equals(groupKey) == false) {
                                        if (section != null) {
                                            // 前セクションINS
                                            HashMap endSecItem = new HashMap();
                                            endSecItem.put("type", 1);
                                            endSecItem.put("group_key", pastKey);
                                            endSecItem.put("list", section);
                                            rows.add(endSecItem);
                                            section = null;
                                        }
                                        // 見出し用データ生成
                                        HashMap secItem = new HashMap();
                                        secItem.put("type", 0);
                                        secItem.put("group_key", groupKey);
                                        items.add(secItem);
                                        rows.add(secItem);
                                        groupCount++;
                                        pastKey = groupKey;
                                    }
                                    HashMap item = new HashMap();
                                    item.put("type", 1);
                                    item.put("value", carCode);
                                    item.put("text", carName);
                                    item.put("brand", brandName);
                                    item.put("image", photoUrl);
                                    item.put("count", modelCount);
                                    item.put("group_key", groupKey);
                                    item.put("checked", false);
                                    // Taken before the car is added, so "index" equals the car's
                                    // own position in items; the header before it means the first
                                    // car gets index 1.
                                    item.put("index", items.size());
                                    items.add(item);

                                    // リスト項目用データ生成
                                    if (section == null) {
                                        section = new ArrayList();
                                    }
                                    section.add(item);

                                    // 3件そろったらインサート
                                    if (section.size() == 3) {
                                        HashMap rowItem = new HashMap();
                                        rowItem.put("type", 1);
                                        rowItem.put("group_key", groupKey);
                                        rowItem.put("list", section);
                                        rows.add(rowItem);
                                        section = null;
                                    }
                                }
                                // データ生成ループ終了時点で、section:nullでないときはINS
                                if (section != null) {
                                    HashMap rowItem = new HashMap();
                                    rowItem.put("type", 1);
                                    rowItem.put("group_key", groupKey);
                                    rowItem.put("list", section);
                                    rows.add(rowItem);
                                }

                            } catch (JSONException exception) {
                                dismissProgressDialog();
                            }
                            // With no entries, the no-data dialog is shown and the adapters are
                            // not replaced, so the previous list, if any, stays on screen.
                            if (items != null && items.size() == 0) {
                                dismissProgressDialog();
                                showNoDataDialog();
                                return;
                            }
                            // Both adapters share the same car maps, so each entry appears in list
                            // mode and grid mode alike.
                            listAdapter = new CarListAdapter(activity, CarsFragment.this, items, R.layout.activity_main);
                            gridAdapter = new CarThumbAdapter(activity, CarsFragment.this, rows, R.layout.activity_main);
                            refreshListView();
                            dismissProgressDialog();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isAdded() == false) {
                                dismissProgressDialog();
                                return;
                            }

                            dismissProgressDialog();
                            showRetryDialog(0);
                        }
                    }, null);
            // リクエスト
            if (getAppContext() != null) {
                ImageLoaderHelper.getInstance(getAppContext()).getRequestQueue().add(request);
            }
            // プログレス表示
            showProgressDialog();
        }
    }

    // リストデータが0件の場合のダイアログ（OKタップで閉じるのみ）
    private void showNoDataDialog() {
        // Can be closed only through its OK button, which has no listener; back presses and
        // outside taps are disabled below.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.ok, null);
        builder.setMessage(R.string.dialog_msg_notdata);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * 受け取った車種リストから表示データを生成
     */
    private void setupPreloadedList() {
        // The preloaded list is sorted and grouped like the API response in loadCarList, but
        // without any request or progress dialog.
        if (initialCars != null) {
            if (isAdded() == false) {
                return;
            }

            items = new ArrayList();
            rows = new ArrayList();
            groupCount = 0;
            // リストデータ生成ループ
            try {
                // Sorts the list given to the constructor in place, so the caller's list is
                // reordered too.
                Collections.sort(initialCars, new CarComparator());

                int length = initialCars.size();
                String pastKey = "";
                String currentKey = "";
                List section = null;
                for (int i = 0; i < length; i++) {
                    // Each preloaded entry must be a HashMap with the same keys as the API data.
                    HashMap jobj = (HashMap) initialCars.get(i);
                    String value = jobj.get("car_cd").toString();
                    String text = jobj.get("car_name").toString();
                    String brandName = (String) jobj.get("brand_name");
                    String image = jobj.get("photo_url").toString();
                    // As in loadCarList, an Integer or numeric String is accepted and anything
                    // else counts as 0; a String is converted with Integer.valueOf.
                    Object countObj =  jobj.get("model_cnt");
                    Integer count;
                    if (countObj instanceof Integer)
                        count = (Integer) countObj;
                    else if (countObj instanceof String)
                        count = Integer.valueOf((String) countObj);
                    else
                        count = 0;

                    currentKey = jobj.get("group_key").toString();
                    // 一覧(リスト)用データ生成
                    if (pastKey.equals(currentKey) == false) {
                        if (section != null) {
                            // 前セクションINS
                            HashMap endSecItem = new HashMap();
                            endSecItem.put("type", 1);
                            endSecItem.put("group_key", pastKey);
                            endSecItem.put("list", section);
                            rows.add(endSecItem);
                            section = null;
                        }
                        // 見出し用データ生成
                        HashMap secItem = new HashMap();
                        secItem.put("type", 0);
                        secItem.put("group_key", currentKey);
                        items.add(secItem);
                        rows.add(secItem);
                        groupCount++;
                        pastKey = currentKey;
                    }
                    HashMap item = new HashMap();
                    item.put("type", 1);
                    item.put("value", value);
                    item.put("text", text);
                    item.put("brand", brandName);
                    item.put("image", image);
                    item.put("count", count);
                    item.put("group_key", currentKey);
                    item.put("checked", false);
                    item.put("index", items.size());
                    items.add(item);

                    // リスト項目用データ生成
                    if (section == null) {
                        section = new ArrayList();
                    }
                    section.add(item);

                    // 3件そろったらインサート
                    if (section.size() == 3) {
                        HashMap rowItem = new HashMap();
                        rowItem.put("type", 1);
                        rowItem.put("group_key", currentKey);
                        rowItem.put("list", section);
                        rows.add(rowItem);
                        section = null;
                    }
                }
                // データ生成ループ終了時点で、section:nullでないときはINS
                if (section != null) {
                    HashMap rowItem = new HashMap();
                    rowItem.put("type", 1);
                    rowItem.put("group_key", currentKey);
                    rowItem.put("list", section);
                    rows.add(rowItem);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                showNoDataDialog();
            }
            if (items != null && items.size() == 0) {
                showNoDataDialog();
                return;
            }
            listAdapter = new CarListAdapter(activity, CarsFragment.this, items, R.layout.activity_main);
            gridAdapter = new CarThumbAdapter(activity, CarsFragment.this, rows, R.layout.activity_main);

            refreshListView();
        } else {
            // A null preloaded list is treated like a failed request: the progress dialog closes
            // and the retry dialog opens.
            if (isAdded() == false) {
                return;
            }
            dismissProgressDialog();
            showRetryDialog(0);
        }
    }

    /**
     * リスト更新
     */
    private void refreshListView() {
        // The grid uses rows and the list uses items; with no data it returns before the divider
        // or the section selector is touched.
        if (viewMode == 0) {
            if (rows != null && 0 < rows.size()) {
                listView.setAdapter(gridAdapter);
            } else {
                return;
            }
        } else {
            if (items != null && 0 < items.size()) {
                listView.setAdapter(listAdapter);
            } else {
                return;
            }
        }

        // The grid has no divider, while the list uses the gray drawable one pixel high.
        Context context = getContext();
        listView.setDivider(viewMode == 0
                ? null : ContextCompat.getDrawable(context,
                        R.drawable.gray_divider));
        listView.setDividerHeight(viewMode == 0 ? 0 : 1);

        // Rebuilt on every refresh because the section titles and positions come from whichever
        // adapter is now active.
        updateSectionSelector();
    }

    /**
     * セクション選択ビュー更新
     */
    private void updateSectionSelector() {
        // The label column comes from the saved rootView and the red label container from
        // getView(); both refer to the view made in onCreateView.
        LinearLayout selectorView = (LinearLayout) rootView.findViewById(R.id.section_select_view_container);
        LinearLayout txtView = (LinearLayout) getView().findViewById(R.id.section_select_txt_container);
        // Keeps groupCount at least 1 so the label loop creates at least one label and the touch
        // handler's divisor is nonzero.
        groupCount = groupCount == 0 ? 1 : groupCount;

        // The active adapter supplies getSectionTitle for the labels and getSectionPosition for
        // the scroll target of each group.
        SectionAdapter adapter = viewMode == 0
                ? gridAdapter : listAdapter;

        // Old labels are removed first, so repeated refreshes do not pile up duplicates.
        selectorView.removeAllViews();
        txtView.removeAllViews();

        final List<TextView> textViews = new ArrayList<>();
        final List<TextView> redTextViews = new ArrayList<>();
        TextView section;
        LinearLayout outView;
        TextView redSection;

        // Converts 16 dp and 4 dp to pixels; at density 2.0 these become 32 and 8.
        final float scale = this.getResources().getDisplayMetrics().density;
        int px16 = (int) (16 * scale);
        int px4 = (int) (4 * scale);
        // セレクタレイアウト調整
        selectorView.setPadding(px4,
                selectorView.getPaddingTop(), px4,
                selectorView.getPaddingBottom());
        // ViewにSectionLabelを追加
        int textColor = ColorResolver.getColor(R.color.section_txt_selector_w_r,
                getContext());
        // For each group, one label goes in the narrow selector column and one hidden red label
        // goes in the text container; both lists are indexed by group, so the touch handler
        // highlights a pair with one index.
        for (int idx = 0; idx < groupCount; idx++) {

            section = new TextView(activity.getApplicationContext());
            section.setTextColor(textColor);
            section.setGravity(Gravity.CENTER);
            section.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            outView = new LinearLayout(activity.getApplicationContext());
            outView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            outView.setGravity(Gravity.CENTER_VERTICAL);

            redSection = new TextView(activity.getApplicationContext());
            redSection.setTextSize(14);
            redSection.setPadding(px16, px4, px16, px4);
            redSection.setBackgroundResource(R.drawable.rect_white_alpha);
            redSection.setTextColor(Color.RED);
            redSection.setGravity(Gravity.CENTER);
            // The red copy stays hidden until that group is touched, and INVISIBLE keeps its space
            // so the layout does not shift.
            redSection.setVisibility(View.INVISIBLE);

            redSection.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            String curLabel = adapter.getSectionTitle(idx);
            section.setText(curLabel);
            redSection.setText(curLabel);
            selectorView.addView(section);
            outView.addView(redSection);
            txtView.addView(outView);
            // アニメーション用配列に追加
            textViews.add(section);
            redTextViews.add(redSection);
        }

        // The selector column is one sixth of the screen width, for example 180 px on a 1080 px
        // screen.
        float selectorWidth = getResources().getDisplayMetrics().widthPixels / 6f;

        // セレクタレイアウト幅変更
        RelativeLayout.LayoutParams selectorParams = (RelativeLayout.LayoutParams) selectorView
                .getLayoutParams();
        selectorParams.width = (int) selectorWidth;
        selectorView.setLayoutParams(selectorParams);

        // Being clickable makes the view's own touch handling claim the gesture, so ACTION_MOVE
        // and ACTION_UP keep arriving even though the listener returns false.
        selectorView.setClickable(true);
        final SectionAdapter finalAdapter = adapter;
        selectorView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                final int height = v.getHeight();
                int action = event.getAction();
                // Splits the column into equal bands with integer division; with a height of 600
                // and 5 groups each band is 120 px, so y = 250 gives 2, and positions past either
                // end are clamped to 4 or 0.
                int idx = (int) event.getY() / (height / groupCount);
                if (idx >= groupCount) {
                    idx = groupCount - 1;
                }
                if (idx < 0) {
                    idx = 0;
                }
                if (action == MotionEvent.ACTION_CANCEL) {
                    AppLogger.debug("CarsDebug", "ACTION_CANCEL index=" + idx);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    AppLogger.debug("CarsDebug", "ACTION_DOWN index=" + idx);
                    sectionIndex = idx;
                    listView.setSelection(finalAdapter
                            .getSectionPosition(sectionIndex));
                    for (TextView textView : textViews) {
                        textView.setTextColor(Color.WHITE);
                    }
                    for (TextView textView : redTextViews) {
                        textView.setVisibility(View.INVISIBLE);
                    }
                    textViews.get(sectionIndex).setTextColor(Color.RED);
                    redTextViews.get(sectionIndex).setVisibility(View.VISIBLE);
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_OUTSIDE) {
                    for (TextView textView : textViews) {
                        textView.setTextColor(Color.WHITE);
                    }
                    for (TextView textView : redTextViews) {
                        textView.setVisibility(View.INVISIBLE);
                    }

                } else if (action == MotionEvent.ACTION_MOVE) {
                    AppLogger.debug("CarsDebug", "ACTION_MOVE index=" + idx);
                    if (sectionIndex != idx) {
                        sectionIndex = idx;
                        listView.setSelection(finalAdapter
                                .getSectionPosition(sectionIndex));
                        for (TextView textView : textViews) {
                            textView.setTextColor(Color.WHITE);
                        }
                        for (TextView textView : redTextViews) {
                            textView.setVisibility(View.INVISIBLE);
                        }

                    }
                    textViews.get(sectionIndex).setTextColor(Color.RED);
                    redTextViews.get(sectionIndex).setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

    }

    /**
     * Must be called before onActivityCreated, which reads sourceType to choose between
     * loadCarList and setupPreloadedList.
     */
    public void setSourceType(int sourcetype) {
        this.sourceType = sourcetype;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle
     * )
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        String brandName = bundle.getString("brand_nm");
        // Sets the action bar title from the brand_nm argument, before any data is loaded.
        getMainActivity().getActionBar().setTitle(brandName);
        // Source types 0 and 1 fetch from the API, and 2 builds from the preloaded list; any other
        // value loads nothing.
        if (sourceType == 0 || sourceType == 1) {
            loadCarList();
        }
        if (sourceType == 2) {
            setupPreloadedList();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * androidx.fragment.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so that only this screen's view-mode toggle, with id 10001, is shown;
        // its icon matches the current viewMode.
        menu.clear();

        // 表示切替ボタン
        MenuItem list = menu.add(Menu.NONE, 10001, 250, "");
        list.setIcon(viewMode == 0
                ? R.drawable.grid_icon_48w : R.drawable.image_text_icon);
        list.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * androidx.fragment.app.Fragment#onCreateView(android.view.
     * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // View
        View rootView = inflater.inflate(R.layout.fragment_cars, container,
                false);

        // ListView
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Sets multiple-choice mode on the car list.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are handled only in list mode; in grid mode positions refer to rows, so
                // this listener does nothing.
                boolean isClickedListItem = (viewMode == 1);
                if (isClickedListItem) {
                    // The position indexes items directly because listAdapter is built over items;
                    // header maps have type 0 and are ignored.
                    Map map = (Map) items.get(position);
                    // ListItemタップ時の処理
                    int type = (Integer) map.get("type");
                    if (type == 1) {
                        String carCode = map.get("value").toString();
                        String carName = map.get("text").toString();
                        AppLogger.debug("CarsDebug", "carCode=" + carCode);
                        AppLogger.debug("CarsDebug", "carName=" + carName);
                        // The position is passed on so the model response can read the tapped
                        // car's name and brand back from items.
                        loadSellTerms(carCode, position);
                    }
                }
            }
        });
        // 保存
        this.rootView = rootView;
        return rootView;
    }

    /* (非 Javadoc)
     * @see androidx.fragment.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();
        if (id == 10001) {
            // Flips between grid and list, then refreshes and swaps the icon; other menu ids
            // return false so other handlers can process them.
            viewMode = viewMode == 0 ? 1 : 0;
            // 表示更新
            refreshListView();
            // アイコン画像変更
            item.setIcon(viewMode == 0
                    ? R.drawable.grid_icon_48w : R.drawable.image_text_icon);
            // イベント処理済み
            ret = true;
        }
        return ret;
    }

    /*
     * (非 Javadoc)
     *
     * @see com.minonia.catalogplus.fragment.BaseFragment#onTopFragment()
     */
    @Override
    public void onTopFragment() {
        Bundle bundle = getArguments();
        String title = bundle.getString("brand_nm");
        String brandCd = bundle.getString("brand_cd");

        // A nonzero KEY_FROM_DISPLAY argument replaces the brand name with the fixed
        // search-results title.
        int from = getArguments().getInt("KEY_FROM_DISPLAY");
        if (from != 0) {
            title = "検索結果";
        }
        setupActionBar(title, false);

        // DMP送信処理
        String dmpScreenName;
        // The screen name includes the brand code with a different prefix depending on
        // brand_all_flag; it is sent through GaHelper and logged under the same tag.
        boolean isBrandAll = getArguments().getBoolean("brand_all_flag");
        if (isBrandAll) {
            dmpScreenName = "brand_car_choice_[brand_cd=" + brandCd + "]";
            GaHelper.sendScreenWithClientId(activity, dmpScreenName, null);
            AppLogger.debug("DMP_車種一覧", dmpScreenName);
        } else {
            dmpScreenName = "car_choice_[brand_cd=" + brandCd + "]";
            GaHelper.sendScreenWithClientId(activity, dmpScreenName, null);
            AppLogger.debug("DMP_車種一覧", dmpScreenName);
        }
    }

    // 再試行ダイアログ表示
    @Override
    protected void showRetryDialog(int requestCode) {
        // 取得再試行etc.処理のリスナを指定
        setRetryListener(new RetryListener() {
            // 再読込処理の実行
            @Override
            public void onRetry(int requestCode) {
                // Both request paths pass 0, so retrying after a failed model lookup reloads the
                // car list rather than repeating the lookup. With source 2, loadCarList builds no
                // URL and popBackStack is called.
                if (requestCode == 0) {
                    loadCarList();
                }
            }

            // 読込中止、前画面戻処理の実行
            @Override
            public void onCancel(int requestCode) {
                // Cancelling the retry leaves the screen by popping the back stack.
                getFragmentManager().popBackStack();
            }
        });
        // Shows the dialog through BaseFragment using the listener registered above.
        super.showRetryDialog(requestCode);
    }

}
