// Stand-in for Google Analytics v4 HitBuilders: builds the parameter map of a screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            params.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
