/*
 * Binds a sectioned list where each non-header row carries a "list" of up to three car models,
 * shown as thumbnails. The constructor builds the section titles and the first position of each
 * title from group_key for the section lookups. getView recycles rows through CarThumbHolder and
 * cancels any photo requests left on the reused cells. It then fills either a header or up to
 * three cells with a name, a photo and a click listener. A cell tap passes the car's value and
 * index to CarsFragment.loadSellTerms under the fragment's view lock, and the list itself never
 * reports a row as enabled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.brand.CarsFragment;

import network.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>車両カテゴリリスト用のアダプタ。SectionAdapterでセクションを表現。三列表示形に対応。</p>
 */
public class CarThumbAdapter extends SectionAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List items;
    private String[] sectionTitles; //セクションタイトルの配列。セクションインデックスの順。
    private Map sectionPositions; //セクションインデックスに対応する項目位置。
    private CarsFragment fragment;

    /**
     * インスタンス生成。
     * @param context Context
     * @param objects アダプタ内部項目リスト
     * @param textViewResourceId ベースID
     */
    public CarThumbAdapter(Context context, CarsFragment fragment, ArrayList objects, int textViewResourceId) {
    	// The resource id goes to ArrayAdapter as its layout, but getView inflates row_cars_thumb
    	// itself.
    	super(context, textViewResourceId, 0, objects);
    	this.context = context;
    	this.fragment = fragment;
    	this.items = objects;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //セクションの整理
        sectionPositions = new HashMap();
        List tempList = new ArrayList();
        String tempSectionName = "";
        int pos = 0;

        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            Map row = (Map) iterator.next();

            String name = row.get("group_key").toString();
            // Rows must be grouped by group_key. For example, keys X, Y, Y, Y give titles [X, Y]
            // with X at 0 and Y at 1.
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

    /**
     * セクションに含まれるタイトルを返す。
     * @param section セクション位置
     * @return セクションタイトル
     */
	@Override
	public String getSectionTitle(int section) {
		return this.sectionTitles[section];
	}

    /**
     * セクションの位置を返す。
     * @param section セクションインデックス
     * @return 対応するリスト内の位置
     */
	@Override
	public int getSectionPosition(int section) {
		// With the titles [X, Y] from above, section 1 returns 1, the header row of Y; an index
		// outside the array throws ArrayIndexOutOfBoundsException.
		return (Integer) this.sectionPositions.get(this.sectionTitles[section]);
	}

    /**
     * リスト各項目のレイアウトを生成。
     *
     * @param position 位置
     * @param convertView 再利用Viewビュー
     * @param parent 親ビュー
     * @return 構成済みViewビュー
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	CarThumbHolder holder = null;
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.row_cars_thumb, null);
    		holder = new CarThumbHolder();
            holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.ll_section);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
            holder.sectionMargin = (TextView)convertView.findViewById(R.id.section_margin);
            holder.carRow = (LinearLayout) convertView.findViewById(R.id.ll_cars);
            holder.carItem1 = (LinearLayout) convertView.findViewById(R.id.ll_car_item1);
            holder.carImage1 = (ImageView) convertView.findViewById(R.id.image_car1);
	    	holder.carName1 = (TextView) convertView.findViewById(R.id.carname_textview1);
            holder.carItem2 = (LinearLayout) convertView.findViewById(R.id.ll_car_item2);
            holder.carImage2 = (ImageView) convertView.findViewById(R.id.image_car2);
	    	holder.carName2 = (TextView) convertView.findViewById(R.id.carname_textview2);
            holder.carItem3 = (LinearLayout) convertView.findViewById(R.id.ll_car_item3);
            holder.carImage3 = (ImageView) convertView.findViewById(R.id.image_car3);
    		holder.carName3 = (TextView) convertView.findViewById(R.id.carname_textview3);
    		convertView.setTag(holder);
    	} else {
    		holder = (CarThumbHolder)convertView.getTag();

    		//イメージキャンセル
    		Object imageTag1 = holder.carImage1.getTag();
			// Cancels at most one request, on the first cell found with an ImageContainer tag; the
			// loop below then goes through every cell.
			if (imageTag1 != null && imageTag1 instanceof ImageContainer) {
				 ((ImageContainer) imageTag1).cancelRequest();
			} else {
				Object imageTag2 = holder.carImage2.getTag();
        		if (imageTag2 != null && imageTag2 instanceof ImageContainer) {
        			 ((ImageContainer) imageTag2).cancelRequest();
        		} else {
        			Object imageTag3 = holder.carImage3.getTag();
            		if (imageTag3 != null && imageTag3 instanceof ImageContainer) {
            			 ((ImageContainer) imageTag3).cancelRequest();
            		}
        		}
			}
    		// Each cell's pending request is cancelled and its tag cleared. This way a recycled
    		// row cannot receive a photo meant for its previous binding, and a later reuse does
    		// not touch a finished container.
    		for (int n = 0; n < 3; n++) {
    			ImageView ci = null;
	    		if (n == 0) {
	    			ci = holder.carImage1;
	    		} else if (n == 1) {
	    			ci = holder.carImage2;
	    		} else {
	    			ci = holder.carImage3;
	    		}
	    		Object imageTag = ci.getTag();
	    		if (imageTag != null && imageTag instanceof ImageContainer) {
	    			 ((ImageContainer) imageTag).cancelRequest();
	    		}
	    		ci.setTag(null);
    		}
    	}

        Map item = (Map) items.get(position);

        if (((Integer) item.get("type")).intValue() == 0) {
            //セクション行の表示
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionTitle.setVisibility(View.VISIBLE);
            // sectionMargin is never toggled in this method, so it keeps the visibility set by the
            // layout.
            holder.carRow.setVisibility(View.GONE);

            holder.sectionTitle.setText(item.get("group_key").toString());

        } else {
            //車種行の表示
            holder.sectionLayout.setVisibility(View.GONE);
        	holder.carRow.setVisibility(View.VISIBLE);

        	// Holds up to three car maps in cell order; a shorter list leaves the trailing cells
        	// hidden by the catch below.
        	List carList = (List)item.get("list");

        	for (int i = 0; i < 3; i++) {

        		View cItem = null;
				ImageView cImage = null;
				TextView cName = null;
        		if (i == 0) {
        			cItem = holder.carItem1;
        			cImage = holder.carImage1;
        			cName = holder.carName1;
        		} else if (i == 1) {
        			cItem = holder.carItem2;
        			cImage = holder.carImage2;
        			cName = holder.carName2;
        		} else {
        			cItem = holder.carItem3;
        			cImage = holder.carImage3;
        			cName = holder.carName3;
        		}

        		try {
		    		// A list of one car fills cell 1, while get(1) and get(2) throw
		    		// IndexOutOfBoundsException, so cells 2 and 3 become invisible. A null list
		    		// hides all three cells.
		    		Map carItem = (Map)carList.get(i);
		    		cItem.setVisibility(View.VISIBLE);

		    		//車種名
		    		cName.setText(carItem.get("text").toString());
		    		//アイコン画像
			    	if (carItem.containsKey("image") ) {
						String imageUrl = carItem.get("image").toString();
						ImageListener imageListener = ImageLoaderHelper.createImageListener(context,
								cImage, R.drawable.now_loading, R.drawable.nophoto_small,
			                	System.currentTimeMillis(), this.getClass().getSimpleName(), imageUrl);
						ImageContainer imageContainer = ImageLoaderHelper.getInstance(context).getImageLoader().get(imageUrl, imageListener);
						cImage.setTag(imageContainer);
					} else {
						cImage.setImageResource(R.drawable.nophoto_small);
					}
		    		//車種クリック
		    		cItem.setTag(carItem);
		    		cItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When tryLockView fails, the tap is dropped without calling the
							// fragment.
							if (fragment.tryLockView()) {
								try {
									Map tagItem = (Map)v.getTag();
									// index must be an Integer and value must not be null. A
									// non-Integer index throws ClassCastException, which is
									// swallowed so the unlock below still runs.
									int carIndex = (Integer)tagItem.get("index");
									String carCode = tagItem.get("value").toString();

									fragment.loadSellTerms(carCode,carIndex);

								} catch (ClassCastException e) {
								}

				                fragment.unlockViewDelayed();
							}
						}
		            });
        		} catch (Throwable e) {
        			// INVISIBLE keeps the cell's space in the row, and here the exception is not
        			// printed.
        			cItem.setVisibility(View.INVISIBLE);
        		}
	    	}

        }

    	return convertView;
	}


	@Override
	public boolean isEnabled(int position) {
		// Taps are handled only by the per-cell listeners, never through list selection.
		return false; //非対応
	}

	static class CarThumbHolder {
        LinearLayout sectionLayout;
        TextView sectionTitle;
        TextView sectionMargin;
		LinearLayout carRow;
		LinearLayout carItem1;
        ImageView carImage1;
    	TextView carName1;
		LinearLayout carItem2;
        ImageView carImage2;
    	TextView carName2;
		LinearLayout carItem3;
        ImageView carImage3;
		TextView carName3;

	}

}
