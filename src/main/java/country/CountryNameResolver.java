/*
 * Maps two-digit country codes to Japanese country names through one eagerly built shared instance
 * whose table is filled once in the private constructor.
 */
package country;

import java.util.HashMap;
import java.util.Map;

/**
 * ブランドコード先頭 2 桁の国コードから国名を求める。国名は NationalFlagUtil の国旗と対応する。
 */
public class CountryNameResolver {

    private static final CountryNameResolver instance = new CountryNameResolver();

    private final Map<String, String> names = new HashMap<>();

    private CountryNameResolver() {
        names.put("10", "日本");
        names.put("20", "ドイツ");
        names.put("55", "アメリカ");
    }

    public static CountryNameResolver getInstance() {
        return instance;
    }

    /**
     * Any code not in the table, including null, yields "その他", so callers never receive null.
     */
    public String resolve(String countryCode) {
        String name = names.get(countryCode);
        return name != null ? name : "その他";
    }
}
