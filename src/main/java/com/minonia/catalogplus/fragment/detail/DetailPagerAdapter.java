/*
 * Supplies the five pages of a car detail ViewPager from one car JSON object: photos,
 * specifications with a body-colour list, engine and running gear, equipment, and a
 * commentary-plus-reviews page. The constructor turns the JSON into lists of row maps once, and
 * instantiateItem later inflates a ListView page and binds the matching list through a
 * DetailAdapter. The last page is filled from the network instead, by a chain of three requests on
 * a Volley request queue: commentary, then review count, then every review. Each request is
 * started from the previous one's success handler, and the later two append to the reviews list
 * the first one creates. Network errors and bad statuses along that chain show the fragment's
 * retry dialog, and reviewsLoaded stops a page that already finished from reloading until it is
 * destroyed.
 */
package com.minonia.catalogplus.fragment.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.CarBodyColorList;
import com.minonia.catalogplus.enums.DetailListType;
import com.minonia.catalogplus.enums.ReviewData;
import com.minonia.catalogplus.gallery.GalleryActivity;
import com.minonia.catalogplus.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.ApiJsonRequest;

import app.share.ReviewAdapter;
import app.share.DetailAdapter;
import network.ImageLoaderHelper;

public class DetailPagerAdapter extends PagerAdapter {

    /**
     * Source for every row builder, for the car_cd and debut fields the requests read, and for the
     * gallery title; it is never replaced after construction.
     */
    private final JSONObject carInfo;
    /**
     * The fragment's activity, captured once in the constructor and used for resources, inflation
     * and the request queue.
     */
    public Context context;
    private LayoutInflater inflater;

    /**
     * Row lists built once in loadItems; each entry is a HashMap keyed by strings such as name,
     * value, type or images. A list stays null if it or an earlier builder threw.
     */
    private ArrayList photoItems;
    private ArrayList specItems;
    private ArrayList colorItems;
    private ArrayList engineItems;
    private ArrayList equipItems;
    /**
     * Page 1's list, kept so its click handler can scroll to the row it appends.
     */
    private ListView specListView;

    /**
     * Commentary entry that showCommentary places first in reviews.
     */
    private 	HashMap commentaryMap;
    private	ReviewAdapter reviewAdapter;
    /**
     * Rows of page 4 in order: commentary, an optional review-count row, then one map per review.
     * It is null until showCommentary runs, so the count and review handlers depend on that order
     * of calls.
     */
    private ArrayList reviews;

    /**
     * Each adapter field holds the one bound by the latest instantiateItem for its page and is
     * null until then, which is why notifyAdapters checks each.
     */
    private DetailAdapter photoAdapter;
    private DetailAdapter colorAdapter;
    private DetailAdapter engineAdapter;
    private DetailAdapter equipAdapter;
    private ListView commentListView;

    private DetailFragment fragment;

    /**
     * Page 4's inflated view; it is null until that page is first created, and showCommentary and
     * showReviews do nothing while it is null.
     */
    private View pageView;
    /**
     * Set only after the review list response is handled, and cleared when page 4 is destroyed, so
     * a re-created page 4 runs the whole request chain again.
     */
    private boolean reviewsLoaded = false;

    /**
     * The fragment must already be attached: getActivity supplies the context, and a null context
     * would make getSystemService throw. All static page data is built here, before any page
     * exists.
     */
    public DetailPagerAdapter(DetailFragment frg, JSONObject car){
        fragment = frg;
        context = frg.getActivity();
        carInfo = car;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadItems(car);
    }


    /**
     * Normalises a field for display: null and the value "99999" both become "---", and everything
     * else, including "", passes through unchanged; for example "4500" stays "4500".
     */
    private String orDash(String value) {
        if (value == null || value.equals("99999")) {
            return "---";
        }
        return value;
    }


