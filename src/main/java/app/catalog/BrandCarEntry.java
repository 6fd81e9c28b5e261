/*
 * Read-only holder pairing a car code with a car name; both values are fixed by the constructor
 * and returned as given, null included.
 */
package app.catalog;

/**
 * ItemCatalog の車種名の行: 車種コードと車名。
 */
public class BrandCarEntry {

    private final String carCode;
    private final String brandCar;

    public BrandCarEntry(String carCode, String brandCar) {
        this.carCode = carCode;
        this.brandCar = brandCar;
    }

    public String getCarCode() {
        return carCode;
    }

    public String getBrandCar() {
        return brandCar;
    }
}
