/*
 * Builds the app's top menu screen and sends taps from it to the other screens. onCreateView
 * inflates the layout and wires the menu buttons. It fills the body-type and brand rows from enums
 * and the bookmark and history rows from BookmarkStore, then starts a remote config fetch that may
 * show a banner and a one-time dialog. onActivityCreated first checks the arguments for the
 * "catalogp" scheme and jumps to the grade screen if it is set. Otherwise it turns on the options
 * menu, loads the new-arrivals list over Volley behind a progress dialog, and sends a "top" screen
 * hit. onTopFragment rebuilds the bookmark and history rows when this screen is shown again.
 */
package com.minonia.catalogplus.fragment.topmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.BookmarkType;
import com.minonia.catalogplus.enums.BrandList;
import com.minonia.catalogplus.enums.CarBodyTypes;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.bodytype.BodyTypeListFragment;
import com.minonia.catalogplus.fragment.bookmark.BookmarkListFragment;
import com.minonia.catalogplus.fragment.brand.BrandFragment;
import com.minonia.catalogplus.fragment.brand.CarsFragment;
import com.minonia.catalogplus.fragment.browsehistory.BrowseHistoryListFragment;
import com.minonia.catalogplus.fragment.compare.CompareFragment;
import com.minonia.catalogplus.fragment.config.ConfigFragment;
import com.minonia.catalogplus.fragment.config.FeedbackFragment;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.fragment.search.DetailSearchFragment;
import com.minonia.catalogplus.fragment.search.NewCarSearchFragment;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.ColorResolver;
import com.minonia.catalogplus.util.ConfigCallback;
import com.minonia.catalogplus.util.GaHelper;
import com.minonia.catalogplus.util.NaviLauncher;
import com.minonia.catalogplus.util.RemoteConfigManager;

import app.storage.BookmarkStore;

import network.ImageLoaderHelper;

import request.ApiJsonRequest;

import task.SearchDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トップメニュー画面
 */
public class TopMenuFragment extends BaseFragment implements OnClickListener {

    /**
     * Created again on every onCreateView. The fetch callback then reads the banner image source,
     * the dialog image source, the app link and the force-display flag from this same instance.
     */
    private RemoteConfigManager naviBannerLoader;
    /**
     * Built the first time showGooAppsDialog runs and reused after that, so its title, message and
     * buttons are set up only once.
     */
    private SearchDialog gooAppsDialog;

