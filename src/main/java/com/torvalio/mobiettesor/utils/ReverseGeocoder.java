/*
 * Builds one query from the coordinates, reads the district field of the JSON reply, and logs any
 * failure and returns an empty string instead.
 */
package com.torvalio.mobiettesor.utils;

import android.util.Log;

import com.torvalio.mobiettesor.utils.parsers.RoutesParser;

import org.json.JSONObject;

/**
 * Names the district a point lies in, through the routes server.
 */
public class ReverseGeocoder {

    /**
     * The district name, or "" when the server gives none.
     */
    public String getAddress(double lat, double lon) {
        try {
            // The coordinates are added with Java's default double formatting, for example 41.0
            // and 29.5.
            return new JSONObject(RoutesParser.GET("http://routes-api.example/district?lat=" + lat + "&lng=" + lon)).getString("district");
        } catch (Exception e) {
            // Every exception ends up here, whether it comes from the network or from a missing
            // key.
            Log.e("@REVERSEGEOCODER", "District cannot be resolved. " + e);
            return "";
        }
    }
}
