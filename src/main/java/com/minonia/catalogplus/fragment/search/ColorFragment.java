/*
 * Shows a checkable list of body colors passed in through the arguments bundle and reports the
 * adapter's current list back to a registered listener. onCreateView reads the list stored under
 * "BUNDLE_KEY_ARRAY_LIST", wraps it in a ColorAdapter, and makes a row tap click that row's
 * checkbox. The result is reported on back handling and on the menu item with id 120, which also
 * pops the back stack. setListener must be called before either path, or nothing is reported.
 */
package com.minonia.catalogplus.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.search.ColorAdapter;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * ボディカラーの選択画面Fragment
 */
public class ColorFragment extends BaseFragment {

    /**
     * データ選択リスナー
     */
    public interface ColorSelectListener {
        void onColorsSelected(ArrayList colors);
    }

    /**
     * The list taken from the arguments and handed to the adapter; results are read back through
     * adapter.getColors(), not from this field.
     */
    private ArrayList colors;
    private ListView listView;
    private ColorAdapter adapter;

    /**
     * Stays null until setListener is called; both reporting paths check it first.
     */
    private ColorSelectListener listener = null;

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    // ===============================================================================
    // オーバーライド
    // ===============================================================================

    @Override
    public boolean isBackHandled() {
        // The selection is reported before returning false, so the caller always gets the latest
        // checks even when leaving by back.
        if (this.listener != null) {
            this.listener.onColorsSelected(this.adapter.getColors());
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //全てのメニューを消す
        menu.clear();
        // The id 120 is what onOptionsItemSelected matches, so the two numbers must stay equal.
        menu.add(Menu.NONE, 120, 1, "OK").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_detail_search_multi_selected, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // getView is given the tapped row as its convertView and returns that row, so the
                // click lands on the visible checkbox and its own handler changes the adapter's
                // data; notifyDataSetChanged then redraws the list.
                adapter.getView(position, view, parent).findViewById(R.id.dtlid_option_bodycolor_chk).performClick();
                adapter.notifyDataSetChanged();

            }
        });

        Bundle params = getArguments();
        // Expects arguments to be set before the view is created, since params is used without a
        // null check.
        this.colors = (ArrayList) params.getSerializable("BUNDLE_KEY_ARRAY_LIST");

        // this.activity comes from BaseFragment and must already be set when the view is built.
        adapter = new ColorAdapter(this.activity, colors, this);

        listView.setAdapter(adapter);

        return view;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 120) {

            if (this.listener != null) {

                // データを渡す
                if (this.listener != null) {
                    this.listener.onColorsSelected(this.adapter.getColors());
                }

                // The screen is popped only when a listener exists; without one the OK item leaves
                // the screen in place.
                this.getFragmentManager().popBackStack();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTopFragment() {
        // Called when this fragment becomes the top one, to set the action bar title to the body
        // color label.
        setupActionBar(getResources().getString(R.string.dtltxt_carbody_color), false);
    }

}
