/*
 * Binds a sectioned list of car models, one per row, with headers marked by type 0 and rows
 * grouped by group_key. The constructor derives the ordered section titles and the first position
 * of each title from group_key, and the two section lookups read them. getView recycles rows
 * through CarHolder, highlights rows whose checked flag is true, and loads each photo from a URL
 * via the shared Volley image loader. Each request's ImageContainer is kept on the ImageView tag
 * so it can be cancelled when the view is reused.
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
 * <p>車両カテゴリリスト用のアダプタ。SectionAdapterでセクションを表現。</p>
 */
public class CarListAdapter extends SectionAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List items;
	private String[] sectionTitles; //セクションタイトルの配列。セクションインデックスの順。
	private Map sectionPositions; //セクションインデックスに対応する項目位置。
	private CarsFragment fragment;

	/**
	 * インスタンス生成。
	 * @param context Context
	 * @param objects 項目データリスト
	 * @param textViewResourceId リソースID
	 */
	public CarListAdapter(Context context, CarsFragment fragment, ArrayList objects, int textViewResourceId) {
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

			// Sections split wherever group_key changes. For example, keys X, X, Y give titles [X,
			// Y] with X at 0 and Y at 2.
			String name = row.get("group_key").toString();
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
		return (Integer) this.sectionPositions.get(this.sectionTitles[section]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_cars, null);
			holder = new CarHolder();
			holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.ll_section);
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
			holder.carLayout = (LinearLayout) convertView.findViewById(R.id.ll_cars);
			holder.carImage = (ImageView) convertView.findViewById(R.id.image_car);
			holder.carName = (TextView) convertView.findViewById(R.id.carname_textview);
			convertView.setTag(holder);
		} else {
			// A reused view may still have a photo request in flight for its previous row.
			// Cancelling it keeps that response from being drawn over the new row.
			holder = (CarHolder) convertView.getTag();

			//イメージキャンセル
			Object imageTag = holder.carImage.getTag();
			if (imageTag != null && imageTag instanceof ImageContainer) {
				 ((ImageContainer) imageTag).cancelRequest();
			}
		}

		Map item = (Map) items.get(position);

		if (((Integer) item.get("type")).intValue() == 0) {
            //セクション行の表示
			holder.sectionLayout.setVisibility(View.VISIBLE);
			holder.sectionTitle.setVisibility(View.VISIBLE);
			holder.carLayout.setVisibility(View.GONE);

			holder.sectionTitle.setText(item.get("group_key").toString());

		} else {
            //車種行の表示
			holder.sectionLayout.setVisibility(View.GONE);
			holder.carLayout.setVisibility(View.VISIBLE);

			// Car rows must carry a Boolean checked value; a missing value makes the unboxing
			// throw NullPointerException.
			boolean isNowSelected = (Boolean) item.get("checked");
			if (isNowSelected) {
				// The background is set in both branches because a recycled view otherwise keeps
				// the color from its previous row.
				holder.carLayout.setBackgroundResource(R.color.textview_selected_background_color);
			} else {
				holder.carLayout.setBackgroundResource(R.color.clear);
			}

			holder.carName.setText(item.get("text").toString());

			if (item.containsKey("image")) {
				String imageUrl = item.get("image").toString();
				ImageListener imageListener = ImageLoaderHelper.createImageListener(context,
						holder.carImage, R.drawable.now_loading, R.drawable.nophoto2,
						System.currentTimeMillis(), this.getClass().getSimpleName(), imageUrl);
				ImageContainer imageContainer = ImageLoaderHelper.getInstance(context).getImageLoader().get(imageUrl, imageListener);
				// Stored so that the next reuse of this view can cancel the request.
				holder.carImage.setTag(imageContainer);
			} else {
				// Rows without an image key show nophoto2 at once, with no network request.
				holder.carImage.setImageResource(R.drawable.nophoto2);
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected; car rows can.
		if (((Integer) ((Map) items.get(position)).get("type")).intValue() == 0) {
			return false;
		}
		return true;
	}

	static class CarHolder {
        LinearLayout sectionLayout;
        TextView sectionTitle;
		LinearLayout carLayout;
        ImageView carImage;
		TextView carName;
	}

}