    // Numeric names 1-4 stand for section headers; anything else is a plain row.
    private String resolveEquipName(String name, Resources res, HashMap map) {
        // The type is set to section before parsing, so a name of 1 to 4 returns with it already
        // in place. A non-numeric name throws NumberFormatException, which is swallowed, and a
        // number outside 1 to 4 falls out of the switch; both then overwrite the type with row and
        // keep the name as given. Example: "2" gives the car-navi/audio section string, "5" gives
        // a row named "5".
        try {
            map.put("type", DetailListType.TYPE_SECTION.ordinal());
            switch(Integer.valueOf(name)) {
                case 1:
                    return res.getString(R.string.section_exterior);
                case 2:
                    return res.getString(R.string.section_carnavi_audio);
                case 3:
                    return res.getString(R.string.section_safety);
                case 4:
                    return res.getString(R.string.section_amenity);
            }
        } catch (Exception e) {
            // Do nothing.
        }

        map.put("type", DetailListType.TYPE_ROW.ordinal());
        return name;
    }


    /**
     * Appends one map per review object to reviews. For every ReviewData constant it stores the
     * label under name_ plus its code and the JSON value under the code itself, then copies date,
     * nickname, title and comment under fixed keys. A missing key makes get throw, leaving earlier
     * reviews added and the rest skipped.
     */
    private void addReviews(JSONArray jsonArray) throws JSONException {
        int size = jsonArray.length();
        for(int i = 0; i < size; i++) {
            HashMap<String, Object> review = new HashMap<String, Object>();
            ReviewData[] list = ReviewData.values();
            JSONObject obj = jsonArray.getJSONObject(i);
            for (ReviewData r_data : list) {
                review.put("name_" + r_data.code, r_data.name);
                review.put(r_data.code, obj.get(r_data.code));
            }
            review.put("name_review_date", obj.get("review_date"));
            review.put("name_nickname", obj.get("nickname"));
            review.put("comment_title", obj.get("title"));
            review.put("comment_body", obj.get("comment"));
            reviews.add(review);
        }
    }

    /**
     * Builds the ten specification rows in a fixed order, each a name/value map with units
     * appended after orDash; for example length 4500, width 1800 and height 99999 give
     * "4500×1800×---mm". getString throws on a missing key, which abandons this and every later
     * build in loadItems.
     */
    private ArrayList buildSpecItems(JSONObject jobj) throws JSONException {
        ArrayList items = new ArrayList();

        String car_katashiki = jobj.getString("katashiki");
        HashMap katashiki = new HashMap();
        katashiki.put("name", "型式");
        katashiki.put("value", orDash(car_katashiki));
        items.add(katashiki);


        String car_body = jobj.getString("body_nm");
        HashMap body = new HashMap();
        body.put("name", "ボディタイプ");
        body.put("value", orDash(car_body));
        items.add(body);


        String car_length = jobj.getString("length");
        String car_width = jobj.getString("width");
        String car_height = jobj.getString("height");

        HashMap size = new HashMap();
        size.put("name", "全長×全幅×全高");
        size.put("value", orDash(car_length) + "×" + orDash(car_width) + "×" + orDash(car_height) + "mm");
        items.add(size);


        String car_wheelbase = jobj.getString("wheelbase");
        HashMap wheelbase = new HashMap();
        wheelbase.put("name", "ホイールベース");
        wheelbase.put("value", orDash(car_wheelbase) + "mm");
        items.add(wheelbase);


        String car_ftred = jobj.getString("ftred");
        String car_rtred = jobj.getString("rtred");
        HashMap tread = new HashMap();
        tread.put("name", "トレッド前/後");
        tread.put("value", orDash(car_ftred) + "/" + orDash(car_rtred) + "mm");
        items.add(tread);


        String car_room_length = jobj.getString("room_length");
        String car_room_width = jobj.getString("room_width");
        String car_room_height = jobj.getString("room_height");
        HashMap room_size = new HashMap();
        room_size.put("name", "室内長×室内幅×室内高");
        room_size.put("value", orDash(car_room_length) + "×" + orDash(car_room_width) + "×" + orDash(car_room_height) + "mm");
        items.add(room_size);


        String car_door = jobj.getString("door_nm");
        HashMap door = new HashMap();
        door.put("name", "ドア数");
        door.put("value", orDash(car_door) + "ドア");
        items.add(door);


        String car_teiin = jobj.getString("teiin_nm");
        HashMap teiin = new HashMap();
        teiin.put("name", "乗車定員");
        teiin.put("value", orDash(car_teiin));
        items.add(teiin);


        String car_weight = jobj.getString("weight");
        HashMap weight = new HashMap();
        weight.put("name", "車両重量");
        weight.put("value", orDash(car_weight) + "kg");
        items.add(weight);


        // The body-colour row must stay last with a null value: page 1's click handler treats the
        // row at size minus one as the colour toggle.
        HashMap color = new HashMap();
        color.put("name", "車体色");
        color.put("value", null);
        items.add(color);


        return items;
    }


