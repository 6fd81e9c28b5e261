/*
 * Binds a list of map rows into a sectioned list in which each row is either a group header or a
 * strip of up to three car thumbnails. The constructor scans the rows once to record each group's
 * title and the position where its rows begin, and the two section lookups read those results.
 * getView reuses views through a holder, cancels any image request still pending on a recycled
 * view, then fills either the header or the three cells, loading images through the shared loader
 * and storing each request on its image view. Taps are handled per cell, guarded by the fragment's
 * view lock, and passed to the fragment with the cell's index and value.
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

public class BodyTypeRowAdapter extends SectionedArrayAdapter {
    /**
     * Caches the header views and the three fixed cells (layout, image, name) of one inflated row,
     * so rebinding a reused view skips the findViewById lookups.
     */
    static class RowViewHolder {
        LinearLayout sectionLayout;
        TextView titleView;
        LinearLayout carsLayout;

        LinearLayout item1Layout;
        ImageView image1;
        TextView name1;
        LinearLayout item2Layout;
        ImageView image2;
        TextView name2;
        LinearLayout item3Layout;
        ImageView image3;
        TextView name3;
    }
    private Context context;
    private BodyTypeListFragment fragment;
    /**
     * Same list handed to the superclass; each element is a Map carrying at least "type" and
     * "group_key", and thumbnail rows also carry "list".
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Section titles in order of first appearance, so index i is section i.
     */
    private String[] sectionTitles;
    /**
     * Maps a group key to the position of the row where its run begins.
     */
    private Map sectionIndex;
    public BodyTypeRowAdapter(Context context, BodyTypeListFragment fragment, ArrayList objects, int resource){
        super(context,resource,0,objects);
        this.context=context;
        this.fragment = fragment;
        this.items=objects;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionIndex = new HashMap();
        int count = 0;
        String key = "";
        List list = new ArrayList();
        for ( Iterator it = objects.iterator(); it.hasNext(); ) {
            Map map = (Map) it.next();
            String s = map.get("group_key").toString();
            // A new section begins whenever the key differs from the previous row's, so rows must
            // arrive grouped by key. For keys A, A, B, B, B this gives titles [A, B] and positions
            // {A:0, B:2}; a key that reappears after another key is added as a second title and
            // its map entry is replaced by the later start.
            if (!key.equals(s)) {
                sectionIndex.put(s, count);
                key = s;
                list.add(s);
            }
            // Every row is counted, headers included, so the stored positions are adapter
            // positions.
            ++count;
        }
        sectionTitles = new String[list.size()];
        list.toArray(sectionTitles);
    }
    @Override
    public String getSectionTitle(int section) {
        return sectionTitles[section];
    }
    @Override
    public int getSectionPosition(int section) {
        // Resolves the section through its title and unboxes the stored start; an out-of-range
        // section throws at the array access.
        return (Integer)sectionIndex.get(sectionTitles[section]);
    }
    @Override
    public boolean isEnabled(int position) {
        // Always false, so list rows never take selection or clicks themselves; taps reach only
        // the per-cell listeners set in getView.
        return false;
    }
    @Override
    public View getView(final  int position, View convertView, ViewGroup parent) {
        RowViewHolder holder = null;
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.row_cars_thumb,null);
            holder=new RowViewHolder();
            holder.sectionLayout=(LinearLayout)convertView.findViewById(R.id.ll_section);
            holder.titleView=(TextView)convertView.findViewById(R.id.section_title);
            holder.carsLayout=(LinearLayout)convertView.findViewById(R.id.ll_cars);
            holder.item1Layout=(LinearLayout)convertView.findViewById(R.id.ll_car_item1);
            holder.image1=(ImageView)convertView.findViewById(R.id.image_car1);
            holder.name1=(TextView)convertView.findViewById(R.id.carname_textview1);
            holder.item2Layout=(LinearLayout)convertView.findViewById(R.id.ll_car_item2);
            holder.image2=(ImageView)convertView.findViewById(R.id.image_car2);
            holder.name2=(TextView)convertView.findViewById(R.id.carname_textview2);
            holder.item3Layout=(LinearLayout)convertView.findViewById(R.id.ll_car_item3);
            holder.image3=(ImageView)convertView.findViewById(R.id.image_car3);
            holder.name3=(TextView)convertView.findViewById(R.id.carname_textview3);
            convertView.setTag(holder);
        } else {
            // On reuse, each image view's tag holds the request started at its last bind.
            // Cancelling it stops a late response from drawing an old image into this row, and
            // clearing the tag leaves a cell without an image holding no stale request.
            holder = (RowViewHolder)convertView.getTag();

            // 再利用されたビューの読み込み中の画像リクエストをキャンセル
            for(int i=0;i<3;++i) {
                ImageView iv = (i == 0) ? holder.image1 : (i == 1) ? holder.image2 : holder.image3;
                Object tag = iv.getTag();
                if(tag != null && tag instanceof ImageLoader.ImageContainer) {
                    ImageLoader.ImageContainer c = (ImageLoader.ImageContainer)tag;
                    c.cancelRequest();
                }
                iv.setTag(null);
            }
        }
        Map map = (Map) items.get(position);
        int type = ((Integer)map.get("type")).intValue();
        // Type 0 is a header row: only the section title is shown and the thumbnail strip is
        // hidden.
        if(type == 0) {
            holder.sectionLayout.setVisibility(LinearLayout.VISIBLE);
            holder.titleView.setVisibility(LinearLayout.VISIBLE);
            holder.carsLayout.setVisibility(LinearLayout.GONE);
            holder.titleView.setText( map.get( "group_key").toString() );
        } else {
            holder.sectionLayout.setVisibility(LinearLayout.GONE);
            holder.carsLayout.setVisibility(LinearLayout.VISIBLE);
            // Thumbnail row: "list" holds the cars for this strip, and the loop always fills
            // exactly three cells from it.
            List list = (List) map.get( "list" );
            for(int i=0;i<3;++i) {
                LinearLayout item = (i == 0) ? holder.item1Layout : (i == 1) ? holder.item2Layout : holder.item3Layout;
                ImageView iv = (i == 0) ? holder.image1 : (i == 1) ? holder.image2 : holder.image3;
                TextView tv = (i == 0) ? holder.name1 : (i == 1) ? holder.name2 : holder.name3;
                try {
                    // With fewer than three cars, get(i) throws for each missing cell and the
                    // catch below makes that cell invisible while keeping its space; any other
                    // failure while filling a cell hides it the same way.
                    Map m = (Map) list.get(i);
                    item.setVisibility(LinearLayout.VISIBLE);
                    tv.setText( m.get( "text").toString() );
                    if ( m.containsKey( "image" ) ) {
                        String val = m.get( "image").toString();
                        //画像セット
                        ImageLoader.ImageListener listener = ImageLoaderHelper.createImageListener(
                                context,iv, R.drawable.now_loading, R.drawable.nophoto_small, System.currentTimeMillis(), this.getClass().getSimpleName(), val);
                        // The returned container becomes the image view's tag so that a later
                        // reuse of this view can cancel it.
                        ImageLoader.ImageContainer container = ImageLoaderHelper.getInstance(context).getImageLoader().get(val, listener);
                        iv.setTag(container);
                    } else {
                        iv.setImageResource(R.drawable.nophoto_small);
                    }
                    // The click handler reads the car map back from the clicked view's tag; that
                    // map must hold an Integer "index" and a "value".
                    item.setTag(m);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // tryLockView gates the tap, so taps do nothing while the view is
                            // locked. Once the lock is taken it is always released through
                            // unlockViewDelayed, even when a field has the wrong type and
                            // requestModelList is not reached.
                            if(fragment.tryLockView()) {
                                try {
                                    Map m = (Map)view.getTag();
                                    int index = ((Integer)m.get( "index")).intValue();
                                    String name = m.get( "value" ).toString();
                                    fragment.requestModelList(name, index);
                                } catch(ClassCastException ex) {

                                }
                                fragment.unlockViewDelayed();
                            }
                        }
                    });
                } catch(Throwable th) {
                    // 該当する車種がない枠は非表示
                    item.setVisibility(LinearLayout.INVISIBLE);
                }
            }
        }
        return convertView;
    }
}
