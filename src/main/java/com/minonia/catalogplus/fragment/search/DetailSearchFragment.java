/*
 * Builds the detailed car search screen and the query string sent to CarsFragment. Rows come from
 * SearcnOptionList as DetailSearchItem objects. Tapping the body color, performance or equipment
 * row opens a child fragment with the current selections and a callback; the callback stores the
 * returned list and relabels that row at its remembered position. The "検索" menu item calls
 * submitSearch, which turns every row and the stored sub-selections into an "&"-joined parameter
 * string through buildSearchParams and buildListParams. An empty string shows a dialog instead of
 * opening results.
 */
package com.minonia.catalogplus.fragment.search;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import app.search.DetailSearchAdapter;
import app.search.DetailSearchItem;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.CarBodyColorList;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.brand.CarsFragment;
import com.minonia.catalogplus.util.ThemedDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 詳細検索Fragment(車)
 */
public class DetailSearchFragment extends BaseFragment {

    private ListView  listView;
    /**
     * Renders options; the three callbacks and the click handler read rows back from it by
     * position.
     */
    private DetailSearchAdapter optionAdapter;
    /**
     * Holds the same DetailSearchItem list the adapter shows, so buildSearchParams sees what the
     * user set on each row.
     */
    private List      options;
    private ArrayList performanceValues;  // 性能の選択項目
    private ArrayList equipmentValues;    // 装備の選択項目
    /**
     * Set from the tapped position just before opening a sub-screen, so each callback updates the
     * row that opened it.
     */
    private int       colorIndex = 0;     // ボディカラーの項目番号
    private int       performanceIndex = 0; // 性能の選択項目番号
    private int       equipmentIndex = 0;   // 装備の選択項目番号

    /**
     * Each entry is a HashMap with color_name, color_code, color_sample, color_param and
     * color_checked; it is null until the color row is first opened.
     */
    private ArrayList selectedColors; //選択結果を受け取るリターン用のカラーリスト

    /**
     * Comma-joined names of the checked colors, or null when none is checked; shown on the color
     * row and required by case 4 of buildSearchParams.
     */
    private String colorNames; //選択したカラー名のリスト
    private String colorParams; //選択したカラーをリクエスト用のパラメータに整形したパラメータ

    /**
     * Kept so that a second empty search does not stack another dialog over one that is still
     * showing.
     */
    private AlertDialog dialog = null;

    //========================================
    // カラー選択用
    //========================================

    //カラーの選択結果をリスナーでUIに表示するようにする
    private ColorFragment.ColorSelectListener colorListener = new ColorFragment.ColorSelectListener() {
        @Override
        public void onColorsSelected(ArrayList colors) {
            // The returned list replaces the stored one and is the list passed back the next time
            // the color screen opens, so earlier checks are restored.
            selectedColors = colors;
            updateColorSelection(selectedColors);

            // The adapter is null before onCreateView, so a callback that comes earlier only
            // stores the data.
            if (optionAdapter != null) {
                ((DetailSearchItem)optionAdapter.getItem(colorIndex)).setColor(colorNames);
                optionAdapter.notifyDataSetChanged();
            }
        }
    };

    //カラーの選択項目の作成
    private ArrayList createColorItems()
    {
        // One map per CarBodyColorList constant, in enum order, each starting unchecked;
        // color_param later becomes a request parameter name.
        ArrayList colors = new ArrayList();
        for(CarBodyColorList color : CarBodyColorList.values())
        {
            HashMap map = new HashMap();
            map.put("color_name", color.colorName);
            map.put("color_code", color.colorCode);
            map.put("color_sample", color.colorSample);
            map.put("color_param", color.colorParam);
            map.put("color_checked", false);
            colors.add(map);
        }

        return colors;
    }

