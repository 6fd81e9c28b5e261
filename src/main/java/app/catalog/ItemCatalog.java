/*
 * Builds fixed catalog tables as raw lists of entry objects and keeps two boolean migration flags
 * in one private SharedPreferences file. The five table methods take no input and share no state,
 * and each call allocates a new ArrayList and new entries. The tables link only by matching string
 * values: some image names begin with a code carried by another table, and grade rows name their
 * model with the exact string a brand row carries. The four flag methods pair up as a getter and a
 * setter for each of two keys. Both getters return false until the matching setter stores true.
 */
package app.catalog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract but holds only static members, so callers use ItemCatalog.getCarEntries() and
 * the other methods directly and never need an instance. Subclassing adds nothing, because static
 * methods are not overridden.
 */
public abstract class ItemCatalog {

    /**
     * Returns a raw List, so callers read elements as Object and must cast them to CarEntry, and a
     * wrong cast fails at run time rather than at compile time. Two calls give lists with the same
     * strings but distinct list and entry objects, so changing one list does not affect the other.
     */
    public static List getCarEntries() {
        // ArrayList keeps insertion order, so callers see rows in the order of the add calls
        // below; nothing here sorts them.
        List items = new ArrayList();
        // In each row the fifth argument is the third with "1" appended, so "35111503" gives
        // "351115031". The image name is the third argument, an underscore and a suffix. This
        // differs from the "0" suffix used by the other two five-argument tables.
        items.add(new CarEntry("35101531", "ＤＳオートモビル", "35111503", "35111503_202005.jpg", "351115031"));
        // Both rows carry the same second argument as every row of getCategoryEntries.
        items.add(new CarEntry("35101529", "ＤＳオートモビル", "35111506", "35111506_202003.jpg", "351115061"));
        return items;
    }

