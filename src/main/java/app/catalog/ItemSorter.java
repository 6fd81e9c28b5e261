/*
 * Sorts a list of bookmark maps in place by the text form of each map's KEY_BM_TYPE value.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * 移行するブックマークを種別 (KEY_BM_TYPE) の順に並べる。同じ種別の中の順番は変えない。
 */
public abstract class ItemSorter {

    public static void sortItems(ArrayList items) {
        // The sort is stable, so items of the same type keep their order; types are compared as
        // strings, so 10 sorts before 2 and a missing type becomes "null".
        Collections.sort(items, Comparator.comparing((Object item) -> String.valueOf(((Map) item).get("KEY_BM_TYPE"))));
    }
}
