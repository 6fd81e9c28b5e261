/*
 * Shows the popup list rows for one car model. Each row has the same model name, a sales period
 * built from sell_term_s and sell_term_e, and a photo loaded from photo_url. Items are HashMaps,
 * and getView recycles rows through PopupHolder. Before starting a new photo request, it cancels
 * the previous one kept on the ImageView tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.minonia.catalogplus.R;

import network.ImageLoaderHelper;

import java.util.HashMap;
import java.util.List;

/**
 * <p>車種ポップアップのリスト項目アダプタ</p>
 */
public class PopupCarAdapter extends ArrayAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final String carName;

    public PopupCarAdapter(Context context, List objects, String name) {
        // Resource 0 is never inflated by ArrayAdapter because getView builds each row itself.
        super(context, 0, objects);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.carName = name;
    }

    //int変換/0設定
    private int getIntData(String src, int start, int end){
    	int ret = 0;
    	if (src != null){
    		String temp = src.substring(start, end);

    		try{
    			ret = Integer.valueOf(temp) ;
    		}catch(NumberFormatException e){
    		}
    	}
    	return ret;
    }

    private static class PopupHolder {
    	TextView carName;
    	TextView salesYear;
    	ImageView carImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	PopupHolder holder;
    	View view = convertView;

    	if (view == null) {
    		holder = new PopupHolder();
            view = inflater.inflate(R.layout.row_popuplist_item, null);
            holder.carName = (TextView) view.findViewById(R.id.popup_car_name);
            holder.salesYear = (TextView) view.findViewById(R.id.popup_sales_adyear);
            holder.carImage = (ImageView) view.findViewById(R.id.popup_car_image);
    		view.setTag(holder);
    	} else {
    		holder = (PopupHolder)view.getTag();

    		//イメージキャンセル
			Object imageTag = holder.carImage.getTag();
			if (imageTag != null && imageTag instanceof ImageContainer) {
				 ((ImageContainer) imageTag).cancelRequest();
			}
    	}

        HashMap hash = (HashMap) this.getItem(position);

        //表示用販売期間作成
        String sell_s = "" + hash.get("sell_term_s");
        String sell_e = "" + hash.get("sell_term_e");

        // Values are read as a year then a month: 201504 gives year 2015 and month 4, formatted
        // below as 2015年04月. A four-character value leaves an empty month, which becomes 0.
        int sell_s_year = getIntData(sell_s, 0, 4);
        int sell_s_month = getIntData(sell_s, 4, sell_s.length());
        int sell_e_year = getIntData(sell_e, 0, 4);
        int sell_e_month = getIntData(sell_e, 4, sell_e.length());
        String sellEndText;
        // An end of 999999 is shown as 販売中 instead of a date, so 201504 to 999999 reads
        // 2015年04月〜販売中.
        if( sell_e.equals("999999")){
        	sellEndText = "販売中";
        } else {
        	sellEndText = String.format("%04d年%02d月", sell_e_year, sell_e_month);
        }
        String sellTermText = String.format("%04d年%02d月〜%s"
        						,sell_s_year, sell_s_month, sellEndText);

        holder.carName.setText(carName);
        holder.salesYear.setText(sellTermText);


        // A missing photo_url gives the URL text null. The request is sent either way, and its
        // container is stored for cancelling on reuse.
        String imageUrl = "" + hash.get("photo_url");
        ImageListener imageListener = ImageLoaderHelper.createImageListener(context,
        		holder.carImage, R.drawable.now_loading, R.drawable.nophoto2,
            	System.currentTimeMillis(), this.getClass().getSimpleName(), imageUrl);
        ImageContainer imageContainer = ImageLoaderHelper.getInstance(context).getImageLoader().get(imageUrl, imageListener);
        holder.carImage.setTag(imageContainer);

        return view;
    }


}
