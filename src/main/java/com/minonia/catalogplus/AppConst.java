/*
 * Holds request codes and builds the catalog API URLs by appending a path and query to apiBaseUrl,
 * which is read once from a system property when the class loads. Query values are joined as
 * given, with no encoding. The scheme fields are computed from apiBaseUrl during the same static
 * setup, so they reflect its value at load time only.
 */
package com.minonia.catalogplus;

/**
 * 定数と API の URL。接続先はシステムプロパティ catalogplus.api の一か所で決まる。
 */
public class AppConst {

    /** カタログ API の接続先 (末尾は "/") */
    public static String apiBaseUrl = System.getProperty("catalogplus.api", "http://localhost:8080/");

    /** Twitter API の接続先 (末尾は "/")。システムプロパティ catalogplus.twitter で変えられる */
    public static String twitterBaseUrl = System.getProperty("catalogplus.twitter", "https://api.twitter.com/");

    /** 開発用 API を使うか */
    public static boolean isNonMasterApi = false;

    public static int webViewRequestCode = 1;
    public static int galleryRequestCode = 2;

    /** 画像 URL のスキームを API と同じものに揃える (正規表現と置換文字列) */
    public static String httpScheme = "http://";
    public static String httpsScheme = apiBaseUrl.startsWith("https:") ? "https://" : "http://";
    public static String PHOTO_URL_FROM = "http:";
    public static String PHOTO_URL_TO = apiBaseUrl.startsWith("https:") ? "https:" : "http:";

    public static String getNewArrivalCarUrl() {
        return apiBaseUrl + "catalog/newest";
    }

    public static String getCatalogBrandListUrl() {
        return apiBaseUrl + "catalog/brands";
    }

    public static String getCatalogCarListUrl(String brandCd) {
        // For brand "B1" this yields the base plus "catalog/cars?brand_cd=B1".
        return getCatalogListUrl() + "brand_cd=" + brandCd;
    }

    /** 検索条件を後ろに付けて使う */
    public static String getCatalogListUrl() {
        return apiBaseUrl + "catalog/cars?";
    }

    /** "body_cd=" を後ろに付けて使う */
    public static String getBodyTypeCarListUrl() {
        return getCatalogListUrl();
    }

    public static String getCatalogModelListUrl(String carCd) {
        return apiBaseUrl + "catalog/models?car_cd=" + carCd;
    }

    public static String getCatalogListV2Url() {
        return apiBaseUrl + "catalog/newcars";
    }

    /** 販売期間 (sell_term_s, sell_term_e) が空でなければその期間だけ */
    public static String getCatalogGradeListUrl(String carCd, String sellTermS, String sellTermE) {
        String url = apiBaseUrl + "catalog/grades?car_cd=" + carCd;
        // A null or empty start leaves out both term parameters; otherwise the end is appended as
        // given, so a null end becomes the text "null".
        return sellTermS == null || sellTermS.isEmpty() ? url : url + "&sell_term_s=" + sellTermS + "&sell_term_e=" + sellTermE;
    }

    public static String getCatalogDetailUrl(String catId) {
        return apiBaseUrl + "catalog/detail?cat_id=" + catId;
    }

    public static String getCatalogDescriptionUrl(String carCd, String debutYear, String debutMonth) {
        return apiBaseUrl + "catalog/description?car_cd=" + carCd + "&debut_year=" + debutYear + "&debut_month=" + debutMonth;
    }

    /** 車種コードの後ろに "&limit=..&offset=.." を付けて渡す */
    public static String getCarReviewDetailListUrl(String carCdAndParams) {
        // For example, "C1&limit=20&offset=0" gives the base plus
        // "catalog/reviews?car_cd=C1&limit=20&offset=0".
        return apiBaseUrl + "catalog/reviews?car_cd=" + carCdAndParams;
    }

    /** リモート設定の値 (DEV / PROD) */
    public static String getRemoteConfigUrl() {
        return apiBaseUrl + "config/remote";
    }

    /** 車種タイプの写真 (CarBodyTypes の URL のファイル名をこの接続先から取る) */
    public static String getBodyTypePhotoUrl(String url) {
        // Keeps only the text after the last slash: "x/y/car.png" gives the base plus
        // "img/car.png", a value without a slash is used whole, and null throws.
        return apiBaseUrl + "img/" + url.substring(url.lastIndexOf('/') + 1);
    }

    /** 車種のページ (共有用) */
    public static String getCarPageUrl(String carCd) {
        return apiBaseUrl + "catalog/page?car_cd=" + carCd;
    }

    /** 中古車検索アプリで車種を開くリンク */
    public static String getUsedCarSearchLink(String carCd) {
        return "goousedcar://search?car_cd=" + carCd;
    }
}
