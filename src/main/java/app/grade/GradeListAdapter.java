/*
 * Fills one list row per grade from a Map of string keys, reusing row views through a
 * GradeViewHolder stored as the view's tag. The car code passed in decides, by its first four
 * characters, whether the steering handle label can appear at all. Each bound row also carries the
 * grade's cat_id and grade_name as keyed tags, which the pager's row click listener reads to open
 * the detail screen.
 */
package app.grade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minonia.catalogplus.R;

import java.util.List;
import java.util.Map;

public class GradeListAdapter extends ArrayAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Only its first four characters are read, and they must parse as an integer year or getView
     * throws.
     */
    private final String carCode;

    public GradeListAdapter(Context context, List list, String carCode) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using the
        // base class's default row.
        super(context, 0, list);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.carCode = carCode;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {

        final GradeViewHolder holder;

        if (convertView == null) {

            holder = new GradeViewHolder();
            // Views are inflated and looked up only when no convertView is given; a recycled row
            // skips this and takes its holder back from the tag set below.
            convertView = inflater.inflate(R.layout.row_grade_item, null);
            holder.carName = (TextView) convertView.findViewById(R.id.tv_grade_carname);
            holder.handle = (TextView) convertView.findViewById(R.id.tv_handle);
            holder.specialLimited = (TextView) convertView.findViewById(R.id.tv_special_limited);
            holder.gradeType = (TextView) convertView.findViewById(R.id.tv_grade_type);
            holder.price = (TextView) convertView.findViewById(R.id.tv_grade_price);
            holder.drive = (TextView) convertView.findViewById(R.id.tv_grade_drive);
            holder.mission = (TextView) convertView.findViewById(R.id.tv_grade_hensoku);
            holder.doorNum = (TextView) convertView.findViewById(R.id.tv_grade_door_num);
            holder.rideNum = (TextView) convertView.findViewById(R.id.tv_grade_ride_num);
            holder.road = (TextView) convertView.findViewById(R.id.tv_grade_road);
            holder.exhaust = (TextView) convertView.findViewById(R.id.tv_grade_carexhaust);
            convertView.setTag(holder);

        } else {

            holder = (GradeViewHolder) convertView.getTag();
        }


        Map hm = (Map) getItem(position);

        // year taken from the first four characters of the car code
        String year = carCode.substring(0, 4);
        // A missing map value becomes the text "null" through the "" + concatenation rather than
        // throwing.
        holder.carName.setText("" + hm.get("grade_name"));
        // Stays false unless handle_pos matches one of the three codes, so the label is GONE for
        // unknown codes and for years up to 1999; for example a car code starting 1998 skips the
        // lookup, while one starting 2005 with handle_pos "1" shows the left label.
        Boolean isHandleVisible = false;

        // is 2000 years or later
        if (Integer.valueOf(year) > 1999) {

            // handle_pos must be non-null here since toString is called on it; it is read only on
            // this post-1999 path.
            String handlePos = hm.get("handle_pos").toString();

            // handle right
            if (handlePos.equals("0")) {

                isHandleVisible = true;
                holder.handle.setText(R.string.handle_right);

                // handle left
            } else if (handlePos.equals("1")) {

                isHandleVisible = true;
                holder.handle.setText(R.string.handle_left);

                // handle both
            } else if (handlePos.equals("2")) {

                isHandleVisible = true;
                holder.handle.setText(R.string.handle_both);

            } else {

                // Clearing the text matters because a recycled row may still hold the previous
                // grade's handle label.
                holder.handle.setText("");
            }
        } else {

            holder.handle.setText("");
        }
        holder.handle.setVisibility(isHandleVisible ? View.VISIBLE : View.GONE);
        // special_flg must be present and numeric; only the value 1 shows the special/limited
        // label, any other number hides it.
        int specialFlg = Integer.valueOf(hm.get("special_flg").toString());
        holder.specialLimited.setVisibility(specialFlg == 1 ? View.VISIBLE : View.GONE);
        holder.gradeType.setText("" + hm.get("katashiki"));
        holder.price.setText("" + hm.get("price"));
        holder.drive.setText("" + hm.get("drive_nm"));
        holder.mission.setText("" + hm.get("mission_nm"));

        holder.doorNum.setText(String.format("%sドア", "" + hm.get("door_nm")));

        // Example: a teiin_nm of "5名" loses its suffix character in the replace below to become
        // "5", which is then formatted into the ride-count text.
        String rideNumString = "" + hm.get("teiin_nm");
        rideNumString = rideNumString.replace("名", "");
        holder.rideNum.setText(String.format("%s人乗り", rideNumString));

        holder.road.setText("" + hm.get("nenpi"));
        holder.exhaust.setText("" + hm.get("cat_exhaust"));

        // These keyed tags are reset on every bind, so a recycled row always carries the current
        // item's cat_id and grade_name for the click handler.
        convertView.setTag(R.string.key_cat_id, hm.get("cat_id"));
        convertView.setTag(R.string.key_grade_nm, hm.get("grade_name"));

        return convertView;
    }

    /**
     * Caches the looked-up child views of one row so later binds avoid repeated findViewById
     * calls.
     */
    private static class GradeViewHolder {

        TextView carName;
        TextView handle;
        TextView specialLimited;
        TextView gradeType;
        TextView price;
        TextView drive;
        TextView mission;
        TextView doorNum;
        TextView rideNum;
        TextView road;
        TextView exhaust;
    }
}