    /**
     * 新着クルマ情報1行の追加
     * @param newArrivalObj
     * @param container
     * @param inflater
     * @throws JSONException
     */
    private void addNewArrivalItem(JSONObject newArrivalObj, LinearLayout container, LayoutInflater inflater)
            throws JSONException {

        // Inflated with no parent, so the root's XML layout params are not applied; the row gets
        // the container's default params when addView runs at the end.
        LinearLayout newArrivalLayout = (LinearLayout) inflater.inflate(R.layout.item_new_arrival, null);

        ImageView carImage = (ImageView) newArrivalLayout.findViewById(R.id.car_image);
        TextView carName = (TextView) newArrivalLayout.findViewById(R.id.car_name);
        TextView debutType = (TextView) newArrivalLayout.findViewById(R.id.debut_type);

        // Logs the whole JSON row, which helps when a missing key makes getString throw below.
        AppLogger.debug("latest", "arrival 1column "+newArrivalObj);

        //車画像のセット
        String photoUrl = newArrivalObj.getString("photo_url");
        // getString above throws JSONException when photo_url is absent. The exception goes to
        // loadNewArrivals' catch and stops the loop there. For example, if row 3 of 5 has no
        // photo_url, rows 1 and 2 stay on screen and this row is never added.
        if (!photoUrl.trim().isEmpty()) {
            //画像URLからhttpsをつける
            photoUrl = photoUrl.replaceFirst(AppConst.httpScheme, AppConst.httpsScheme);
        }
        // Checked again after the scheme swap. A non-blank URL goes to the shared Volley image
        // loader with now_loading and nophoto2 as its loading and fallback drawables.
        if (!photoUrl.trim().isEmpty()) {
            //画像URLがある場合
            ImageLoader.ImageListener imageListener = ImageLoaderHelper.createImageListener(
                    getAppContext(), carImage,
                    R.drawable.now_loading,
                    R.drawable.nophoto2,
                    System.currentTimeMillis(),
                    getClass().getSimpleName(), photoUrl);

            // 画像の取得
            ImageLoaderHelper.getInstance(getAppContext()).getImageLoader().get(photoUrl, imageListener);
        } else {
            //画像URLがない場合
            carImage.setImageResource(R.drawable.nophoto2);
        }

        //車名｜ブランド + 車名
        carName.setText(newArrivalObj.getString("brand_name") + " " + newArrivalObj.getString("car_name"));

        //全モデル・マイナーチェンジ情報
        debutType.setText(newArrivalObj.getString("debut_type_text"));

        //クリックされた時の値の保持
        newArrivalLayout.setTag(R.string.key_car_cd, newArrivalObj.get("car_cd"));
        // Each value is stored under its own string-resource key as the raw JSON value. The click
        // handler turns each one into text with + "", so a JSON null shows as the word "null".
        newArrivalLayout.setTag(R.string.key_car_nm, newArrivalObj.get("car_name"));
        newArrivalLayout.setTag(R.string.key_brand_nm, newArrivalObj.get("brand_name"));
        newArrivalLayout.setTag(R.string.key_release_ymd, newArrivalObj.get("release_ymd"));

        // The row itself is the click target, so a tap anywhere on it opens the grade screen for
        // that car.
        newArrivalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation and unlockViewDelayed run only when tryLockView returns true. Every
                // click handler in this class uses this same pair around its navigation.
                if (tryLockView()) {
                    String targetCarCode = v.getTag(R.string.key_car_cd) + "";
                    String targetCarName = v.getTag(R.string.key_car_nm) + "";
                    String targetBrandName = v.getTag(R.string.key_brand_nm) + "";
                    // Uses the same car_cd, car_nm and brand_nm keys as openGradeFromBookmark, but
                    // without the sell-term entries.
                    Bundle bundle = new Bundle();
                    bundle.putString("car_cd", targetCarCode);
                    bundle.putString("car_nm", targetCarName);
                    bundle.putString("brand_nm", targetBrandName);

                    GradeFragment gradeFragment = new GradeFragment();
                    gradeFragment.setArguments(bundle);
                    replaceFragment(gradeFragment);
                    unlockViewDelayed();
                }
            }
        });

        // Appended after any rows already present; loadNewArrivals clears the container before the
        // first call, so a refresh does not duplicate rows.
        container.addView(newArrivalLayout);
    }

    /**
     * クルマ名の生成
     * - 文字列の空判定を行い、空の場合は、アプリ表記の空文字（半角スペース0文字）を返す。
     *
     * @param carBrandName
     * @param carName
     * @param carGrade
     */
    private String joinCarName(String carBrandName, String carName, String carGrade) {
        //各項目の空判定
        if (!carBrandName.isEmpty()
                && !carName.isEmpty()
                && !carGrade.isEmpty()) {
            //すべて設定されている場合
            return String.format("%s %s %s", carBrandName, carName, carGrade);

        } else {
            //いずれかが設定されていない場合
            return "";
        }
    }

    /**
     * 新着情報のクリア
     */
    private void clearContainer(int id) {
        // getView() is null before onCreateView returns and after the view is destroyed; in that
        // case nothing is cleared.
        if (null == getView()) return;

        LinearLayout container = (LinearLayout) getView().findViewById(id);
        // Removes the old rows so the next fill starts from an empty container.
        container.removeAllViews();
    }

    /**
     * 車種タイプ項目追加
     * @param container
     * @param inflater
     */
    private void addBodyTypeItems(LinearLayout container, LayoutInflater inflater) {
        // Adds one tile per CarBodyTypes constant, in declaration order.
        for (CarBodyTypes carBodyType : CarBodyTypes.values()) {
            LinearLayout bodyTypeItem = (LinearLayout) inflater.inflate(R.layout.item_new_bodytypes, null);

            ImageView imageView = (ImageView) bodyTypeItem.findViewById(R.id.car_image);
            TextView textView = (TextView)  bodyTypeItem.findViewById(R.id.car_name);

            //画像設定
            if (carBodyType != null) {
                // The photo URL comes from AppConst.getBodyTypePhotoUrl applied to the constant's
                // url field. The same call is made again for the loader request below, so both use
                // the same string.
                ImageLoader.ImageListener imageListener = ImageLoaderHelper.createImageListener(
                        getAppContext(),
                        imageView, R.drawable.now_loading,
                        R.drawable.nophoto_small,
                        System.currentTimeMillis(),
                        getClass().getSimpleName(), AppConst.getBodyTypePhotoUrl(carBodyType.url));

                // 画像の取得
                ImageLoaderHelper.getInstance(getAppContext()).getImageLoader()
                        .get(AppConst.getBodyTypePhotoUrl(carBodyType.url), imageListener);
            } else {
                imageView.setImageResource(R.drawable.nophoto_small);
            }

            //名前を設定
            textView.setText(carBodyType.name.toString());
            // The ordinal is stored under key_position, separate from the untagged value set next.
            bodyTypeItem.setTag(R.string.key_position, carBodyType.ordinal());
            // The untagged tag holds the type code. The click handler reads it with getTag() and
            // casts it to String.
            bodyTypeItem.setTag(carBodyType.typeCode);

            bodyTypeItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tryLockView()) {
                        String targetCode = (String) v.getTag();
                        // Passes the code from the tapped view, not a captured loop variable, so
                        // each tile opens its own type.
                        openBodyTypeList(targetCode);
                        unlockViewDelayed();
                    }
                }
            });

            container.addView(bodyTypeItem);
        }
    }

    /**
     * 車種タイプリスト画面の表示
     * @param typeCode
     */
    private void openBodyTypeList(String typeCode) {
        // The type code goes under BUNDLE_KEY_COMMON, and KEY_FROM_DISPLAY is passed as 0.
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_COMMON", typeCode);
        bundle.putInt("KEY_FROM_DISPLAY", 0);

        BodyTypeListFragment fragment = new BodyTypeListFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    /**
     * ブックマークの追加表示
     * @param inflater
     */
    private void addBookmarkItems(LayoutInflater inflater, View topMenuView) {
    	// Returns a raw list whose elements are cast to HashMap below and read through KEY_BM_*
    	// keys.
    	ArrayList bookmarkList = BookmarkStore.getInstance().loadBookmarks(activity);

    	LinearLayout bookmarkContainer = (LinearLayout) topMenuView.findViewById(R.id.bookmark_container);

    	// A null or empty list falls to the else branch and shows a single placeholder text.
    	// Otherwise the container is cleared and fully rebuilt, so a repeat call from
    	// onTopFragment replaces rows instead of appending to them.
    	if(bookmarkList!=null  && bookmarkList.size()>0){
        	bookmarkContainer.removeAllViews();
        	 for (Object bm : bookmarkList) {
   				// A non-HashMap element would throw ClassCastException here, outside the try
   				// block.
   				final HashMap bookmarkItemMap = (HashMap) bm;

                View bookmarkItem = inflater.inflate(R.layout.item_bookmark, null);

                ImageView carImage = (ImageView) bookmarkItem.findViewById(R.id.bookmark_car_image);
                TextView carName = (TextView) bookmarkItem.findViewById(R.id.bookmark_car_name);
                TextView typeText = (TextView) bookmarkItem.findViewById(R.id.txt_bookmark_type);

   				try {
   	                //画像をセット
   	                String imgUrl = (String) bookmarkItemMap.get("KEY_BM_IMAGE_URL");
   	                // With no image URL the fallback drawable is set directly and no request is
   	                // made.
   	                if (imgUrl != null) {
   	                    ImageLoader.ImageListener imageListener = ImageLoaderHelper.createImageListener(
   	                            getAppContext(), carImage,
   	                            R.drawable.now_loading,
   	                            R.drawable.nophoto2,
   	                            System.currentTimeMillis(),
   	                            getClass().getSimpleName(), imgUrl);

   	                    // 画像の取得
   	                    ImageLoaderHelper.getInstance(getAppContext()).getImageLoader().get(imgUrl, imageListener);
   	                } else {
   	                    carImage.setImageResource(R.drawable.nophoto2);
   	                }

   	                carName.setText((String) bookmarkItemMap.get("KEY_BM_BRAND") + " " + (String) bookmarkItemMap.get("KEY_BM_BRAND_CAR"));

					// KEY_BM_TYPE holds a BookmarkType ordinal as an Integer. Detail bookmarks
					// open the detail screen and list bookmarks open the grade list. Any other
					// value, or null, leaves the row with no type label and no click listener.
					Integer type = (Integer) bookmarkItemMap.get("KEY_BM_TYPE");
					if(type != null &&  type == BookmarkType.BM_TYPE_DETAIL.ordinal()){
						//詳細へ遷移
						typeText.setText("詳細");
						// The whole map is the tag, so the click handler reads the catalog id,
						// brand, car and grade from it at tap time.
						bookmarkItem.setTag(bookmarkItemMap);

		                bookmarkItem.setOnClickListener(new OnClickListener() {

		                    @Override
		                    public void onClick(View v) {
		                        if (tryLockView()) {

		                            HashMap map = (HashMap) v.getTag();

		                            String catId = (String)map.get("KEY_BM_CAT_ID");
		                            String brand = (String)map.get("KEY_BM_BRAND");
		                            String car = (String)map.get("KEY_BM_BRAND_CAR");
		                            String grade = (String)map.get("KEY_BM_GRADE");
		                            // Opens the detail screen with the same four values the
		                            // history rows use.
		                            openDetail(catId, brand, car, grade);
		                            unlockViewDelayed();
		                        }
		                    }
		                });
					} else if(type != null &&  type == BookmarkType.BM_TYPE_LIST.ordinal()){
						//グレード一覧へ遷移
						typeText.setText("一覧");
						// As with detail rows, the map is the tag and is passed whole to
						// openGradeFromBookmark.
						bookmarkItem.setTag(bookmarkItemMap);

		                bookmarkItem.setOnClickListener(new OnClickListener() {

		                    @Override
		                    public void onClick(View v) {
		                        if (tryLockView()) {
		                            Map map = (Map) v.getTag();
		                            openGradeFromBookmark(map);
		                            unlockViewDelayed();
		                        }
		                    }
		                });
					}

   				} catch (Exception e) {
                	 TextView noItemText = new TextView (activity.getApplicationContext()) ;
                	 noItemText.setText(activity.getResources().getString(R.string.none_bookmark));
                	 noItemText.setTextColor((ColorResolver.getColor(R.color.white,this.getContext())));
   				}
                // The row is added even when the try block threw, with whatever fields were set
                // before the exception.
                bookmarkContainer.addView(bookmarkItem);
            }

    	} else {
        	// Clearing first removes rows left by an earlier call before the placeholder is added.
        	bookmarkContainer.removeAllViews();
        	 TextView noItemText = new TextView (activity.getApplicationContext()) ;
        	 noItemText.setText(activity.getResources().getString(R.string.none_bookmark));
        	 // The text colour is resolved through ColorResolver from R.color.white with this
        	 // fragment's context.
        	 noItemText.setTextColor((ColorResolver.getColor(R.color.white,this.getContext())));
        	 bookmarkContainer.addView(noItemText);
    	}
    }

    /**
     * ブックマークから遷移
     * - グレード画面への画面遷移
     *
     * @param map　ブックマークMap
     */
    private void openGradeFromBookmark(Map map) {
    	// Any exception inside this block, such as a non-String sell term, is printed and no
    	// navigation happens.
    	try {
	        Bundle bundle = new Bundle();
	        // ブックマークから情報をセット
	        String carCode = map.get("KEY_BM_CAR_CODE") + "";
	        String carName = map.get("KEY_BM_BRAND_CAR") + "";
	        String brandName = map.get("KEY_BM_BRAND") + "";
	        // The sell-term values are cast instead of concatenated, so a missing entry stays null
	        // and is stored in the bundle as null.
	        String sell_term_s = (String) map.get("KEY_BM_TERM_S");
	        String sell_term_e = (String) map.get("KEY_BM_TERM_E");

	        bundle.putString("car_cd", carCode);
	        bundle.putString("car_nm", carName);
	        bundle.putString("brand_nm", brandName);
	        bundle.putString("sell_term_s", sell_term_s);
	        bundle.putString("sell_term_e", sell_term_e);

	        // The grade screen gets the same three keys as a new-arrival tap, plus sell_term_s and
	        // sell_term_e.
	        GradeFragment gradeFragment = new GradeFragment();
	        gradeFragment.setArguments(bundle);
	        replaceFragment(gradeFragment);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * ブランド項目追加
     * @param container
     * @param inflater
     */
    private void addBrandItems(LinearLayout container, LayoutInflater inflater) {
        // Adds one tile per BrandList constant, in declaration order.
        for (BrandList targetBrand : BrandList.values()) {
            // WRAP_CONTENT width with MATCH_PARENT height; these params are applied when the tile
            // is added at the end of the loop.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            View brandItem = inflater.inflate(R.layout.item_new_brand, null);

            ImageView imageView = (ImageView) brandItem.findViewById(R.id.brand_image);
            TextView textView = (TextView)  brandItem.findViewById(R.id.brand_name);

            //画像設定
            String typeCode = targetBrand.code.toString();
            try {
                // The drawable name is "brand" followed by the code, so a code "12" looks up
                // drawable "brand12". getIdentifier returns 0 when no such drawable exists, which
                // gets the placeholder too.
                int logo = getResources().getIdentifier("brand" + typeCode, "drawable", activity.getPackageName());
                imageView.setImageResource(logo != 0 ? logo : R.drawable.nophoto2);
            } catch (NotFoundException e) {
                //プレースホルダとして画像をセットする(クラッシュ回避)
                imageView.setImageResource(R.drawable.nophoto2);
            }

            //名前を設定
            View boxMask = brandItem.findViewById(R.id.box_mask);

            // The mask view gets the same tags as the item because it is the view that receives
            // the click listener below.
            boxMask.setTag(R.string.key_position, targetBrand.ordinal());
            boxMask.setTag(typeCode);
            boxMask.setTag(R.string.key_brand_nm, targetBrand.name);

            brandItem.setTag(R.string.key_position, targetBrand.ordinal());
            brandItem.setTag(typeCode);
            brandItem.setTag(R.string.key_brand_nm, targetBrand.name);

            textView.setText(targetBrand.name.toString());

            // Only box_mask is given a listener, so taps on the brand tile reach navigation
            // through the mask.
            boxMask.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (tryLockView()) {
                        // 拡張setTag
                        String targetCode = (String) v.getTag();
                        String targetName = (String) v.getTag(R.string.key_brand_nm);

                        //遷移処理
                        Bundle bundle = new Bundle();
                        // The CarsFragment gets the brand code under brand_cd and the display name
                        // under brand_nm.
                        bundle.putString("brand_cd", targetCode);
                        bundle.putString("brand_nm", targetName);

                        CarsFragment carsFragment = new CarsFragment();
                        carsFragment.setArguments(bundle);
                        replaceFragment(carsFragment);
                        unlockViewDelayed();
                    }
                }
            });

            // Uses the per-tile params created at the top of the loop instead of the container's
            // defaults.
            container.addView(brandItem, params);
        }
    }

    /**
     * 閲覧履歴の追加表示
     * @param inflater
     */
    private void addBrowseHistoryItems(LayoutInflater inflater, View parentView) {
        // The list is reversed in place before display, so rows appear in the reverse of the
        // stored order.
        ArrayList historyList= BookmarkStore.getInstance().restoreHistory(activity);
		if(historyList!=null){
			//新しく見た順に見せるため
			Collections.reverse(historyList);
		}

    	LinearLayout historyContainer = (LinearLayout) parentView.findViewById(R.id.browse_history_container);
    	// Same contract as the bookmark rows: a null or empty list gives one none_data
    	// placeholder; otherwise the container is cleared and rebuilt.
    	if(historyList!=null && historyList.size()>0){
        	historyContainer.removeAllViews();
        	 for (Object bm : historyList) {
   				final HashMap historyItemMap = (HashMap) bm;
                 // Both dimensions wrap content, unlike the brand tiles' MATCH_PARENT height.
                 LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                View historyItem = inflater.inflate(R.layout.item_browsehistory, null);

                ImageView carImage = (ImageView) historyItem.findViewById(R.id.browsehistory_car_image);
                TextView carName = (TextView) historyItem.findViewById(R.id.browsehistory_car_name);

   				try {
   	                //画像をセット
   	                String imgUrl = (String) historyItemMap.get("KEY_BM_IMAGE_URL");
   	                // A null URL skips the network request and shows the fallback drawable.
   	                if (imgUrl != null) {
   	                    ImageLoader.ImageListener imageListener = ImageLoaderHelper.createImageListener(
   	                            getAppContext(), carImage,
   	                            R.drawable.now_loading,
   	                            R.drawable.nophoto2,
   	                            System.currentTimeMillis(),
   	                            getClass().getSimpleName(), imgUrl);

   	                    // 画像の取得
   	                    ImageLoaderHelper.getInstance(getAppContext()).getImageLoader().get(imgUrl, imageListener);
   	                } else {
   	               	 	//画像の差し直し
   	                    carImage.setImageResource(R.drawable.nophoto2);
   	                }

                    String brand =(String)historyItemMap.get("KEY_BM_BRAND");
                    String brand_car =(String)historyItemMap.get("KEY_BM_BRAND_CAR");
                    String grade = (String)historyItemMap.get("KEY_BM_GRADE");

                    // joinCarName returns an empty string unless all three parts are non-empty.
                    // For example, brand "A", car "B" and grade "" give a blank label. A null part
                    // throws NullPointerException inside joinCarName, which the catch below
                    // absorbs, and the row is still added.
                    String carFullName = joinCarName(brand, brand_car ,grade);
                    //クルマ名
                    carName.setText(carFullName);

					// Tagging the map lets the shared handler read the fields of whichever row was
					// tapped.
					historyItem.setTag(historyItemMap);

	                historyItem.setOnClickListener(new OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        if (tryLockView()) {

	                            HashMap map = (HashMap) v.getTag();

	                            String catId = (String)map.get("KEY_BM_CAT_ID");
	                            String brand = (String)map.get("KEY_BM_BRAND");
	                            String car = (String)map.get("KEY_BM_BRAND_CAR");
	                            String grade = (String)map.get("KEY_BM_GRADE");
	                            // History rows always open the detail screen, unlike bookmarks,
	                            // which can also open the grade list.
	                            openDetail(catId, brand, car, grade);
	                            unlockViewDelayed();
	                        }
	                    }
	                });

   				} catch (Exception e) {
                	 TextView noItemText = new TextView (activity.getApplicationContext()) ;
                	 noItemText.setText(activity.getResources().getString(R.string.none_data));
                	 noItemText.setTextColor((ColorResolver.getColor(R.color.white,this.getContext())));
   				}

                // The row is added whether or not the try block completed.
                historyContainer.addView(historyItem, params);
            }

    	} else {
        	// Clearing first drops stale rows from an earlier call before the placeholder is
        	// shown.
        	historyContainer.removeAllViews();
        	 TextView noItemText = new TextView (activity.getApplicationContext()) ;
        	 noItemText.setText(activity.getResources().getString(R.string.none_data));
        	 noItemText.setTextColor((ColorResolver.getColor(R.color.white,this.getContext())));
        	 historyContainer.addView(noItemText);
    	}
    }

    /**
     * クルマ詳細画面の表示
     */
    private void openDetail(String catId, String brandName, String carName, String gradeName) {
        Bundle bundle = new Bundle();
        // The catalog id is stored under the bookmark key name KEY_BM_CAT_ID itself, while the
        // names use the shorter brand_nm, car_nm and grade_nm keys.
        bundle.putString("KEY_BM_CAT_ID", catId);
        bundle.putString("brand_nm", brandName);
        bundle.putString("car_nm", carName);
        bundle.putString("grade_nm", gradeName);
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(bundle);
        replaceFragment(detailFragment);

    }

    /**
     * 新着情報のロード
     */
    private void loadNewArrivals() {
        // Called from onActivityCreated and again from the refresh menu item (id 9).
        Request request;
        // Passes null as the body argument and null as the final argument around the two
        // listeners.
        request = new ApiJsonRequest(AppConst.getNewArrivalCarUrl(),
                null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                // The response can arrive after the fragment has left its activity; in that case
                // only the progress dialog is dismissed and no views are touched.
                if (!isAdded()) {
                    dismissProgressDialog();
                    return;
                }
                // A null response leaves the current rows untouched instead of clearing them.
                if (null != response) {

                    //新着情報の初期化
                    clearContainer(R.id.new_arrival_container);
                    // Taken after clearContainer so the new rows go into the emptied container.
                    LinearLayout newArrivalContainer = (LinearLayout) getView().findViewById(R.id.new_arrival_container);

                    try {

                        //JSON解析
                        JSONArray newArrivals = response.getJSONArray("newest");
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The length is read once into max before the loop starts.
                        for (int n = 0, max = newArrivals.length(); n < max; ++n) {
                            addNewArrivalItem(newArrivals.getJSONObject(n), newArrivalContainer, inflater);

                        }
                    } catch (Throwable e) {
                        // A parse failure stops the loop; rows already added stay on screen.
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
                // Reached on every completed path that did not return early, so the progress
                // dialog shown by the caller is always closed.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    dismissProgressDialog();
                    return;
                }
                // The error path only closes the progress dialog; existing rows are kept.
                dismissProgressDialog();
            }
        }, null);
        // The tag groups this request so the Volley queue can cancel it by tag.
        request.setTag("VolleyHelper");
        ImageLoaderHelper.getInstance(getAppContext()).getRequestQueue().add(request);
        // Shown after the request is queued; each listener path above dismisses it.
        showProgressDialog();
    }

    /**
     * ストア一覧画面を開く
     */
    private void openStoreListing() {

        // 未起動時は何もしない
        if (activity == null) {
            // With no attached activity there is no PackageManager to resolve against, so nothing
            // is opened.
            return;
        }

        // ストアのリンクをたたく
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example+Apps"));
        // The web URI is tried first. If no app resolves it, the market-scheme URI is used
        // instead.
        PackageManager packageManager = activity.getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Apps"));
        }
        // If neither URI resolves, nothing starts and no error is shown.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }
    }

    /**
     * アプリケーションのタイトルを表示
     */
    private void showAppTitle() {
        // Sets the app title through the base class's setupActionBar with the true flag.
        setupActionBar(getResources().getString(R.string.app_title), true);
    }

    /**
     * Most buttons get their own anonymous listener here. The official-apps and browse-history
     * views use this fragment as their listener, so their taps go through onClick.
     */
    private void bindMenuButtons(View topMenuView) {

        //設定画面の表示
        Button settingInfomationBtn = (Button) topMenuView.findViewById(R.id.btn_setting_infomation);
        settingInfomationBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tryLockView()) {
                    // The settings screen opens with no arguments.
                    replaceFragment(new ConfigFragment());
                    unlockViewDelayed();
                }

            }
        });

        //ヘルプ画面の表示
        Button helpBtn = (Button) topMenuView.findViewById(R.id.btn_help);
        helpBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tryLockView()) {
                    //ヘルプ画面の表示
                    final String HELP_URL = "https://help.example/ipn/faq/";
                    // Opens the fixed help page in the base class's web view with the false flag.
                    openWebView(HELP_URL, false);
                    unlockViewDelayed();
                }
            }
        });

        //要望・障害報告
        Button supportBtn = (Button) topMenuView.findViewById(R.id.btn_support);
        supportBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tryLockView()) {
                    // The feedback screen opens with no arguments.
                    FeedbackFragment fragment = new FeedbackFragment();
                    replaceFragment(fragment);
                    unlockViewDelayed();
                }
            }
        });

        //新車検索
        Button toNewButton = (Button) topMenuView.findViewById(R.id.to_newcar_btn);
        toNewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tryLockView()) {
                    NewCarSearchFragment newCarSearchFragment = new NewCarSearchFragment();
                    replaceFragment(newCarSearchFragment);
                    unlockViewDelayed();
                }
            }
        });

        //詳細条件検索
        Button toDetailConditionButton = (Button) topMenuView.findViewById(R.id.to_detail_condition_btn);
        toDetailConditionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tryLockView()) {
                    DetailSearchFragment detailSearchFragment = new DetailSearchFragment();
                    replaceFragment(detailSearchFragment);
                    unlockViewDelayed();
                }
            }
        });
        //グレードから直接探す
        Button toGradeButton = (Button) topMenuView.findViewById(R.id.to_grade_btn);
        toGradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tryLockView()) {
                    // The grade search button opens CompareFragment.
                    CompareFragment compareFragment = new CompareFragment();
                    replaceFragment(compareFragment);
                    unlockViewDelayed();
                }
            }
        });
        //ブランドからさがす
        Button toBrandButton = (Button) topMenuView.findViewById(R.id.to_brandlist_button);
        LinearLayout toBrandLL = (LinearLayout) topMenuView.findViewById(R.id.to_brandlist_ll);
        // One listener is shared by the button and its surrounding layout, so a tap on either
        // opens the brand list.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tryLockView()) {
                    BrandFragment brandFragment = new BrandFragment();
                    replaceFragment(brandFragment);
                    unlockViewDelayed();
                }
            }
        };
        toBrandButton.setOnClickListener(listener);
        toBrandLL.setOnClickListener(listener);

        //ブックマーク
        Button toBookmarkButton = (Button) topMenuView.findViewById(R.id.to_bookmarklist_button);
        LinearLayout toBookmarkLL = (LinearLayout) topMenuView.findViewById(R.id.to_bookmarklist_ll);
        // The same shared-listener pattern lets both the bookmark button and its layout open the
        // bookmark list.
        OnClickListener bookmarkListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tryLockView()) {
                    BookmarkListFragment bookmarkListFragment = new BookmarkListFragment();
                    replaceFragment(bookmarkListFragment);
                    unlockViewDelayed();
                }
            }
        };
        toBookmarkButton.setOnClickListener(bookmarkListener);
        toBookmarkLL.setOnClickListener(bookmarkListener);

        //公式アプリ
        View toGooAppsLL = topMenuView.findViewById(R.id.to_gooapps_ll);
        // The official-apps layout and button both route to onClick's gooapps case, which shows
        // the store dialog.
        toGooAppsLL.setOnClickListener(this);
        View toGooAppsBtn = topMenuView.findViewById(R.id.to_gooapps_btn);
        toGooAppsBtn.setOnClickListener(this);
        //閲覧履歴
        Button toBrowseHistoryButton = (Button) topMenuView.findViewById(R.id.to_browse_history_button);
        LinearLayout toBrowseHistoryLL = (LinearLayout) topMenuView.findViewById(R.id.to_browse_history_ll);
        // Browse-history taps go through onClick, which opens BrowseHistoryListFragment.
        toBrowseHistoryButton.setOnClickListener(this);
        toBrowseHistoryLL.setOnClickListener(this);
    }

    private void showGooAppsDialog() {
        // Reads the base-class activity field into a local once, so the null check and the dialog
        // builder see the same value.
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }

        // After the first build the dialog is only shown again, not reconfigured.
        if (gooAppsDialog == null) {
            gooAppsDialog = SearchDialog.createCancelable(activity);
            gooAppsDialog
            .setTitle(R.string.minonia_app_dialog_title)
            .setMessage(R.string.google_play_dialog_message)
            .setPositiveButton(R.string.minonia_app_dialog_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store first and then dismisses the dialog; the negative button has
                    // no listener.
                    openStoreListing();
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.minonia_app_dialog_negative, null);
        }
        // Shows the cached dialog.
        gooAppsDialog.show();
    }

    /**
     * パーマリンクのアクセス
     * グレード一覧へ
     */
    private void openGradeFromArguments(){
        // Only reached from handleScheme, which onActivityCreated calls after checking that the
        // arguments are non-null.
        String carCode = getArguments().getString("car_cd");

        Fragment fragment = new GradeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("car_cd", carCode);
        // Only car_cd is passed, unlike the other grade-screen entries, which also pass names.
        fragment.setArguments(bundle);

        replaceFragment(fragment);
    }

    /**
     * スキームの処理
     * @param scheme
     */
    private boolean handleScheme(String scheme) {
        // Only the exact string "catalogp" is handled; a null or any other value returns false and
        // the normal top-menu setup continues.
        if (scheme == null) return false;
        if (scheme.equals("catalogp")) {
            openGradeFromArguments();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments can carry a scheme when the screen is opened from a link.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String scheme = bundle.getString("scheme");
            // When the scheme is handled, setup stops here: no options menu, no new-arrivals
            // request and no screen hit. onCreateView has already built the views by this point.
            if (handleScheme(scheme))
                // スキームの処理を行った場合は、ここで終了する
                return;
        }

        // Needed for onCreateOptionsMenu to add the refresh item.
        setHasOptionsMenu(true);
        loadNewArrivals();

        // Sends the "top" screen hit only on the normal path; onTopFragment sends it again on each
        // return to this screen.
        GaHelper.sendScreenWithClientId(activity, "top", null);
    }

    @Override
    public void onClick(View v) {
        // The switch runs only when tryLockView returns true. unlockViewDelayed then follows for
        // every id, including ids with no case.
        if (tryLockView()) {
            // The lock is taken on the tapped view for the length of the dispatch.
            synchronized (v) {

                switch (v.getId()) {
                    case R.id.to_gooapps_btn:
                    case R.id.to_gooapps_ll: {
                        // Both the official-apps button and its layout show the same store dialog.
                        showGooAppsDialog();
                        break;
                    }
                    case R.id.btn_setting_infomation: {
                        replaceFragment(new ConfigFragment());
                        break;
                    }
                    case R.id.btn_help: {
                        // Same help URL and false flag as the help button's own listener.
                        final String HELP_URL = "https://help.example/ipn/faq/";
                        openWebView(HELP_URL, false);
                        break;
                    }
                    case R.id.btn_support: {
                        replaceFragment(new FeedbackFragment());
                        break;
                    }
                    case R.id.to_newcar_btn: {
                        replaceFragment(new NewCarSearchFragment());
                        break;
                    }
                    case R.id.to_detail_condition_btn: {
                        replaceFragment(new DetailSearchFragment());
                        break;
                    }
                    case R.id.to_grade_btn: {
                        replaceFragment(new CompareFragment());
                        break;
                    }
                    case R.id.to_brandlist_button:
                    case R.id.to_brandlist_ll: {
                        replaceFragment(new BrandFragment());
                        break;
                    }
                    case R.id.to_bookmarklist_button:
                    case R.id.to_bookmarklist_ll: {
                        replaceFragment(new BookmarkListFragment());
                        break;
                    }
                    // Covers the browse-history button and layout, which bindMenuButtons routes
                    // here.
                    case R.id.to_browse_history_button:
                    case R.id.to_browse_history_ll: {
                        replaceFragment(new BrowseHistoryListFragment());
                        break;
                    }

                }
            }
            unlockViewDelayed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from piling up when the menu is recreated.
        menu.clear();

        inflater.inflate(R.menu.main, menu);

        // 共有メニューは本クラスでは使用しない
        menu.removeItem(R.id.action_share);

        // 更新処理追加
        menu.add(Menu.NONE, 9, Menu.NONE, "更新").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        final View topMenuView = inflater.inflate(R.layout.fragment_topmenu, null);

        //アプリ名設定
        showAppTitle();
        // Listeners must be bound here because the views exist only from this point.
        bindMenuButtons(topMenuView);

        LinearLayout bodyTypeLayout = (LinearLayout) topMenuView.findViewById(R.id.bodytype_container);
        // The body-type and brand tiles come from enums, so they need no network call and are
        // filled once per view creation.
        addBodyTypeItems(bodyTypeLayout, inflater);

        LinearLayout brandListLayout = (LinearLayout) topMenuView.findViewById(R.id.brandlist_container);
        addBrandItems(brandListLayout, inflater);

        //ブックマーク項目
        addBookmarkItems(inflater, topMenuView);

        //閲覧履歴項目
        addBrowseHistoryItems(inflater, topMenuView);

        // The callback captures topMenuView. It may run after this view is gone, which is why
        // it checks the context first.
        naviBannerLoader = new RemoteConfigManager();
        // The fetch result arrives later through this callback, which captures topMenuView.
        naviBannerLoader.fetch(new ConfigCallback() {

            private void onBannerClick(View view) {
                // getContext() is read at tap time, together with the loader's app link.
                NaviLauncher.navigateFromBanner(getContext(), naviBannerLoader.getAppLink());
            }

            // On failure the banner layout keeps the visibility set in the layout file and no
            // dialog is shown.
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                Context context = TopMenuFragment.this.getContext();
                // A null context means the fragment is detached, so neither the banner nor the
                // dialog is touched.
                if (context == null) return;

                RelativeLayout bannerLayout = topMenuView.findViewById(R.id.top_navi_banner_layout);
                Button bannerButton = topMenuView.findViewById(R.id.top_navi_banner_btn);
                // The listener is set before the image source is checked, so the button is wired
                // even when the banner is then hidden.
                bannerButton.setOnClickListener(this::onBannerClick);

                ImageView bannerImage = topMenuView.findViewById(R.id.top_navi_banner);
                if (naviBannerLoader.getBannerImgSrc() != null){
                    // The layout is made visible before the image loads and is hidden again in
                    // onLoadFailed if loading fails.
                    bannerLayout.setVisibility(View.VISIBLE);

                    //上部のバナー画像設定
                    Uri bannerImageUri = Uri.parse(naviBannerLoader.getBannerImgSrc());
                    Glide.with(context).load(bannerImageUri)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide put the loaded drawable into
                                    // bannerImage as usual.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // On a failed load the whole banner area is hidden.
                                    bannerLayout.setVisibility(View.GONE);
                                    // Returning false lets Glide continue its normal failure
                                    // handling on the target.
                                    return false;
                                }
                            })
                            .into(bannerImage);
                }
                else {
                    // Without an image source the banner stays hidden and the missing value is
                    // logged as an error.
                    bannerLayout.setVisibility(View.GONE);
                    AppLogger.error("catalogApp","bannerImageSource is null.");
                }

                //ダイアログ出現
                if (naviBannerLoader.getDialogImgSrc() != null && !SuperAppNaviDialogFragment.shown){
                    // Glide loads from the Uri parsed here, while the dialog below is given the
                    // raw source string.
                    Uri dialogImgUri = Uri.parse(naviBannerLoader.getDialogImgSrc());
                    //has to be put into glide then only will be shown
                    Glide.with(context).load(dialogImgUri)
                            .listener(new RequestListener<Drawable>() {
                                // On a failed preload no dialog is shown.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                // preload only downloads the image into Glide's cache without a
                                // view, so the dialog opens after its image is ready.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    //dialog thing
                                    SuperAppNaviDialogFragment.newInstance(naviBannerLoader.getDialogImgSrc(),naviBannerLoader.getAppLink(),naviBannerLoader.isForceDisplay()).show(getParentFragmentManager(),"");
                                    // The dialog is shown on the parent fragment manager with an
                                    // empty tag, using the same app link as the banner and the
                                    // loader's force-display flag.
                                    return false;
                                }
                            }).preload();
                }
                else {
                    // Without a dialog image source, or once shown is true, this else branch logs
                    // the error message.
                    AppLogger.error("catalogApp","dialogImageSource is null.");
                }
            }
        });

        // Returned right away; the banner and dialog are filled later by the fetch callback.
        return topMenuView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item was added with the fixed id 9 in onCreateOptionsMenu.
        int id = item.getItemId();

        //更新処理
        if (id == 9) {
            // Requests the list again; handleResponse clears the old rows before adding new ones.
            loadNewArrivals();
        }

        // Other items, and id 9 too, still go to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTopFragment() {
        //アプリ名設定
        showAppTitle();

        // The inflater is taken from the application context for the two row rebuilds below.
        LayoutInflater inflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //ブックマーク項目
        addBookmarkItems(inflater, getView());

        //閲覧履歴項目
        addBrowseHistoryItems(inflater, getView());

        // Sends the same "top" screen hit as onActivityCreated each time this fragment returns to
        // the top.
        GaHelper.sendScreenWithClientId(activity, "top", null);
    }
}
