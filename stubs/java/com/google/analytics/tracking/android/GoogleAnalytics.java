/*
 * Stand-in for Google Analytics v3's GoogleAnalytics, which sends to Google's servers. It hands out
 * one Tracker stand-in per tracking id.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    /**
     * The context is ignored here; the real GoogleAnalytics keeps the application context.
     */
    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        if (!trackers.containsKey(trackingId))
            trackers.put(trackingId, new Tracker(trackingId));
        return trackers.get(trackingId);
    }

    public void closeTracker(String trackingId) {
        trackers.remove(trackingId);
    }
}
