/*
 * Loads the cars of one body type from the server, groups them by group_key, and shows them either
 * as a sectioned list or as rows of up to three cars, with a side strip for jumping between
 * sections. onActivityCreated starts requestCarList with the code from the arguments. Its response
 * builds items and groupedItems, creates one adapter over each, and calls refreshList, which
 * attaches the adapter chosen by viewMode and rebuilds the strip. Choosing a car calls
 * requestModelList, which opens GradeFragment directly for a single model or first shows a model
 * popup. selectedIndex and carCode carry the chosen car through that request, and failed loads go
 * to showRetryDialog.
 */
package com.minonia.catalogplus.fragment.bodytype;

import android.app.AlertDialog;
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

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.CarBodyTypes;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.BrandJsonParser;
import com.minonia.catalogplus.util.ColorResolver;

import network.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PopupCarAdapter;
import app.bodytype.adapter.BodyTypeRowAdapter;
import app.bodytype.adapter.BodyTypeSectionAdapter;
import app.bodytype.adapter.SectionedArrayAdapter;
import request.ApiJsonRequest;

public class BodyTypeListFragment extends BaseFragment {

    private BodyTypeSectionAdapter listAdapter = null;
    private BodyTypeRowAdapter gridAdapter = null;

    /**
     * The section highlighted by the side strip; only its touch listener sets this, and it is used
     * to scroll listView to that section.
     */
    private int selectedSection = 0;
    /**
     * 0 shows gridAdapter over groupedItems and 1 shows listAdapter over items.
     */
    private int viewMode = 0;
    private int pageIndex = 0;
    private ListView listView;
    /**
     * Each entry is a map whose type is 0 for a section header, or 1 with a list of up to three
     * car maps.
     */
    private ArrayList groupedItems;
    /**
     * A flat sequence of header maps (type 0) and car maps (type 1); listView positions in mode 1
     * and selectedIndex are looked up here.
     */
    private ArrayList items;
    /**
     * The number of distinct group_key values, counted as headers are added; the strip builds one
     * tab per group and divides its height by this count.
     */
    private int groupCount;
    private View rootView;
    private AlertDialog popupDialog;
    private PopupCarAdapter popupAdapter;
    /**
     * The position in items of the car whose models were last requested; the popup and the
     * single-model path read its name and brand through it.
     */
    private int selectedIndex;
    private String carCode;

    /**
     * Rebuilds the side strip and the enlarged labels from the current adapter. refreshList calls
     * this on every mode switch, so both containers are cleared first. Tab i uses
     * getSectionTitle(i), so the adapter must have groupCount sections.
     */
    private void buildSectionTabs() {

        // rootView and getView() only exist after onCreateView has returned, so this cannot run
        // earlier.
        LinearLayout containerSelectView = (LinearLayout) rootView.findViewById(R.id.section_select_view_container);

        ViewGroup containerTxt = (LinearLayout) getView().findViewById(R.id.section_select_txt_container);

        // セクション表示をクリア
        containerSelectView.removeAllViews();
        containerTxt.removeAllViews();

        SectionedArrayAdapter adapter;
        // Section titles and positions come from the adapter that listView currently shows, so the
        // strip follows the mode.
        if (viewMode == 0) {
            adapter = gridAdapter;
        } else {
            adapter = listAdapter;
        }

        final List<TextView> groupNameTextViews = new ArrayList<TextView>();
        final List<TextView> selectedTextViews = new ArrayList<TextView>();

        float scale = getResources().getDisplayMetrics().density;
        //文字の左右の余白をセット 16dp
        int txtHorizontalPadding = (int) (16.0F * scale);
        //文字の余白をセット ４dp
        int txtVerticalPadding = (int) (scale * 4.0F);

        containerSelectView.setPadding(txtVerticalPadding, containerSelectView.getPaddingTop(), txtVerticalPadding, containerSelectView.getPaddingBottom());

        int textColor = ColorResolver.getColor(R.color.section_txt_selector_w_r, getContext());

        for (int i = 0; i < groupCount; i++) {

            // Each section gets two views: a small label in the strip and an enlarged label over
            // the list. Both lists keep them in section order, so index i matches section i in the
            // touch listener.
            TextView groupNameTextView = new TextView(activity.getApplicationContext());
            groupNameTextView.setTextColor(textColor);
            groupNameTextView.setGravity(Gravity.CENTER);
            groupNameTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));

            LinearLayout selectedLayout = new LinearLayout(activity.getApplicationContext());
            selectedLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            selectedLayout.setGravity(Gravity.CENTER_VERTICAL);