    //色の選択状態をStringバッファに保持
    private void updateColorSelection(ArrayList list)
    {
        // Walks the maps in order and joins the name and the param of each checked one with
        // commas; with three maps where the first and third are checked, the names become
        // "name1,name3".
        StringBuffer colorName = new StringBuffer();
        StringBuffer colorParam = new StringBuffer();

        int len = list.size();

        for(int i = 0; i < len; i++)
        {
            HashMap map = (HashMap) list.get(i);
            // Goes through toString, so the check works whether color_checked holds a Boolean or
            // its string form.
            boolean checked = Boolean.parseBoolean(map.get("color_checked").toString());

            if(checked)
            {
                if(colorName.length() > 0)
                {
                    colorName.append(",");
                }

                colorName.append(map.get("color_name"));

                if(colorParam.length() > 0)
                {
                    colorParam.append(",");
                }

                colorParam.append(map.get("color_param"));
            }
        }

        // No checked color leaves colorNames null, which the color row shows as unset and which
        // skips the color part of the query.
        if(colorName.length() > 0)
        {
            this.colorNames = colorName.toString();
        }
        else
        {
            this.colorNames = null;
        }

        if(colorParam.length() > 0)
        {
            this.colorParams = colorParam.toString();
        }
    }

    //========================================
    // 性能選択用
    //========================================

    private PerformanceFragment.SelectionCallback performanceListener = new PerformanceFragment.SelectionCallback() {
        @Override
        public void onSelected(ArrayList values) {
            // The list from the performance screen is kept as is; buildSearchParams later sends it
            // through buildListParams.
            performanceValues = values;

            if (optionAdapter != null) {
                DetailSearchItem item = (DetailSearchItem)optionAdapter.getItem(performanceIndex);
                // The performance row shows the readable summary as its range label, which is
                // "指定なし" when nothing in the list is set.
                item.setRangeLabel(buildOptionSummary(values));
                optionAdapter.notifyDataSetChanged();
            }
        }
    };

    //========================================
    // 装備用
    //========================================

    private EquipmentFragment.SelectionCallback equipmentListener = new EquipmentFragment.SelectionCallback() {
        @Override
        public void onSelected(ArrayList values) {
            // Kept for buildSearchParams, case 6, which sends it through buildListParams.
            equipmentValues = values;

            if (optionAdapter != null) {
                DetailSearchItem item = (DetailSearchItem) optionAdapter.getItem(equipmentIndex);
                // Unlike the performance row, the equipment row shows the summary through
                // setDisplayValue.
                item.setDisplayValue(buildOptionSummary(values));
                optionAdapter.notifyDataSetChanged();
            }
        }
    };

    //===============================================================================
    // 機能
    //===============================================================================

