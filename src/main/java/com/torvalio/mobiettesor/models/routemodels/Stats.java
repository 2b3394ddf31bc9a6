/*
 * A serializable bean of route totals. Only duration has a getter; the hop count and the begin and
 * end times can be set but not read outside this class.
 */
package com.torvalio.mobiettesor.models.routemodels;

import java.io.Serializable;

/**
 * Totals of one route: the number of hops and the duration in minutes.
 */
public class Stats implements Serializable {

    private int hops;
    private int duration;
    /**
     * The times are kept as strings and are never parsed here.
     */
    private String beginTime;
    private String endTime;

    public void setHops(int hops) {
        this.hops = hops;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
