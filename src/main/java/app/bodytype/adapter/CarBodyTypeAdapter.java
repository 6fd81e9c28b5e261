/*
 * Shows an array of body types as a grid or a list of image-and-name cells, with the layout chosen
 * once at construction through gridMode. getView reuses views through a holder and cancels the
 * image request left on a recycled view. It then sets the name and starts loading the body type's
 * photo, keeping the new request on the image view.
 */
package app.bodytype.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.CarBodyTypes;

import network.ImageLoaderHelper;

public class CarBodyTypeAdapter extends ArrayAdapter<CarBodyTypes>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime, so every reused view was inflated from the same layout.
     */
    private final int gridMode;

    public CarBodyTypeAdapter(Context context,CarBodyTypes[] objects,int gridMode){
        super(context,0,objects);
        this.context=context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridMode=gridMode;
    }
    private View inflateRow(final int gridMode){
        // 0: グリッド表示、それ以外: リスト表示
        int resId = gridMode == 0 ? R.layout.row_bodytype_grid: R.layout.row_bodytype_list;
        return inflater.inflate(resId, null);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarViewHolder holder = null;
        if (convertView == null) {
            convertView = inflateRow(gridMode);
            holder = new CarViewHolder();

            holder.carImage=(ImageView)convertView.findViewById(R.id.image_car);
            holder.carName=(TextView)convertView.findViewById(R.id.carname_textview);
            convertView.setTag(holder);
        } else {
            holder = (CarViewHolder)convertView.getTag();

            // 再利用されたビューの読み込み中の画像リクエストをキャンセル
            Object tag = holder.carImage.getTag();
            // Each bind stores its request on the image view; cancelling it on reuse stops a slow
            // response from drawing the previous body type's photo here. The tag is not cleared
            // because the new request below replaces it.
            if(tag != null && tag instanceof ImageLoader.ImageContainer) {
                ImageLoader.ImageContainer c = (ImageLoader.ImageContainer)tag;
                c.cancelRequest();
            }
        }
        CarBodyTypes item = getItem(position);
        holder.carName.setText(item.name);
        // Every item gets a request: the photo URL is built from the item's url field, and the
        // listener supplies the loading and failure images.
        String url = AppConst.getBodyTypePhotoUrl(item.url);
        ImageLoader.ImageListener listener = ImageLoaderHelper.createImageListener(
                context,holder.carImage, R.drawable.now_loading, R.drawable.nophoto_small, System.currentTimeMillis(), this.getClass().getSimpleName(), url);
        ImageLoader.ImageContainer container = ImageLoaderHelper.getInstance(context).getImageLoader().get(url, listener);
        holder.carImage.setTag(container);

        return convertView;
    }
    /**
     * Cached image and name views of one cell.
     */
    static class CarViewHolder {
        ImageView carImage;
        TextView carName;
    }
}
