/*
 * Shows the performance search options as a checkable list and reports the edited items to a
 * registered SelectionCallback. The list comes from the fragment arguments, or is built from every
 * SearcnOptionPerformanceList constant, and DetailSearchAdapter2 renders it. A row tap clicks that
 * row's check view. OK and the back press both send adapter.getItems() to the callback, so the
 * callback must be set before either.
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

import androidx.fragment.app.FragmentManager;

import app.search.DetailSearchAdapter2;
import app.search.DetailSearchItem;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;

import java.util.ArrayList;

public class PerformanceFragment extends BaseFragment {

	private SelectionCallback selectionCallback = null;
    
    private ListView listView;
    
    private DetailSearchAdapter2 adapter;
    
    private ArrayList selectedItems;
    
    /**
     * Builds one DetailSearchItem per enum constant in declaration order, copying its name, type,
     * id and request parameter.
     */
    private ArrayList buildOptionList() {
    	ArrayList optionList = new ArrayList();
        SearcnOptionPerformanceList[] t = SearcnOptionPerformanceList.values();
        for (int i=0; i<t.length; i++) {
        	DetailSearchItem item = new DetailSearchItem();
        	item.setName(t[i].opName);
        	item.setType(t[i].opType);
        	item.setOptionId(t[i].itemId);
        	item.setSummary(t[i].reqParam);
        	optionList.add(item);
        }
        return optionList;
    }
    
    public interface SelectionCallback {
    	public abstract void onSelected(ArrayList items); 
    }
	
	public void setSelectionCallback(SelectionCallback cb){
		selectionCallback = cb;
	}

	/**
	 * Reports the current items on every back press when a callback is set, so edits reach the
	 * caller even without OK; the method always returns false.
	 */
	@Override public boolean isBackHandled() {
    	if (selectionCallback != null) {
    		selectionCallback.onSelected(adapter.getItems());
    	}
		return false;
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // After the clear, OK with id 120 is the only item this fragment adds, and
	    // onOptionsItemSelected checks for that id.
	    menu.clear();
	    menu.removeItem(R.string.ok);
		android.view.MenuItem item = menu.add(Menu.NONE, 120, 1, "OK");
		item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);		
        View view = inflater.inflate(R.layout.fragment_detail_search_multi_selected, container, false);
        
        listView = (ListView)view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Clicking the row's check view makes a tap anywhere on the row toggle the option;
            	// notifyDataSetChanged redraws the list afterwards.
            	final View v = adapter.getView(position, view, parent);
                final View btn = v.findViewById(R.id.dtlid_car_option_chk);
                btn.performClick();
            	adapter.notifyDataSetChanged();
            }
            
        });

        final Bundle args = getArguments();
        // Arguments are dereferenced without a null check, so they must be set. A passed list
        // keeps prior selections, and only a missing one is rebuilt from the enum.
        selectedItems = (ArrayList) args.getSerializable("BUNDLE_KEY_ARRAY_LIST");
        if (selectedItems == null) {
        	selectedItems = buildOptionList();
        }
        adapter = new DetailSearchAdapter2(PerformanceFragment.this.activity, selectedItems, 0, this);
        listView.setAdapter(adapter);
        
        return view;
        
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case 120:
			// Without a callback, OK does nothing beyond falling through to super.
			if (selectionCallback != null) {
				if (selectionCallback != null) {
					selectionCallback.onSelected(adapter.getItems());
				}
				final FragmentManager fm = this.getFragmentManager();
				fm.popBackStack();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTopFragment() {
		setupActionBar(getResources().getString(R.string.car_performance), false);
	}
    
}