    private String buildOptionSummary(List list) {

        // Turns a list of DetailSearchItem into a comma-separated readable label using the array_*
        // display arrays. Type 1 gives the name when checked, type 2 the display text at the
        // selected index, and type 3 "from〜to". The labels "指定なし" and "指定無し" count as empty. A
        // checked item named A followed by a range whose from side is unset and whose to side is Y
        // gives "A,〜Y"; a list with nothing set gives "指定なし".
        StringBuilder sb = new StringBuilder();

        if (list != null) {
            for (DetailSearchItem item : (List<DetailSearchItem>)list) {

                String detail = null;

                switch (item.getType()) {
                    case 1: // チェック項目
                        if (item.isChecked()) {
                            detail = String.format("%s", item.getName());
                        }
                        break;
                    case 2: { // セレクタ項目
                        long optionId = item.getOptionId();
                        String[] array = null;

                        // The option id picks the display array; an id not listed leaves array
                        // null and the item adds nothing.
                        if (optionId == R.id.id_bodytype) {
                            array = activity.getResources().getStringArray(R.array.array_bodytype);
                        } else if (optionId == R.id.id_door_cnt) {
                            array = activity.getResources().getStringArray(R.array.array_door_cnt);
                        } else if (optionId == R.id.id_supercharger) {
                            array = activity.getResources().getStringArray(R.array.array_supercharger);
                        } else if (optionId == R.id.id_use_fuel) {
                            array = activity.getResources().getStringArray(R.array.array_use_fuel);
                        } else if (optionId == R.id.id_driver_method) {
                            array = activity.getResources().getStringArray(R.array.array_driver_method);
                        } else if (optionId == R.id.id_transmission) {
                            array = activity.getResources().getStringArray(R.array.array_transmission);
                        } else if (optionId == R.id.id_navigation_media) {
                            array = activity.getResources().getStringArray(R.array.array_navigation_media);
                        }

                        if (array != null) {

                            // The selected index must lie within the chosen array, or this throws
                            // ArrayIndexOutOfBoundsException.
                            String value = array[item.getSelectedIndex()];

                            if (value != null && value.length() > 0) {

                                // The unset label is blanked so it does not show as a condition;
                                // the empty detail is then skipped by the checks below.
                                if (value.equals("指定なし") || value.equals("指定無し")) {
                                    value = "";
                                }

                                detail = String.format("%s", value);
                            }
                        }
                    }
                    break;
                    case 3: { // レンジ項目

                        long optionId = item.getOptionId();
                        String[] array = null;

                        if (optionId == R.id.id_overall_width) {
                            array = activity.getResources().getStringArray(R.array.array_overall_width);
                        } else if (optionId == R.id.id_overall_height) {
                            array = activity.getResources().getStringArray(R.array.array_overall_height);
                        } else if (optionId == R.id.id_fuel_effenciency) {
                            array = activity.getResources().getStringArray(R.array.array_fuel_effenciency);
                        } else if (optionId == R.id.id_displacement) {
                            array = activity.getResources().getStringArray(R.array.array_displacement);
                        } else if (optionId == R.id.id_min_turning_radius) {
                            array = activity.getResources().getStringArray(R.array.array_min_turning_radius);
                        } else if (optionId == R.id.id_max) {
                            array = activity.getResources().getStringArray(R.array.array_max);
                        }

                        if (array != null) {

                            String fromValue = array[item.getFromIndex()];

                            StringBuilder sbRange = new StringBuilder();

                            // A missing or unset from side becomes "", so a range set only on its
                            // upper end reads as "〜Y".
                            if (fromValue == null || fromValue.length() <= 0
                                    || fromValue.equals("指定なし") || fromValue.equals("指定無し")) {
                                fromValue = "";
                            }

                            String toValue = array[item.getToIndex()];

                            if (toValue != null && toValue.length() > 0) {
                                if (toValue.equals("指定なし") || toValue.equals("指定無し")) {
                                    toValue = "";
                                }

                                // When both sides are unset, the item adds nothing rather than a
                                // bare "〜".
                                if (fromValue.equals("") && toValue.equals("")) {
                                    sbRange.append("");
                                } else {
                                    sbRange.append(String.format("%s〜%s", fromValue, toValue));
                                }
                            }

                            detail = sbRange.toString();
                        }
                    }
                    break;
                    default:
                        break;
                }

                // A comma is added only when text already exists and this detail is non-empty, so
                // skipped items leave no stray commas.
                if (sb.length() > 0 && detail != null && !detail.equals("")) {
                    sb.append(",");
                }

                if (detail != null && detail.length() > 0) {
                    sb.append(detail);
                }
            }
        }

        String summary = sb.toString();

        // An all-empty result falls back to the same unset label the arrays use.
        if (summary.equals("")) {
            summary = "指定なし";
        }

        return summary;
    }

