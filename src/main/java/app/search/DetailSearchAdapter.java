/*
 * Renders each DetailSearchItem as a row whose visible control depends on the item's type: a
 * checkbox for 1, one spinner for 2, a from/to spinner pair for 3, and a read-only summary text
 * for 4, 5 and 6. getView recycles rows through a holder in the view tag, hides the controls that
 * belong to other types, and attaches listeners that write checks and spinner positions back into
 * the item at that position. setupSpinner and setupRangeSpinners pick a string-array resource by
 * comparing the item's option id with fixed constants, then restore the saved selection.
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
import com.minonia.catalogplus.fragment.search.DetailSearchFragment;

import java.util.List;

public class DetailSearchAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, and listeners index into it by
     * position, so the items themselves hold the live selection state.
     */
    private List items;
    private DetailSearchFragment fragment;

    /**
     * Caches a row's child views so a recycled row skips findViewById. One row layout holds the
     * controls for every item type, and getView toggles their visibility.
     */
    static class DetailSearchViewHolder {
        TextView label;
        Spinner spinner, fromSpinner, toSpinner;
        LinearLayout spinnerContainer, checkContainer;
        CheckBox checkBox;
        TextView colorText;
    }

    public DetailSearchAdapter(Context context, List items, int resource, DetailSearchFragment fragment) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
    }

    /**
     * Fills a from spinner and a to spinner with the same value list and selects the saved
     * indices. If the option id matches none of the constants, both spinners are left without an
     * adapter and the selection listeners that getView just attached are dropped, so neither index
     * of that item can change from this row.
     */
    private void setupRangeSpinners(Spinner fromSpinner, Spinner toSpinner, long optionId, int from, int to) {

        // Adapters are built fresh on every call, so a recycled row never keeps the list of the
        // item it showed before.
        ArrayAdapter<CharSequence> fromAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
        fromAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        ArrayAdapter<CharSequence> toAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
        toAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        // pick the value list by option id
        String[] rangeArray = null;
        if (optionId == 2131755154L) {
            rangeArray = context.getResources().getStringArray(R.array.array_overall_width);
        } else if (optionId == 2131755153L) {
            rangeArray = context.getResources().getStringArray(R.array.array_overall_height);
        } else if (optionId == 2131755145L) {
            rangeArray = context.getResources().getStringArray(R.array.array_fuel_effenciency);
        } else if (optionId == 2131755141L) {
            rangeArray = context.getResources().getStringArray(R.array.array_displacement);
        } else if (optionId == 2131755148L) {
            rangeArray = context.getResources().getStringArray(R.array.array_min_turning_radius);
        } else if (optionId == 2131755147L) {
            rangeArray = context.getResources().getStringArray(R.array.array_max);
        } else {
            fromSpinner.setAdapter(null);
            toSpinner.setAdapter(null);
            fromSpinner.setOnItemSelectedListener(null);
            toSpinner.setOnItemSelectedListener(null);
            return;
        }

        fromSpinner.setAdapter(null);
        toSpinner.setAdapter(null);

        if (rangeArray != null) {
            fromAdapter.addAll(rangeArray);
            toAdapter.addAll(rangeArray);
        }

        fromSpinner.setAdapter(fromAdapter);
        toSpinner.setAdapter(toAdapter);
        // from and to are positions in the chosen array. For example, fromIndex 2 and toIndex 5
        // open on the third and sixth entries. Because getView installs its listeners first, any
        // selection event these calls raise writes the same indices back into this item.
        fromSpinner.setSelection(from);
        toSpinner.setSelection(to);
        fromAdapter.notifyDataSetChanged();
        toAdapter.notifyDataSetChanged();
    }

    /**
     * Works like setupRangeSpinners for a single spinner, mapping the option id to one of seven
     * string arrays. When no constant matches, as with the default id -1, the spinner is left
     * without an adapter; unlike the range version, it keeps the listener getView attached.
     */
    private void setupSpinner(Spinner spinner, long optionId, int selectedIndex) {

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        // pick the value list by option id
        String[] typeArray = null;
        if (optionId == 2131755136L) {
            typeArray = context.getResources().getStringArray(R.array.array_bodytype);
        } else if ( optionId == 2131755142L ) {
            typeArray = context.getResources().getStringArray(R.array.array_door_cnt);
        } else if ( optionId == 2131755161L ) {
            typeArray = context.getResources().getStringArray(R.array.array_supercharger);
        } else if ( optionId == 2131755164L ) {
            typeArray = context.getResources().getStringArray(R.array.array_use_fuel);
        } else if ( optionId == 2131755143L ) {
            typeArray = context.getResources().getStringArray(R.array.array_driver_method);
        } else if ( optionId == 2131755163L ) {
            typeArray = context.getResources().getStringArray(R.array.array_transmission);
        } else if ( optionId == 2131755150L ) {
            typeArray = context.getResources().getStringArray(R.array.array_navigation_media);
        } else {
            spinner.setAdapter(null);
            return;
        }

        spinner.setAdapter(null);

        if (typeArray != null) {
            adapter.addAll(typeArray);
        }

        spinner.setAdapter(adapter);
        // selectedIndex is a position in the chosen array and must lie within it; a new item
        // starts at 0, the first entry.
        spinner.setSelection(selectedIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final DetailSearchItem item = (DetailSearchItem) items.get(position);
        final int itemType = item.getType();
        View rowView = convertView;
        final DetailSearchViewHolder holder;

        // A null convertView means no row can be reused, so the layout is inflated and its views
        // are looked up once and cached in the tag. Otherwise the cached holder is reused, and
        // every control must be reset below because it still shows the item the row displayed
        // last.
        if (rowView == null) {

            rowView = inflater.inflate(R.layout.row_detail_search, null);
            holder = new DetailSearchViewHolder();

            holder.label = (TextView) rowView.findViewById(R.id.dtlid_car_options_name);
            holder.spinner = (Spinner) rowView.findViewById(R.id.dtlid_car_option_spn);
            holder.spinnerContainer = (LinearLayout) rowView.findViewById(R.id.dtlid_car_option_spn_parent);
            holder.fromSpinner = (Spinner) rowView.findViewById(R.id.dtlid_car_option_spn_from);
            holder.toSpinner = (Spinner) rowView.findViewById(R.id.dtlid_car_option_spn_to);
            holder.checkContainer = (LinearLayout) rowView.findViewById(R.id.dtlid_car_option_chk_parent);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.dtlid_car_option_chk);
            holder.colorText = (TextView) rowView.findViewById(R.id.dtlid_car_options_color);

            rowView.setTag(holder);
        } else {
            holder = (DetailSearchViewHolder) rowView.getTag();
        }

        holder.label.setText(item.getName());

        // Type 1 shows only the checkbox. Each type branch shows its own control and hides the
        // others, because a recycled row may come from an item of a different type.
        if (itemType == 1) {

            holder.checkContainer.setVisibility(View.VISIBLE);
            // The listener is swapped before setChecked so that restoring this item's state fires
            // the listener bound to this position. If setChecked ran first, the old listener would
            // write this value into the item the row showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((DetailSearchItem) items.get(position)).setChecked(isChecked);
                }
            });

            holder.checkBox.setChecked(((DetailSearchItem) items.get(position)).isChecked());

            if (holder.spinner.getVisibility() == View.VISIBLE) {
                holder.spinner.setVisibility(View.GONE);
            }

            if (holder.spinnerContainer.getVisibility() == View.VISIBLE) {
                holder.spinnerContainer.setVisibility(View.GONE);
            }

            if(holder.colorText.getVisibility() == View.VISIBLE) {
                holder.colorText.setVisibility(View.GONE);
            }

        } else if (itemType == 2) {

            // Type 2 shows one spinner, whose value list comes from the item's option id.
            holder.spinner.setVisibility(View.VISIBLE);

            if (holder.spinnerContainer.getVisibility() == View.VISIBLE) {
                holder.spinnerContainer.setVisibility(View.GONE);
            }

            if (holder.checkContainer.getVisibility() == View.VISIBLE) {
                holder.checkContainer.setVisibility(View.GONE);
            }

            if(holder.colorText.getVisibility() == View.VISIBLE) {
                holder.colorText.setVisibility(View.GONE);
            }

            long optionId = ((DetailSearchItem) items.get(position)).getOptionId();

            // The listener goes in before setupSpinner restores the selection, for the same reason
            // as with the checkbox: the selection change must reach this position's item, not the
            // previous one.
            holder.spinner.setOnItemSelectedListener(null);
            holder.spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                    ((DetailSearchItem) items.get(position)).setSelectedIndex(selectedPosition);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            setupSpinner(holder.spinner, optionId, item.getSelectedIndex());

        } else if (itemType == 3) {

            // Type 3 shows the from/to pair inside spinnerContainer, and each spinner writes its
            // own index back to the item.
            holder.spinnerContainer.setVisibility(View.VISIBLE);

            if (holder.spinner.getVisibility() == View.VISIBLE) {
                holder.spinner.setVisibility(View.GONE);
            }

            if (holder.checkContainer.getVisibility() == View.VISIBLE) {
                holder.checkContainer.setVisibility(View.GONE);
            }

            if(holder.colorText.getVisibility() == View.VISIBLE) {
                holder.colorText.setVisibility(View.GONE);
            }

            holder.fromSpinner.setOnItemSelectedListener(null);
            holder.fromSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                    ((DetailSearchItem) items.get(position)).setFromIndex(selectedPosition);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            holder.toSpinner.setOnItemSelectedListener(null);
            holder.toSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                    ((DetailSearchItem) items.get(position)).setToIndex(selectedPosition);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // For example, an item whose toIndex is 5 opens with the to spinner on the sixth
            // entry, and picking the fourth entry then calls setToIndex(3). For an option id with
            // no array, this call removes the two listeners set just above.
            setupRangeSpinners(holder.fromSpinner, holder.toSpinner, item.getOptionId(), item.getFromIndex(), item.getToIndex());

        } else if (itemType == 4) { // body color(s)

            // Types 4, 5 and 6 show no input, only a summary in colorText. Type 4 reads getColor,
            // 5 reads getRangeLabel and 6 reads getDisplayValue, and a fixed placeholder string is
            // shown when the value is null.
            holder.colorText.setVisibility(View.VISIBLE);

            if (holder.spinner.getVisibility() == View.VISIBLE) {
                holder.spinner.setVisibility(View.GONE);
            }

            if (holder.checkContainer.getVisibility() == View.VISIBLE) {
                holder.checkContainer.setVisibility(View.GONE);
            }

            if (holder.spinnerContainer.getVisibility() == View.VISIBLE) {
                holder.spinnerContainer.setVisibility(View.GONE);
            }

            String summary = item.getColor();
            holder.colorText.setText(summary != null ? summary : "指定なし");

        } else if (itemType == 5) {

            holder.colorText.setVisibility(View.VISIBLE);

            if (holder.spinner.getVisibility() == View.VISIBLE) {
                holder.spinner.setVisibility(View.GONE);
            }

            if (holder.checkContainer.getVisibility() == View.VISIBLE) {
                holder.checkContainer.setVisibility(View.GONE);
            }

            if (holder.spinnerContainer.getVisibility() == View.VISIBLE) {
                holder.spinnerContainer.setVisibility(View.GONE);
            }

            String summary = item.getRangeLabel();
            holder.colorText.setText(summary != null ? summary : "指定なし");
        }

        // Type 6 is tested in a separate if rather than in the chain above; since type holds one
        // value, at most one branch runs either way. Any other type, including the default 0,
        // updates only the label and leaves the controls as the recycled row had them.
        if (itemType == 6) {

            holder.colorText.setVisibility(View.VISIBLE);

            if (holder.spinner.getVisibility() == View.VISIBLE) {
                holder.spinner.setVisibility(View.GONE);
            }

            if (holder.checkContainer.getVisibility() == View.VISIBLE) {
                holder.checkContainer.setVisibility(View.GONE);
            }

            if (holder.spinnerContainer.getVisibility() == View.VISIBLE) {
                holder.spinnerContainer.setVisibility(View.GONE);
            }

            String summary = item.getDisplayValue();
            holder.colorText.setText(summary != null ? summary : "指定なし");
        }

        return rowView;
    }
}
