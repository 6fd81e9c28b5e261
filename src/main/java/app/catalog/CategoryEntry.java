/*
 * Read-only row of five strings, set once by the constructor and returned unchanged; it matches
 * CarCategoryEntry except that it carries a brand where that class carries a car name.
 */
package app.catalog;

/**
 * ItemCatalog のグレードの行: グレード ID、ブランド、履歴のキー、画像ファイル、ブックマークのキー。
 */
public class CategoryEntry {

    private final String categoryId;
    private final String brand;
    private final String historyKey;
    private final String imageUrl;
    private final String name;

    /**
     * All arguments are strings taken in field order, so a swapped pair still compiles.
     */
    public CategoryEntry(String categoryId, String brand, String historyKey, String imageUrl, String name) {
        this.categoryId = categoryId;
        this.brand = brand;
        this.historyKey = historyKey;
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getBrand() {
        return brand;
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
