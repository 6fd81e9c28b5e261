/*
 * Supplies a DataModel from DataModule.createSecondData through a singleton that the nested holder
 * class creates on first use. Each get call asks the module again and passes the result through
 * Checks.requireNonNull with a message about null returns.
 */
package app.provider;

import app.inject.Checks;
import app.inject.DataSupplier;

public final class SecondDataProvider implements DataSupplier<DataModel> {
    public static SecondDataProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static DataModel provideData() {
        return (DataModel) Checks.requireNonNull(DataModule.createSecondData(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DataModel get() {
        return provideData();
    }

    private static abstract class InstanceHolder {
        private static final SecondDataProvider instance = new SecondDataProvider();
    }
}
