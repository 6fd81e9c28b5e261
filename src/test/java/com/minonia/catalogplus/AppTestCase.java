package com.minonia.catalogplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CatalogServer;

/**
 * Starts the catalog stand-in once, points the app at it and drives MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static CatalogServer server;

    protected MainActivity activity;

    @BeforeClass
    public static void startCatalog() throws IOException {
        if (server == null) {
            server = CatalogServer.start(0);
        }
        AppConst.apiBaseUrl = server.baseUrl();
    }

    protected MainActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends Fragment> T waitShown(Class<T> type) {
        waitFor(() -> type.isInstance(shown()) && shown().isResumed());
        return type.cast(shown());
    }

    /** Taps row position of a list as a user would. */
    protected static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The first view below root for which the condition holds, or null. */
    protected static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> condition) {
        if (type.isInstance(root) && condition.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
