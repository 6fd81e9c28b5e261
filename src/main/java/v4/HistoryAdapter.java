/*
 * Shows browsing-history maps as rows with a car image and a name line, reusing recycled row
 * views.
 */
package v4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.catalogplus.R;

import java.util.List;
import java.util.Map;

import bookmarklist.BookmarkAdapter;

/**
 * 閲覧履歴一覧の行。TOP メニューの閲覧履歴と同じ表示。
 */
public class HistoryAdapter extends ArrayAdapter {

    public HistoryAdapter(Context context, List history) {
        // Resource ID 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default.
        super(context, 0, history);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_browsehistory, parent, false);
        Map item = (Map) getItem(position);
        BookmarkAdapter.loadImage(getContext(), (ImageView) view.findViewById(R.id.browsehistory_car_image), (String) item.get("KEY_BM_IMAGE_URL"));
        // The grade is appended only when present: brand トヨタ, car プリウス and no grade give "トヨタ
        // プリウス".
        Object grade = item.get("KEY_BM_GRADE");
        ((TextView) view.findViewById(R.id.browsehistory_car_name)).setText(
                item.get("KEY_BM_BRAND") + " " + item.get("KEY_BM_BRAND_CAR") + (grade != null ? " " + grade : ""));
        return view;
    }
}
