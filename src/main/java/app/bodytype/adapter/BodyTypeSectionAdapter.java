/*
 * Binds a list of map rows into a sectioned list in which each row is either a group header or a
 * single car with an image, a name and a selection highlight. The constructor scans the rows once
 * to record each group's title and starting position, which the section lookups read. getView
 * reuses views through a holder, cancels any image request still pending on a recycled view, then
 * fills either the header or the car row and stores the new image request on the image view.
 * Header rows are disabled, so only car rows can be selected.
 */
package app.bodytype.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.bodytype.BodyTypeListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import network.ImageLoaderHelper;

public class BodyTypeSectionAdapter extends SectionedArrayAdapter {
    /**
     * Cached views for one inflated row: the header part and the single car cell.
     */
    static class SectionViewHolder {
        LinearLayout sectionLayout;
        TextView titleView;
        LinearLayout carsLayout;
        ImageView carImage;
        TextView carName;
    }
    private Context context;
    private List items;
    private LayoutInflater inflater;
    private String[] sectionTitles;
    /**
     * Maps a group key to the position where its run of rows begins.
     */
    private Map sectionIndex;
    public BodyTypeSectionAdapter(Context context, BodyTypeListFragment fragment, ArrayList objects, int resource, int textViewResourceId){
        super(context,resource,0,objects);
        this.context=context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items=objects;
        sectionIndex = new HashMap();
        int count = 0;
        String key = "";
        List list = new ArrayList();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            Map map = (Map) it.next();
            String s = map.get( "group_key" ).toString();
            // A new section starts whenever the key changes from the previous row's, so rows must
            // arrive grouped by key; for keys X, Y, Y the titles are [X, Y] and the positions are
            // {X:0, Y:1}.
            if (!key.equals(s)) {
                sectionIndex.put(s, count);
                key = s;
                list.add(s);
            }
            // Every row counts, headers too, so the positions match adapter positions.
            ++count;
        }
        sectionTitles = new String[list.size()];
        list.toArray(sectionTitles);
    }
    @Override
    public String getSectionTitle(int section) {
        // section must be below the number of sections, or this throws.
        return sectionTitles[section];
    }
    @Override
    public int getSectionPosition(int section) {
        // Resolves the section through its title, so two sections sharing a title both return the
        // later start position.
        return (Integer)sectionIndex.get(sectionTitles[section]);
    }
    @Override
    public boolean isEnabled(int position) {
        // Each row needs an Integer "type"; if it is absent, unboxing it throws.
        Map map = (Map) items.get(position);
        // type 0 はセクション見出し
        return ( ((Integer)map.get( "type")).intValue() != 0);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SectionViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_bodytype,null);
            holder = new SectionViewHolder();
            holder.sectionLayout=(LinearLayout)convertView.findViewById(R.id.ll_section);
            holder.titleView=(TextView)convertView.findViewById(R.id.section_title);
            holder.carsLayout=(LinearLayout)convertView.findViewById(R.id.ll_cars);
            holder.carImage=(ImageView)convertView.findViewById(R.id.image_car);
            holder.carName=(TextView)convertView.findViewById(R.id.carname_textview);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder)convertView.getTag();

            // 再利用されたビューの読み込み中の画像リクエストをキャンセル
            Object tag = holder.carImage.getTag();
            if(tag != null && tag instanceof ImageLoader.ImageContainer) {
                ImageLoader.ImageContainer c = (ImageLoader.ImageContainer)tag;
                c.cancelRequest();
            }
            holder.carImage.setTag(null);
        }
        Map map = (Map) getItem(position);
        int type = ((Integer)map.get("type")).intValue();
        if(type == 0) {
            holder.sectionLayout.setVisibility(LinearLayout.VISIBLE);
            holder.titleView.setVisibility(LinearLayout.VISIBLE);
            holder.carsLayout.setVisibility(LinearLayout.GONE);
            holder.titleView.setText( map.get( "group_key").toString() );
        } else {
            holder.sectionLayout.setVisibility(LinearLayout.GONE);
            holder.carsLayout.setVisibility(LinearLayout.VISIBLE);
            // Car rows must carry a Boolean "checked", which picks the highlight colour; both
            // branches set a background, so a reused view never keeps the previous row's
            // highlight.
            boolean checked = ((Boolean)map.get("checked")).booleanValue();
            if ( checked ) {
                holder.carsLayout.setBackgroundResource(R.color.textview_selected_background_color);
            } else {
                holder.carsLayout.setBackgroundResource(R.color.clear);
            }
            holder.carName.setText( map.get("text").toString() );
            boolean isImageSet = false;
            if ( map.containsKey( "image") ) {
                String val = map.get( "image" ).toString();
                //画像セット
                ImageLoader.ImageListener listener = ImageLoaderHelper.createImageListener(
                        context,holder.carImage, R.drawable.now_loading, R.drawable.nophoto_small, System.currentTimeMillis(), this.getClass().getSimpleName(), val);
                ImageLoader.ImageContainer container = ImageLoaderHelper.getInstance(context).getImageLoader().get(val, listener);
                // Stored so that the next reuse of this view can cancel the request.
                holder.carImage.setTag(container);

                isImageSet = true;
            }
            if ( !isImageSet ) {
                // 画像がセットされなかった場合は代替画像をセット
                holder.carImage.setImageResource(R.drawable.nophoto_small);
            }
        }
        return convertView;
    }
}
