/*
 * A serializable pair of coordinates, so a Route holding lists of these can travel in intent
 * extras; DrawRoutes turns each one into a map LatLng.
 */
package com.torvalio.mobiettesor.models.routemodels;

import java.io.Serializable;

/**
 * One point of the line a step follows.
 */
public class Nodes implements Serializable {

    private double lat;
    private double lng;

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
}