            // 選択中のセクション名を大きく表示するためのビュー
            TextView selectedTextView = new TextView(activity.getApplicationContext());
            selectedTextView.setTextSize(14.0F);
            selectedTextView.setPadding(txtHorizontalPadding, txtVerticalPadding, txtHorizontalPadding, txtVerticalPadding);
            selectedTextView.setBackgroundResource(R.drawable.rect_white_alpha);
            selectedTextView.setTextColor(Color.RED);
            selectedTextView.setGravity(Gravity.CENTER);
            selectedTextView.setVisibility(View.INVISIBLE);
            selectedTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));

            String text = adapter.getSectionTitle(i);
            groupNameTextView.setText(text);
            selectedTextView.setText(text);

            containerSelectView.addView(groupNameTextView);
            selectedLayout.addView(selectedTextView);
            containerTxt.addView(selectedLayout);
            groupNameTextViews.add(groupNameTextView);
            selectedTextViews.add(selectedTextView);
        }

        // The strip takes a sixth of the screen width, for example 180 px on a display 1080 px
        // wide.
        float width = getResources().getDisplayMetrics().widthPixels / 6.0F;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerSelectView.getLayoutParams();
        layoutParams.width = (int) width;
        containerSelectView.setLayoutParams(layoutParams);
        // Because the listener returns false, the view's own touch handling runs too, and being
        // clickable it consumes DOWN, so the later MOVE and UP events still reach the listener.
        containerSelectView.setClickable(true);

        final SectionedArrayAdapter sectionAdapter = adapter;
        // セクション名をなぞるとそのセクションへ移動
        containerSelectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An empty list has no section to jump to.
                if (groupCount == 0) {
                    return false;
                }
                int height = v.getHeight();
                int action = event.getAction();
                // Each section gets an equal band of the strip's height. With height 600 and four
                // groups each band is 150 px, so a touch at y = 320 selects section 2; the checks
                // below clamp touches above or below the strip.
                int index = (int) event.getY() / (height / groupCount);
                if (index >= groupCount) {
                    index = groupCount - 1;
                }
                if (index < 0) {
                    index = 0;
                }
                if (action == MotionEvent.ACTION_CANCEL) {
                    AppLogger.debug("rroe", "ACTION_CANCEL index=" + index);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    AppLogger.debug("rroe", "ACTION_DOWN index=" + index);
                    selectedSection = index;
                    listView.setSelection(sectionAdapter.getSectionPosition(selectedSection));
                    for (TextView textView : groupNameTextViews) {
                        textView.setTextColor(Color.WHITE);
                    }
                    for (TextView textView : selectedTextViews) {
                        textView.setVisibility(View.INVISIBLE);
                    }
                    groupNameTextViews.get(selectedSection).setTextColor(Color.RED);
                    selectedTextViews.get(selectedSection).setVisibility(View.VISIBLE);
                } else if (action != MotionEvent.ACTION_OUTSIDE && action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        AppLogger.debug("rroe", "ACTION_MOVE index=" + index);
                        // MOVE scrolls and clears labels only when the finger crosses into a new
                        // band, then applies the highlight again on every move.
                        if (selectedSection != index) {
                            selectedSection = index;
                            listView.setSelection(sectionAdapter.getSectionPosition(selectedSection));
                            for (TextView textView : groupNameTextViews) {
                                textView.setTextColor(Color.WHITE);
                            }
                            for (TextView textView : selectedTextViews) {
                                textView.setVisibility(View.INVISIBLE);
                            }
                        }
                        groupNameTextViews.get(selectedSection).setTextColor(Color.RED);
                        selectedTextViews.get(selectedSection).setVisibility(View.VISIBLE);
                    }
                } else {
                    // UP and OUTSIDE clear all highlights; CANCEL only logs and leaves the last
                    // highlight shown.
                    for (TextView textView : groupNameTextViews) {
                        textView.setTextColor(Color.WHITE);
                    }
                    for (TextView textView : selectedTextViews) {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
                return false;
            }
        });
    }

    private void requestCarList(String bodyTypeCode) {
        AppLogger.debug("jdoe", "do Request BodyType Cars");
        AppLogger.debug("jdoe", "bodyTyeCode " + bodyTypeCode);
        String url = AppConst.getBodyTypeCarListUrl() + "body_cd=" + bodyTypeCode;
        AppLogger.debug("rroe", "" + url);
        Request request = new ApiJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the fragment was detached while the request ran, only the progress dialog is
                // closed and no view is touched.
                if (!BodyTypeListFragment.this.isAdded()) {
                    dismissProgressDialog();
                    return;
                }
                if (response != null) {
                    // Fresh lists and a zero count replace any earlier load, so a retry rebuilds
                    // everything instead of appending.
                    items = new ArrayList<>();
                    groupedItems = new ArrayList<>();
                    groupCount = 0;
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // The sort puts cars with equal group_key values next to each other. The
                        // grouping below depends on this, because it emits a header only when the
                        // key differs from the previous car's.
                        List carList = sortCarList(jsonArray);
                        int size = carList.size();
                        String groupKey = "";
                        String prevGroupKey = "";
                        // グリッド表示用に3件ずつまとめた行
                        List rowItems = null;
                        for (int i = 0; i < size; i++) {
                            Map car = (Map) carList.get(i);
                            Object carCdValue = car.get("car_cd");
                            // car_cd, car_name, photo_url and group_key are required; a missing
                            // one throws, and the catch below turns that into the retry dialog.
                            Objects.requireNonNull(carCdValue);
                            String carCd = carCdValue.toString();
                            Object carNameValue = car.get("car_name");
                            Objects.requireNonNull(carNameValue);
                            String carName = carNameValue.toString();
                            String brandName = (String) car.get("brand_name");
                            Object photoUrlValue = car.get("photo_url");
                            Objects.requireNonNull(photoUrlValue);
                            String photoUrl = photoUrlValue.toString();
                            // Only the first occurrence of PHOTO_URL_FROM is replaced, and only in
                            // a URL that is not blank.
                            if (!photoUrl.trim().isEmpty()) {
                                photoUrl = photoUrl.replaceFirst(AppConst.PHOTO_URL_FROM, AppConst.PHOTO_URL_TO);
                            }
                            Object modelCountValue = car.get("model_cnt");
                            // model_cnt may arrive as a number or as a numeric string; any other
                            // type counts as 0, and a non-numeric string throws into the catch.
                            int modelCount = modelCountValue instanceof Integer ? ((Integer) modelCountValue).intValue()
                                    : modelCountValue instanceof String ? Integer.parseInt((String) modelCountValue) : 0;
                            Object groupKeyValue = car.get("group_key");
                            Objects.requireNonNull(groupKeyValue);
                            groupKey = groupKeyValue.toString();
                            if (!prevGroupKey.equals(groupKey)) {
                                // A partly filled row from the previous group is closed before the
                                // new header, so a row never mixes groups.
                                if (rowItems != null) {
                                    Map row = new HashMap<>();
                                    row.put("type", 1);
                                    row.put("group_key", prevGroupKey);
                                    row.put("list", rowItems);
                                    groupedItems.add(row);
                                    rowItems = null;
                                }
                                Map header = new HashMap<>();
                                header.put("type", 0);
                                header.put("group_key", groupKey);
                                items.add(header);
                                groupedItems.add(header);
                                ++groupCount;
                                prevGroupKey = groupKey;
                            }
                            Map item = new HashMap<>();
                            item.put("type", 1);
                            item.put("value", carCd);
                            item.put("brand", brandName);
                            item.put("text", carName);
                            item.put("image", photoUrl);
                            item.put("count", modelCount);
                            item.put("group_key", groupKey);
                            item.put("checked", Boolean.FALSE);
                            // This is read before the add, so it equals the car's own position in
                            // items.
                            item.put("index", items.size());
                            items.add(item);
                            if (rowItems == null) {
                                rowItems = new ArrayList<>();
                            }
                            rowItems.add(item);
                            // Three cars fill a grid row; the next car starts a new one.
                            if (rowItems.size() == 3) {
                                Map row = new HashMap<>();
                                row.put("type", 1);
                                row.put("group_key", groupKey);
                                row.put("list", rowItems);
                                groupedItems.add(row);
                                rowItems = null;
                            }
                        }
                        // Closes the last, partly filled row of the final group.
                        if (rowItems != null) {
                            Map row = new HashMap<>();
                            row.put("type", 1);
                            row.put("group_key", groupKey);
                            row.put("list", rowItems);
                            groupedItems.add(row);
                        }
                        listAdapter = new BodyTypeSectionAdapter(BodyTypeListFragment.this.activity, BodyTypeListFragment.this,
                                items, R.layout.activity_main, 1);
                        gridAdapter = new BodyTypeRowAdapter(BodyTypeListFragment.this.activity, BodyTypeListFragment.this,
                                groupedItems, R.layout.activity_main);
                        // refreshList attaches the adapter for the current mode and rebuilds the
                        // strip from the new groupCount.
                        refreshList();
                    } catch (Throwable e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        showRetryDialog(0);
                    }
                } else {
                    dismissProgressDialog();
                    showRetryDialog(0);
                }
                // Runs after both the success and the failure paths, so the progress dialog is
                // closed once the response has been handled.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!BodyTypeListFragment.this.isAdded()) {
                    dismissProgressDialog();
                    return;
                }
                dismissProgressDialog();
                showRetryDialog(0);
            }
        }, null);
        // The tag lets requests in the shared Volley queue be cancelled together.
        request.setTag("VolleyHelper");
        ImageLoaderHelper.getInstance(getAppContext()).getRequestQueue().add(request);
        // Shown after queuing; each listener path above closes it.
        showProgressDialog();
    }

    private void showCarSelectDialog(List list) {
        // A second tap while the popup is open is ignored, so dialogs never stack.
        if (popupDialog != null && popupDialog.isShowing()) {
            return;
        }
        // requestModelList set selectedIndex, so this reads the name of the car whose models are
        // listed.
        String carName = "" + ((Map) items.get(selectedIndex)).get("text");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PopUpDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_popup_list, null);
        ListView dialogListView = (ListView) view.findViewById(R.id.dialog_listview);
        dialogListView.setAdapter(popupAdapter = new PopupCarAdapter(getAppContext(), list, carName));
        // リストをタップした時に呼び出されるイベントリスナー
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The tapped model supplies only the sale term; the car code, name and brand still
                // come from the car chosen earlier.
                HashMap item = (HashMap) popupAdapter.getItem(position);
                String sellTermStart = "" + item.get("sell_term_s");
                String sellTermEnd = "" + item.get("sell_term_e");
                Map car = (Map) items.get(selectedIndex);
                String selectedCarName = "" + car.get("text");
                String brandName = "" + car.get("brand");
                showGrade(sellTermStart, sellTermEnd, carCode, selectedCarName, brandName);
                popupDialog.dismiss();
            }
        });
        builder.setView(view);
        (popupDialog = builder.create()).getWindow().setGravity(Gravity.TOP);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.show();
    }

    private List sortCarList(JSONArray array) {
        List list = null;
        try {
            // On a JSONException the list stays null, the caller's size call then throws inside
            // its catch, and the retry dialog is shown.
            list = BrandJsonParser.toMapList(array);
            Collections.sort(list, new CarComparator());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void refreshList() {
        // Mode 0 shows grid rows without dividers; mode 1 shows the flat list with a gray divider
        // 1 px high.
        if (viewMode == 0) {
            listView.setAdapter(gridAdapter);
        } else {
            listView.setAdapter(listAdapter);
        }
        listView.setDivider(viewMode != 0 ? getResources().getDrawable(R.drawable.gray_divider, getContext().getTheme()) : null);
        listView.setDividerHeight(viewMode != 0 ? 1 : 0);
        buildSectionTabs();
    }

    private void showGrade(String sellTermStart, String sellTermEnd, String carCd, String carName, String brandName) {
        // model_cnt is read from this fragment's own arguments, where requestModelList stores the
        // model count before calling this.
        int modelCount = getArguments().getInt("model_cnt");
        Bundle args = new Bundle();
        args.putString("sell_term_s", sellTermStart);
        args.putString("sell_term_e", sellTermEnd);
        args.putString("car_cd", carCd);
        args.putString("car_nm", carName);
        args.putString("brand_nm", brandName);
        args.putInt("model_cnt", modelCount);
        Fragment f = new GradeFragment();
        f.setArguments(args);
        replaceFragment(f);
    }

    /**
     * The code and position are saved first, because the popup and the single-model branch read
     * them from fields once the response arrives.
     */
    public void requestModelList(String carCode, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.carCode = carCode;
        String url = AppConst.getCatalogModelListUrl(carCode);
        AppLogger.debug("rroe", url);
        ApiJsonRequest request = new ApiJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!BodyTypeListFragment.this.isAdded()) {
                    return;
                }
                if (response == null) {
                    showRetryDialog(0);
                    return;
                }
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // The whole data array is turned into text, every PHOTO_URL_FROM occurrence is
                    // replaced, and the text is parsed again, so a URL anywhere inside a model is
                    // rewritten.
                    JSONArray array = new JSONArray(jsonArray.toString().replaceAll(AppConst.PHOTO_URL_FROM, AppConst.PHOTO_URL_TO));
                    int length = array.length();
                    // Stored in the arguments so that showGrade passes the model count on to
                    // GradeFragment.
                    getArguments().putInt("model_cnt", length);
                    AppLogger.debug("jdoe", "何件？：" + length);
                    // More than one model opens the picker, exactly one goes straight to
                    // GradeFragment, and zero models does nothing.
                    if (length > 1) {
                        // 複数モデルがある場合は選択ポップアップ
                        List list = BrandJsonParser.toMapList(array);
                        showCarSelectDialog(list);
                    } else if (length == 1) {
                        JSONObject model = array.getJSONObject(0);
                        String sellTermStart = model.getString("sell_term_s");
                        String sellTermEnd = model.getString("sell_term_e");
                        Map car = (Map) items.get(BodyTypeListFragment.this.selectedIndex);
                        String carName = "" + car.get("text");
                        String brandName = "" + car.get("brand");
                        showGrade(sellTermStart, sellTermEnd, BodyTypeListFragment.this.carCode, carName, brandName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRetryDialog(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!BodyTypeListFragment.this.isAdded()) {
                    dismissProgressDialog();
                    return;
                }
                dismissProgressDialog();
                showRetryDialog(0);
            }
        }, null);
        // Without an application context the request is not queued, and nothing is shown.
        if (getAppContext() != null) {
            ImageLoaderHelper.getInstance(getAppContext()).getRequestQueue().add(request);
        }
    }

    @Override
    protected void showRetryDialog(int requestCode) {
        setRetryListener(new BaseFragment.RetryListener() {
            @Override
            public void onCancel(int requestCode) {
                // Cancelling the retry leaves this screen by popping the back stack.
                BodyTypeListFragment.this.getFragmentManager().popBackStack();
            }

            @Override
            public void onRetry(int requestCode) {
                // Only requestCode 0 retries, and a retry always reloads the car list, even when the
                // model request failed.
                if (requestCode == 0) {
                    String bodyTypeCode = getArguments().getString("BUNDLE_KEY_COMMON");
                    requestCarList(bodyTypeCode);
                }
            }
        });
        super.showRetryDialog(requestCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The body type code comes from the arguments set by the opening screen, and loading
        // starts once the activity exists.
        requestCarList(getArguments().getString("BUNDLE_KEY_COMMON"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

        MenuItem item = menu.add(0, 10001, 250, "");
        item.setIcon(viewMode == 0 ? R.drawable.grid_icon_48w : R.drawable.image_text_icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bodytype_list, container, false);

        (listView = (ListView) view.findViewById(R.id.list_view)).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // リスト表示の時のみ行タップで車種を選択
                if (viewMode == 1) {
                    // In mode 1, positions index items directly because listAdapter is built over
                    // items. Header entries (type 0) are ignored.
                    Map item = (Map) items.get(position);
                    if (((Integer) item.get("type")).intValue() == 1) {
                        String code = item.get("value").toString();
                        String name = item.get("text").toString();
                        AppLogger.debug("rroe", "carCode=" + code);
                        AppLogger.debug("rroe", "carName=" + name);
                        requestModelList(code, position);
                    }
                }
            }
        });

        // Kept because buildSectionTabs finds the strip through it.
        rootView = view;

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == 10001) {
            viewMode = viewMode == 1 ? 0 : 1;
            item.setIcon(viewMode == 0 ? R.drawable.grid_icon_48w : R.drawable.image_text_icon);

            // Swapping the adapter replaces listView's content, and the strip is rebuilt for the
            // new adapter.
            refreshList();
            result = true;
        }
        return result;
    }

    @Override
    public void onTopFragment() {

        // アクションバーへの表示
        String title = CarBodyTypes.getCarTypeName(getArguments().getString("BUNDLE_KEY_COMMON")).replaceAll("\u00a5n", "")
                .replaceAll("\n", "");
        // A nonzero KEY_FROM_DISPLAY replaces the body type name with a fixed title.
        setupActionBar(getArguments().getInt("KEY_FROM_DISPLAY") != 0 ? "検索結果" : title, false);
    }

    // グループキー順、同じグループ内は車名順
    class CarComparator implements Comparator {
        /**
         * Orders by group_key, then by car_name, using String comparison, so the order is
         * case-sensitive and follows character codes; a missing key in either map throws.
         */
        public int compareCars(Map map, Map other) {
            int compareTo = map.get("group_key").toString().compareTo(other.get("group_key").toString());
            return compareTo == 0 ? map.get("car_name").toString().compareTo(other.get("car_name").toString())
                    : compareTo;
        }

        @Override
        public int compare(Object o, Object o1) {
            // The Comparator is raw, so each element is cast to Map, and an element that is not a
            // map throws ClassCastException.
            return compareCars((Map) o, (Map) o1);
        }
    }
}
