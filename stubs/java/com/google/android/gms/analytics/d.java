package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics' hit builders under their obfuscated names (a = EventBuilder, d_2 = ScreenViewBuilder). */
public class d {
    public static class a extends HitBuilders.EventBuilder {
        @Override
        public a a(String category) {
            setCategory(category);
            return this;
        }

        @Override
        public a b(String action) {
            setAction(action);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }

    public static class d_2 extends HitBuilders.ScreenViewBuilder {
        public Map<String, String> a() {
            return build();
        }
    }
}