    /**
     * Keeps one entry per CarBodyColorList constant that has a value. The optional-colour field
     * wins over the standard one, and a constant with both empty is left out, so the list can be
     * shorter than the enum or empty. Each kept entry carries either an opt or a std key, never
     * both.
     */
    private ArrayList buildColorItems(JSONObject jobj) throws JSONException {
        ArrayList colors = new ArrayList();

        for (CarBodyColorList bodyColor : CarBodyColorList.values()) {
            HashMap color = new HashMap();
            String optValue = jobj.getString(bodyColor.colorParamOpt);
            String stdValue = jobj.getString(bodyColor.colorParamStd);

            if (optValue != null && !optValue.equals("")) {
                color.put("name", bodyColor.colorName);
                color.put("opt", optValue);
                color.put("color_sample", bodyColor.colorSample);
                color.put("color_resource", bodyColor.colorSampleRes);
                colors.add(color);
            } else if (stdValue != null && !stdValue.equals("")) {
                color.put("name", bodyColor.colorName);
                color.put("std", stdValue);
                color.put("color_sample", bodyColor.colorSample);
                color.put("color_resource", bodyColor.colorSampleRes);
                colors.add(color);
            }
        }

        return colors;
    }


    private ArrayList buildEquipItems(JSONObject jobj) throws JSONException {
        ArrayList items = new ArrayList();

        // Names and codes are parallel string arrays from resources; index i of one describes
        // index i of the other.
        Resources res = context.getResources();
        String[] names  = res.getStringArray(R.array.detail_equip_names);
        String[] codes = res.getStringArray(R.array.detail_equip_codes);

        int size = names.length;
        // If the two arrays differ in length no rows are produced, and the page is empty rather
        // than misaligned.
        if (size == codes.length) {
            for(int i = 0; i < size; i++) {
                HashMap row = new HashMap();
                // resolveEquipName also writes the row's type into the map it is given, so it must
                // receive this row's own map.
                row.put("name", resolveEquipName(names[i], res, row));

                String code = codes[i];
                // A row whose code is empty gets no value key; otherwise the car field named by
                // the code is shown through orDash.
                if (!(code == null || code.equals(""))) {
                    row.put("value", orDash(jobj.getString(code)));
                }

                items.add(row);
            }
        }

        return items;
    }


    private ArrayList buildPhotoItems(JSONObject jsonObject) throws JSONException {
        ArrayList imageList = new ArrayList();

        // Photo field names come from a resource array. Empty URLs are skipped, so list positions
        // need not match key positions, and each kept entry is a single images key holding the
        // URL.
        String[] photoKeys =  context.getResources().getStringArray(R.array.detail_photo);
        int keySize = photoKeys.length;
        for (int i = 0; i < keySize; i++) {
            String photoUrl = jsonObject.getString(photoKeys[i]);
            HashMap image = new HashMap();
            if (photoUrl != null && !(photoUrl.equals(""))) {
                image.put("images", photoUrl);
                imageList.add(image);
            }
        }
        return imageList;
    }


