/*
 * Converts org.json trees into plain Java collections by mutual recursion: toMap and toMapList
 * pass each value to toValue, which sends nested objects back to toMap and nested arrays back to
 * toMapList, and turns JSONObject.NULL into a Java null. For example {"a":[1,{"b":null}]} becomes
 * a map whose "a" is a list holding 1 and a map with b set to null.
 */
package com.minonia.catalogplus.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON を HashMap / ArrayList に変換する。文字列と数値はそのまま、JSON の null は null になる。
 */
public abstract class BrandJsonParser {

    public static Map toMap(JSONObject json) throws JSONException {
        // HashMap keeps no key order, so the JSON order of keys is lost.
        HashMap map = new HashMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    /** 配列の要素を一つずつ変換する */
    public static List toMapList(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toMapList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
