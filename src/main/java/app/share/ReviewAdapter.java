/*
 * Binds review data held in HashMaps into list rows whose form depends only on position. Row 0
 * shows a commentary title and a body split into paragraphs. Row 1 shows a name and a review
 * count. Every later row shows one review's nickname, date, eight category ratings and comment.
 * Each row is inflated once, with a ReviewHolder as its tag, and then reused. Text sizes come from
 * the FONT_PREF preference through reloadFontSizes, are reloaded by notifyDataSetChanged and are
 * applied again on every bind.
 */
package app.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.FontSizeType;
import com.minonia.catalogplus.enums.ReviewData;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
   private int fontSize;
   private int bodyNameTextSize;
   private int bodyValueTextSize;
   private int sectionTextSize;
    /**
     * View references for one inflated row, found once and kept as its tag. Each rating has both a
     * text view and a RatingBar.
     */
    static class ReviewHolder {
        LinearLayout sectionLayout;
        TextView sectionTitle;
        TextView sectionValue1;
        TextView sectionValue2;
        LinearLayout reviewContainer;
        TextView writeDay;
        TextView nickname;
        TextView averageRate;
        TextView exteriorRate;
        TextView interiorRate;
        TextView roadRate;
        TextView economicRate;
        TextView comfortRate;
        TextView equipmentRate;
        TextView priceRate;
        RatingBar averageBar;
        RatingBar exteriorBar;
        RatingBar interiorBar;
        RatingBar roadBar;
        RatingBar economicBar;
        RatingBar comfortBar;
        RatingBar equipmentBar;
        RatingBar priceBar;
        TextView commentTitle;
        TextView commentBody;
    }

    /**
     * The int argument only selects this overload. Text sizes are read here and again by
     * reloadFontSizes, which notifyDataSetChanged calls.
     */
    public ReviewAdapter(Context context, ArrayList topItemList, int dummy) {
        super(context, 0, topItemList);
        this.context = context;
        this.inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reloadFontSizes();
    }

   /**
    * Builds a key from the position, so position 3 gives name3.
    */
   private String keyForIndex(int index) {
        return String.format("name%d", index);
    }

    /**
     * Each of the eight ratings is read by its ReviewData code and turned into a String, so a
     * missing key becomes the text null, which parseRate maps to 0. The float is shown as text,
     * where 3.5 stays 3.5 and 4 becomes 4.0, and is also set as the bar's rating.
     */
    private void bindRates(ReviewHolder holder, HashMap topItem) {
        String ave = "" + topItem.get(ReviewData.average.code);
        float average = parseRate(ave);


        holder.averageRate.setText("" + average);
        holder.averageBar.setRating(average);

        String exterior = "" + topItem.get(ReviewData.exterior.code);
        // The category ratings fall back to 0 the same way.
        float exteriorRatingAverage = parseRate(exterior);
        holder.exteriorRate.setText("" + exteriorRatingAverage);
        holder.exteriorBar.setRating(exteriorRatingAverage);

        String interior = "" + topItem.get(ReviewData.interior.code);
        float interiorRatingAverage = parseRate(interior);
        holder.interiorRate.setText("" + interiorRatingAverage);
        holder.interiorBar.setRating(interiorRatingAverage);

        String road = "" + topItem.get(ReviewData.road.code);
        float roadholdingRatingAverage = parseRate(road);
        holder.roadRate.setText("" + roadholdingRatingAverage);
        holder.roadBar.setRating(roadholdingRatingAverage);

        String economic = "" + topItem.get(ReviewData.economic.code);
        float economicRatingAverage = parseRate(economic);
        holder.economicRate.setText("" + economicRatingAverage);
        holder.economicBar.setRating(economicRatingAverage);

        String comfort = "" + topItem.get(ReviewData.comfort.code);
        float comfortRatingAverage = parseRate(comfort);
        holder.comfortRate.setText("" + comfortRatingAverage);
        holder.comfortBar.setRating(comfortRatingAverage);

        String equip = "" + topItem.get(ReviewData.equipment.code);
        float equipmentRatingAverage = parseRate(equip);
        holder.equipmentRate.setText("" + equipmentRatingAverage);
        holder.equipmentBar.setRating(equipmentRatingAverage);

        String price = "" + topItem.get(ReviewData.price.code);
        float priceRatingAverage = parseRate(price);
        holder.priceRate.setText("" + priceRatingAverage);
        holder.priceBar.setRating(priceRatingAverage);
    }

    /**
     * Float.valueOf trims surrounding spaces. Anything it cannot parse, including the text null,
     * yields 0.
     */
    private static float parseRate(String rate) {
        try {
            return Float.valueOf(rate);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

   /**
    * Applied on each bind so that recycled rows follow the current sizes. The date and comment
    * title use the name size, the section title uses its own size, and the values and rating
    * numbers use the value size.
    */
   private void applyTextSizes(ReviewHolder holder) {
      if(holder ==null){
         return;
      }
      holder.sectionTitle.setTextSize(sectionTextSize);
      holder.sectionValue1.setTextSize(bodyValueTextSize);
      holder.sectionValue2.setTextSize(bodyValueTextSize);
      holder.writeDay.setTextSize(bodyNameTextSize);
      holder.averageRate.setTextSize(bodyValueTextSize);
      holder.exteriorRate.setTextSize(bodyValueTextSize);
      holder.interiorRate.setTextSize(bodyValueTextSize);
      holder.roadRate.setTextSize(bodyValueTextSize);
      holder.economicRate.setTextSize(bodyValueTextSize);
      holder.comfortRate.setTextSize(bodyValueTextSize);
      holder.equipmentRate.setTextSize(bodyValueTextSize);
      holder.priceRate.setTextSize(bodyValueTextSize);
      holder.commentTitle.setTextSize(bodyNameTextSize);
      holder.commentBody.setTextSize(bodyValueTextSize);
   }
    /**
     * Reads the FONT_SIZE ordinal, falling back to the one for TYPE_FONT_DEFAULT, and copies the
     * three sizes of the matching FontSizeType.
     */
    public void reloadFontSizes(){
            SharedPreferences fontPreference = context.getSharedPreferences("FONT_PREF", Context.MODE_PRIVATE);
            this.fontSize = fontPreference.getInt("FONT_SIZE", FontSizeType.TYPE_FONT_DEFAULT.ordinal());
            FontSizeType typeFontSize = FontSizeType.getEnumPosition(this.fontSize);
            sectionTextSize = typeFontSize.sectionsize;
        bodyNameTextSize = typeFontSize.bodynamesize;
        bodyValueTextSize = typeFontSize.bodyvaluesize;

    }

    /**
     * Reuses the row's holder when one exists, applies the current text sizes, then fills the row
     * according to its position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReviewHolder holder;
        View rowView;
        // A new row is inflated without a parent and its views are looked up once. A recycled row
        // takes its holder from the tag.
        if (convertView == null) {

            rowView = inflater.inflate(R.layout.row_detail_review, null);
            holder = new ReviewHolder();
            holder.sectionLayout = rowView.findViewById(R.id.ll_section);
            holder.sectionTitle = rowView.findViewById(R.id.section_title);
            holder.sectionValue1 = rowView.findViewById(R.id.section_value1);
            holder.sectionValue2 = rowView.findViewById(R.id.section_value2);
            holder.reviewContainer = rowView.findViewById(R.id.ll_review_container);

            holder.nickname = rowView.findViewById(R.id.row_user_nickname);
            holder.writeDay = rowView.findViewById(R.id.row_write_day);
            holder.averageRate = rowView.findViewById(R.id.review_rate_average);
            holder.averageBar = (RatingBar) rowView.findViewById(R.id.RatingBar_average);
            holder.exteriorRate = rowView.findViewById(R.id.review_rate_exterior);
            holder.exteriorBar = (RatingBar) rowView.findViewById(R.id.RatingBar_exterior);
            holder.interiorRate = rowView.findViewById(R.id.review_rate_interior);
            holder.interiorBar = (RatingBar) rowView.findViewById(R.id.RatingBar_interior);
            holder.roadRate = rowView.findViewById(R.id.review_rate_road);
            holder.roadBar = (RatingBar) rowView.findViewById(R.id.RatingBar_road);
            holder.economicRate = rowView.findViewById(R.id.review_rate_economic);
            holder.economicBar = (RatingBar) rowView.findViewById(R.id.RatingBar_economic);
            holder.comfortRate = rowView.findViewById(R.id.review_rate_comfirt);
            holder.comfortBar = (RatingBar) rowView.findViewById(R.id.RatingBar_comfirt);
            holder.equipmentRate = rowView.findViewById(R.id.review_rate_equipment);
            holder.equipmentBar = (RatingBar) rowView.findViewById(R.id.RatingBar_equipment);
            holder.priceRate = rowView.findViewById(R.id.review_rate_price);
            holder.priceBar = (RatingBar) rowView.findViewById(R.id.RatingBar_price);

            holder.commentTitle = rowView.findViewById(R.id.row_commnet_title);
            holder.commentBody = rowView.findViewById(R.id.row_commnet_body);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ReviewHolder) rowView.getTag();
        }
        HashMap topItem = (HashMap)this.getItem(position);
       applyTextSizes(holder);
        String nameKey = keyForIndex(position);
        String value = "" + topItem.get(nameKey);
        // The position, not the item, decides the row kind, so the list must hold the commentary
        // first and the count item second.
        if (position == 0) {
            // 分析コメント
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionValue1.setVisibility(View.VISIBLE);
            holder.sectionValue2.setVisibility(View.GONE);
            holder.reviewContainer.setVisibility(View.GONE);

            // content
            String commentTitle = "" + topItem.get("commentary_title");
            String commentBody = "" + topItem.get("commentary");

            // Each 。 gets two line separators after it to form paragraphs, and the pair after the
            // final one is removed. For example, A。B。 becomes A。, a blank line, then B。.
            String sep = System.getProperty("line.separator");
            commentBody = commentBody.replaceAll("。", "。"+sep+sep);
                         commentBody = commentBody.replaceFirst(sep+sep+"$", "");
            holder.sectionTitle.setText(commentTitle);
            holder.sectionValue1.setText(commentBody);
        } else if (position == 1) {
            // Row 1 shows the item's name as its title and puts total_count into the count text.
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionValue1.setVisibility(View.GONE);
            holder.sectionValue2.setVisibility(View.VISIBLE);
            holder.reviewContainer.setVisibility(View.GONE);
            String title = "" + topItem.get("name");
            String count = "" + topItem.get("total_count");
            holder.sectionTitle.setText(title);
            holder.sectionValue2.setText(String.format("評価件数%s件", count));
        } else {

            // Review rows show the date twice: as the section title and next to the nickname.
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionValue1.setVisibility(View.GONE);
            holder.sectionValue2.setVisibility(View.GONE);
            holder.reviewContainer.setVisibility(View.VISIBLE);

            //draw  userinfo
            String nickname = "" + topItem.get("name_nickname");
            String day = "" + topItem.get("name_review_date");
            holder.nickname.setText(nickname);
            holder.writeDay.setText(day);
            holder.sectionTitle.setText(day);
            //draw rate
            this.bindRates(holder, topItem);
            // draw comment
            String commentTitle = "" + topItem.get("comment_title");
            String commentBody = "" + topItem.get("comment_body");
            holder.commentTitle.setText(commentTitle);
            holder.commentBody.setText(commentBody);
        }
        return rowView;

    }

    /**
     * Reloads the sizes after notifying, so rows that are bound again pick up a changed
     * preference.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        reloadFontSizes();
    }
}
