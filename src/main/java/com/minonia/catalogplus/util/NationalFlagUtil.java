/*
 * Maps a country name, written in Japanese, to a flag drawable for a brand's country. The table is
 * rebuilt on every call as an anonymous HashMap subclass filled in its initializer. Names missing
 * from the table fall back to the others icon, the same drawable stored under the table's own
 * "other" entry.
 */
package com.minonia.catalogplus.util;

import com.minonia.catalogplus.R;

import java.util.HashMap;
import java.util.Map;

public abstract class NationalFlagUtil {
    public static Integer getFlagResource(String brand) {
        // Double-brace initialization creates a new map, and an anonymous subclass, each time the
        // method runs.
        Map<String, Integer> dataMap = new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put("中国", R.drawable.icon_brand_china);
                put("インド", R.drawable.icon_brand_india);
                put("マレーシア", R.drawable.icon_brand_malaysia);
                put("ウクライナ", R.drawable.icon_brand_ukraine);
                put("チェコ", R.drawable.icon_brand_czech);
                put("スペイン", R.drawable.icon_brand_spain);
                put("ベルギー", R.drawable.icon_brand_belgian);
                put("オーストリア", R.drawable.icon_brand_austria);
                put("オーストラリア", R.drawable.icon_brand_australia);
                put("オランダ", R.drawable.icon_brand_holland);
                put("日本", R.drawable.icon_brand_japan);
                put("ドイツ", R.drawable.icon_brand_germany);
                put("イギリス", R.drawable.icon_brand_greatbritain);
                put("イタリア", R.drawable.icon_brand_italy);
                put("フランス", R.drawable.icon_brand_france);
                put("スウェーデン", R.drawable.icon_brand_sweden);
                put("アメリカ", R.drawable.icon_brand_usa);
                put("韓国", R.drawable.icon_brand_korea);
                put("南アフリカ", R.drawable.icon_brand_southafrica);
                put("ロシア", R.drawable.icon_brand_russia);
                put("カナダ", R.drawable.icon_brand_canada);
                put("タイ", R.drawable.icon_brand_thailand);
                put("ニュージーランド", R.drawable.icon_brand_newzealand);
                put("その他", R.drawable.icon_brand_others);
            }
        };

        Integer defaultFlagResId = R.drawable.icon_brand_others;

        // Keys must match exactly. A null brand matches nothing because no null key is stored, so
        // it also gets the default.
        if (dataMap.containsKey(brand)) {
            return dataMap.get(brand);
        } else {
            return defaultFlagResId;
        }
    }
}