    /**
     * Here the third and fifth arguments are always equal and are the first argument with "0"
     * appended: "10091160" gives "100911600". The image prefixes 35111503 and 35111506 match model
     * codes in getCarEntries. The prefixes 35111501, 35111502, 35111504 and 35111505 have
     * no model row there.
     */
    public static List getCategoryEntries() {
        List items = new ArrayList();
        // Image names are not unique: this row and the next share one file while carrying
        // different codes, so a lookup by image name can match several rows.
        items.add(new CategoryEntry("10091160", "ＤＳオートモビル", "100911600", "35111501_201406.jpg", "100911600"));
        items.add(new CategoryEntry("10091162", "ＤＳオートモビル", "100911620", "35111501_201406.jpg", "100911620"));
        // Rows are not in ascending order of the first argument, since 10091162 is followed by
        // 10091150. A caller that needs a binary search must sort the list first.
        items.add(new CategoryEntry("10091150", "ＤＳオートモビル", "100911500", "35111505_201406.jpg", "100911500"));
        items.add(new CategoryEntry("10091166", "ＤＳオートモビル", "100911660", "35111502_201406.jpg", "100911660"));
        items.add(new CategoryEntry("10091049", "ＤＳオートモビル", "100910490", "35111501_201406a.jpg", "100910490"));
        items.add(new CategoryEntry("10091050", "ＤＳオートモビル", "100910500", "35111504_201406b.jpg", "100910500"));
        items.add(new CategoryEntry("10091167", "ＤＳオートモビル", "100911670", "35111504_201406.jpg", "100911670"));
        items.add(new CategoryEntry("10091168", "ＤＳオートモビル", "100911680", "35111504_201406a.jpg", "100911680"));
        items.add(new CategoryEntry("10093430", "ＤＳオートモビル", "100934300", "35111505_201410c.jpg", "100934300"));
        items.add(new CategoryEntry("10100816", "ＤＳオートモビル", "101008160", "35111501_201511y.jpg", "101008160"));
        items.add(new CategoryEntry("10100819", "ＤＳオートモビル", "101008190", "35111504_201511z.jpg", "101008190"));
        items.add(new CategoryEntry("10100820", "ＤＳオートモビル", "101008200", "35111505_201511z.jpg", "101008200"));
        items.add(new CategoryEntry("10100396", "ＤＳオートモビル", "101003960", "35111502_201511z.jpg", "101003960"));
        items.add(new CategoryEntry("10095509", "ＤＳオートモビル", "100955090", "35111504_201502.jpg", "100955090"));
        items.add(new CategoryEntry("10095510", "ＤＳオートモビル", "100955100", "35111504_201502a.jpg", "100955100"));
        items.add(new CategoryEntry("10095539", "ＤＳオートモビル", "100955390", "35111501_201502.jpg", "100955390"));
        items.add(new CategoryEntry("10095541", "ＤＳオートモビル", "100955410", "35111501_201502.jpg", "100955410"));
        items.add(new CategoryEntry("10095540", "ＤＳオートモビル", "100955400", "35111505_201502.jpg", "100955400"));
        // This row and the two after it reuse one image file, which is another case where the
        // image name does not identify a single row.
        items.add(new CategoryEntry("10100390", "ＤＳオートモビル", "101003900", "35111501_201511.jpg", "101003900"));
        items.add(new CategoryEntry("10100391", "ＤＳオートモビル", "101003910", "35111501_201511.jpg", "101003910"));
        items.add(new CategoryEntry("10100394", "ＤＳオートモビル", "101003940", "35111501_201511.jpg", "101003940"));
        items.add(new CategoryEntry("10100395", "ＤＳオートモビル", "101003950", "35111501_201511z.jpg", "101003950"));
        items.add(new CategoryEntry("10100393", "ＤＳオートモビル", "101003930", "35111502_201511.jpg", "101003930"));
        items.add(new CategoryEntry("10097534", "ＤＳオートモビル", "100975340", "35111504_201506.jpg", "100975340"));
        items.add(new CategoryEntry("10095542", "ＤＳオートモビル", "100955420", "35111502_201502.jpg", "100955420"));
        items.add(new CategoryEntry("10097533", "ＤＳオートモビル", "100975330", "35111504_201506.jpg", "100975330"));
        items.add(new CategoryEntry("10116896", "ＤＳオートモビル", "101168960", "35111506_201807a.jpg", "101168960"));
        items.add(new CategoryEntry("10116897", "ＤＳオートモビル", "101168970", "35111506_201807a.jpg", "101168970"));
        items.add(new CategoryEntry("10121127", "ＤＳオートモビル", "101211270", "35111506_201904z.jpg", "101211270"));
        items.add(new CategoryEntry("10114960", "ＤＳオートモビル", "101149600", "35111501_201801.jpg", "101149600"));
        items.add(new CategoryEntry("10103859", "ＤＳオートモビル", "101038590", "35111501_201606.jpg", "101038590"));
        items.add(new CategoryEntry("10103861", "ＤＳオートモビル", "101038610", "35111501_201606.jpg", "101038610"));
        items.add(new CategoryEntry("10103862", "ＤＳオートモビル", "101038620", "35111501_201606a.jpg", "101038620"));
        items.add(new CategoryEntry("10103863", "ＤＳオートモビル", "101038630", "35111502_201606.jpg", "101038630"));
        items.add(new CategoryEntry("10109253", "ＤＳオートモビル", "101092530", "35111504_201704z.jpg", "101092530"));
        items.add(new CategoryEntry("10107376", "ＤＳオートモビル", "101073760", "35111501_201611y.jpg", "101073760"));
        items.add(new CategoryEntry("10107379", "ＤＳオートモビル", "101073790", "35111502_201611y.jpg", "101073790"));
        items.add(new CategoryEntry("10107441", "ＤＳオートモビル", "101074410", "35111504_201611.jpg", "101074410"));
        items.add(new CategoryEntry("10107443", "ＤＳオートモビル", "101074430", "35111504_201611b.jpg", "101074430"));
        items.add(new CategoryEntry("10118316", "ＤＳオートモビル", "101183160", "35111501_201810z.jpg", "101183160"));
        items.add(new CategoryEntry("10111796", "ＤＳオートモビル", "101117960", "35111501_201709z.jpg", "101117960"));
        items.add(new CategoryEntry("10106593", "ＤＳオートモビル", "101065930", "35111504_201607.jpg", "101065930"));
        items.add(new CategoryEntry("10106597", "ＤＳオートモビル", "101065970", "35111504_201607.jpg", "101065970"));
        items.add(new CategoryEntry("10122061", "ＤＳオートモビル", "101220610", "35111506_201906.jpg", "101220610"));
        items.add(new CategoryEntry("10103094", "ＤＳオートモビル", "101030940", "35111504_201604.jpg", "101030940"));
        items.add(new CategoryEntry("10103097", "ＤＳオートモビル", "101030970", "35111504_201604a.jpg", "101030970"));
        items.add(new CategoryEntry("10103101", "ＤＳオートモビル", "101031010", "35111504_201604b.jpg", "101031010"));
        items.add(new CategoryEntry("10109633", "ＤＳオートモビル", "101096330", "35111504_201704.jpg", "101096330"));
        items.add(new CategoryEntry("10109634", "ＤＳオートモビル", "101096340", "35111504_201704a.jpg", "101096340"));
        items.add(new CategoryEntry("10108133", "ＤＳオートモビル", "101081330", "35111501_201701z.jpg", "101081330"));
        items.add(new CategoryEntry("10109635", "ＤＳオートモビル", "101096350", "35111504_201704b.jpg", "101096350"));
        items.add(new CategoryEntry("10109636", "ＤＳオートモビル", "101096360", "35111504_201704b.jpg", "101096360"));
        items.add(new CategoryEntry("10116895", "ＤＳオートモビル", "101168950", "35111506_201807.jpg", "101168950"));
        items.add(new CategoryEntry("10114962", "ＤＳオートモビル", "101149620", "35111502_201801.jpg", "101149620"));
        items.add(new CategoryEntry("10106591", "ＤＳオートモビル", "101065910", "35111501_201610y.jpg", "101065910"));
        items.add(new CategoryEntry("10106594", "ＤＳオートモビル", "101065940", "35111501_201610z.jpg", "101065940"));
        items.add(new CategoryEntry("10121284", "ＤＳオートモビル", "101212840", "35111503_201904z.jpg", "101212840"));
        items.add(new CategoryEntry("10103132", "ＤＳオートモビル", "101031320", "35111505_201604.jpg", "101031320"));
        items.add(new CategoryEntry("10103133", "ＤＳオートモビル", "101031330", "35111505_201604a.jpg", "101031330"));
        items.add(new CategoryEntry("10114254", "ＤＳオートモビル", "101142540", "35111501_201802z.jpg", "101142540"));
        items.add(new CategoryEntry("10106973", "ＤＳオートモビル", "101069730", "35111501_201611z.jpg", "101069730"));
        items.add(new CategoryEntry("10106974", "ＤＳオートモビル", "101069740", "35111502_201611z.jpg", "101069740"));
        items.add(new CategoryEntry("10118313", "ＤＳオートモビル", "101183130", "35111501_201810.jpg", "101183130"));
        items.add(new CategoryEntry("10113133", "ＤＳオートモビル", "101131330", "35111501_201712z.jpg", "101131330"));
        items.add(new CategoryEntry("10114655", "ＤＳオートモビル", "101146550", "35111501_201803z.jpg", "101146550"));
        items.add(new CategoryEntry("10111235", "ＤＳオートモビル", "101112350", "35111501_201705z.jpg", "101112350"));
        items.add(new CategoryEntry("10111236", "ＤＳオートモビル", "101112360", "35111502_201705z.jpg", "101112360"));
        items.add(new CategoryEntry("10108134", "ＤＳオートモビル", "101081340", "35111505_201701.jpg", "101081340"));
        items.add(new CategoryEntry("10108136", "ＤＳオートモビル", "101081360", "35111505_201701a.jpg", "101081360"));
        items.add(new CategoryEntry("10122320", "ＤＳオートモビル", "101223200", "35111503_201906.jpg", "101223200"));
        items.add(new CategoryEntry("10122321", "ＤＳオートモビル", "101223210", "35111503_201906.jpg", "101223210"));
        items.add(new CategoryEntry("10122322", "ＤＳオートモビル", "101223220", "35111503_201906.jpg", "101223220"));
        items.add(new CategoryEntry("10121620", "ＤＳオートモビル", "101216200", "35111506_201904.jpg", "101216200"));
        items.add(new CategoryEntry("10121624", "ＤＳオートモビル", "101216240", "35111506_201904.jpg", "101216240"));
        items.add(new CategoryEntry("10127660", "ＤＳオートモビル", "101276600", "35111503_201912z.jpg", "101276600"));
        items.add(new CategoryEntry("10122063", "ＤＳオートモビル", "101220630", "35111506_201906.jpg", "101220630"));
        items.add(new CategoryEntry("10126861", "ＤＳオートモビル", "101268610", "35111506_201910.jpg", "101268610"));
        items.add(new CategoryEntry("10126859", "ＤＳオートモビル", "101268590", "35111506_201910b.jpg", "101268590"));
        items.add(new CategoryEntry("10126860", "ＤＳオートモビル", "101268600", "35111506_201910.jpg", "101268600"));
        items.add(new CategoryEntry("10126866", "ＤＳオートモビル", "101268660", "35111503_201910.jpg", "101268660"));
        items.add(new CategoryEntry("10126867", "ＤＳオートモビル", "101268670", "35111503_201910.jpg", "101268670"));
        items.add(new CategoryEntry("10126868", "ＤＳオートモビル", "101268680", "35111503_201910.jpg", "101268680"));
        items.add(new CategoryEntry("10129043", "ＤＳオートモビル", "101290430", "35111506_202003.jpg", "101290430"));
        items.add(new CategoryEntry("10129960", "ＤＳオートモビル", "101299600", "35111503_202005.jpg", "101299600"));
        items.add(new CategoryEntry("10129961", "ＤＳオートモビル", "101299610", "35111503_202005.jpg", "101299610"));
        // Returns all 85 rows. Nothing here filters or caps the list, so every row reaches the
        // caller.
        return items;
    }

