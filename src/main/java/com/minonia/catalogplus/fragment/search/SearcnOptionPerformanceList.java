/*
 * Fixed set of performance search options. Each constant bundles a display label, an item kind
 * code, a numeric item id and the request parameter name sent with a search, all held in public
 * final fields that callers read directly.
 */
package com.minonia.catalogplus.fragment.search;

public enum SearcnOptionPerformanceList {

    // 「性能」リスト

    displacement  ("総排気量"           , 3, 2131755141L, "cat_exhaust"         ),
    supercharger  ("過給器"            , 2, 2131755161L, "turbo_nm"            ),
    use_fuel      ("使用燃料"          , 2, 2131755164L, "fuel_nm"             ),
    min_turning_radius ("最小回転半径"      , 3, 2131755148L, "min_tum"             ),
    drive_method  ("駆動方法"          , 2, 2131755143L, "drive_nm"            ),
    transmission  ("トランスミッション" , 2, 2131755163L, "mission_nm"          )
    ;
    public final String opName;
    public final int  opType;          // 項目の種類
    public final long itemId;
    public final String reqParam;

    SearcnOptionPerformanceList(String name, int type, long id, String urlParam) {
        opName = name;
        opType = type;
        itemId = id;
        reqParam = urlParam;

    }

    /**
     * Only the label and kind code appear; the item id and request parameter are left out.
     */
    @Override public String toString(){
        return "opName " + opName + " opType " + opType;
    }
}
