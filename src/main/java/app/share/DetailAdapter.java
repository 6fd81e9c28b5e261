/*
 * Binds a list of HashMap items into rows of a detail list, and each item's keys choose the row's
 * form: an image loaded by URL, a section header, a name and value pair, a strip of body-colour
 * swatches wrapped to fit about half the screen, or a full list of colours with their codes. All
 * forms share one row layout and one RowHolder, so the branches of getView switch parts on and off
 * rather than start from a fresh layout. Text sizes come from the FONT_SIZE entry of the FONT_PREF
 * preference through reloadFontSizes and are pushed onto the row on each bind.
 * notifyDataSetChanged reloads them.
 */
package app.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.FontSizeType;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.ColorResolver;

import network.ImageLoaderHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class DetailAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Starts false and becomes true once a 車体色一覧 row has been bound. The swatch strip reads it to
     * pick the maximized or minimized expander icon.
     */
    private boolean expanded = false;
    private LayoutInflater inflater;
   /**
    * Ordinal of a FontSizeType read from FONT_SIZE, with the ordinal of TYPE_FONT_DEFAULT as the
    * default.
    */
   private int fontSize;
   private int bodyNameTextSize;
   private int bodyValueTextSize;
   private int sectionTextSize;
   /**
    * Colour maps keyed by color_resource (a drawable id), name, opt and std. Only the second
    * constructor sets it, and rows named 車体色 read its size, so an adapter holding such rows needs
    * that constructor.
    */
   private ArrayList colorItems;
    /**
     * Display density and two margins derived from it in whole pixels. At density 3, tenDpPixels
     * is 30 and twoDpPixels is 6. At density 2.625 the int cast truncates them to 26 and 5.
     */
    private final float density ;
    private final int tenDpPixels  ;
    private final int twoDpPixels ;
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    /**
     * The int argument only selects this overload. colorItems stays null, so this form suits lists
     * without colour rows.
     */
    public DetailAdapter(Context context, ArrayList item, int dummy) {
        super(context, 0, item);
        this.context = context;
       inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      SharedPreferences fontPreference = context.getSharedPreferences("FONT_PREF", Context.MODE_PRIVATE);
      this.fontSize = fontPreference.getInt("FONT_SIZE", FontSizeType.TYPE_FONT_DEFAULT.ordinal());
      reloadFontSizes();
      density = (context.getResources().getDisplayMetrics().density);
      tenDpPixels = (int)(10 * density);
      twoDpPixels = (int)(2 * density);
   }
   /**
    * Keeps the colour list that the swatch strip and the colour list draw from. Font sizes and
    * pixel sizes are set up the same way as in the other constructor.
    */
   public DetailAdapter(Context context, ArrayList item, ArrayList colorItems) {
      super(context, 0, item);
      this.context = context;
      inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.colorItems = colorItems;
      SharedPreferences fontPreference = context.getSharedPreferences("FONT_PREF", Context.MODE_PRIVATE);
      this.fontSize = fontPreference.getInt("FONT_SIZE", FontSizeType.TYPE_FONT_DEFAULT.ordinal());
      reloadFontSizes();
      density = (context.getResources().getDisplayMetrics().density);
      tenDpPixels = (int)(10 * density);
      twoDpPixels = (int)(2 * density);
   }
   /**
    * Runs on every bind, because a recycled row still carries the sizes from when it was last
    * bound. A null holder is ignored.
    */
   private void applyTextSizes(RowHolder holder) {
      if(holder ==null){
         return;
      }
      holder.sectionTitle.setTextSize(sectionTextSize);
      holder.rowName.setTextSize(bodyNameTextSize);
      holder.rowValue.setTextSize(bodyValueTextSize);
   }
   /**
    * Maps the stored ordinal to a FontSizeType and copies its section, name and value sizes, which
    * setTextSize treats as scaled pixels. Both constructors call it, and so does every data
    * change.
    */
   public void reloadFontSizes() {
      SharedPreferences fontPreference = context.getSharedPreferences("FONT_PREF", Context.MODE_PRIVATE);
      this.fontSize = fontPreference.getInt("FONT_SIZE", FontSizeType.TYPE_FONT_DEFAULT.ordinal());
      FontSizeType typeFontSize = FontSizeType.getEnumPosition(this.fontSize);
      sectionTextSize = typeFontSize.sectionsize;
      bodyNameTextSize = typeFontSize.bodynamesize;
      bodyValueTextSize = typeFontSize.bodyvaluesize;

   }
    /**
     * Builds or reuses a row, then picks its form in this order: an image when images is set, a
     * header for type 0, a name and value row when a value exists, the swatch strip for the name
     * 車体色, then the colour list for the color 車体色一覧. A row matching none of these only gets its
     * name set.
     */
    @Override
   public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        RowHolder holder;
        // A fresh row inflates the layout without a parent and keeps its views in a RowHolder
        // stored as the row's tag, so reuse skips the lookups.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.row_detail_item, null);
            holder = new RowHolder();
           holder.sectionLayout = rowView.findViewById(R.id.ll_section);
            holder.sectionTitle = (TextView) rowView.findViewById(
                    R.id.section_title);
            holder.sectionBody = rowView.findViewById(R.id.ll_section_body);
            holder.rowName = rowView.findViewById(R.id.row_name);
            holder.rowValue = rowView.findViewById(R.id.row_value);
            holder.rowImage = rowView.findViewById(R.id.row_image);
           holder.colorParent = rowView.findViewById(R.id.row_color_container_parent) ;
           holder.colorHorizontal = rowView.findViewById(R.id.row_color_container_horizontal) ;
           holder.colorExpand = rowView.findViewById(R.id.row_color_expand_container) ;
            rowView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
            // The image view's tag holds the ImageContainer stored the last time this row loaded
            // an image, or null if it never did.
            Object tag = holder.rowImage.getTag() ;
            // cancel the pending image request of the recycled row
            if(tag != null && tag instanceof ImageLoader.ImageContainer){
                ImageLoader.ImageContainer imageContainer =(ImageLoader.ImageContainer) tag ;
                imageContainer.cancelRequest() ;
            }
            rowView = convertView ;
        }
      applyTextSizes(holder);
        // Items are HashMaps read by the keys images, type, name, value and color. images holds
        // the image URL as a String.
        HashMap item = (HashMap) this.getItem(position);
        Object imageUrl = item.get("images");
        ImageLoader.ImageListener imageListener;
        if (imageUrl != null) {
            holder.rowImage.setVisibility(View.VISIBLE);
            // An image row hides the header, text and colour parts that a recycled row may have
            // left visible.
            holder.sectionLayout.setVisibility(View.GONE);
            // Clears the tint set by the text-row branch.
            holder.sectionBody.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            holder.rowName.setVisibility(View.GONE);
            holder.rowValue.setVisibility(View.GONE);
            holder.colorParent.setVisibility(View.GONE);
            holder.colorExpand.setVisibility(View.GONE);
           imageListener = ImageLoaderHelper.createImageListener(context,
                    holder.rowImage,
                    R.drawable.now_loading,
                    R.drawable.nophoto2,
                   System.currentTimeMillis(), getClass().getSimpleName(), (String) imageUrl);
           ImageLoader.ImageContainer  imageContainer= ImageLoaderHelper.getInstance(context).getImageLoader().get((String) imageUrl, imageListener);
           // Kept on the image view so that a later reuse of this row can cancel the request if it
           // is still pending.
           holder.rowImage.setTag(imageContainer);
        } else {
            // Text rows start with the body hidden and tinted whitesmoke, and the branches below
            // show it again where they need it.
            holder.rowImage.setVisibility(View.GONE);
            holder.sectionBody.setVisibility(View.GONE);
            holder.sectionBody.setBackgroundColor(ColorResolver.getColor(R.color.whitesmoke_alpha, this.getContext()));
            Integer type = (Integer) item.get("type");
            String title = (String) item.get("name");
            String value = (String) item.get("value");
            String customColor = (String) item.get("color");
            // Type 0 is a section header that shows only the title. A missing type counts as a
            // body row.
            if (type != null && type == 0) {
                holder.sectionLayout.setVisibility(View.VISIBLE);
                holder.sectionBody.setVisibility(View.GONE);
                holder.colorExpand.setVisibility(View.GONE);
                holder.sectionTitle.setText(title);
            } else {
                // Body row: the header is hidden and the name shown, and what fills the value area
                // depends on the value and the names checked below.
                holder.sectionLayout.setVisibility(View.GONE);
                holder.sectionBody.setVisibility(View.VISIBLE);
                holder.rowName.setVisibility(View.VISIBLE);
                holder.rowName.setText(title);
                // A value takes precedence over both colour forms, even for a row named 車体色.
                if (value != null) {
                    holder.colorExpand.setVisibility(View.GONE);
                    holder.colorParent.setVisibility(View.GONE);
                    holder.rowValue.setVisibility(View.VISIBLE);
                    holder.colorHorizontal.setVisibility(View.GONE);
                    holder.rowValue.setText(value);
                } else if (title != null && title.equals("車体色")) {
                    // A row named 車体色 with no value shows the swatch strip in place of the value
                    // text.
                    holder.colorExpand.setVisibility(View.GONE);
                    holder.colorParent.setVisibility(View.VISIBLE);
                    holder.colorHorizontal.setVisibility(View.VISIBLE);
                    holder.rowValue.setVisibility(View.GONE);
                    // Clear the strip first, since a recycled row may still hold swatches or the
                    // notice from an earlier bind.
                    int size = colorItems.size();
                    holder.colorHorizontal.removeAllViews();
                    if (size > 0) {
                        // Layout for the block that is added to the strip: full width, with the
                        // height wrapping its content.
                        LinearLayout.LayoutParams filledHorizontalLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        View colorParentLayout = inflater.inflate(R.layout.item_detail_bodycolor, null);
                        LinearLayout colorContainer  = (LinearLayout) colorParentLayout.findViewById(R.id.body_color_container);
                        final ImageView expandableImage = (ImageView) colorParentLayout.findViewById(R.id.expandable_image);
                        // expanded only turns true while a 車体色一覧 row is bound, so the icon changes
                        // only when this row is bound again after that.
                        Integer expandResId = isExpanded() ? R.drawable.expander_ic_maximized : R.drawable.expander_ic_minimized;
                        expandableImage.setImageResource(expandResId);
                        Drawable expand = expandableImage.getDrawable();
                        // The intrinsic width of the first swatch stands in for every swatch in
                        // the width math below.
                        HashMap firstColorItem = (HashMap) colorItems.get(0);
                        Drawable firstSwatch = context.getResources().getDrawable((Integer) firstColorItem.get("color_resource"), getContext().getTheme());
                        // All widths are in pixels, like the margins added to them.
                        final int expandWidth = expand.getIntrinsicWidth() ;
                        final int imgWidth = firstSwatch.getIntrinsicWidth() ;
                        final int  screenWidth  = context.getResources().getDisplayMetrics().widthPixels;
                        // Example at density 3 with a 1080 px screen, a 72 px expander and
                        // tenDpPixels 30: 1080 / 2 − 72 + 30 = 498.
                        final float displayWidth = screenWidth /2 - expandWidth + tenDpPixels; // 展開ボタン画像は変わるので右に貼り付ける範囲も変動する
                        // Each cell is the swatch plus its left and right margins. A 90 px swatch
                        // with twoDpPixels 6 gives 102, and six colours give 612.
                        int width = (imgWidth + 2 * twoDpPixels) * size;
                        AppLogger.debug("layoutdbg","imgX:"+imgWidth+"  expand:"+expandWidth+"  dip10:"+tenDpPixels);
                        AppLogger.debug("layoutdbg","displayWidth:"+displayWidth+"  width:"+width);
                        AppLogger.debug("layoutdbg","screenWidth:"+screenWidth+"  resWidth:"+context.getResources().getDisplayMetrics().xdpi);
                        // If the swatches are too wide for the limit, they wrap into rows of
                        // preSize cells. Otherwise the else branch puts every swatch on one line.
                        if (width > displayWidth) {
                            int preSize = size;
                            // Cells are dropped until the row fits, e.g. 612 → 510 → 408 with a
                            // limit of 498, leaving preSize at 4. At least one cell stays.
                            while (width > displayWidth && preSize > 1) {
                                --preSize;
                                width = (imgWidth + 2 * twoDpPixels) * preSize;
                            }
                            // If the leftover space is less than one cell (498 − 408 = 90 < 102),
                            // one more cell is dropped, so preSize becomes 3: the limit runs
                            // tenDpPixels past the half screen that the swatches share. A single
                            // cell is kept.
                            if (preSize > 1 && (int)(displayWidth-width) < imgWidth + 2 * twoDpPixels){
                                --preSize;
                            }
                            AppLogger.debug("layoutdbg", "size:" + size + "  preSize:" + preSize);

                          // The row count is size / preSize rounded up: 6 colours at 3 per row
                          // give 2 rows, and 7 give 3.
                          final int rowCount =new BigDecimal(size).divide(new BigDecimal(preSize),0, BigDecimal.ROUND_CEILING).intValue() ;
                         // The container stacks horizontal rows, and counter walks through
                         // colorItems across all of them.
                         colorContainer.setOrientation(LinearLayout.VERTICAL);
                            int counter = 0;
                            for (int index = 0; index < rowCount; index++) {
                                LinearLayout.LayoutParams fixedHorizontalLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                // Each row gets twoDpPixels above and below. The side margins stay
                                // at their default of zero.
                                fixedHorizontalLayout.setMargins(fixedHorizontalLayout.leftMargin, twoDpPixels, filledHorizontalLayout.rightMargin, twoDpPixels);
                                LinearLayout bodyRowLayout = new LinearLayout(context.getApplicationContext());
                                bodyRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                for (int index2 = 0; index2 < preSize; index2++) {
                                    HashMap colorItem;
                                    // On the last row the list can run out before preSize cells.
                                    // For example, 7 colours at 3 per row leave a single cell in
                                    // row 3, because get throws and the break ends that row.
                                    try{
                                       colorItem = (HashMap) colorItems.get(counter);
                                    }catch(IndexOutOfBoundsException outofbounds){
                                        break ;
                                    }

                                    LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                    cellLayout.setMargins(twoDpPixels, cellLayout.topMargin, twoDpPixels, cellLayout.bottomMargin);
                                    ImageView carBodyColor = new ImageView(context.getApplicationContext());
                                    carBodyColor.setImageResource((Integer) colorItem.get("color_resource"));
                                    bodyRowLayout.addView(carBodyColor, cellLayout);
                                    if(counter>=size){
                                        break;
                                    }
                                    ++counter;
                                }
                                colorContainer.addView(bodyRowLayout, fixedHorizontalLayout);

                            }
                            // The inflated block, holding the expander and all the rows, is added
                            // to the strip once.
                            holder.colorHorizontal.addView(colorParentLayout, filledHorizontalLayout);
                        } else {
                            // All swatches fit, so they go side by side in one line with
                            // twoDpPixels on each side.
                            colorContainer.setOrientation(LinearLayout.HORIZONTAL);
                            for (int index = 0; index < size; ++index) {

                                HashMap colorItem = (HashMap) colorItems.get(index);
                                LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                cellLayout.setMargins(twoDpPixels, cellLayout.topMargin, twoDpPixels, cellLayout.bottomMargin);
                                ImageView carBodyColor = new ImageView(context.getApplicationContext());
                                carBodyColor.setImageResource((Integer) colorItem.get("color_resource"));
                                colorContainer.addView(carBodyColor, cellLayout);
                            }
                            holder.colorHorizontal.addView(colorParentLayout, filledHorizontalLayout);
                        }
                    } else {
                        // An empty colour list shows a text notice instead, at a fixed size of 14
                        // that does not follow the font preference.
                        ViewGroup.LayoutParams lp;

                       lp  = new  ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView notice = new TextView(context.getApplicationContext());
                        notice.setText("表示可能な車体色がありません");
                        notice.setTextColor(android.graphics.Color.BLACK);
                        notice.setTextSize(14);
                        holder.colorHorizontal.addView(notice, lp);


                    }
                } else if (customColor != null && customColor.equals("車体色一覧")) {
                    // A 車体色一覧 row hides the swatch strip and lists every colour with its swatch,
                    // name and code.
                    holder.colorHorizontal.setVisibility(View.GONE);
                    holder.sectionBody.setVisibility(View.GONE);
                    holder.colorExpand.setVisibility(View.VISIBLE);
                    // Cleared for the same reason as the strip: a recycled row may already hold
                    // colour rows.
                    holder.colorExpand.removeAllViews();

                    holder.rowValue.setVisibility(View.GONE);
                    // With no colour list the area stays empty and expanded is left unchanged.
                    if (colorItems != null) {
                        final int size = colorItems.size();
                        for (int index = 0; index < size; ++index) {
                            HashMap colorItem = (HashMap) colorItems.get(index);
                            View colorLayout = inflater.inflate(R.layout.row_detail_color, null);
                            ImageView carBodyColor = (ImageView) colorLayout.findViewById(R.id.dtlid_bodycolor_item);
                            carBodyColor.setImageResource((Integer) colorItem.get("color_resource"));

                            TextView colorNameTextView = (TextView) colorLayout.findViewById(R.id.dtlid_colortype_name);
                            TextView colorCodeTextView = (TextView) colorLayout.findViewById(R.id.dtlid_color_name);
                            colorCodeTextView.setTextSize(bodyValueTextSize);
                            colorNameTextView.setTextSize(bodyNameTextSize);
                            String opt = (String) colorItem.get("opt");
                            String std = (String) colorItem.get("std");
                            String code;
                            // Both values are joined when both are non-empty, so opt A1 and std B2
                            // give A1 or B2. A single non-empty value is used alone, and none
                            // gives an empty string.
                            if (opt != null && opt.length() > 0 && std != null && std.length() > 0) {
                                code = opt + " or " + std;
                            } else if (opt != null && opt.length() > 0) {
                                code = opt;
                            } else if (std != null && std.length() > 0) {
                                code = std;
                            } else {
                                code = "";
                            }
                            colorCodeTextView.setText(code);
                            // Each colour map must hold a non-null name, since toString is called
                            // on it.
                            colorNameTextView.setText(colorItem.get("name").toString());
                            holder.colorExpand.addView(colorLayout);

                        }
                       this.setExpanded(true);
                    }
                }
            }
        }
        return rowView;
    }

    /**
     * Reloads the font sizes after notifying, so a changed preference reaches each row through
     * applyTextSizes when that row is bound again.
     */
    @Override
   public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      reloadFontSizes();
   }

   /**
    * View references for one row, kept as its tag and shared by every row form.
    */
   static class RowHolder {
      LinearLayout sectionLayout;
        TextView sectionTitle;
       LinearLayout sectionBody;
        TextView rowName;
        TextView rowValue;
      ImageView rowImage;
      LinearLayout colorHorizontal;
       LinearLayout colorParent;
       LinearLayout colorExpand ;
   }
}
