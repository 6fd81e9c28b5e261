/*
 * Read-only pair of a grade ID and a car name, both fixed by the constructor and returned
 * unchanged, null included.
 */
package app.catalog;

/**
 * ItemCatalog のグレードの車名の行: グレード ID と車名。
 */
public class CategoryBrandCarEntry {

    private final String categoryId;
    private final String brandCar;

    public CategoryBrandCarEntry(String categoryId, String brandCar) {
        this.categoryId = categoryId;
        this.brandCar = brandCar;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getBrandCar() {
        return brandCar;
    }
}