    private String buildSearchParams() {

        // Builds the request query from every row in this.options, using the param_* arrays, which
        // hold request values at the same indexes as the display arrays. Pieces are joined with
        // "&", and an empty piece is skipped. Type 1 gives "summary=1", type 2 "summary=value",
        // type 3 "summary1=from&summary2=to", type 4 one "param=1" per checked color, and types 5
        // and 6 the stored performance and equipment lists through buildListParams.
        StringBuilder sb = new StringBuilder();

        for (DetailSearchItem item : (List<DetailSearchItem>)this.options) {
            String detail = null;

            switch (item.getType()) {
                case 1: { // チェック項目
                        if (item.isChecked()) {
                            detail = String.format("%s=1", item.getSummary());
                        }
                    }
                    break;
                case 2: { // セレクタ項目

                        long optionId = item.getOptionId();
                        String[] array = null;

                        if (optionId == R.id.id_bodytype) {
                            array = activity.getResources().getStringArray(R.array.param_bodytype);
                        } else if (optionId == R.id.id_door_cnt) {
                            array = activity.getResources().getStringArray(R.array.param_door_cnt);
                        } else if (optionId == R.id.id_supercharger) {
                            array = activity.getResources().getStringArray(R.array.param_supercharger);
                        } else if (optionId == R.id.id_use_fuel) {
                            array = activity.getResources().getStringArray(R.array.param_use_fuel);
                        } else if (optionId == R.id.id_driver_method) {
                            array = activity.getResources().getStringArray(R.array.param_driver_method);
                        } else if (optionId == R.id.id_transmission) {
                            array = activity.getResources().getStringArray(R.array.param_transmission);
                        } else if (optionId == R.id.id_navigation_media) {
                            array = activity.getResources().getStringArray(R.array.param_navigation_media);
                        }

                        if (array != null) {

                            String value = array[item.getSelectedIndex()];

                            // An empty entry in the param array means no condition for that
                            // choice, so the item is left out of the query.
                            if (value != null && value.length() > 0) {
                                detail = String.format("%s=%s", item.getSummary(), value);
                            }
                        }
                    }
                    break;
                case 3: {  // レンジ項目

                        long optionId = item.getOptionId();
                        String[] array = null;

                        if (optionId == R.id.id_overall_width) {
                            array = activity.getResources().getStringArray(R.array.param_overall_width);
                        } else if (optionId == R.id.id_overall_height) {
                            array = activity.getResources().getStringArray(R.array.param_overall_height);
                        } else if (optionId == R.id.id_fuel_effenciency) {
                            array = activity.getResources().getStringArray(R.array.param_fuel_effenciency);
                        } else if (optionId == R.id.id_displacement) {
                            array = activity.getResources().getStringArray(R.array.param_displacement);
                        } else if (optionId == R.id.id_min_turning_radius) {
                            array = activity.getResources().getStringArray(R.array.param_min_turning_radius);
                        } else if (optionId == R.id.id_max) {
                            array = activity.getResources().getStringArray(R.array.param_max);
                        }

                        if (array != null) {

                            StringBuilder sbRange = new StringBuilder();

                            String fromValue = array[item.getFromIndex()];

                            String fromValueParam = null;

                            if (fromValue != null && fromValue.length() > 0) {

                                // For id_max the from and to values are not written as a
                                // summary1/summary2 pair; they are kept for the enumeration below.
                                if (optionId != R.id.id_max) {
                                    sbRange.append(String.format("%s1=%s", item.getSummary(), fromValue));
                                } else {
                                    fromValueParam = fromValue;
                                }
                            }

                            String toValue = array[item.getToIndex()];

                            String toValueParam = null;

                            if (toValue != null && toValue.length() > 0) {
                                if (sbRange.length() > 0) {
                                    sbRange.append("&");
                                }

                                if (optionId != R.id.id_max) {
                                    sbRange.append(String.format("%s2=%s", item.getSummary(), toValue));
                                } else {
                                    toValueParam = toValue;
                                }
                            }

                            // 範囲内の値をすべて列挙したパラメータを作る
                            if (fromValueParam != null || toValueParam != null) {
                                int fromNum = -1;
                                int toNum = -1;

                                if (fromValueParam != null) {
                                    fromNum = Integer.valueOf(fromValueParam);
                                }

                                if (toValueParam != null) {
                                    toNum = Integer.valueOf(toValueParam);
                                }

                                StringBuffer sbValues = new StringBuffer();

                                if (fromNum == -1 && toNum != -1) {
                                    for (int i = 1; i <= toNum; i++) {
                                        sbValues.append(i);
                                        if (i != toNum) {
                                            sbValues.append(",");
                                        }
                                    }
                                    sbRange.append(String.format("%s=%s", item.getSummary(), sbValues.toString()));
                                } else if (fromNum != -1 && toNum == -1) {
                                    // The upper end here comes from the array length, not a value,
                                    // so entries at indexes from fromNum to the last index are
                                    // listed.
                                    for (int i = fromNum; i < array.length; i++) {
                                        sbValues.append(i);
                                        if (i < array.length - 1) {
                                            sbValues.append(",");
                                        }
                                    }
                                    sbRange.append(String.format("%s=%s", item.getSummary(), sbValues.toString()));
                                } else if (fromNum != -1 && toNum != -1) {
                                    if (fromNum < toNum) {
                                        for (int i = fromNum; i <= toNum; i++) {
                                            sbValues.append(i);
                                            if (i != toNum) {
                                                sbValues.append(",");
                                            }
                                        }
                                    } else {
                                        sbValues.append(String.format("%d", fromNum));
                                    }
                                    sbRange.append(String.format("%s=%s", item.getSummary(), sbValues.toString()));
                                }
                            }

                            detail = sbRange.toString();
                        }
                    }
                    break;
                case 4:{ // マルチセレクタ項目（ボディカラー）

                        // Colors are sent only when both strings are set; colorParams "p1,p2"
                        // gives "p1=1&p2=1".
                        if (this.colorNames != null && this.colorParams != null)
                        {
                            if (this.colorParams.length() > 0) {
                                String[] splitColor = this.colorParams.split(",");
                                StringBuilder sbColor = new StringBuilder();

                                for (String color : splitColor) {
                                    if (sbColor.length() > 0) {
                                        sbColor.append("&");
                                    }
                                    sbColor.append(String.format("%s=1", color));
                                }

                                detail = sbColor.toString();
                            }
                       }
                    }
                    break;
                case 5: {  // リスト項目（性能）
                        // A null or empty list adds nothing; if buildListParams returns "", the
                        // empty detail is also skipped at the join below.
                        if (performanceValues != null && performanceValues.size() > 0) {

                            detail = "";
                            detail += String.format("%s",
                                            buildListParams(performanceValues)
                                            );
                        }
                    }
                    break;
                case 6: { // リスト項目（装備）

                        if (equipmentValues != null && equipmentValues.size() > 0) {

                            detail = "";

                            detail += String.format("%s",
                                            buildListParams(equipmentValues)
                            );
                        }
                    }
                    break;
                default:
                    break;
            }

            // Only non-empty pieces are joined, so an "&" never leads or repeats; when nothing is
            // set the result is "", which submitSearch treats as no condition.
            if (detail != null && detail.length() > 0) {

                if (sb.length() > 0) {
                    sb.append("&");
                }

                sb.append(detail);
            }
        }

        return sb.toString();
    }

