/*
 * Shows two saved cars from CompareStore side by side, above a list of comparison rows built from
 * two string arrays, with a toggle that sets the adapter's diffOnly mode. bindCompareSlots fills
 * each slot's photo and button from the store. The slot buttons open a dialog that leads to brand
 * or body-type search, and tapping a photo opens DetailFragment. onTopFragment reloads the slots
 * and the adapter when the user comes back, and the reset menu item clears both slots and the
 * store after confirmation. Click handlers return early when tryLockView returns false, and
 * release through unlockView or unlockViewDelayed.
 */
package com.minonia.catalogplus.fragment.compare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.bodytype.BodyTypeFragment;
import com.minonia.catalogplus.fragment.brand.BrandFragment;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.util.ThemedDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import compare.CompareAdapter;
import compare.CompareStore;
import network.ImageLoaderHelper;

@SuppressLint({ "NewApi", "InlinedApi" })
public class CompareFragment extends BaseFragment {
    private ListView listView;
    // Built in onCreateView. onActivityCreated leaves the screen if it is still null, and
    // onTopFragment and resetCompare call loadData on it.
    private CompareAdapter adapter;
    // One field serves both the reset and select dialogs, so neither opens while the other is
    // showing.
    private AlertDialog dialog = null;

    // Empties one slot: first true targets slot 1, false targets slot 2. The image becomes
    // INVISIBLE, which keeps its space in the layout, and the add button is shown again.
    private void clearCompareSlot(boolean first) {
        final View view = getView();
        final ImageView img = (ImageView)view.findViewById(first ? R.id.img_compare1 : R.id.img_compare2);
        img.setImageDrawable(null);
        img.setVisibility(View.INVISIBLE);

        final Button btn = (Button)view.findViewById(first ? R.id.btn_add1 : R.id.btn_add2);
        btn.setVisibility(View.VISIBLE);
    }

