/*
 * Builds a sectioned grid of brand thumbnails from country maps: each country becomes a header row
 * followed by rows holding up to four brands. Section titles and header positions feed the
 * SectionAdapter methods as in the one-brand-per-row list. getView fills the four slots of a brand
 * row and hides the unused ones. List rows themselves are disabled, and taps arrive through each
 * slot's mask view, which opens the brand's car list through the owning NewCarSearchFragment,
 * guarded by the fragment's view lock.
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
import com.minonia.catalogplus.fragment.search.NewCarSearchFragment;
import com.minonia.catalogplus.util.AppLogger;

import app.adapter.SectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewCarThumbAdapter extends SectionAdapter {

    private Map sectionPositions = new HashMap();
    private List items;
    private String[] sectionNames;
    private LayoutInflater inflater;
    /**
     * Owning fragment; supplies the context for resources and receives slot taps through
     * tryLockView, openCarList and unlockViewDelayed.
     */
    private NewCarSearchFragment fragment;

    public NewCarThumbAdapter(NewCarSearchFragment fragment, ArrayList itemList) {
        super(fragment.getAppContext(), 0, 0, itemList);

        List sectionList = new ArrayList();
        items = new ArrayList();
        // Example: a country with six brands yields a header row, a row with four brands and a row
        // with two; a country with no brands yields only its header.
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
            // brands are grouped four to a row
            List tempList = null;
            for (Iterator brandIter = brandList.iterator(); brandIter.hasNext(); ) {
                // The group buffer is created lazily, so a country whose brand count is a multiple
                // of four leaves no empty trailing row.
                if (tempList == null) {
                    tempList = new ArrayList();
                }
                Map brandMap = (Map) brandIter.next();
                // Each per-brand map copies name, code, car count and the raw "cars" list; these
                // maps are what the slot click handler later reads from the mask view's tag.
                rowMap = new HashMap();
                rowMap.put("type", 1);
                rowMap.put("brand_name", brandMap.get("brand_name"));
                rowMap.put("brand_code", brandMap.get("brand_code"));
                AppLogger.debug("dev", "name=" + brandMap.get("brand_name"));
                rowMap.put("car_count", ((List) brandMap.get("cars")).size());
                rowMap.put("newcars_list", brandMap.get("cars"));
                tempList.add(rowMap);
                // A full group of four closes the row; the wrapper row holds only "type" and
                // "list", not the brand fields.
                if (tempList.size() == 4) {
                    rowMap = new HashMap();
                    rowMap.put("type", 1);
                    rowMap.put("list", tempList);
                    items.add(rowMap);
                    tempList = null;
                }
            }


            // Flushes a final partial group of one to three brands.
            if (tempList != null) {
                rowMap = new HashMap();
                rowMap.put("type", 1);
                rowMap.put("list", tempList);
                items.add(rowMap);
            }

        }
        this.fragment = fragment;
        // The fragment must be attached to an activity when this adapter is built, since
        // getActivity() returns null otherwise.
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionNames = new String[sectionList.size()];
        sectionList.toArray(sectionNames);
        AppLogger.debug("dev", "items count=" + items.size());
    }

    @Override
    public String getSectionTitle(int section) {
        return sectionNames[section];
    }

    @Override
    public int getSectionPosition(int section) {
        // Same lookup as in the one-per-row brand list: a repeated country name maps to the last
        // header with that name.
        return (Integer) sectionPositions.get(sectionNames[section]);

    }

    @Override
    public int getCount() {
        // Counts header and grouped rows, e.g. 1 + 2 = 3 rows for a country with six brands.
        return items.size();
    }

    /**
     * Holds the header views plus four parallel slot sets; each slot has a layout, logo, name,
     * count and a mask view that takes the taps.
     */
    static class ThumbRowHolder {

        LinearLayout sectionLayout;
        TextView sectionTitle;
        LinearLayout brandsLayout;
        LinearLayout item1Layout;
        ImageView image1;
        TextView name1;
        TextView count1;
        View mask1;
        LinearLayout item2Layout;
        ImageView image2;
        TextView name2;
        TextView count2;
        View mask2;
        LinearLayout item3Layout;
        ImageView image3;
        TextView name3;
        TextView count3;
        View mask3;
        LinearLayout item4Layout;
        ImageView image4;
        TextView name4;
        TextView count4;
        View mask4;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the list reports no item clicks; brands are tapped through their
        // mask views instead.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ThumbRowHolder holder;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.row_newcar_brand_thumb, null);
            holder = new ThumbRowHolder();
            holder.sectionLayout = (LinearLayout) rowView.findViewById(R.id.ll_section);
            holder.sectionTitle = (TextView) rowView.findViewById(R.id.section_title);

            holder.brandsLayout = (LinearLayout) rowView.findViewById(R.id.ll_brand);
            holder.item1Layout = (LinearLayout) rowView.findViewById(R.id.ll_brand_item1);
            holder.image1 = (ImageView) rowView.findViewById(R.id.image_brand1);
            holder.name1 = (TextView) rowView.findViewById(R.id.name_textview1);
            holder.count1 = (TextView) rowView.findViewById(R.id.count_textview1);
            holder.mask1 = rowView.findViewById(R.id.box_mask1);

            holder.item2Layout = (LinearLayout) rowView.findViewById(R.id.ll_brand_item2);
            holder.image2 = (ImageView) rowView.findViewById(R.id.image_brand2);
            holder.name2 = (TextView) rowView.findViewById(R.id.name_textview2);
            holder.count2 = (TextView) rowView.findViewById(R.id.count_textview2);
            holder.mask2 = rowView.findViewById(R.id.box_mask2);

            holder.item3Layout = (LinearLayout) rowView.findViewById(R.id.ll_brand_item3);
            holder.image3 = (ImageView) rowView.findViewById(R.id.image_brand3);
            holder.name3 = (TextView) rowView.findViewById(R.id.name_textview3);
            holder.count3 = (TextView) rowView.findViewById(R.id.count_textview3);
            holder.mask3 = rowView.findViewById(R.id.box_mask3);

            holder.item4Layout = (LinearLayout) rowView.findViewById(R.id.ll_brand_item4);
            holder.image4 = (ImageView) rowView.findViewById(R.id.image_brand4);
            holder.name4 = (TextView) rowView.findViewById(R.id.name_textview4);
            holder.count4 = (TextView) rowView.findViewById(R.id.count_textview4);
            holder.mask4 = rowView.findViewById(R.id.box_mask4);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ThumbRowHolder) rowView.getTag();
        }
        Map rowMap = (Map) items.get(position);
        int type = ((Integer) rowMap.get("type")).intValue();

        if (type == 0) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionTitle.setVisibility(View.VISIBLE);
            holder.brandsLayout.setVisibility(View.GONE);
            // Header rows clear all four slot images that a recycled brand row may still hold.
            holder.image1.setImageBitmap(null);
            holder.image2.setImageBitmap(null);
            holder.image3.setImageBitmap(null);
            holder.image4.setImageBitmap(null);
            holder.sectionTitle.setText(rowMap.get("section_name").toString());
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
            holder.brandsLayout.setVisibility(View.VISIBLE);
            ImageView imageView;
            TextView nameView;
            TextView countView;
            LinearLayout itemLayout;
            View maskView;
            List brandList = (List) rowMap.get("list");
            // Walks the four slots in order, binding slot i to the i-th brand in the row's list.
            for (int index = 0; index < 4; index++) {
                if (index == 0) {
                    itemLayout = holder.item1Layout;
                    imageView = holder.image1;
                    nameView = holder.name1;
                    countView = holder.count1;
                    maskView = holder.mask1;
                } else if (index == 1) {
                    itemLayout = holder.item2Layout;
                    imageView = holder.image2;
                    nameView = holder.name2;
                    countView = holder.count2;
                    maskView = holder.mask2;
                } else if (index == 2) {
                    itemLayout = holder.item3Layout;
                    imageView = holder.image3;
                    nameView = holder.name3;
                    countView = holder.count3;
                    maskView = holder.mask3;
                } else {
                    itemLayout = holder.item4Layout;
                    imageView = holder.image4;
                    nameView = holder.name4;
                    countView = holder.count4;
                    maskView = holder.mask4;
                }
                // get throws for an index past the row's list size, e.g. indices 2 and 3 on a
                // two-brand row, and the outer catch hides that slot with INVISIBLE rather than
                // GONE, so the remaining slots keep their width and place.
                try {
                    Map brandMap = (Map) brandList.get(index);
                    itemLayout.setVisibility(View.VISIBLE);
                    nameView.setText(brandMap.get("brand_name").toString());
                    try {
                        // A missing drawable gives identifier 0 and falls back to the default
                        // brand drawable; a failure here keeps the slot visible with that
                        // fallback.
                        String drawableName = "brand" + brandMap.get("brand_code").toString();
                        int logo = fragment.getAppContext().getResources().getIdentifier(drawableName, "drawable", fragment.getAppContext().getPackageName());
                        imageView.setImageResource(logo != 0 ? logo : R.drawable.brand9999);
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.brand9999);
                        e.printStackTrace();
                    }
                    countView.setText(brandMap.get("car_count") + "");
                    // The brand map travels on the mask view's tag and the listener reads it from
                    // the clicked view, so the handler needs no reference to this row's data.
                    maskView.setTag(brandMap);
                    maskView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the fragment's lock cannot be taken the tap is dropped, and
                            // unlock is not called.
                            if (!fragment.tryLockView()) {
                                return;
                            }
                            try {
                                Map brandMap = (Map) v.getTag();
                                String brandName = brandMap.get("brand_name").toString();
                                ArrayList carList = (ArrayList) brandMap.get("newcars_list");
                                // A "newcars_list" that is not an ArrayList throws
                                // ClassCastException, which is swallowed; unlockViewDelayed runs
                                // after both that case and a successful open.
                                fragment.openCarList(brandName, carList);
                            } catch (ClassCastException cce) {
                            }
                            fragment.unlockViewDelayed();
                        }
                    });
                } catch (Throwable th) {
                    // fewer than four brands in this row
                    itemLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        return rowView;
    }
}