    private String buildListParams(ArrayList values) {
        // Builds query pieces from a sub-list returned by the performance or equipment screen,
        // using the same rules as buildSearchParams for types 1 to 3. Here id_max is read as a
        // selector rather than a range, so it yields "summary=value". Range items are always
        // written as the summary1/summary2 pair, and any other type is ignored. An empty list
        // gives "".
        StringBuilder sb = new StringBuilder();

        for (DetailSearchItem item : (ArrayList<DetailSearchItem>)values) {
            String detail = null;

            switch (item.getType()) {
                case 1: { // チェック項目
                        if (item.isChecked()) {
                            detail = String.format("%s=1", item.getSummary());
                        }
                    }
                    break;
                case 2: { // セレクタ項目

                        long optionId = item.getOptionId();
                        String[] array = null;

                        if (optionId == R.id.id_bodytype) {
                            array = activity.getResources().getStringArray(R.array.param_bodytype);
                        } else if (optionId == R.id.id_door_cnt) {
                            array = activity.getResources().getStringArray(R.array.param_door_cnt);
                        } else if (optionId == R.id.id_max) {
                            array = activity.getResources().getStringArray(R.array.param_max);
                        } else if (optionId == R.id.id_supercharger) {
                            array = activity.getResources().getStringArray(R.array.param_supercharger);
                        } else if (optionId == R.id.id_use_fuel) {
                            array = activity.getResources().getStringArray(R.array.param_use_fuel);
                        } else if (optionId == R.id.id_driver_method) {
                            array = activity.getResources().getStringArray(R.array.param_driver_method);
                        } else if (optionId == R.id.id_transmission) {
                            array = activity.getResources().getStringArray(R.array.param_transmission);
                        } else if (optionId == R.id.id_navigation_media) {
                            array = activity.getResources().getStringArray(R.array.param_navigation_media);
                        }

                        if (array != null) {

                            String value = array[item.getSelectedIndex()];

                            if (value != null && value.length() > 0) {
                                detail = String.format("%s=%s", item.getSummary(), value);
                            }
                        }
                    }
                    break;
                case 3: {  // レンジ項目

                        long optionId = item.getOptionId();
                        String[] array = null;

                        // Range ids not listed here, including id_max, leave array null, so such
                        // an item adds nothing.
                        if (optionId == R.id.id_overall_width) {
                            array = activity.getResources().getStringArray(R.array.param_overall_width);
                        } else if (optionId == R.id.id_overall_height) {
                            array = activity.getResources().getStringArray(R.array.param_overall_height);
                        } else if (optionId == R.id.id_fuel_effenciency) {
                            array = activity.getResources().getStringArray(R.array.param_fuel_effenciency);
                        } else if (optionId == R.id.id_displacement) {
                            array = activity.getResources().getStringArray(R.array.param_displacement);
                        } else if (optionId == R.id.id_min_turning_radius) {
                            array = activity.getResources().getStringArray(R.array.param_min_turning_radius);
                        }

                        if (array != null) {

                            StringBuilder sbRange = new StringBuilder();

                            String fromValue = array[item.getFromIndex()];

                            // Each side is written only when its param entry is non-empty, so a
                            // range set on one end yields a single parameter.
                            if (fromValue != null && fromValue.length() > 0) {
                                sbRange.append(String.format("%s1=%s", item.getSummary(), fromValue));
                            }

                            String toValue = array[item.getToIndex()];

                            if (toValue != null && toValue.length() > 0) {
                                if (sbRange.length() > 0) {
                                    sbRange.append("&");
                                }
                                sbRange.append(String.format("%s2=%s", item.getSummary(), toValue));
                            }

                            detail = sbRange.toString();
                        }
                    }
                    break;
                default:
                    break;
            }

            if (detail != null && detail.length() > 0) {

                if (sb.length() > 0) {
                    sb.append("&");
                }

                sb.append(detail);
            }
        }

        return sb.toString();
    }

