/*
 * Adapts a fixed list of share targets, each an icon and a label, to a spinner-style widget for
 * whichever one of four screen fragments created it. The constructor records that fragment and
 * builds a list whose entries depend on it. getDropDownView binds each row and installs a touch
 * listener. A finished tap inside a row passes the row's position to that fragment's handler and
 * then sends a Back key press to the root view. Positions are therefore only meaningful with the
 * same fragment-specific list order.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.DescriptionFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.gallery.GalleryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds exactly one non-null fragment field, set by the constructor used; that field
 * decides both the menu contents and which callback receives selections.
 */
public class ShareMenuAdapter extends BaseAdapter {

    private Context context;

    /**
     * Raw list of maps with keys "image" (an Integer drawable resource id) and "text" (the label).
     * getDropDownView casts to these types.
     */
    private List items;
    private LayoutInflater inflater;

    private GradeFragment gradeFragment = null;
    private DescriptionFragment descriptionFragment = null;
    private GalleryFragment galleryFragment = null;
    private DetailFragment detailFragment = null;

    public ShareMenuAdapter(Context context, GradeFragment fragment) {
        this.context = context;
        gradeFragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildItems();
    }

    public ShareMenuAdapter(Context context, DescriptionFragment fragment) {
        this.context = context;
        descriptionFragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildItems();
    }

    public ShareMenuAdapter(Context context, GalleryFragment fragment) {
        this.context = context;
        galleryFragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildItems();
    }

    public ShareMenuAdapter(Context context, DetailFragment fragment) {
        this.context = context;
        detailFragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildItems();
    }

    /**
     * Item order defines the position numbers sent to fragments. For a GradeFragment or
     * DetailFragment all six entries appear (positions 0 to 5). For a DescriptionFragment the
     * first entry is skipped, so mail is position 1. For a GalleryFragment only mail, Twitter and
     * LINE appear, at 0, 1 and 2.
     */
    private void buildItems() {
        items = new ArrayList();
        Map<String, Object> item;

        // ブックマーク
        if (gradeFragment != null || detailFragment != null) {
            item = new HashMap<String, Object>();
            item.put("image", android.R.drawable.ic_input_add);
            item.put("text", "ブックマーク");
            items.add(item);
        }

        // 中古車検索
        if (galleryFragment == null) {
            item = new HashMap<String, Object>();
            item.put("image", R.drawable.icon_goo);
            item.put("text", "中古車検索");
            items.add(item);
        }

        // メール
        item = new HashMap<String, Object>();
        item.put("image", R.drawable.mail_2_icon_48w);
        item.put("text", "メール");
        items.add(item);

        // ブラウザ
        if (galleryFragment == null) {
            item = new HashMap<String, Object>();
            item.put("image", R.drawable.ic_share_browser);
            item.put("text", "ブラウザ");
            items.add(item);
        }

        // Twitter
        item = new HashMap<String, Object>();
        item.put("image", R.drawable.ic_share_twitter);
        item.put("text", "Twitter");
        items.add(item);

        // Line
        item = new HashMap<String, Object>();
        item.put("image", R.drawable.linebutton_40);
        item.put("text", "LINE");
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.action_item_share_spinner_top, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.top_image);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Builds or reuses a row. The listener and the position tag are set again on every call,
     * because a recycled view may now stand for a different position.
     */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.action_item_share_dropdown, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.spinner_image_view);
            holder.label = (TextView) convertView.findViewById(R.id.spinner_text_view);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            // Clears the icon left over from the row's previous position before the new drawable
            // is loaded.
            holder.icon.setImageDrawable(null);
        }
        Map item = (Map) items.get(position);
        // The theme-aware getDrawable overload requires API level 21 or higher.
        Drawable iconDrawable =context.getResources().getDrawable((Integer)item.get("image"), context.getTheme());
        holder.icon.setImageDrawable(iconDrawable);
        holder.label.setText(item.get("text").toString());
        // Add tag to the convert view
        convertView.setTag(R.string.detail_share_tag_key, ""+position);
        convertView.setClickable(true);
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Returning true for DOWN, MOVE and CANCEL consumes them, so this view goes on
                    // to receive the matching ACTION_UP.
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                        int w = v.getWidth();
                        int h = v.getHeight();
                        float x = event.getX();
                        float y = event.getY();
                        // The bounds check is strict. A release exactly on an edge, or after the
                        // finger has been dragged outside the row, triggers no selection.
                        if (0 < x && x < w && 0 < y && y < h) {
                            String tag = (String) v.getTag(R.string.detail_share_tag_key);
                            int selectedPosition = Integer.parseInt(tag);
                            // Callbacks are checked in the order grade, detail, description,
                            // gallery. Only one field is non-null, so only one fragment is
                            // notified.
                            if (gradeFragment != null) {
                                gradeFragment.handleShareOption(selectedPosition);
                            }
                            else if (detailFragment != null) {
                                detailFragment.onMenuActionSelected(selectedPosition);
                            }
                            else if (descriptionFragment != null){
                                descriptionFragment.onShareItemSelected(selectedPosition);
                            }
                            else if (galleryFragment != null){
                                galleryFragment.shareVia(selectedPosition);
                            }
                            // Sends a full Back key press, down then up, to the root view once the
                            // selection has been handled.
                            v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                        break;
                }
                // ACTION_UP and any action not listed fall through to this point and return false.
                return false;
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