    /**
     * Uses the same five-string layout as getCategoryEntries, and the third and fifth arguments
     * are equal, formed from the first with "0" appended: "10131122" gives "101311220". This holds
     * for all ten rows. The image names here start with 10451013 or 10451015, not with the
     * 3511150x prefixes used by the other two five-argument tables.
     */
    public static List getCarCategoryEntries() {
        List items = new ArrayList();
        // Rows are grouped by second argument: the first eight share one name and all use image
        // prefix 10451013, and the last two share another name and use 10451015. In this table the
        // prefix follows the name.
        items.add(new CarCategoryEntry("10131122", "XV", "101311220", "10451013_202010b.jpg", "101311220"));
        items.add(new CarCategoryEntry("10131121", "XV", "101311210", "10451013_202010a.jpg", "101311210"));
        items.add(new CarCategoryEntry("10131120", "XV", "101311200", "10451013_202010.jpg", "101311200"));
        items.add(new CarCategoryEntry("10126002", "XV", "101260020", "10451013_201911.jpg", "101260020"));
        items.add(new CarCategoryEntry("10126001", "XV", "101260010", "10451013_201911a.jpg", "101260010"));
        items.add(new CarCategoryEntry("10126000", "XV", "101260000", "10451013_201911b.jpg", "101260000"));
        items.add(new CarCategoryEntry("10124751", "XV", "101247510", "10451013_201910.jpg", "101247510"));
        items.add(new CarCategoryEntry("10118359", "XV", "101183590", "10451013_201810.jpg", "101183590"));
        // Within each group the first arguments run in descending order, for example 10132555 and
        // then 10132554.
        items.add(new CarCategoryEntry("10132555", "インプレッサスポーツ", "101325550", "10451015_202010a.jpg", "101325550"));
        items.add(new CarCategoryEntry("10132554", "インプレッサスポーツ", "101325540", "10451015_202010.jpg", "101325540"));
        return items;
    }

