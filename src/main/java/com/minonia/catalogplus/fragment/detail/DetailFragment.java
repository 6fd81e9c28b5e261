/*
 * Shows one grade's detail as five tabs over a ViewPager, which is filled once the detail JSON for
 * KEY_BM_CAT_ID arrives. The response is kept in carInfo and feeds the pager adapter, the history
 * entry, bookmarks, sharing and comparison. Until it arrives, carInfo and adapter stay null, so
 * the share, bookmark, compare and font-size actions do nothing. The compare action copies the car
 * into one of two CompareStore slots and asks which one to replace when both are taken.
 */
package com.minonia.catalogplus.fragment.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.BookmarkType;
import com.minonia.catalogplus.enums.FontSizeType;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.util.GaHelper;
import com.minonia.catalogplus.util.ThemedDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

import app.share.ShareMenuAdapter;
import app.storage.BookmarkStore;
import compare.CompareStore;

/**
 * 車種 (グレード) の詳細。DetailPagerAdapter の5ページを見出し付きで表示する。
 */
public class DetailFragment extends BaseFragment {

    /**
     * Tab i jumps to pager page i, so this order is the page order the tabs assume for
     * DetailPagerAdapter.
     */
    private static final String[] PAGE_TITLES = {"写真", "スペック", "エンジン・足回り", "装備", "解説・レビュー"};
    private static final int MENU_COMPARE = 111;
    private static final int MENU_FONT_SIZE = 112;

    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private DetailPagerAdapter adapter;
    /**
     * Null until the detail response arrives; createEntry dereferences it, so it runs only on
     * paths reached after that.
     */
    private JSONObject carInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, null);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabContainer = (LinearLayout) view.findViewById(R.id.tab_container);
        for (int i = 0; i < PAGE_TITLES.length; i++) {
            // Copied to a final local so each tab's listener keeps its own index.
            final int page = i;
            TextView tab = (TextView) inflater.inflate(R.layout.item_detail_tab, tabContainer, false);
            tab.setText(PAGE_TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabContainer.addView(tab);
        }
        // Tab clicks move the pager and page swipes mark the tab, which keeps the two in step.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener does not fire for the first page, so tab 0 is marked here.
        selectTab(0);
        return view;
    }

    private void selectTab(int position) {
        // Marks only the child at position; an index outside 0 to 4 clears every tab.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // DetailPagerAdapter のリトライ (0) でも取得し直す
        requestJson(AppConst.getCatalogDetailUrl(getArguments().getString("KEY_BM_CAT_ID")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // carInfo is set before the adapter and the history entry are created, because
                // both read it.
                carInfo = response;
                // The adapter is created only here, and onOptionsItemSelected checks for it before
                // compare and font size.
                viewPager.setAdapter(adapter = new DetailPagerAdapter(DetailFragment.this, carInfo));
                addHistory();
            }
        });
    }

    /** ブックマークと閲覧履歴の項目 */
    private HashMap createEntry() {
        Bundle args = getArguments();
        String catId = args.getString("KEY_BM_CAT_ID");
        HashMap entry = new HashMap();
        // Bookmark and history keys are the cat_id followed by the detail type's ordinal, so
        // cat_id "A1" gives "A1" plus that number, and each grade gets one key per type.
        entry.put("KEY_BM", catId + BookmarkType.BM_TYPE_DETAIL.ordinal());
        entry.put("KEY_BH", catId + BookmarkType.BM_TYPE_DETAIL.ordinal());
        entry.put("KEY_BM_TYPE", BookmarkType.BM_TYPE_DETAIL.ordinal());
        entry.put("KEY_BM_CAT_ID", catId);
        entry.put("KEY_BM_BRAND", args.getString("brand_nm"));
        entry.put("KEY_BM_BRAND_CAR", args.getString("car_nm"));
        entry.put("KEY_BM_GRADE", args.getString("grade_nm"));
        // A missing photo_file gives null, which BookmarkAdapter shows as the no-photo image.
        entry.put("KEY_BM_IMAGE_URL", carInfo.optString("photo_file", null));
        return entry;
    }

    private void addHistory() {
        BookmarkStore store = BookmarkStore.getInstance();
        HashMap entry = createEntry();
        // addHistory は新しい順に並べた一覧に追加する (TOP と同じ並び)
        Collections.reverse(store.restoreHistory(activity));
        store.removeHistory((String) entry.get("KEY_BH"), activity);
        store.addHistory(entry, activity, (String) entry.get("KEY_BM_CAT_ID"));
    }

    @Override
    public void showRetryDialog(int requestCode) {
        super.showRetryDialog(requestCode);
    }

    /**
     * 共有メニューの選択
     */
    public void onMenuActionSelected(int position) {
        String action = getShareAction(position);
        // Until the detail response arrives, every share action, bookmark included, is ignored.
        if (carInfo == null) {
            return;
        }
        if ("ブックマーク".equals(action)) {
            addBookmark(createEntry());
        } else {
            Bundle args = getArguments();
            // The shared car code comes from the response, while the title parts come from the
            // fragment arguments.
            String carCd = carInfo.optString("car_cd");
            share(action, args.getString("brand_nm") + " " + args.getString("car_nm") + " " + args.getString("grade_nm"),
                    AppConst.getCarPageUrl(carCd), carCd);
        }
    }

    /**
     * 比較に登録する。2台とも登録済みなら入れ替える方を選ぶ。
     */
    private void registerCompare() throws JSONException {
        // Copied through its string form, so adding KEY_BM_CAT_ID leaves carInfo itself unchanged.
        final JSONObject car = new JSONObject(carInfo.toString()).put("KEY_BM_CAT_ID", getArguments().getString("KEY_BM_CAT_ID"));
        final CompareStore store = CompareStore.getInstance();
        store.load(activity);
        // 保存済みの2台をメモリに読み込む
        store.getReg1();
        store.getReg2();
        // When containsCategory reports the car, only a toast is shown and nothing is saved.
        if (store.containsCategory(car)) {
            Toast.makeText(activity, "比較に登録済みです。", Toast.LENGTH_SHORT).show();
            return;
        }
        int slot = store.addRegister(car);
        // A nonzero result is the slot to fill; 0 falls through to the replacement dialog.
        if (slot != 0) {
            store.putRegister(slot, car);
            store.save(activity);
            Toast.makeText(activity, "比較に登録しました。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog labels are each slot's car_name and grade_nm, in slot order.
        String[] names = {store.getReg1().get("car_name") + " " + store.getReg1().get("grade_nm"),
                store.getReg2().get("car_name") + " " + store.getReg2().get("grade_nm")};
        new ThemedDialogBuilder(activity).setTitle("入れ替える車を選んでください")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 fills slot 1 and choice 1 fills slot 2; Cancel closes the
                        // dialog without saving.
                        store.setRegister(car, which == 0);
                        store.putRegister(which + 1, car);
                        store.save(activity);
                        Toast.makeText(activity, "比較に登録しました。", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }

    /**
     * 詳細の文字サイズを選ぶ。
     */
    private void chooseFontSize() {
        final SharedPreferences fontPreference = activity.getSharedPreferences("FONT_PREF", Context.MODE_PRIVATE);
        // Defaults to the ordinal of TYPE_FONT_DEFAULT, which then becomes the preselected choice.
        int current = fontPreference.getInt("FONT_SIZE", FontSizeType.TYPE_FONT_DEFAULT.ordinal());
        new ThemedDialogBuilder(activity).setTitle("文字サイズ")
                .setSingleChoiceItems(new String[] {"小", "中", "大"}, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the picked index, from 0 for 小 to 2 for 大, then refreshes the
                        // pages through the adapter before closing.
                        fontPreference.edit().putInt("FONT_SIZE", which).apply();
                        adapter.notifyAdapters();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addShareMenu(menu, inflater, new ShareMenuAdapter(getActivity(), this));
        menu.add(Menu.NONE, MENU_COMPARE, Menu.NONE, "比較に追加");
        menu.add(Menu.NONE, MENU_FONT_SIZE, Menu.NONE, "文字サイズ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are ignored while the adapter is null, and super still runs for every item.
        if (adapter != null && item.getItemId() == MENU_COMPARE) {
            try {
                registerCompare();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (adapter != null && item.getItemId() == MENU_FONT_SIZE) {
            chooseFontSize();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTopFragment() {
        Bundle args = getArguments();
        // The title reads car then grade; the analytics screen name embeds the cat_id, for example
        // "car_detail_[cat_id=A1]".
        setupActionBar(args.getString("car_nm") + " " + args.getString("grade_nm"), false);
        GaHelper.sendScreenWithClientId(activity, "car_detail_[cat_id=" + args.getString("KEY_BM_CAT_ID") + "]", null);
    }
}