    /**
     * 詳細検索項目生成
     * @return 詳細検索項目
     */
    private ArrayList createOptionItems()
    {
        // Makes one DetailSearchItem per SearcnOptionList constant in declaration order, so list
        // positions follow the enum order. reqParam becomes the item's summary, which the query
        // builders use as the parameter name or prefix. type and itemId decide which switch branch
        // and which resource arrays handle the row.
        ArrayList optionItems = new ArrayList();

        for(SearcnOptionList option : SearcnOptionList.values())
        {
            DetailSearchItem optionItem = new DetailSearchItem();

            optionItem.setName(option.opName);
            optionItem.setType(option.opType);
            optionItem.setOptionId(option.itemId);
            optionItem.setSummary(option.reqParam);

            optionItems.add(optionItem);
        }

        return optionItems;
    }

    private void submitSearch() {

        // An empty result means no row sets any condition; in that case the user sees a message
        // instead of an empty search.
        String params = buildSearchParams();

        if (params != null && !params.equals("")) {

            // CarsFragment gets the finished query under "params" and is shown in place of this
            // screen.
            Bundle data = new Bundle();
            data.putString("params", buildSearchParams());
            data.putInt("KEY_FROM_DISPLAY", 2);
            CarsFragment fragment = new CarsFragment();
            fragment.setArguments(data);
            fragment.setSourceType(1);
            this.replaceFragment(fragment);
        } else {

            // If the earlier dialog is still on screen, nothing more is done, so repeated taps do
            // not stack dialogs.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    return;
                }
            }

