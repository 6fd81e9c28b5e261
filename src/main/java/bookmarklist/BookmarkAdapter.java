/*
 * Binds each bookmark map to an item_bookmark row: it loads the row's image, shows the brand and
 * car name, and labels the bookmark type. The list holds raw maps, and each row casts its item to
 * Map and reads KEY_BM_IMAGE_URL, KEY_BM_BRAND, KEY_BM_BRAND_CAR and KEY_BM_TYPE.
 */
package bookmarklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.BookmarkType;

import java.util.List;
import java.util.Map;

import network.ImageLoaderHelper;

/**
 * ブックマーク一覧の行。TOP メニューのブックマークと同じ表示。
 */
public class BookmarkAdapter extends ArrayAdapter {

    public BookmarkAdapter(Context context, List bookmarks) {
        // Resource 0 is passed because getView inflates the row layout itself.
        super(context, 0, bookmarks);
    }

    /** 画像を読み込む。URL がなければ写真なしの画像 */
    public static void loadImage(Context context, ImageView view, String url) {
        // A null URL never reaches the loader, and the no-photo image is set at once.
        if (url == null) {
            view.setImageResource(R.drawable.nophoto2);
            return;
        }
        ImageLoaderHelper.getInstance(context).getImageLoader().get(url, ImageLoaderHelper.createImageListener(context, view,
                R.drawable.now_loading, R.drawable.nophoto2, System.currentTimeMillis(), BookmarkAdapter.class.getSimpleName(), url));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_bookmark, parent, false);
        // A missing brand or car name shows as "null" in the label; the type reads 詳細 only when
        // KEY_BM_TYPE is an Integer equal to the detail ordinal, so any other value or class gives
        // 一覧.
        Map item = (Map) getItem(position);
        loadImage(getContext(), (ImageView) view.findViewById(R.id.bookmark_car_image), (String) item.get("KEY_BM_IMAGE_URL"));
        ((TextView) view.findViewById(R.id.bookmark_car_name)).setText(item.get("KEY_BM_BRAND") + " " + item.get("KEY_BM_BRAND_CAR"));
        ((TextView) view.findViewById(R.id.txt_bookmark_type)).setText(
                Integer.valueOf(BookmarkType.BM_TYPE_DETAIL.ordinal()).equals(item.get("KEY_BM_TYPE")) ? "詳細" : "一覧");
        return view;
    }
}
