/*
 * Binds a flat list of row maps to a sectioned brand list, where each row is either a section
 * header (type 0) or a single brand with a name and a logo. The constructor walks the rows once to
 * build an ordered array of section titles and a map from each title to its first row position.
 * getSectionTitle and getSectionPosition read those by section index. getView recycles rows
 * through a BrandHolder and switches between the header and brand layouts, and isEnabled keeps
 * header rows from being selected.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ブランドリスト用のアダプタ。
 * section_nameごとにセクションの先頭位置を記録する。
 */
public class BrandListAdapter extends SectionAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The same list is handed to the superclass, so the positions used by getView and isEnabled
	 * match the ArrayAdapter positions.
	 */
	private List items;
	private String[] sectionTitles; //セクションタイトルの配列。セクションインデックスの順。
	private Map sectionPositions; //セクションインデックスに対応する項目位置。

	public BrandListAdapter(Context context, ArrayList objects, int textViewResourceId) {
		super(context, textViewResourceId, 0, objects);
		this.context = context;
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

			// A row without section_name makes toString throw NullPointerException, which fails
			// the whole constructor.
			String name = row.get("section_name").toString();
			// A new section starts wherever section_name differs from the previous row, so rows
			// must be grouped by name. Example: names A, A, B, B, B give titles [A, B] with A
			// stored at 0 and B at 2.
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
		// Goes through the title because positions are keyed by name. With the example above,
		// section 1 returns 2, and an index outside sectionTitles throws
		// ArrayIndexOutOfBoundsException.
		return (Integer) this.sectionPositions.get(this.sectionTitles[section]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_brand, null);
			holder = new BrandHolder();
			holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.ll_section);
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
			holder.brandLayout = (LinearLayout) convertView.findViewById(R.id.ll_brand);
			holder.brandImage = (ImageView) convertView.findViewById(R.id.image_car);
			holder.brandName = (TextView) convertView.findViewById(R.id.name_textview);
			convertView.setTag(holder);
		} else {
			holder = (BrandHolder) convertView.getTag();
		}

		Map item = (Map) items.get(position);

		if (((Integer) item.get("type")).intValue() == 0) {
            //セクション行の表示
			holder.sectionLayout.setVisibility(View.VISIBLE);
			holder.brandLayout.setVisibility(View.GONE);
			// Clears the logo so that a recycled view which last showed a brand does not keep that
			// bitmap while it acts as a header.
			holder.brandImage.setImageBitmap(null);

			holder.sectionTitle.setText(item.get("section_name").toString());

		} else {
            //ブランド行の表示
			holder.sectionLayout.setVisibility(View.GONE);
			holder.brandLayout.setVisibility(View.VISIBLE);

			holder.brandName.setText(item.get("brand_nm").toString());

			try {
                // A null brand_cd throws here and lands in the catch. An unknown code makes
                // getIdentifier return 0, which gets the same fallback image.
                String resName = "brand" + item.get("brand_cd").toString();
				int logo = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
				holder.brandImage.setImageResource(logo != 0 ? logo : R.drawable.brand9999);
			} catch(Exception ex) {
				holder.brandImage.setImageResource(R.drawable.brand9999);
                ex.printStackTrace();
			}

		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows (type 0) cannot be selected or clicked, and every other type counts as a
		// brand row.
		if (((Integer) ((Map) items.get(position)).get("type")).intValue() == 0) {
			return false;
		}
		return true;
	}

	static class BrandHolder {
        LinearLayout sectionLayout;
        TextView sectionTitle;
		LinearLayout brandLayout;
        ImageView brandImage;
		TextView brandName;
	}

}