    /**
     * The builders run in a fixed order inside one try, so a JSONException in one leaves it and
     * every later list null. For example, a missing spec key leaves specItems, colorItems,
     * engineItems and equipItems null while photoItems is set.
     */
    private void loadItems(JSONObject carInfo) {
        try {
            photoItems = buildPhotoItems(carInfo);

            specItems = buildSpecItems(carInfo);
            if (specItems != null) {
                colorItems = buildColorItems(carInfo);
            }

            engineItems = buildEngineItems(carInfo);
            equipItems = buildEquipItems(carInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * First step of page 4's chain: asks for the commentary for this car's code and debut year and
     * month, and on success hands the response to showCommentary, which starts the count request.
     */
    private void requestCommentary() {
        try {
            String carCode = carInfo.getString("car_cd");
            String debut_year = carInfo.getString("debut_year");
            String debut_month = carInfo.getString("debut_month");
            String url = AppConst.getCatalogDescriptionUrl(carCode, debut_year, debut_month);
            AppLogger.debug("DetailUrl", url);
            ApiJsonRequest req = new ApiJsonRequest(
                    url,
                    null,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject)response);
                        }

                        public void handleResponse(JSONObject response) {
                            if (response == null) {
                                fragment.showRetryDialog(0);
                            } else {
                                try {
                                    // A non-zero status shows the retry dialog and stops; a
                                    // missing status only logs the exception, and the response is
                                    // still shown.
                                    Integer status = response.getInt("status");
                                    if (status == null || status.intValue() != 0) {
                                        fragment.showRetryDialog(0);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AppLogger.debug("DetailLog", "responce " + response);
                                showCommentary(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A transport error ends the chain here with the retry dialog.
                            fragment.showRetryDialog(0);
                        }
                    },
                    null);
            ImageLoaderHelper.getInstance(context).getRequestQueue().add(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Skips the chain only when the full review list has already been handled for the current page
     * 4. A chain that failed part way leaves the flag false, so the next creation of page 4 starts
     * again from the commentary.
     */
    private void loadCommentaryOnce() {
        if (reviewsLoaded) {
            return;
        }

        requestCommentary();
    }


    /**
     * Third step: limit is the total from the count request and offset is 0, so all reviews arrive
     * in one response. For car code X and 12 reviews the query part is "X&limit=12&offset=0".
     * Unlike the other steps it does not check status.
     */
    private void requestReviews(int total_count) {
        try {
            String carCode = carInfo.getString("car_cd");
            String url = AppConst.getCarReviewDetailListUrl(String.format("%s&limit=%d&offset=0", carCode, total_count));
            AppLogger.debug("DetailUrl", url);
            AppLogger.debug("DetailLog", "description catid " + String.format("%s&limit=%d&offset=0", carCode, total_count));
            ApiJsonRequest req = new ApiJsonRequest(
                    url,
                    null,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject)response);
                        }

                        public void handleResponse(JSONObject response) {
                            if (response == null) {
                                fragment.showRetryDialog(0);
                            } else {
                                AppLogger.debug("DetailLog", "responce " + response);
                                showReviews(response);
                                // The flag is set even when showReviews did nothing because
                                // pageView was null or the data array was missing.
                                reviewsLoaded = true;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            fragment.showRetryDialog(0);
                        }
                    },
                    null);
            ImageLoaderHelper.getInstance(context).getRequestQueue().add(req);
        } catch (JSONException e) {
            // Here a missing car_cd also shows the retry dialog, while the other two request
            // builders only log it.
            fragment.showRetryDialog(0);
            e.printStackTrace();
        }
    }


    /**
     * Second step: a limit-0 request used only for its total_count, which becomes the count row
     * and the limit passed to requestReviews.
     */
    private void requestReviewCount() {
        try {
            String carCode = carInfo.getString("car_cd");
            String url = AppConst.getCarReviewDetailListUrl(String.format("%s&limit=0&offset=0", carCode));
            AppLogger.debug("DetailUrl", url);
            AppLogger.debug("DetailLog", "review count " + String.format("%s&limit=0&offset=0", carCode));
            ApiJsonRequest req = new ApiJsonRequest(
                    url,
                    null,
                    new Response.Listener() {

                        // Appends the count row after the commentary in the reviews list that
                        // showCommentary created.
                        private void addReviewCount(int total_count) {
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("name", "車種レビュー");
                            item.put("total_count", total_count);
                            reviews.add(item);
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject)response);
                        }

                        public void handleResponse(JSONObject response) {
                            if (response == null) {
                                fragment.showRetryDialog(0);
                            } else {
                                try {
                                    Integer status = response.getInt("status");
                                    if (status == null || status.intValue() != 0) {
                                        fragment.showRetryDialog(0);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AppLogger.debug("DetailLog", "responce " + response);
                                try {
                                    // total_count is first read as a string and parsed: "12" adds
                                    // a count row of 12 and requests 12 reviews. A non-numeric
                                    // string skips the count row and requests with limit 0. A
                                    // JSONException falls back to getInt, and if that fails too
                                    // the same limit-0 request is made.
                                    int total_count = Integer.valueOf(response.getString("total_count"));
                                    addReviewCount(total_count);
                                    requestReviews(total_count);
                                } catch (NumberFormatException ne) {
                                    requestReviews(0);
                                } catch (JSONException e) {
                                    try {
                                        int total_count = response.getInt("total_count");
                                        addReviewCount(total_count);
                                        requestReviews(total_count);
                                    } catch (JSONException je) {
                                        requestReviews(0);
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            fragment.showRetryDialog(0);
                        }
                    },
                    null);
            ImageLoaderHelper.getInstance(context).getRequestQueue().add(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Avoids repeating the maker when the model name already starts with it: maker "Foo", name
     * "Foo Bar" and grade "G" give "Foo Bar G", and name "Bar" also gives "Foo Bar G". Any
     * failure, such as a missing field, returns "", because ret is only assigned after all three
     * fields are read.
     */
    private String getCarTitle() {
        String ret = "";
        try {
            String car_maker = carInfo.getString("brand_name");
            String car_name = carInfo.getString("car_name");
            String car_grade = carInfo.getString("grade_nm");
            if (car_name.startsWith(car_maker)) {
                ret = String.format("%s %s", car_name, car_grade);
            } else {
                ret = String.format("%s %s %s", car_maker, car_name, car_grade);
            }
        } catch(Throwable e) {
            // IGNORE
        }
        return ret;
    }

    /**
     * Runs on each successful commentary response. It replaces reviews with a new list holding
     * only the commentary, binds a new ReviewAdapter to page 4's list, then starts the
     * review-count request. A missing text field throws before the adapter is bound, so the chain
     * stops there.
     */
    private void showCommentary(JSONObject response) {
        if (pageView != null) {
            try{
                reviews = new ArrayList();
                commentListView = (ListView)pageView.findViewById(R.id.listview);
                commentaryMap = new HashMap();
                commentaryMap.put("commentary_title", "解説");
                commentaryMap.put("commentary", response.get("text"));
                reviews.add(commentaryMap);
                reviewAdapter = new ReviewAdapter(context, reviews, 0);
                commentListView.setAdapter(reviewAdapter);
                requestReviewCount();
            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends to the list showCommentary built and refreshes its adapter, so it must run after
     * showCommentary. A missing data array leaves the page with only the commentary and the count
     * row.
     */
    private void showReviews(JSONObject response) {
        if (pageView != null) {
            try{
                JSONArray reviewArray = response.getJSONArray("data");
                addReviews(reviewArray);
                reviewAdapter.notifyDataSetChanged();
            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Any failure while opening the gallery is ignored. The result comes back to the fragment
     * under galleryRequestCode.
     */
    private void openGallery(final ArrayList url,ArrayList text ,final int pos){

        try{
            Intent openGallery = new Intent();
            // The gallery receives the URL list, optional comments, the starting page and the car
            // title; page 0 passes null comments.
            openGallery.setClass(fragment.getAppContext(), GalleryActivity.class);
            String title = getCarTitle();

            openGallery.putExtra("title",title);
            openGallery.putExtra("url", url);
            openGallery.putExtra("comment", text);
            openGallery.putExtra("page", pos);
            openGallery.putExtra("fromDetail", true);
            fragment.startActivityForResult(openGallery, AppConst.galleryRequestCode);
        }catch(Exception e){
        }
    }

    /**
     * Builds page 2 as section and row maps, each tagged with a DetailListType ordinal, under
     * engine, fuel-economy, running-gear and drive sections in that order. It reads through
     * getStringOrEmpty, so unlike the spec builder a missing or null field shows as an empty value
     * instead of failing the build.
     */
    public ArrayList buildEngineItems(JSONObject carInfo) throws JSONException {
        ArrayList list = new ArrayList();
        Resources res = context.getResources();

        HashMap enginesection =  new HashMap();
        enginesection.put("name", res.getString(R.string.section_engine));
        enginesection.put("type", DetailListType.TYPE_SECTION.ordinal());
        list.add(enginesection);

        HashMap engine_type = new HashMap();
        engine_type.put("name", "エンジン形式");
        engine_type.put("value", orDash(getStringOrEmpty(carInfo, "engine_type")));
        engine_type.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(engine_type);

        HashMap max_power = new HashMap();
        max_power.put("name", "最高出力");
        String p1 = orDash(getStringOrEmpty(carInfo, "max_power"));
        String p2 = orDash(getStringOrEmpty(carInfo, "max_power_kw"));
        String p3 = orDash(getStringOrEmpty(carInfo, "max_power_rev"));
        // Three fields share one row: 150, 110 and 6000 give "150ps(110kW)/6000rpm", and a part
        // equal to 99999 shows as ---.
        max_power.put("value", String.format("%sps(%skW)/%srpm", p1, p2, p3));
        max_power.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(max_power);

        HashMap max_torque = new HashMap();
        max_torque.put("name", "最大トルク");
        String t1 = orDash(getStringOrEmpty(carInfo, "max_torque"));
        String t2 = orDash(getStringOrEmpty(carInfo, "max_torque_nm"));
        String t3 = orDash(getStringOrEmpty(carInfo, "max_torque_rev"));
        max_torque.put("value", String.format("%skg・m(%sN・m)/%srpm", t1, t2, t3));
        max_torque.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(max_torque);

        HashMap engine_nm = new HashMap();
        engine_nm.put("name", "種類");
        engine_nm.put("value", orDash(getStringOrEmpty(carInfo, "engine")));
        engine_nm.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(engine_nm);

        HashMap cc = new HashMap();
        cc.put("name", "総排気量");
        // Units are appended even to an empty value, so a missing displacement shows as "cc"
        // alone.
        cc.put("value", orDash(getStringOrEmpty(carInfo, "cat_exhaust")) + "cc");
        cc.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(cc);

        HashMap bore = new HashMap();
        bore.put("name", "内径×行程");
        bore.put("value", String.format("%smm×%smm", orDash(getStringOrEmpty(carInfo, "bore")), orDash(getStringOrEmpty(carInfo, "stroke"))));
        bore.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(bore);

        HashMap comp = new HashMap();
        comp.put("name", "圧縮比");
        comp.put("value", orDash(getStringOrEmpty(carInfo, "comp")));
        comp.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(comp);

        HashMap turbo = new HashMap();
        turbo.put("name", "過給器");
        turbo.put("value", orDash(getStringOrEmpty(carInfo, "turbo_nm")));
        turbo.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(turbo);

        HashMap fuel_serve = new HashMap();
        fuel_serve.put("name", "燃料供給装置");
        fuel_serve.put("value", orDash(getStringOrEmpty(carInfo, "fuel_serve")));
        fuel_serve.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(fuel_serve);

        HashMap tank = new HashMap();
        tank.put("name", "燃料タンク容量");
        tank.put("value", orDash(getStringOrEmpty(carInfo, "tank")) + "リットル");
        tank.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(tank);

        HashMap fuel_nm = new HashMap();
        fuel_nm.put("name", "使用燃料");
        fuel_nm.put("value", orDash(getStringOrEmpty(carInfo, "fuel_nm")));
        fuel_nm.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(fuel_nm);

        HashMap nenpi = new HashMap();
        nenpi.put("name", res.getString(R.string.section_nenpi));
        nenpi.put("type", DetailListType.TYPE_SECTION.ordinal());
        list.add(nenpi);


        HashMap fuel_10_15 = new HashMap();
        fuel_10_15.put("name", "10モード/10・15モード燃費");
        String economy1015 = orDash(getStringOrEmpty(carInfo, "nenpi"));
        // Economy rows are blanked rather than shown as "---km/l": "" or "99999" (which orDash
        // turns into "---") give "", while "15.2" gives "15.2km/l".
        fuel_10_15.put("value", (economy1015.equals("") || economy1015.equals("---")) ? "" : economy1015 + "km/l");
        fuel_10_15.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(fuel_10_15);

        HashMap fuel_jc08 = new HashMap();
        fuel_jc08.put("name", "JC08モード燃費");
        String economyJc08 = orDash(getStringOrEmpty(carInfo, "nenpi_jc08"));
        fuel_jc08.put("value", (economyJc08.equals("") ||economyJc08.equals("---")) ? "" : economyJc08 + "km/l");
        fuel_jc08.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(fuel_jc08);

        HashMap fuel_wltc = new HashMap();
        fuel_wltc.put("name", "WLTCモード燃費");
        String economyWltc = orDash(getStringOrEmpty(carInfo, "nenpi_wltc"));
        fuel_wltc.put("value", (economyWltc.equals("") || economyWltc.equals("---")) ? "" : economyWltc + "km/l");
        fuel_wltc.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(fuel_wltc);

        HashMap foot = new HashMap();
        foot.put("name", res.getString(R.string.section_foot));
        foot.put("type", DetailListType.TYPE_SECTION.ordinal());
        list.add(foot);

        HashMap steering = new HashMap();
        steering.put("name", "ステアリング形式");
        steering.put("value", orDash(getStringOrEmpty(carInfo, "steering")));
        steering.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(steering);

        HashMap f_sus = new HashMap();
        f_sus.put("name", "サスペンション形式(前)");
        f_sus.put("value", orDash(getStringOrEmpty(carInfo, "f_sus")));
        f_sus.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(f_sus);

        HashMap r_sus = new HashMap();
        r_sus.put("name", "サスペンション形式(後)");
        r_sus.put("value", orDash(getStringOrEmpty(carInfo, "r_sus")));
        r_sus.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(r_sus);

        HashMap f_brake = new HashMap();
        f_brake.put("name", "ブレーキ形式(前)");
        f_brake.put("value", orDash(getStringOrEmpty(carInfo, "f_brake")));
        f_brake.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(f_brake);

        HashMap r_brake = new HashMap();
        r_brake.put("name", "ブレーキ形式(後)");
        r_brake.put("value", orDash(getStringOrEmpty(carInfo, "r_brake")));
        r_brake.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(r_brake);

        HashMap f_tire = new HashMap();
        f_tire.put("name", "タイヤサイズ(前)");
        f_tire.put("value", orDash(getStringOrEmpty(carInfo, "f_tire")));
        f_tire.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(f_tire);

        HashMap r_tire = new HashMap();
        r_tire.put("name", "タイヤサイズ(後)");
        r_tire.put("value", orDash(getStringOrEmpty(carInfo, "r_tire")));
        r_tire.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(r_tire);

        HashMap min_tum = new HashMap();
        min_tum.put("name", "最小回転半径");
        min_tum.put("value", orDash(getStringOrEmpty(carInfo, "min_tum")) + "m");
        min_tum.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(min_tum);


        HashMap drive = new HashMap();
        // orDash leaves this resource string unchanged unless it is exactly "99999".
        drive.put("name", orDash(res.getString(R.string.section_drive)));
        drive.put("type", DetailListType.TYPE_SECTION.ordinal());
        list.add(drive);


        HashMap drive_nm = new HashMap();
        drive_nm.put("name", "駆動方式");
        drive_nm.put("value", orDash(getStringOrEmpty(carInfo, "drive_nm")));
        drive_nm.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(drive_nm);

        HashMap mission_nm = new HashMap();
        mission_nm.put("name", "トランスミッション");
        mission_nm.put("value", orDash(getStringOrEmpty(carInfo, "mission_nm")));
        mission_nm.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(mission_nm);

        HashMap option_id_137 = new HashMap();
        option_id_137.put("name", "LSD");
        option_id_137.put("value", orDash(getStringOrEmpty(carInfo, "option_id_137")));
        option_id_137.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(option_id_137);

        HashMap hensoku_cvt = new HashMap();
        hensoku_cvt.put("name", "変速比 CVT");
        hensoku_cvt.put("value", orDash(getStringOrEmpty(carInfo, "hensoku_cvt")));
        hensoku_cvt.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(hensoku_cvt);

        HashMap hensoku_back = new HashMap();
        hensoku_back.put("name", "後退");
        hensoku_back.put("value", orDash(getStringOrEmpty(carInfo, "hensoku_back")));
        hensoku_back.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(hensoku_back);

        HashMap final_gensoku = new HashMap();
        final_gensoku.put("name", "最終減速比");
        final_gensoku.put("value", orDash(getStringOrEmpty(carInfo, "final_gensoku")));
        final_gensoku.put("type", DetailListType.TYPE_ROW.ordinal());
        list.add(final_gensoku);


        return list;
    }


    /**
     * org.json's isNull is true both for an absent key and for a JSON null, so either gives "",
     * and getString is reached only for present values.
     */
    public String getStringOrEmpty(JSONObject carInfo, String key) throws JSONException {
        if (carInfo.isNull(key)) {
            return "";
        } else {
            return carInfo.getString(key);
        }
    }


    /**
     * Refreshes whichever page adapters exist; each is null until its page has been created at
     * least once.
     */
    public void notifyAdapters() {
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
        if (engineAdapter != null) {
            engineAdapter.notifyDataSetChanged();
        }
        if (equipAdapter != null) {
            equipAdapter.notifyDataSetChanged();
        }
        if (reviewAdapter != null) {
            reviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        if (position == 4) {
            reviewsLoaded = false;
        }
    }

    @Override
    public int getCount() {
        // Fixed page count: 0 photos, 1 specs and colours, 2 engine, 3 equipment, 4 commentary and
        // reviews. instantiateItem's switch and destroyItem's position 4 check depend on this
        // order.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        ListView listView;
        // Every page uses the same layout with one ListView; it is inflated without a parent and
        // attached to the pager below.
        View view = inflater.inflate(R.layout.page_detail_item, null);
        listView = (ListView)view.findViewById(R.id.listview);

        switch (position) {
            case 0:
                AppLogger.debug("DetailLog", "0 ");
                // The adapter field is reassigned on every creation, so notifyAdapters reaches the
                // adapter currently bound to this page.
                listView.setAdapter(photoAdapter = new DetailAdapter(context, photoItems, 0));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {

                        ArrayList photos = new ArrayList();

                        // Rebuilds the URL list in photoItems order, so the tapped row position is
                        // also the gallery's start page; tapping row 2 opens the third photo.
                        for (Object v : photoItems) {
                            photos.add(((Map)v).get("images").toString());
                        }

                        openGallery(photos, null, pos);
                    }
                });
                break;
            case 1:
                AppLogger.debug("DetailLog", "1 ");
                specListView = listView;
                // This DetailAdapter is given both the spec rows and the colour list, and
                // specItems is also the list this page's click handler edits.
                specListView.setAdapter(colorAdapter = new DetailAdapter(context, specItems, colorItems));
                specListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                        // Three cases around the last rows. Tapping the colour row while collapsed
                        // appends a marker row and scrolls to it. While expanded, tapping the last
                        // row removes it, and tapping the row before it removes the row after.
                        // With ten spec rows, a tap at 9 grows the list to 11, after which a tap
                        // at 10 or 9 removes index 10. The handler only ever clears the expanded
                        // flag.
                        boolean expanded = colorAdapter.isExpanded();
                        if ((specItems.size() - 1 == pos) && !expanded) {

                            HashMap colorSection = new HashMap();
                            colorSection.put("color", "車体色一覧");
                            specItems.add(colorSection);
                            colorAdapter.notifyDataSetChanged();
                            specListView.setSelection(pos + 1);

                        } else if (specItems.size() - 1 == pos && expanded) {

                            specItems.remove(pos);
                            colorAdapter.setExpanded(false);
                            colorAdapter.notifyDataSetChanged();

                        } else if (specItems.size() - 2 == pos && expanded) {

                            specItems.remove(pos + 1);
                            colorAdapter.setExpanded(false);
                            colorAdapter.notifyDataSetChanged();

                        }
                    }
                });
                break;
            case 2:
                AppLogger.debug("DetailLog", "2 ");
                listView.setAdapter(engineAdapter = new DetailAdapter(context, engineItems, 0));
                break;
            case 3:
                AppLogger.debug("DetailLog", "3 ");
                listView.setAdapter(equipAdapter = new DetailAdapter(context, equipItems, 0));
                break;
            case 4:
                AppLogger.debug("DetailLog", "ins 4 ");
                // Page 4 gets no adapter here; its view is stored so showCommentary can bind one
                // when the commentary arrives.
                pageView = view;
                loadCommentaryOnce();
                break;
            default:
                AppLogger.debug("DetailLog", "default ");
                break;
        }

        collection.addView(view);

        return view;
    }
}
