// Stand-in for Google Analytics' HitBuilders: EventBuilder makes a map with category, action, label.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder setCategory(String s) {
            map.put("category", s);
            return this;
        }

        public EventBuilder setAction(String s) {
            map.put("action", s);
            return this;
        }

        public EventBuilder setLabel(String s) {
            map.put("label", s);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
