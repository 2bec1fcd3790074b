// Stand-in for Google Analytics' Tracker: send keeps the last 100 hits in memory (Tracker.hits) and
// sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final List<Map<String, String>> hits = new ArrayList<>();

    public void enableExceptionReporting(boolean b) {
    }

    public void enableAdvertisingIdCollection(boolean b) {
    }

    public void enableAutoActivityTracking(boolean b) {
    }

    public void send(Map<String, String> hit) {
        synchronized (hits) {
            if (hits.size() == 100) hits.remove(0);
            hits.add(hit);
        }
    }
}
