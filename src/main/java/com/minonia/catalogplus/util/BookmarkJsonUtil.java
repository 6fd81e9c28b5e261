/*
 * Converts bookmark lists, each a list of HashMaps keyed by KEY_BM_* names, into JSON array
 * strings and writes text to app-private files. Each map becomes one JSON object holding a chosen
 * set of keys, and the array's toString result is returned for writing with writeTextFile.
 */
package com.minonia.catalogplus.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BookmarkJsonUtil {
    // お気に入り車種をjsonに変換
    public static String toCarBookmarkJson(ArrayList dataList) throws JSONException {
        JSONArray jsonList = new JSONArray();

        // Unchecked cast; each element must be a HashMap, or a ClassCastException is thrown during
        // iteration.
        for (HashMap item : (ArrayList<HashMap>) dataList) {
            JSONObject json = new JSONObject();

            // Items with a car code are saved as car bookmarks with term and car code fields; the
            // others are saved as grade rows with grade, KEY_BH and category id.
            if (item.containsKey("KEY_BM_CAR_CODE")) {
                // putOpt skips entries whose value is null, so keys absent from the map are left
                // out of the object rather than written as null.
                json.putOpt("KEY_BM_IMAGE_URL", item.get("KEY_BM_IMAGE_URL"));
                json.putOpt("KEY_BM_TERM_S", item.get("KEY_BM_TERM_S"));
                json.putOpt("KEY_BM_TERM_E", item.get("KEY_BM_TERM_E"));
                json.putOpt("KEY_BM_TYPE", item.get("KEY_BM_TYPE"));
                json.putOpt("KEY_BM_BRAND_CAR", item.get("KEY_BM_BRAND_CAR"));
                json.putOpt("KEY_BM_CAR_CODE", item.get("KEY_BM_CAR_CODE"));
                json.putOpt("KEY_BM", item.get("KEY_BM"));
                json.putOpt("KEY_BM_BRAND", item.get("KEY_BM_BRAND"));
            } else {
                json.putOpt("KEY_BM_IMAGE_URL", item.get("KEY_BM_IMAGE_URL"));
                json.putOpt("KEY_BM_GRADE", item.get("KEY_BM_GRADE"));
                json.putOpt("KEY_BM_TYPE", item.get("KEY_BM_TYPE"));
                json.putOpt("KEY_BH", item.get("KEY_BH"));
                json.putOpt("KEY_BM_BRAND_CAR", item.get("KEY_BM_BRAND_CAR"));
                json.putOpt("KEY_BM", item.get("KEY_BM"));
                json.putOpt("KEY_BM_BRAND", item.get("KEY_BM_BRAND"));
                json.putOpt("KEY_BM_CAT_ID", item.get("KEY_BM_CAT_ID"));
            }

            jsonList.put(json);
        }

        return jsonList.toString();
    }

    // お気に入りグレードをjsonに変換
    public static String toGradeBookmarkJson(ArrayList dataList) throws JSONException {
        JSONArray jsonList = new JSONArray();

        for (HashMap item : (ArrayList<HashMap>) dataList) {
            JSONObject json = new JSONObject();

            // Holds the same fields as the grade branch of toCarBookmarkJson, except that it does
            // not copy KEY_BM.
            json.putOpt("KEY_BM_IMAGE_URL", item.get("KEY_BM_IMAGE_URL"));
            json.putOpt("KEY_BM_GRADE", item.get("KEY_BM_GRADE"));
            json.putOpt("KEY_BM_TYPE", item.get("KEY_BM_TYPE"));
            json.putOpt("KEY_BH", item.get("KEY_BH"));
            json.putOpt("KEY_BM_BRAND_CAR", item.get("KEY_BM_BRAND_CAR"));
            json.putOpt("KEY_BM_BRAND", item.get("KEY_BM_BRAND"));
            json.putOpt("KEY_BM_CAT_ID", item.get("KEY_BM_CAT_ID"));

            jsonList.put(json);
        }

        return jsonList.toString();
    }

    // テキストファイルへ書き込み
    public static void writeTextFile(Context context, String fileName, String value) throws IOException {
        // Null or whitespace-only text writes nothing, so any existing file keeps its contents.
        if (value == null || value.trim().isEmpty()) {
            return;
        }

        // MODE_PRIVATE replaces the file's previous contents; try-with-resources closes the stream
        // even if write throws.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(value.getBytes(StandardCharsets.UTF_8));
        }
    }
}
