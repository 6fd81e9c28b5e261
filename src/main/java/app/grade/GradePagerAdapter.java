/*
 * Builds one pager page per entry in the pages list, each a Map holding a grade info list, a debut
 * year-month, a photo URL and a latest flag. instantiateItem inflates the page, binds its grades
 * to a GradeListAdapter, shows the debut date and photo, and wires two navigations through the
 * shared GradeFragment: a grade row click opens DetailFragment via replaceFragment, and the
 * commentary button opens DescriptionFragment via showFragment. Car code and names are read from
 * that fragment's arguments each time they are needed. Page views stay attached once built and are
 * handed back on later requests instead of being inflated again.
 */
package app.grade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.DescriptionFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;

import network.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GradePagerAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    /**
     * pages must hold at least this many entries, since every position below pageCount is read
     * from it; it is also the child-count threshold for reusing and removing page views.
     */
    private final int pageCount;
    private final List pages;
    private boolean loaded = false;

    private final GradeFragment gradeFragment;

    public GradePagerAdapter(Activity activity,
                             List pages,
                             int pageCount,
                             GradeFragment gradeFragment) {

        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.pageCount = pageCount;
        this.pages = pages;

        this.gradeFragment = gradeFragment;

    }

    /**
     * Open Commentary Info Screen
     */
    private void openDescription(int position) {

        // Re-reads the page map by index, so the position must still be valid in pages.
        HashMap page = (HashMap) pages.get(position);

        String debutYear = "";
        String debutMonth = "";

        Object debutYm = page.get("debut_ym");
        if (debutYm != null) {

            String debutYmStr = (String) debutYm;
            // debut_ym is split after its fourth character: "201904" gives year "2019" and month
            // "04".
            debutYear = debutYmStr.substring(0, 4);
            debutMonth = debutYmStr.substring(4, debutYmStr.length());
        }

        // A missing photo URL becomes the text "null" here and is passed on as is.
        String imageUrl = page.get("miner_photo_url") + "";

        // sending parameters to the next fragment
        Bundle bundle = new Bundle();

        // Car code and names come from the grade fragment's own arguments and are copied forward
        // so the description screen gets the same car context.
        String carCode = gradeFragment.getArguments().getString("car_cd");
        String carName = gradeFragment.getArguments().getString("car_nm");
        String brandName = gradeFragment.getArguments().getString("brand_nm");
        String carNameEn = gradeFragment.getArguments().getString("car_name_en");
        String brandNameEn = gradeFragment.getArguments().getString("brand_name_en");
        bundle.putString("car_cd", carCode);
        bundle.putString("car_nm", carName);
        bundle.putString("brand_nm", brandName);
        bundle.putString("debut_year", debutYear);
        bundle.putString("debut_month", debutMonth);
        bundle.putString("image_url" , imageUrl);
        bundle.putString("car_name_en",carNameEn);
        bundle.putString("brand_name_en",brandNameEn);

        Fragment fragment = new DescriptionFragment();
        fragment.setArguments(bundle);

        // show
        gradeFragment.showFragment(fragment);

    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {

        // Views are removed only while the container holds more children than there are pages;
        // otherwise the page view stays attached so instantiateItem can return it again.
        if (container.getChildCount() > pageCount) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Once every page has been added, the existing child at position is returned instead of
        // inflating a new view; this relies on the container's children being in page order.
        if (container.getChildCount() >= pageCount) {
            return container.getChildAt(position);
        }

        View view = inflater.inflate(R.layout.page_grade_item, null);
        final HashMap page = (HashMap) pages.get(position);

        // listview
        ListView listView;
        ArrayList infoList;
        GradeListAdapter adapter;
        listView = (ListView) view.findViewById(R.id.listview);

        // info items
        infoList = (ArrayList) page.get("grade_info_list");

        // carCode
        String carCode = gradeFragment.getArguments().getString("car_cd");
        // The car code lets each row decide whether to show the handle label.
        adapter = new GradeListAdapter(activity, infoList, carCode);
        listView.setAdapter(adapter);

        // listeners
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {

                // Reads the tag GradeListAdapter set on the clicked row; a row without a cat_id
                // tag does nothing.
                Object objCatId = view.getTag(R.string.key_cat_id);
                if (objCatId != null) {

                    Bundle bundle = new Bundle();
                    // The id is passed on as a string, converted through concatenation whatever
                    // type the tag holds.
                    bundle.putString("KEY_BM_CAT_ID", objCatId + "");
                    String gradeName = "" + view.getTag(R.string.key_grade_nm);
                    String carName = gradeFragment.getArguments().getString("car_nm");
                    String brandName = gradeFragment.getArguments().getString("brand_nm");

                    bundle.putString("grade_nm", gradeName);
                    bundle.putString("car_nm", carName);
                    bundle.putString("brand_nm", brandName);

                    // detail fragment
                    Fragment fragment = new DetailFragment();
                    fragment.setArguments(bundle);

                    // replace fragment details
                    gradeFragment.replaceFragment(fragment);
                }

            }

        });

        String debutYear = "";
        String debutMonth = "";

        Object debutYm = page.get("debut_ym");
        if (debutYm != null) {

            String debutYmStr = (String) debutYm;
            debutYear = debutYmStr.substring(0, 4);
            debutMonth = debutYmStr.substring(4, debutYmStr.length());
        }

        // year, month text
        String dateStr = String.format("%s年%d月", debutYear, Integer.parseInt(debutMonth));
        // Example: debut_ym "201904" gives year "2019" and month "04" parsed to 4, so the month is
        // shown without its leading zero.
        TextView debutYearTxt = (TextView) view.findViewById(R.id.tv_debut_year);
        debutYearTxt.setText(dateStr);

        // car image
        ImageView carImg = (ImageView) view.findViewById(R.id.img_page_car);
        // Concatenation turns a missing URL into the text "null", which the check below treats as
        // no photo.
        String carImageURL = page.get("miner_photo_url") + "";

        // load image
        if (!carImageURL.equals("null")) {
            // The listener receives the target view, two drawable ids, the current time and the
            // class name; the shared image loader fetches the URL and reports back through it.
            ImageListener imageListener = ImageLoaderHelper.createImageListener(activity, carImg,
                    R.drawable.now_loading, R.drawable.nophoto_small,
                    System.currentTimeMillis(), getClass().getSimpleName(), carImageURL);
            ImageLoaderHelper.getInstance(activity).getImageLoader()
                    .get(carImageURL, imageListener);

        } else {

            // set no photo image
            carImg.setImageResource(R.drawable.nophoto_small);
        }

        // commentary button
        Button commentary = (Button) view.findViewById(R.id.btn_commentary_info);
        // The page index is stored on the button and read back in onClick to choose which page map
        // openDescription uses.
        commentary.setTag(position);
        commentary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // int tag
                int pos = (int) v.getTag();

                // open description screen
                openDescription(pos);
            }
        });

        // latest label: hidden when uri_flag is 0, else visible
        TextView latest = (TextView) view.findViewById(R.id.tv_latest);
        // uri_flag must hold a value that parses as an integer for this line to succeed.
        latest.setVisibility(Integer.valueOf(page.get("uri_flag") + "") == 0 ?
                View.GONE : View.VISIBLE);

        // Inserting at position keeps the container's child order the same as the page order. If
        // that insert is refused, each lower index down to 0 is tried in turn until one is
        // accepted, so the view is always attached.
        try {
            // add view at given index of container
            container.addView(view, position);
        } catch (Exception e) {

            // fall back to lower indexes until one is accepted
            for (int i = position - 1; i >= 0; i--) {
                // Example: if inserting at position 3 is refused, indexes 2, 1 and 0 are tried in
                // that order, stopping at the first insert that does not throw.
                try {
                    container.addView(view, i);
                    break;
                } catch (Exception e2) {

                }
            }
        }

        // The inflated view itself is the page key, which isViewFromObject compares by identity.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match holds because instantiateItem returns either the new view or the
        // container child itself.
        return view == object;
    }

}
