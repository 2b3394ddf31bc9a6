/*
 * Stand-in for Google Analytics v3's GAServiceManager: the stand-in sends nothing, so there is no
 * dispatch to schedule.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }
}
