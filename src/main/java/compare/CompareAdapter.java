/*
 * Builds and shows a two-column comparison of two stored records, with one list row per entry of
 * items. loadData pulls both records from the CompareStore singleton and calls buildRows.
 * buildRows turns each item's param into a display string for each record, and while diffOnly is
 * set it keeps only the rows whose two strings differ. The BaseAdapter methods read rows, so
 * getCount and getView reflect the last buildRows call; setDiffOnly and loadData both rebuild it.
 * getView recycles row views through a ViewHolder and shades each value cell by comparing the two
 * strings.
 */
package compare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.compare.CompareFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CompareAdapter extends BaseAdapter {

    // 比較画面のフラグメント
    private CompareFragment fragment;

    // リストデータ定義
    public List items;
    /**
     * Built by buildRows: one Map per displayed row with title, param, value1 and value2, all
     * strings, so getView can call toString on them directly.
     */
    public List rows;

    // 1台目データ
    public Map firstData;
    // 2台目データ
    public Map secondData;

    // 差分のみ表示フラグ
    private boolean diffOnly = true;

    private LayoutInflater inflater;

    /**
     * Caches the child views of one inflated compare_row in the view's tag, so a recycled view
     * skips the findViewById lookups.
     */
    private class ViewHolder {
        LinearLayout titleLayout;   // 項目名
        TextView titleView;
        TextView item1View;         // 値1
        TextView item2View;         // 値2
        LinearLayout ratingLayout;  //  ★
        LinearLayout buttonLayout;  //  ボタン
    }

    /**
     * Runs loadData at once, so rows is filled before the list asks for getCount, which reads
     * rows.size().
     */
    public CompareAdapter(Context context, List items, CompareFragment fragment) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.fragment = fragment;
        loadData();
    }

    /**
     * Only null and the string "99999" become "---": "99999" gives "---", "" stays "" and "AT"
     * stays "AT".
     */
    private String displayValue(String value) {
        if ((value == null) || value.equals("99999")) {
            return "---";
        }
        return value;
    }

    // etc 項目用サマリー文字列
    private String etcSummary(Map data) {
        // The two arrays are parallel, so index i pairs a flag key with its label.
        final String[] etcParams = {"welfare", "kanreichisiyou", "campingcar"};
        final String[] etcLabels = {"福祉車両", "寒冷地仕様", "キャンピングカー"};

        StringBuilder etcSummary = new StringBuilder();
        for (int i = 0; i < etcParams.length; i++) {
            String param = etcParams[i];
            String label = etcLabels[i];
            // Missing keys are skipped; a present value must be an Integer, otherwise the cast
            // throws and the catch in buildRows turns the whole cell into an empty string.
            if (data.containsKey(param)) {
                int flag = (Integer) data.get(param);
                if (flag != 0) {
                    if (etcSummary.length() > 0) {
                        etcSummary.append(",");
                    }
                    etcSummary.append(label);
                }
            }
        }
        // Example: welfare=1, kanreichisiyou=0, campingcar=1 gives "福祉車両,キャンピングカー"; with no
        // nonzero flag the result is "-".
        if (etcSummary.length() == 0) {
            etcSummary.append("-");
        }
        return etcSummary.toString();
    }

    // データのパラメータから、リスト行を作成
    public void buildRows() {
        // After the first build the same list object is cleared and refilled, so a reference taken
        // earlier sees the rebuilt contents.
        if (rows == null) {
            rows = new ArrayList();
        }
        else {
            rows.clear();
        }

        // Each item is a Map whose title and param are read with toString outside any catch, so an
        // item missing either key throws and aborts the whole build.
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            // 項目名、パラメータ名
            Map item = (Map) iter.next();
            String title = item.get("title").toString();
            String param = item.get("param").toString();
            // 値1
            String value1 = "";
            // A null register leaves every value in its column as "". The special params are
            // tested first, and the type-based conversion at the end runs only for other params
            // whose key exists. Any exception inside, such as toString on a missing key, leaves
            // value1 as "".
            if (firstData != null) {
                try {
                    if (param.equals("kantei_syatai_id") || param.equals("kantei_naisou_id")) {
                        // The id is shown in its raw string form; a missing key throws here and
                        // the cell stays empty.
                        value1 = firstData.get(param).toString();
                    }
                    else if (param.equals("etc")) {
                        // etc: 福祉車両、寒冷地仕様、キャンピングカーの有無
                        value1 = etcSummary(firstData);
                    }
                    else if (param.equals("estimate")) {
                        // 無料見積: soldout_flg:0 かつ estimate_flg:1 の場合
                        String soldout = firstData.get("soldout_flg").toString();
                        String estimate = firstData.get("estimate_flg").toString();
                        // Both flags are compared as strings, so Integer 0 and String "0" both
                        // match; soldout_flg 0 with estimate_flg 1 shows 無料見積, and any other pair
                        // leaves the cell empty.
                        if (soldout.equals("0") && estimate.equals("1")) {
                            value1 = "無料見積";
                        }
                    }
                    else if (param.equals("call")) {
                        // 無料電話:callnote 又は webcalling
                        String callnote = Objects.toString(firstData.get("callnote"), null);
                        if (callnote == null || callnote.length() == 0) {
                            // 無い場合は、webcalling の値を使用する
                            callnote = firstData.get("webcalling").toString();
                        }
                        // Shows 無料電話 when the chosen text is non-empty; if callnote is empty and
                        // webcalling is missing, toString throws and the cell stays empty.
                        if (callnote.length() > 0) {
                            value1 = "無料電話";
                        }
                    }
                    else if (param.equals("map")) {
                        // Only the presence of both coordinate keys is checked, not their values.
                        if (firstData.containsKey("ido") && firstData.containsKey("keido")) {
                            value1 = "店舗地図";
                        }
                    }
                    else if (param.equals("nenpi") || param.equals("nenpi_jc08") || param.equals("nenpi_wltc")) {
                        // 燃費は値がある場合のみ、その後ろに「km/l」を追加
                        String nenpi = firstData.get(param).toString();
                        // Example: "15.2" becomes "15.2km/l", while "", "---" and "99999" leave
                        // the cell empty, so an absent figure never gets the unit.
                        if (!nenpi.equals("") && !nenpi.equals("---") && !nenpi.equals("99999")) {
                            value1 = nenpi + "km/l";
                        }
                    }
                    else if (firstData.containsKey(param)) {
                        Object val = firstData.get(param);
                        // Only String and Integer values are converted; any other type, such as a
                        // Double, leaves the cell empty.
                        if (val instanceof String) {
                            value1 = (String) val;
                            // Yes/yes/○ は○表示
                            if (value1.equals("Yes") || value1.equals("yes") ||value1.equals("○")) {
                                value1 = "○";
                            }
                        }
                        else if (val instanceof Integer) {
                            int intVal = (Integer) val;
                            if (param.equals("repair_flag")) {
                                // Example: repair_flag 1 shows あり and 0 or 2 shows なし; for other
                                // Integer params only 1 maps to ○ and every other number maps to
                                // -.
                                value1 = (intVal == 1) ? "あり" : "なし";
                            }
                            else {
                                value1 = (intVal == 1) ? "○" : "-";
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    value1 = "";
                }
            }

            // 値2
            String value2 = "";
            // Same conversion as for the first record, applied to secondData.
            if (secondData != null) {
                try {
                    if (param.equals("kantei_syatai_id") || param.equals("kantei_naisou_id")) {
                        value2 = secondData.get(param).toString();
                    }
                    else if (param.equals("etc")) {
                        // etc: 福祉車両、寒冷地仕様、キャンピングカーの有無
                        value2 = etcSummary(secondData);
                    }
                    else if (param.equals("estimate")) {
                        // 無料見積: soldout_flg:0 かつ estimate_flg:1 の場合
                        String soldout = secondData.get("soldout_flg").toString();
                        String estimate = secondData.get("estimate_flg").toString();
                        if (soldout.equals("0") && estimate.equals("1")) {
                            value2 = "無料見積";
                        }
                    }
                    else if (param.equals("call")) {
                        // 無料電話:callnote 又は webcalling
                        String callnote = Objects.toString(secondData.get("callnote"), null);
                        if (callnote == null || callnote.length() == 0) {
                            // 無い場合は、webcalling の値を使用する
                            callnote = secondData.get("webcalling").toString();
                        }
                        if (callnote.length() > 0) {
                            value2 = "無料電話";
                        }
                    }
                    else if (param.equals("map")) {
                        if (secondData.containsKey("ido") && secondData.containsKey("keido")) {
                            value2 = "店舗地図";
                        }
                    }
                    else if (param.equals("nenpi") || param.equals("nenpi_jc08") || param.equals("nenpi_wltc")) {
                        // 燃費は値がある場合のみ、その後ろに「km/l」を追加
                        String nenpi = secondData.get(param).toString();
                        if (!nenpi.equals("") && !nenpi.equals("---") && !nenpi.equals("99999")) {
                            value2 = nenpi + "km/l";
                        }
                    }
                    else if (secondData.containsKey(param)) {
                        Object val = secondData.get(param);
                        if (val instanceof String) {
                            value2 = (String) val;
                            // Yes/yes/○ は○表示
                            if (value2.equals("Yes") || value2.equals("yes") ||value2.equals("○")) {
                                value2 = "○";
                            }
                        }
                        else if (val instanceof Integer) {
                            int intVal = (Integer) val;
                            if (param.equals("repair_flag")) {
                                value2 = (intVal == 1) ? "あり" : "なし";
                            }
                            else {
                                value2 = (intVal == 1) ? "○" : "-";
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    value2 = "";
                }
            }

            // 項目，値1，値2の3つを設定
            if (diffOnly) {
                if (!value1.equals(value2)) {
                    Map map = new HashMap();
                    map.put("title", title);
                    map.put("param", param);
                    map.put("value1", value1);
                    map.put("value2", value2);
                    rows.add(map);
                }
            } else {
                Map map = new HashMap();
                map.put("title", title);
                map.put("param", param);
                map.put("value1", value1);
                map.put("value2", value2);
                rows.add(map);
            }
        }
    }

    @Override
    public int getCount() {
        // rows is non-null after construction because buildRows creates it.
        return rows.size();
    }

    @Override
    public Map getItem(int position) {
        return (Map) rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public boolean isDiffOnly() {
        return diffOnly;
    }

    /**
     * Order matters: store.load must run before getReg1 and getReg2, which read the store's loaded
     * map only for a register not already held in memory; a register already set in the store is
     * returned as it is.
     */
    public void loadData() {
        firstData = null;
        secondData = null;

        // データ読み込みと、リスト行の作成
        CompareStore store = CompareStore.getInstance();
        store.load(fragment.getAppContext());

        firstData = store.getReg1();
        secondData = store.getReg2();
        buildRows();
    }

    public void setDiffOnly(boolean diffOnly) {
        // Only rebuilds rows; refreshing the list is left to the caller, for example through
        // notifyDataSetChanged.
        this.diffOnly = diffOnly;
        buildRows();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Children are inflated and cached only for a new view. A recycled view brings its
        // ViewHolder in the tag and may still show a previous row, so every visibility, text and
        // background is set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.compare_row, null);
            holder = new ViewHolder();
            holder.titleLayout = (LinearLayout)view.findViewById(R.id.ll_title_item);
            holder.titleView = (TextView)view.findViewById(R.id.tv_title);
            holder.item1View = (TextView)view.findViewById(R.id.tv_item1);
            holder.item2View = (TextView)view.findViewById(R.id.tv_item2);
            holder.ratingLayout = (LinearLayout)view.findViewById(R.id.ll_rating);
            holder.buttonLayout = (LinearLayout)view.findViewById(R.id.ll_button_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // 項目名
        String title = ((Map)rows.get(position)).get("title").toString();
        // The rating and button areas are hidden on every row.
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.ratingLayout.setVisibility(View.GONE);
        holder.buttonLayout.setVisibility(View.GONE);

        // 項目名を表示
        holder.titleView.setText(title);

        String value1 = ((Map)rows.get(position)).get("value1").toString();
        String value2 = ((Map)rows.get(position)).get("value2").toString();

        // 値1を表示
        holder.item1View.setText(displayValue(value1));
        // For an empty value the cell gets base_background when the record's expired is "yes" and
        // gray otherwise, including when that key is missing and toString throws.
        if (value1 == null || value1.equals("")) {
            if (firstData != null) {
                try {
                    String expired = firstData.get("expired").toString();
                    if (expired.equals("yes")) {
                        holder.item1View.setBackgroundResource(R.color.base_background);
                    }
                    else {
                        holder.item1View.setBackgroundResource(R.color.gray);
                    }
                }
                catch (Exception ex) {
                    holder.item1View.setBackgroundResource(R.color.gray);
                }
            }
            else {
                holder.item1View.setBackgroundResource(R.color.gray);
            }
        }
        else {
            holder.item1View.setBackgroundResource(R.color.gray);
        }

        // 値2を表示
        holder.item2View.setText(displayValue(value2));
        if (value2 == null || value2.equals("")) {
            if (secondData != null) {
                try {
                    String expired = secondData.get("expired").toString();
                    if (expired.equals("yes")) {
                        holder.item2View.setBackgroundResource(R.color.base_background);
                    }
                    else {
                        holder.item2View.setBackgroundResource(R.color.gray);
                    }
                }
                catch (Exception ex) {
                    holder.item2View.setBackgroundResource(R.color.gray);
                }
            }
            else {
                holder.item2View.setBackgroundResource(R.color.gray);
            }
        }
        else {
            holder.item2View.setBackgroundResource(R.color.gray);
        }

        // 値1と値2を比較して、背景色を変更
        if (value1 != null && value2 != null) {
            // 値が同じか否か判断して色を決める。
            if (value1.equals(value2)) {
                // 値が同じ場合、背景色を base_background にする
                holder.item1View.setBackgroundResource(R.color.base_background);
            }
            else {
                // 値が異なる場合、グレー背景を戻す
                holder.item1View.setBackgroundResource(R.color.gray);
            }
            if (value2.equals(value1)) {
                // 値が同じ場合、背景色を base_background にする
                holder.item2View.setBackgroundResource(R.color.base_background);
            }
            else {
                // 値が異なる場合、グレー背景を戻す
                holder.item2View.setBackgroundResource(R.color.gray);
            }
        }

        return view;
    }
}