    /**
     * Builds three rows whose first arguments are consecutive, 25102501 to 25102503, in ascending
     * order. The second arguments begin with a full-width letter, so String.equals against text
     * typed with a half-width letter finds no match.
     */
    public static List getBrandCarEntries() {
        List items = new ArrayList();
        items.add(new BrandCarEntry("25102501", "Ｆペイス"));
        items.add(new BrandCarEntry("25102502", "Ｅペイス"));
        items.add(new BrandCarEntry("25102503", "Ｉペイス"));
        return items;
    }

    /**
     * Each grade name repeats one of the three names from getBrandCarEntries character for
     * character, full-width first letter included. As a result, String.equals against a model name
     * picks out that model's grades. The rows are contiguous per name: filtering gives 50, 76 and
     * 19 rows, 145 in all. Changing a name here without changing it there breaks that match.
     */
    public static List getCategoryBrandCarEntries() {
        // All 145 rows are built on every call. Selecting one model's grades means a full pass
        // over this list each time, unless the caller keeps the result.
        List items = new ArrayList();
        // Within a name's block the first arguments are not sorted (10127361 comes before
        // 10126648), so rows come back in the order of the add calls and not in the order of the
        // codes.
        items.add(new CategoryBrandCarEntry("10127361", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126648", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126650", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126651", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126654", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126655", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126656", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10128423", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126657", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126658", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10128424", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126647", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126649", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126652", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126653", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10128422", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126659", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10126660", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121368", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121369", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121373", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121371", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121374", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121370", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121376", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121375", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121364", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121365", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121367", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121366", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121377", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10121379", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114573", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114416", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114417", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114419", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114418", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114420", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114413", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114414", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114415", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10114421", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10111335", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10109113", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10102133", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10102135", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10102136", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10102137", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10102139", "Ｆペイス"));
        items.add(new CategoryBrandCarEntry("10100429", "Ｆペイス"));
        // The second block starts here. A block ends where the name changes, so a row with a
        // different name inserted mid-block would split that block, although an equals filter
        // would still find every row.
        items.add(new CategoryBrandCarEntry("10127355", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126661", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126663", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126666", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126667", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126669", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10127463", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126670", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126671", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126672", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10129060", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126673", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126662", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126664", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126665", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10126668", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10127462", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10127461", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10127460", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122840", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122161", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122162", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122089", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122099", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122094", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122090", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122103", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122100", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122095", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122092", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122104", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122101", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122107", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122097", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122093", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122105", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122110", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122102", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122108", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122098", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122106", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122111", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122109", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122112", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122080", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122085", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122081", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122086", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122083", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122087", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122084", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10122088", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114507", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114511", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114508", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114512", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114509", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114515", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114510", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114513", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114516", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114518", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114514", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114517", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114519", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114520", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114536", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114496", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114503", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114500", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114501", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114504", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114502", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114505", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114506", "Ｅペイス"));
        items.add(new CategoryBrandCarEntry("10114535", "Ｅペイス"));
        // The last block also has unsorted codes that rise and fall: 10128480, 10128488, 10128482.
        items.add(new CategoryBrandCarEntry("10128480", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10128488", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10128482", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10128489", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10128486", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10128490", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10126674", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10126675", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10126676", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10126677", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10126678", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10126679", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10121500", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10122442", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10121526", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10122445", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10121527", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10122447", "Ｉペイス"));
        items.add(new CategoryBrandCarEntry("10123000", "Ｉペイス"));
        // The returned list is mutable and new for each call, so removing rows from it does not
        // shrink later results.
        return items;
    }

    /**
     * Reads the bookmark flag. The result is the stored value, or false when the key was never
     * written or context is null.
     */
    public static boolean isBookmarkMigrated(Context context) {
        boolean migrated = false;
        // Checked before any preferences access, because calling getSharedPreferences on a null
        // reference would throw NullPointerException. A caller cannot tell this false apart from a
        // flag that was never set.
        if (context == null) {
            return false;
        }
        // All four flag methods must keep the file name "migrate_pref" identical, or reads and
        // writes go to different files.
        if (context.getSharedPreferences("migrate_pref", Context.MODE_PRIVATE).getBoolean("is_bookmark_migrated", false)) {
            // The local starts false and is changed only here, so the method returns exactly the
            // stored boolean. A stored false and a missing key both give false.
            migrated = true;
        }
        return migrated;
    }

    /**
     * Mirrors isBookmarkMigrated for the history key. The two flags sit in the same file but are
     * read and written independently, so one can be true while the other is false.
     */
    public static boolean isHistoryMigrated(Context context) {
        boolean migrated = false;
        // Same null guard as the bookmark getter: there is no preferences access, and the result
        // is false.
        if (context == null) {
            return false;
        }
        // The key "is_history_migrated" must match the key that setHistoryMigrated writes. A
        // mismatch in either place would make this read fall back to the default false.
        if (context.getSharedPreferences("migrate_pref", Context.MODE_PRIVATE).getBoolean("is_history_migrated", false)) {
            migrated = true;
        }
        return migrated;
    }

    /**
     * Stores the bookmark flag. Passing false clears an earlier true, so isBookmarkMigrated
     * reports false again afterwards.
     */
    public static void setBookmarkMigrated(Context context, boolean isMigrated) {
        // With a null context nothing is written and no error is raised, so the flag keeps its
        // previous value and the caller gets no sign the call was skipped.
        if (context == null) {
            return;
        }
        // Opens the same file that isBookmarkMigrated reads. MODE_PRIVATE keeps the file readable
        // only by the calling app.
        SharedPreferences.Editor edit = context.getSharedPreferences("migrate_pref", Context.MODE_PRIVATE).edit();
        // putBoolean only stages the change in the editor, and readers see nothing until apply
        // runs.
        edit.putBoolean("is_bookmark_migrated", isMigrated);
        // apply updates the in-memory preferences at once, so a following isBookmarkMigrated in
        // the same process sees the new value. The disk write happens in the background, and apply
        // reports no success or failure.
        edit.apply();
    }

    /**
     * Follows the same steps as setBookmarkMigrated but for the history key. The setters write
     * separate keys, so setting one flag leaves the other unchanged.
     */
    public static void setHistoryMigrated(Context context, boolean isMigrated) {
        if (context == null) {
            return;
        }
        // Same file name as the other three methods. A different name here would write a file that
        // isHistoryMigrated never reads.
        SharedPreferences.Editor edit = context.getSharedPreferences("migrate_pref", Context.MODE_PRIVATE).edit();
        // Stages the history value under the key that isHistoryMigrated reads.
        edit.putBoolean("is_history_migrated", isMigrated);
        // Applied without waiting for the disk write, as in setBookmarkMigrated, so the getter in
        // this process sees the new value immediately.
        edit.apply();
    }
}
