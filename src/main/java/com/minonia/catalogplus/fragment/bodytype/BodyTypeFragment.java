/*
 * Shows every CarBodyTypes entry twice, once in a three-column grid and once in a list, and keeps
 * only one of them visible according to viewMode. onCreateView builds both adapters and both views
 * up front, so switching modes through the action-bar item only toggles visibility and never
 * rebuilds data. A tap in either view goes to one shared listener, which opens
 * BodyTypeListFragment for the tapped type.
 */
package com.minonia.catalogplus.fragment.bodytype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.CarBodyTypes;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.util.AppLogger;

import app.bodytype.adapter.CarBodyTypeAdapter;

public class BodyTypeFragment extends BaseFragment {
    private GridView gridView;
    private ListView listView;
    /**
     * 0 shows the grid and 1 shows the list; onOptionsItemSelected flips it and updateVisibility
     * applies it.
     */
    private int viewMode = 0;

    /**
     * Both views must already be found, which onCreateView does before calling this.
     */
    private void updateVisibility() {
        listView.setVisibility(viewMode == 0 ? View.GONE : View.VISIBLE);
        gridView.setVisibility(viewMode == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The item id must match the one tested in onOptionsItemSelected, which also updates the
        // icon on each toggle.
        MenuItem action = menu.add(0, 10001, 250, "");
        action.setIcon(viewMode == 0 ? R.drawable.grid_icon_48w : R.drawable.image_text_icon);
        action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bodytype_list_parent, container, false);

        // Both adapters receive the same values() array, so a given position points to the same
        // entry in either view; the last argument equals the viewMode value of the view each
        // adapter backs.
        final CarBodyTypeAdapter gridAdapter = new CarBodyTypeAdapter(activity, CarBodyTypes.values(), 0);
        final CarBodyTypeAdapter listAdapter = new CarBodyTypeAdapter(activity, CarBodyTypes.values(), 1);

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // One listener serves both views, and getEnumCarType turns the tapped position
                // back into an entry.
                CarBodyTypes item = CarBodyTypes.getEnumCarType(position);

                AppLogger.debug("jdoe", " name :" + item.name + " typeCode :" + item.typeCode);

                // 車種一覧画面を表示
                Bundle args = new Bundle();
                args.putString("BUNDLE_KEY_COMMON", item.typeCode);
                // When this value is nonzero, the target fragment shows a fixed title instead of
                // the body type name.
                args.putInt("KEY_FROM_DISPLAY", 1);
                Fragment f = new BodyTypeListFragment();
                f.setArguments(args);
                replaceFragment(f);
            }
        };

        listView = (ListView)rootView.findViewById(R.id.listview);
        listView.setAdapter(listAdapter);

        gridView = (GridView)rootView.findViewById(R.id.gridview);
        gridView.setNumColumns(3);
        gridView.setAdapter(gridAdapter);

        listView.setOnItemClickListener(onItemClickListener);
        gridView.setOnItemClickListener(onItemClickListener);

        updateVisibility();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == 10001) {
            viewMode =viewMode == 1 ? 0 : 1;
            item.setIcon(viewMode == 0 ? R.drawable.grid_icon_48w : R.drawable.image_text_icon);
            updateVisibility();
            result = true;
        }
        return result;
    }

    @Override
    public void onTopFragment() {
        setupActionBar("ボディタイプ一覧", false);
    }
}
