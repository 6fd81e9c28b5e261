/*
 * Read-only row of five strings, set once by the constructor and returned unchanged by the
 * getters; no value is checked, so null passes through.
 */
package app.catalog;

/**
 * ItemCatalog の車名付きグレードの行: グレード ID、車名、履歴のキー、画像ファイル、ブックマークのキー。
 */
public class CarCategoryEntry {

    private final String categoryId;
    /**
     * Holds a car name where CategoryEntry holds a brand; the other four fields match that class.
     */
    private final String brandCar;
    private final String historyKey;
    private final String imageUrl;
    private final String name;

    public CarCategoryEntry(String categoryId, String brandCar, String historyKey, String imageUrl, String name) {
        this.categoryId = categoryId;
        this.brandCar = brandCar;
        this.historyKey = historyKey;
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getBrandCar() {
        return brandCar;
    }

    public String getHistoryKey() {
        return historyKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
