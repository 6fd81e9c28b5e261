/*
 * Backs a list view of color rows, each a map holding a name, a sample color string and a checked
 * flag. getView reuses rows through a holder kept in the view tag, paints each row from its sample
 * and binds the checkbox so that toggling it writes the flag back into the same map, which
 * getColors then exposes.
 */
package app.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.search.ColorFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ColorAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * getView casts each element to Map, and the checkbox listener casts it to HashMap and stores
     * a Boolean under color_checked.
     */
    private ArrayList colors;
    private ColorFragment fragment;

    static class ColorViewHolder {
        View row;
        TextView nameText;
        CheckBox checkBox;
    }

    public ColorAdapter(Context context, ArrayList colors, ColorFragment fragment) {
        this.context = context;
        this.colors = colors;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
    }

    public ArrayList getColors() {
        return colors;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        final ColorViewHolder holder;

        if (rowView == null) {

            rowView = inflater.inflate(R.layout.row_detail_search_color, null);
            holder = new ColorViewHolder();

            holder.row = rowView.findViewById(R.id.dtlid_bodycolor_item);
            holder.nameText = (TextView) rowView.findViewById(R.id.dtlid_option_bodycolor_name);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.dtlid_option_bodycolor_chk);

            rowView.setTag(holder);

        } else {
            holder = (ColorViewHolder) rowView.getTag();
        }

        Map item = (Map) colors.get(position);
        holder.nameText.setText(item.get("color_name").toString());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // color_sample must be a valid color string.
        holder.row.setBackgroundColor(Color.parseColor(item.get("color_sample").toString()));
        // The listener is replaced before setChecked below so that restoring a recycled row fires
        // the listener for this position; otherwise the listener for the row's previous position
        // would overwrite that other map's flag.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((HashMap) colors.get(position)).put("color_checked", isChecked);
            }
        });

        // color_checked must be present as a Boolean, because unboxing null here throws
        // NullPointerException.
        holder.checkBox.setChecked((Boolean) item.get("color_checked"));

        return rowView;
    }
}
