/*
 * Read-only row of five strings, fixed by the constructor and returned as given by the getters,
 * with no checks on null or empty values.
 */
package app.catalog;

/**
 * ItemCatalog の車種の行: 旧コード、ブランド、車種コード、画像ファイル、ブックマークのキー。
 */
public class CarEntry {

    private final String lookupCode;
    private final String brand;
    private final String carCode;
    private final String imageUrl;
    private final String name;

    /**
     * Arguments come in field order (lookup code, brand, car code, image file, name), and since
     * all are strings a swapped pair still compiles.
     */
    public CarEntry(String lookupCode, String brand, String carCode, String imageUrl, String name) {
        this.lookupCode = lookupCode;
        this.brand = brand;
        this.carCode = carCode;
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public String getLookupCode() {
        return lookupCode;
    }

    public String getBrand() {
        return brand;
    }

    public String getCarCode() {
        return carCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