            ThemedDialogBuilder builder = new ThemedDialogBuilder(activity);

            builder.setPositiveButton(R.string.ok, null);
            builder.setMessage(R.string.non_check_search_condition);

            this.dialog = builder.create();
            // With cancel and outside-touch turned off, only the OK button closes the message.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

    }

    // ===============================================================================
    // オーバーライド
    // ===============================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The item id is the resource id R.string.ok, which onOptionsItemSelected compares
        // against; the two must match.
        menu.add(Menu.FIRST, R.string.ok, 10, "検索").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // 画面設定
        View view = inflater.inflate(R.layout.fragment_detail_search, null);
        // The rows are rebuilt from the enum each time the view is created, and this same list is
        // what the adapter renders and buildSearchParams reads.
        options = createOptionItems();
        listView = (ListView) view.findViewById(R.id.listview);
        optionAdapter = new DetailSearchAdapter(activity, options, 0, this);
        listView.setAdapter(optionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                //チェックボックスも動かす
                CheckBox checkBox = (CheckBox) optionAdapter.getView(position, view, parent).findViewById(R.id.dtlid_car_option_chk);

                if (checkBox.getVisibility() == View.VISIBLE) {
                    checkBox.performClick();
                }

                //指定のアイテムをクリックした時に
                DetailSearchItem item = (DetailSearchItem) optionAdapter.getItem(position);
                long itemId = item.getOptionId();

                // On the first open, an all-unchecked color list is built; later opens pass the
                // stored list back so earlier choices stay checked.
                if (itemId == R.id.id_carbody_color) {

                    colorIndex = position;

                    ColorFragment colorFragment = new ColorFragment();
                    Bundle bundleColor = new Bundle();

                    if(selectedColors == null)
                    {
                        selectedColors = createColorItems();
                    }

                    bundleColor.putSerializable("BUNDLE_KEY_ARRAY_LIST", selectedColors);
                    colorFragment.setArguments(bundleColor);
                    colorFragment.setListener(colorListener);
                    replaceFragment(colorFragment);

                } else if (itemId == R.id.id_performance) {

                    performanceIndex = position;

                    Bundle bundle = new Bundle();
                    PerformanceFragment performanceFragment = new PerformanceFragment();
                    // performanceValues is null until the performance screen has returned once,
                    // and it is passed on as is.
                    bundle.putSerializable("BUNDLE_KEY_ARRAY_LIST", performanceValues);
                    performanceFragment.setSelectionCallback(performanceListener);
                    performanceFragment.setArguments(bundle);
                    replaceFragment(performanceFragment);

                } else if (itemId == R.id.id_equipment) {

                    equipmentIndex = position;

                    Bundle bundle = new Bundle();
                    EquipmentFragment equipmentFragment = new EquipmentFragment();
                    // Like performance, the stored equipment list is null before the first return
                    // from the equipment screen.
                    bundle.putSerializable("BUNDLE_KEY_ARRAY_LIST", equipmentValues);
                    equipmentFragment.setSelectionCallback(equipmentListener);
                    equipmentFragment.setArguments(bundle);
                    replaceFragment(equipmentFragment);
                }
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Matches the id given in onCreateOptionsMenu; the event is still passed to the superclass
        // afterwards.
        if (id == R.string.ok) {
            submitSearch();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTopFragment() {
        // Sets the action bar title to the fixed detailed-conditions label when this screen comes
        // back to the top.
        setupActionBar("詳細条件", false);
    }
}
