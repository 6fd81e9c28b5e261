package com.minonia.catalogplus;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app in its host (README): the catalog stand-in, then MainActivity under Robolectric,
 * and prints the texts the top screen shows.
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void start() {
        launch(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.new_arrival_container)).getChildCount() > 0);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        find(activity.findViewById(R.id.fragment_container), TextView.class, text -> {
            if (text.isShown() && text.getText().length() > 0) {
                screen.append(text.getText().toString().replace('\n', ' ')).append('\n');
            }
            return false;
        });
        System.out.println(screen);
    }
}
