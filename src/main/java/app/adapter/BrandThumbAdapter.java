/*
 * Binds a sectioned list where each non-header row carries a "list" of up to three brands, shown
 * side by side as thumbnails. Section lookup is built once in the constructor from section_name,
 * storing the titles in order and the first position of each title. getView fills a recycled row
 * through BrandThumbHolder, either as a header or as three brand cells, and puts a click listener
 * on each cell's mask view. Taps go to the BrandFragment under its view lock, and the list itself
 * never reports a row as enabled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.brand.BrandFragment;
import com.minonia.catalogplus.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ブランドを三列のサムネイルで表示するリスト用のアダプタクラス。
 */
public class BrandThumbAdapter extends SectionAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Receives brand taps; tryLockView gates each tap and unlockViewDelayed releases the lock
	 * afterwards.
	 */
	private BrandFragment fragment;
    private String[] sectionTitles; //セクションタイトルの配列。セクションインデックスの順。
    private Map sectionPositions; //セクションインデックスに対応する項目位置。

    /**
     * Rows must be grouped by section_name. Each section records its first row, its header.
     * Example: headers at positions 0 and 4 are stored as 0 and 4.
     */
    public BrandThumbAdapter(Context context, BrandFragment fragment, ArrayList objects, int textViewResourceId) {
    	// textViewResourceId is passed as the layout resource, but getView inflates its own
    	// layout, so ArrayAdapter's default inflation is never used.
    	super(context, textViewResourceId, 0, objects);
    	this.context = context;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.fragment = fragment;
        //セクションの整理
        sectionPositions = new HashMap();
        List tempList = new ArrayList();
        String tempSectionName = "";
        int pos = 0;

        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            Map row = (Map) iterator.next();

            // Every row, header or brand, needs section_name; a missing key throws
            // NullPointerException here.
            String name = row.get("section_name").toString();
            if (!tempSectionName.equals(name)) {
                sectionPositions.put(name, pos);
                tempList.add(name);
                tempSectionName = name;
            }
            pos++;
        }

        this.sectionTitles = new String[tempList.size()];
        tempList.toArray(this.sectionTitles);
    }

	@Override
	public String getSectionTitle(int section) {
		return this.sectionTitles[section];
	}

	@Override
	public int getSectionPosition(int section) {
		// Unboxes the stored Integer; an index outside sectionTitles throws
		// ArrayIndexOutOfBoundsException.
		return (Integer) this.sectionPositions.get(this.sectionTitles[section]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	BrandThumbHolder holder = null;
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.row_brand_thumb, null);
    		holder = new BrandThumbHolder();
            holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.ll_section);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
            holder.brandRow = (LinearLayout) convertView.findViewById(R.id.ll_brand);
            holder.brandItem1 = (LinearLayout) convertView.findViewById(R.id.ll_brand_item1);
            holder.brandImage1 = (ImageView) convertView.findViewById(R.id.image_brand1);
	    	holder.brandName1 = (TextView) convertView.findViewById(R.id.name_textview1);
	    	holder.brandMask1 = convertView.findViewById(R.id.box_mask1);
            holder.brandItem2 = (LinearLayout) convertView.findViewById(R.id.ll_brand_item2);
            holder.brandImage2 = (ImageView) convertView.findViewById(R.id.image_brand2);
	    	holder.brandName2 = (TextView) convertView.findViewById(R.id.name_textview2);
	    	holder.brandMask2 = convertView.findViewById(R.id.box_mask2);
            holder.brandItem3 = (LinearLayout) convertView.findViewById(R.id.ll_brand_item3);
            holder.brandImage3 = (ImageView) convertView.findViewById(R.id.image_brand3);
    		holder.brandName3 = (TextView) convertView.findViewById(R.id.name_textview3);
    		holder.brandMask3 = convertView.findViewById(R.id.box_mask3);
    		convertView.setTag(holder);
    	} else {
    		holder = (BrandThumbHolder)convertView.getTag();
    	}

        // Reads the row map from the list held by the superclass.
        Map item = (Map) getItem(position);

        if (((Integer) item.get("type")).intValue() == 0) {
            //セクション行の表示
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionTitle.setVisibility(View.VISIBLE);
            holder.brandRow.setVisibility(View.GONE);
            // All three thumbnails are cleared so that a recycled brand row does not carry old
            // logos into a header.
            holder.brandImage1.setImageBitmap(null);
            holder.brandImage2.setImageBitmap(null);
            holder.brandImage3.setImageBitmap(null);

            holder.sectionTitle.setText(item.get("section_name").toString());

        } else {
            //ブランド行の表示
            holder.sectionLayout.setVisibility(View.GONE);
        	holder.brandRow.setVisibility(View.VISIBLE);

        	// Expected to hold up to three brand maps in cell order, and cells beyond its size are
        	// hidden by the catch below.
        	List brandList = (List)item.get("list");
            AppLogger.debug("devuser", "getView lsit " + brandList);

        	// Pass i uses the i-th set of holder views, so brand 0 of the list goes to cell 1,
        	// brand 1 to cell 2 and brand 2 to cell 3.
        	for (int i = 0; i < 3; i++) {

        		View bItem = null;
				ImageView bImage = null;
				TextView bName = null;
				View bMask = null;
        		if (i == 0) {
        			bItem = holder.brandItem1;
        			bImage = holder.brandImage1;
        			bName = holder.brandName1;
        			bMask = holder.brandMask1;
        		} else if (i == 1) {
        			bItem = holder.brandItem2;
        			bImage = holder.brandImage2;
        			bName = holder.brandName2;
        			bMask = holder.brandMask2;
        		} else {
        			bItem = holder.brandItem3;
        			bImage = holder.brandImage3;
        			bName = holder.brandName3;
        			bMask = holder.brandMask3;
        		}

        		try {
		    		// With fewer than three brands, get(i) throws IndexOutOfBoundsException, and a
		    		// null list throws NullPointerException. Both end in the outer catch, which
		    		// hides the cell. Example: a list of two brands fills cells 1 and 2 and hides
		    		// cell 3.
		    		Map brandItem = (Map)brandList.get(i);
		    		bItem.setVisibility(View.VISIBLE);

		    		//ブランド名
		    		bName.setText(brandItem.get("brand_nm").toString());
		    		//アイコン画像
		    		try {
		            	String resName = "brand" + brandItem.get("brand_cd").toString();
		            	int logo = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		            	bImage.setImageResource(logo != 0 ? logo : R.drawable.brand9999);
		            } catch(Exception ex) {
		            	bImage.setImageResource(R.drawable.brand9999);
		            	ex.printStackTrace();
		            }
		    		//ブランドクリック
		    		bMask.setTag(brandItem);
		    		bMask.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the fragment is already locked, the tap is dropped without any
							// call.
							if (fragment.tryLockView()) {
								try {
									Map tagItem = (Map)v.getTag();
									String brandCd = tagItem.get("brand_cd").toString();
									String brandNm = tagItem.get("brand_nm").toString();

									fragment.openCarsForBrand(brandNm, brandCd);

								} catch (ClassCastException e) {
								}

								fragment.unlockViewDelayed();
							}
						}
		            });
        		} catch (Throwable e) {
        			e.printStackTrace();
        			// INVISIBLE, unlike GONE, keeps the empty cell's space in the row.
        			bItem.setVisibility(View.INVISIBLE);
        		}
	    	}

        }

    	return convertView;
	}


	@Override
	public boolean isEnabled(int position) {
		// Rows are never selectable through the list; brand taps arrive only through the per-cell
		// mask listeners.
		return false;
	}

	static class BrandThumbHolder {
        LinearLayout sectionLayout;
        TextView sectionTitle;
		LinearLayout brandRow;
		LinearLayout brandItem1;
        ImageView brandImage1;
    	TextView brandName1;
    	View brandMask1;

		LinearLayout brandItem2;
        ImageView brandImage2;
    	TextView brandName2;
    	View brandMask2;

		LinearLayout brandItem3;
        ImageView brandImage3;
		TextView brandName3;
		View brandMask3;
	}

}
