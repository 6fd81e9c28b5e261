/*
 * Flattens a list of country maps, each with a "country_name" and a list of "brands", into one row
 * list for a sectioned brand list: a header row per country followed by one row per brand. Section
 * titles and the header row index of each country are kept so the SectionAdapter methods can map a
 * section number to its title and list position. getView draws headers or brand rows from one
 * layout and attaches each brand's car list to its row view.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonia.catalogplus.R;

import app.adapter.SectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewCarBrandAdapter extends SectionAdapter {

    /**
     * Maps a country name to the index of its header row in items; a repeated country name keeps
     * only the later index.
     */
    private Map sectionPositions = new HashMap();
    private List items;
    private String[] sectionNames;
    private LayoutInflater inflater;
    private Context context;

    public NewCarBrandAdapter(Context context, ArrayList itemList) {
        super(context, 0, 0, itemList);

        List sectionList = new ArrayList();
        items = new ArrayList();

        // Example: country A with brands b1 and b2, then country B with b3, gives items [header A,
        // b1, b2, header B, b3], positions A→0 and B→3, and sectionNames [A, B].
        for (Iterator it = itemList.iterator(); it.hasNext(); ) {
            Map countryMap = (Map) it.next();
            Map rowMap = new HashMap();
            String countryName = countryMap.get("country_name").toString();
            rowMap.put("type", 0);
            rowMap.put("section_name", countryName);
            items.add(rowMap);
            sectionList.add(countryName);
            sectionPositions.put(countryName, items.size() - 1);

            List brandList = (List) countryMap.get("brands");
            for (Iterator brandIter = brandList.iterator(); brandIter.hasNext(); ) {
                Map brandMap = (Map) brandIter.next();
                rowMap = new HashMap();
                rowMap.put("type", 1);
                rowMap.put("brand_name", brandMap.get("brand_name"));
                rowMap.put("brand_code", brandMap.get("brand_code"));
                // car_count is the size of the brand's "cars" list, so each brand map must carry
                // that list.
                rowMap.put("car_count", ((List) brandMap.get("cars")).size());
                rowMap.put("newcars_list", brandMap.get("cars"));
                items.add(rowMap);
            }
        }
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionNames = new String[sectionList.size()];
        sectionList.toArray(sectionNames);
    }

    @Override
    public String getSectionTitle(int section) {
        return sectionNames[section];
    }

    @Override
    public int getSectionPosition(int section) {
        // Looks up by title, so with a repeated country name each such section maps to the last
        // header of that name.
        return (Integer) sectionPositions.get(sectionNames[section]);

    }

    public String getItemName(int position) {
        String name = "";
        try {
            // Header rows have no brand_name, so the failed toString is swallowed and "" returned;
            // an out-of-range position also yields "".
            name = ((Map) items.get(position)).get("brand_name").toString();
        } catch (Throwable th) {
        }
        return name;
    }

    @Override
    public Map getItem(int position) {
        return (Map) items.get(position);
    }

    @Override
    public int getCount() {
        // Counts the flattened rows, headers included, not the country maps the superclass was
        // given.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class BrandRowHolder {

        LinearLayout sectionLayout;
        TextView sectionTitle;
        LinearLayout brandLayout;
        ImageView brandImage;
        TextView brandName;
        TextView brandCount;
    }

    @Override
    public boolean isEnabled(int position) {
        Map rowMap = (Map) items.get(position);
        // Header rows (type 0) cannot be clicked or selected; brand rows can.
        return ((Integer) rowMap.get("type")).intValue() != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        BrandRowHolder holder;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.row_newcar_brand, null);
            holder = new BrandRowHolder();
            holder.sectionLayout = (LinearLayout) rowView.findViewById(R.id.ll_section);
            holder.sectionTitle = (TextView) rowView.findViewById(R.id.section_title);
            holder.brandLayout = (LinearLayout) rowView.findViewById(R.id.ll_brand);
            holder.brandImage = (ImageView) rowView.findViewById(R.id.image_car);
            holder.brandName = (TextView) rowView.findViewById(R.id.name_textview);
            holder.brandCount = (TextView) rowView.findViewById(R.id.count_textview);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (BrandRowHolder) rowView.getTag();
        }
        Map rowMap = (Map) items.get(position);
        int type = ((Integer) rowMap.get("type")).intValue();

        if (type == 0) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.brandLayout.setVisibility(View.GONE);
            // Clears a logo left over from a recycled brand row.
            holder.brandImage.setImageBitmap(null);
            holder.sectionTitle.setText(rowMap.get("section_name").toString());
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
            holder.brandLayout.setVisibility(View.VISIBLE);
            holder.brandName.setText(rowMap.get("brand_name").toString());
            // Concatenating "" turns the Integer count into text; passing the int to setText would
            // be taken as a string resource id.
            holder.brandCount.setText(rowMap.get("car_count") + "");
            String brandCode = rowMap.get("brand_code").toString();
            try {
                // brand logos are drawables named "brand" + brand code; an unknown code gets 0
                int logo = context.getResources().getIdentifier("brand" + brandCode, "drawable", context.getPackageName());
                holder.brandImage.setImageResource(logo != 0 ? logo : R.drawable.brand9999);
            } catch (Exception e) {
                holder.brandImage.setImageResource(R.drawable.brand9999);
                e.printStackTrace();
            }
            // The car list is stored on the row view under R.string.key_newmodel_link, kept apart
            // from the holder in the plain tag.
            rowView.setTag(R.string.key_newmodel_link, rowMap.get("newcars_list"));
        }
        return rowView;
    }
}
