/*
 * A serializable bean carried inside a Route. DrawRoutes reads only lat and lng, and only from the
 * first and last point, when no start or end coordinates were passed.
 */
package com.torvalio.mobiettesor.models.routemodels;

import java.io.Serializable;

/**
 * A stop on a route with the time the route passes it. Point i is where step i begins.
 */
public class PathPoints implements Serializable {

    /**
     * action, code, duration and type have setters but no getters, so once set they cannot be read
     * from outside this class.
     */
    private String action;
    private String time;
    private String code;
    private String name;
    private int duration;
    private double lat;
    private double lng;
    private String type;

    public void setAction(String action) {
        this.action = action;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setType(String type) {
        this.type = type;
    }
}
