/*
 * Backs a list of detail-search option rows, each a DetailSearchItem whose type picks the editor:
 * 1 shows a check box, 2 a single spinner, 3 a from/to pair of spinners. getView recycles one row
 * layout through an OptionHolder. It shows the editor for the row's type, hides the others, and
 * installs listeners that write each user change straight back into the item at that position.
 * Spinner choices come from string-array resources picked by the item's option id in
 * bindSingleSpinner and bindRangeSpinners. Callers read the edited choices through getItems, since
 * the list itself holds the state.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.search.PerformanceFragment;

import java.util.ArrayList;

public class DetailSearchAdapter2 extends ArrayAdapter {

    private LayoutInflater inflater;
    /**
     * The same list handed to the superclass; the row listeners mutate its elements in place, so
     * it is the record of the user's selections.
     */
    private ArrayList items;
    private PerformanceFragment fragment;
    /**
     * Used both to inflate rows and to load the spinner string arrays.
     */
    private Context context;

    public DetailSearchAdapter2(Context context, ArrayList items, int textViewResourceId, PerformanceFragment fragment) {
        // ArrayAdapter receives the same list, so the row count it reports follows items.
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; one holder serves all three
     * editor types because every row inflates the same layout.
     */
    static class OptionHolder {

        TextView optionName;
        Spinner optionSpinner;
        LinearLayout spinnerParent;
        Spinner spinnerFrom;
        Spinner spinnerTo;
        LinearLayout checkParent;
        CheckBox optionCheck;
        TextView colorLabel;
    }

    /**
     * Fills the spinner with the string array for optionId and selects selectedIndex. A fresh
     * adapter is built on each call, so a recycled spinner does not keep the previous row's
     * entries; for example, R.id.id_door_cnt loads R.array.array_door_cnt and then selects the
     * item's saved index.
     */
    private void bindSingleSpinner(Spinner spinner, long optionId, int selectedIndex) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        String[] array = null;
        if (optionId == R.id.id_bodytype) {
            array = context.getResources().getStringArray(R.array.array_bodytype);
        } else if (optionId == R.id.id_door_cnt) {
            array = context.getResources().getStringArray(R.array.array_door_cnt);
        } else if (optionId == R.id.id_max) {
            array = context.getResources().getStringArray(R.array.array_max);
        } else if (optionId == R.id.id_supercharger) {
            array = context.getResources().getStringArray(R.array.array_supercharger);
        } else if (optionId == R.id.id_use_fuel) {
            array = context.getResources().getStringArray(R.array.array_use_fuel);

        } else if (optionId == R.id.id_driver_method) {
            array = context.getResources().getStringArray(R.array.array_driver_method);

        } else if (optionId == R.id.id_transmission) {
            array = context.getResources().getStringArray(R.array.array_transmission);

        } else if (optionId == R.id.id_navigation_media) {
            array = context.getResources().getStringArray(R.array.array_navigation_media);
        } else {
            // An option id with no array leaves the spinner with no adapter at all, while the
            // listener getView attached stays in place.
            spinner.setAdapter(null);
            return;
        }
        spinner.setAdapter(null);
        if (array != null) {

            spinnerAdapter.addAll(array);
        }

        // The selection is applied only after the adapter is attached, because setSelection
        // indexes into the adapter's entries.
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selectedIndex);
        spinnerAdapter.notifyDataSetChanged();

    }

    /**
     * Same pattern as bindSingleSpinner for a range. Each spinner gets its own adapter filled from
     * one array, so the from and to lists match entry for entry, and fromIndex and toIndex are
     * applied independently of each other.
     */
    private void bindRangeSpinners(Spinner spinnerFrom, Spinner spinnerTo, long optionId, int fromIndex, int toIndex) {
        ArrayAdapter<String> spinnerAdapterFrom = new ArrayAdapter(context, android.R.layout.simple_spinner_item);
        spinnerAdapterFrom.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        ArrayAdapter<String> spinnerAdapterTo = new ArrayAdapter(context, android.R.layout.simple_spinner_item);
        spinnerAdapterTo.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        String[] array = null;
        if (optionId == R.id.id_overall_width) {
            array = context.getResources().getStringArray(R.array.array_overall_width);
        } else if (optionId == R.id.id_overall_height) {
            array = context.getResources().getStringArray(R.array.array_overall_height);
        } else if (optionId == R.id.id_fuel_effenciency) {
            array = context.getResources().getStringArray(R.array.array_fuel_effenciency);
        } else if (optionId == R.id.id_displacement) {
            array = context.getResources().getStringArray(R.array.array_displacement);
        } else if (optionId == R.id.id_min_turning_radius) {
            array = context.getResources().getStringArray(R.array.array_min_turning_radius);
        } else {
            // For an id with no array, both spinners are emptied and their listeners removed,
            // which also drops the listeners getView installed just before calling this.
            spinnerFrom.setAdapter(null);
            spinnerTo.setAdapter(null);
            spinnerFrom.setOnItemSelectedListener(null);
            spinnerTo.setOnItemSelectedListener(null);
            return;
        }
        spinnerFrom.setAdapter(null);
        spinnerTo.setAdapter(null);
        if (array != null) {
            spinnerAdapterFrom.addAll(array);
            spinnerAdapterTo.addAll(array);
        }
        spinnerFrom.setAdapter(spinnerAdapterFrom);
        spinnerTo.setAdapter(spinnerAdapterTo);
        spinnerFrom.setSelection(fromIndex);
        spinnerTo.setSelection(toIndex);

        spinnerAdapterFrom.notifyDataSetChanged();
        spinnerAdapterTo.notifyDataSetChanged();

    }

    /**
     * Returns the live list rather than a copy, so a caller sees every check and spinner choice
     * made so far.
     */
    public ArrayList getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        // The item is read once for binding; the listeners below re-read items.get(position) when
        // they fire instead of holding this reference.
        DetailSearchItem rowItem = (DetailSearchItem) items.get(position);
        int itemType = rowItem.getType();

        OptionHolder holder;

        // A new row is inflated without a parent and its holder stored as the view tag. A recycled
        // row reuses its holder and may still show another type's editor, which is why each branch
        // hides the editors it does not use.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.row_detail_search, null);
            holder = new OptionHolder();
            holder.optionName = (TextView) rowView.findViewById(R.id.dtlid_car_options_name);
            holder.optionSpinner = (Spinner) rowView.findViewById(R.id.dtlid_car_option_spn);
            holder.spinnerParent = (LinearLayout) rowView.findViewById(R.id.dtlid_car_option_spn_parent);
            holder.spinnerFrom = (Spinner) rowView.findViewById(R.id.dtlid_car_option_spn_from);
            holder.spinnerTo = (Spinner) rowView.findViewById(R.id.dtlid_car_option_spn_to);
            holder.checkParent = (LinearLayout) rowView.findViewById(R.id.dtlid_car_option_chk_parent);
            holder.optionCheck = (CheckBox) rowView.findViewById(R.id.dtlid_car_option_chk);
            holder.colorLabel = (TextView) rowView.findViewById(R.id.dtlid_car_options_color);
            rowView.setTag(holder);

        } else {
            rowView = convertView;
            holder = (OptionHolder) rowView.getTag();

        }
        holder.optionName.setText(rowItem.getName());

        if (itemType == 1) {
            holder.checkParent.setVisibility(View.VISIBLE);
            // The old listener still points at the position this view last showed, so it is
            // replaced before setChecked; otherwise setChecked on a recycled view would write this
            // row's state into the previous row's item.
            holder.optionCheck.setOnCheckedChangeListener(null);
            holder.optionCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton cb, boolean isCheck) {
                    ((DetailSearchItem) DetailSearchAdapter2.this.items.get(position)).setChecked(isCheck);
                }
            });
            // The check state is taken from the item, so scrolling a row away and back restores
            // it.
            holder.optionCheck.setChecked(((DetailSearchItem) items.get(position)).isChecked());

            if (holder.optionSpinner.getVisibility() == View.VISIBLE) {
                holder.optionSpinner.setVisibility(View.GONE);
            }
            if (holder.spinnerParent.getVisibility() == View.VISIBLE) {
                holder.spinnerParent.setVisibility(View.GONE);
            }
            if (holder.colorLabel.getVisibility() == View.VISIBLE) {
                holder.colorLabel.setVisibility(View.GONE);
            }

        } else if (itemType == 2) {
            holder.optionSpinner.setVisibility(View.VISIBLE);
            if (holder.spinnerParent.getVisibility() == View.VISIBLE) {
                holder.spinnerParent.setVisibility(View.GONE);
            }
            if (holder.checkParent.getVisibility() == View.VISIBLE) {
                holder.checkParent.setVisibility(View.GONE);
            }
            if (holder.colorLabel.getVisibility() == View.VISIBLE) {
                holder.colorLabel.setVisibility(View.GONE);
            }

            long optionId = ((DetailSearchItem) items.get(position)).getOptionId();
            // As with the check box, the listener is replaced before the spinner is rebound, so a
            // selection callback caused by the rebind writes to this position's item.
            holder.optionSpinner.setOnItemSelectedListener(null);
            holder.optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // selectedPosition is the index within the option's string array; it becomes the
                // item's selected index, which bindSingleSpinner reapplies on the next bind.
                public void onItemSelected(AdapterView parent,
                                           View view, int selectedPosition, long id) {
                    ((DetailSearchItem) DetailSearchAdapter2.this.items.get(position)).setSelectedIndex(selectedPosition);
                }

                public void onNothingSelected(AdapterView parent) {
                }
            });
            bindSingleSpinner(holder.optionSpinner, optionId, rowItem.getSelectedIndex());

        } else if (itemType == 3) {
            holder.spinnerParent.setVisibility(View.VISIBLE);

            if (holder.optionSpinner.getVisibility() == View.VISIBLE) {
                holder.optionSpinner.setVisibility(View.GONE);
            }
            if (holder.checkParent.getVisibility() == View.VISIBLE) {
                holder.checkParent.setVisibility(View.GONE);
            }
            if (holder.colorLabel.getVisibility() == View.VISIBLE) {
                holder.colorLabel.setVisibility(View.GONE);
            }

            // The from and to listeners store into fromIndex and toIndex of the same item, and
            // both are attached before bindRangeSpinners restores the saved indices.
            holder.spinnerFrom.setOnItemSelectedListener(null);
            holder.spinnerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView parent,
                                           View view, int selectedPosition, long id) {
                    ((DetailSearchItem) DetailSearchAdapter2.this.items.get(position)).setFromIndex(selectedPosition);
                }

                public void onNothingSelected(AdapterView parent) {
                }
            });

            holder.spinnerTo.setOnItemSelectedListener(null);
            holder.spinnerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView parent,
                                           View view, int selectedPosition, long id) {
                    ((DetailSearchItem) DetailSearchAdapter2.this.items.get(position)).setToIndex(selectedPosition);
                }

                public void onNothingSelected(AdapterView parent) {
                }
            });
            // The saved indices are passed back in so a recycled row shows this item's range; for
            // example, fromIndex 2 and toIndex 5 select the third and sixth entries of the
            // option's array.
            bindRangeSpinners(holder.spinnerFrom, holder.spinnerTo, rowItem.getOptionId(), rowItem.getFromIndex(), rowItem.getToIndex());
        }

        return rowView;
    }
}