    // Asks before resetting. Yes runs resetCompare under the view lock; Cancel, with a null
    // listener, only dismisses the dialog.
    private void showResetDialog() {
        if( activity == null) return;
        if( dialog != null && dialog.isShowing() ) return;
        final AlertDialog.Builder alert = new ThemedDialogBuilder(activity);
        alert.setPositiveButton("はい",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( !tryLockView() ) return;
                        resetCompare();
                        unlockViewDelayed();
                    }
                });
        alert.setNegativeButton("キャンセル", null);
        alert.setMessage(getResources().getString(R.string.dialog_msg_compare));
        alert.setCancelable(true);
        dialog = alert.create();
        // Outside taps are ignored while the back key still cancels, so only the buttons or back
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(adapter == null){
            // Pops this fragment off the back stack when onCreateView did not leave an adapter
            // behind.
            getFragmentManager().popBackStack();
        }
    }

    /**
     * 詳細比較用のデータを準備
     */
    private List buildCompareList() {
        // Pairs compare_codes with compare_names by index into maps with "param" and "title". For
        // example, codes {a, b, c} and names {X, Y, Z} give three rows, with a/X first; if the
        // arrays differ in length, say 3 and 2, the list is returned empty.
        final String param[] = getResources().getStringArray(R.array.compare_codes);
        final String title[] = getResources().getStringArray(R.array.compare_names);
        final List list = new ArrayList();
        int length = param.length;

        if (length == title.length) {
            for (int i = 0; i < length; i++) {
                Map item = new HashMap();
                item.put("param", param[i]);
                item.put("title", title[i]);
                list.add(item);
            }
        }
        return list;
    }

    // Puts the add text back on both buttons after a reset, since bindCompareSlots may have set
    // them to the change text.
    private void resetAddButtons() {
        final View view = getView();
        TextView btn1 = (Button) view.findViewById(R.id.btn_add1);
        TextView btn2 = (Button) view.findViewById(R.id.btn_add2);
        String add_str = getResources().getString(R.string.compare_adds);
        btn1.setText(add_str);
        btn2.setText(add_str);
    }

    // Reloads CompareStore first so that getReg1 and getReg2 reflect what was saved, then sets up
    // slot 1 and slot 2 the same way. A saved car (a non-null map) gets the change text, a visible
    // photo loaded from its photo_file URL, and a click that opens its details; an empty slot gets
    // the add text. This runs from both onCreateView and onTopFragment, so the listeners are set
    // again each time.
    private void bindCompareSlots(View view) {
        final CompareStore store = CompareStore.getInstance();
        store.load(getAppContext());

        HashMap compData = store.getReg1();
        final String compareAdds = getResources().getString(R.string.compare_adds);
        final String compareChange = getResources().getString(R.string.compare_change);
        final ImageView img_compare1 = (ImageView) view.findViewById(R.id.img_compare1);
        final Button btn1 = (Button)view.findViewById(R.id.btn_add1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons open the same select dialog, and neither passes its slot to it.
                if( !tryLockView() ) return;
                showSelectDialog();
                unlockViewDelayed();
            }
        });

        if (compData != null) {
            btn1.setText(compareChange);
            img_compare1.setVisibility(View.VISIBLE);
            String photo_url = (String) compData.get("photo_file");

            // The listener gets the image view, two drawables, the current time, this class name
            // and the URL; the loader then fetches the URL and reports to that listener.
            final ImageListener imageListener = ImageLoaderHelper.createImageListener(getActivity(), img_compare1, R.drawable.now_loading, R.drawable.nophoto2, System.currentTimeMillis(),
                this.getClass().getSimpleName(), photo_url);

            final ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance(getActivity());
            imageLoaderHelper.getImageLoader().get(photo_url, imageListener);

            // The saved map is stored as the view's tag, so the click handler reads the car from
            // the view when it is tapped.
            img_compare1.setTag(compData);
            img_compare1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if( !tryLockView() ) return;
                    try {
                        // Any exception while opening details is printed, and the view lock is
                        // still released below.
                        openCarDetail((HashMap)v.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    unlockViewDelayed();
                }
            });

        } else {
            // Photo visibility is left as it is when the slot has no car.
            btn1.setText(compareAdds);
        }

        // Slot 2 repeats the same steps with getReg2 and its own views.
        compData = store.getReg2();
        final ImageView img_compare2 = (ImageView) view.findViewById(R.id.img_compare2);
        final Button btn2 = (Button)view.findViewById(R.id.btn_add2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !tryLockView() ) return;
                showSelectDialog();
                unlockViewDelayed();
            }
        });

        if (compData != null) {
            btn2.setText(compareChange);
            img_compare2.setVisibility(View.VISIBLE);
            String photo_url = (String) compData.get("photo_file");
            final ImageListener imageListener = ImageLoaderHelper.createImageListener(getActivity(), img_compare2, R.drawable.now_loading, R.drawable.nophoto2, System.currentTimeMillis(),
                    this.getClass().getSimpleName(), photo_url);

            final ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance(getActivity());
            imageLoaderHelper.getImageLoader().get(photo_url, imageListener);

            img_compare2.setTag(compData);
            img_compare2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if( !tryLockView() ) return;
                    try {
                        openCarDetail((HashMap)v.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    unlockView();
                }
            });

        } else {
            btn2.setText(compareAdds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.compare_fragment, null);
        listView = (ListView)v.findViewById(R.id.listview);
        // Slots are bound before the adapter is created; both read CompareStore.
        bindCompareSlots(v);
        adapter = new CompareAdapter(getActivity(),buildCompareList(),this);
        listView.setAdapter(adapter);

        final ToggleButton toggle = (ToggleButton)v.findViewById(R.id.tgl_filter_switch);
        // The initial state is set before the listener is attached, so this setChecked does not
        // call setDiffOnly.
        toggle.setChecked(adapter.isDiffOnly());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Each change switches the adapter's mode and redraws the rows.
                adapter.setDiffOnly(checked);
                adapter.notifyDataSetChanged();
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Item id 110 is the one onOptionsItemSelected handles as reset.
        menu.add(Menu.NONE, 110, Menu.NONE, "リセット").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false when another fragment is in fragment_container, so this fragment does not
        // act on the item while it sits behind another screen.
        if (getFragmentManager().findFragmentById(R.id.fragment_container) != this) return false;

        final int id = item.getItemId();
        switch (id) {
            case 110:
                // リセットボタン
                final CompareStore store = CompareStore.getInstance();
                // The store is read again so that reset is offered only when something is saved;
                // the item is consumed either way.
                store.load(getAppContext());
                if( !store.isEmpty() ) showResetDialog();

                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTopFragment() {
        setupActionBar("詳細比較",false);

        // 追加・変更で開いた画面で登録された車も表示する
        bindCompareSlots(getView());
        // Reloads the rows so they match the store that bindCompareSlots just loaded.
        adapter.loadData();
        adapter.notifyDataSetChanged();
    }

    // Offers three paths: brand search, body-type search, or going back. Each one dismisses the
    // dialog before replacing or popping the fragment.
    private void showSelectDialog() {
        if( activity == null ) return;
        if( dialog != null && dialog.isShowing() ) return;
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_search_select, null);
        final AlertDialog.Builder builder = new ThemedDialogBuilder(activity);
        final Button btn1 = (Button)view.findViewById(R.id.btn_from_maker);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !tryLockView() ) return;
                if( dialog != null ) dialog.dismiss();
                BrandFragment brand = new BrandFragment();
                replaceFragment(brand);
                unlockView();
            }
        });
        final Button btn2 = (Button)view.findViewById(R.id.btn_from_bodytype);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !tryLockView() ) return;
                if( dialog != null ) dialog.dismiss();
                BodyTypeFragment body = new BodyTypeFragment();
                replaceFragment(body);
                unlockViewDelayed();
            }
        });
        final Button btn3 = (Button)view.findViewById(R.id.btn_back_previews);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !tryLockView() ) return;
                if( dialog != null ) dialog.dismiss();
                // Pops the back stack, leaving the compare screen.
                getFragmentManager().popBackStack();
                unlockView();
            }
        });
        builder.setView(view);
        builder.setNegativeButton("キャンセル", null);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final WindowManager.LayoutParams parms = dialog.getWindow().getAttributes();
        // Sets the width after show() to 80% of the screen width, truncated to int; a 1080 px wide
        // screen gives 864 px.
        parms.width = (int)((float)activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.getWindow().setAttributes(parms);
    }

    // Maps the store's car_name and brand_name to the car_nm and brand_nm argument keys
    // DetailFragment receives, the same keys BrowseHistoryListFragment passes; grade_nm and
    // KEY_BM_CAT_ID keep their names.
    private void openCarDetail(HashMap carData) {
        Bundle bun = new Bundle();
        final String catId = (String)carData.get("KEY_BM_CAT_ID");
        final String car_name = (String)carData.get("car_name");
        final String maker_name = (String)carData.get("brand_name");
        final String grade_name = (String)carData.get("grade_nm");
        bun.putString("grade_nm", grade_name);
        bun.putString("car_nm", car_name);
        bun.putString ("brand_nm", maker_name);
        bun.putString("KEY_BM_CAT_ID", catId);

        Fragment detailFragment = new DetailFragment();
        detailFragment.setArguments(bun);
        replaceFragment(detailFragment);
    }

    // Clears both slots on screen, then loads, resets and saves the store so the emptied state is
    // written out. It then reloads the adapter's rows from the store and puts the add text back on
    // both buttons.
    public void resetCompare(){
        clearCompareSlot(true);
        clearCompareSlot(false);
        final CompareStore store = CompareStore.getInstance();
        store.load(getAppContext());
        store.reset(getAppContext());
        store.save(getAppContext());
        adapter.loadData();
        adapter.notifyDataSetChanged();
        resetAddButtons();
    }
}
