/*
 * Stand-in for Google Analytics v3's Tracker: hits are only logged, nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void send(Map<String, String> hit) {
        Log.d("@ANALYTICS", name + " " + hit);
    }
}
