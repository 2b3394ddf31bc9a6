/*
 * Turns the saved coordinates of five places, home, work and three favourites, into LatLng values.
 * Each method reads a latitude and a longitude string from SharedPreferencesObjects under its own
 * Statics keys and returns null unless both are non-empty.
 */
package com.torvalio.mobiettesor.utils;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

public class FavoritesLatLng {

    /**
     * Holds only the result of the most recent successful lookup, whichever of the five methods
     * made it.
     */
    private LatLng latLng;
    SharedPreferencesObjects sharedPrefs;
    private String homeLat;
    private String homeLon;
    private String workLat;
    private String workLon;
    private String fav1Lat;
    private String fav1Lon;
    private String fav2Lat;
    private String fav2Lon;
    private String fav3Lat;
    private String fav3Lon;

    /**
     * Builds its own SharedPreferencesObjects from the given context and handler; every lookup
     * goes through it.
     */
    public FavoritesLatLng(Context context,Handler sharedPrefsHandler) {
        this.sharedPrefs = new SharedPreferencesObjects(context,sharedPrefsHandler);
    }

    public LatLng homeLoc() {
        homeLat = sharedPrefs.readFromSharedPrefs(Statics.homeLat,"");
        homeLon = sharedPrefs.readFromSharedPrefs(Statics.homeLon,"");
        // matches("") is true only for an empty string, and "" is the default when a key is
        // absent, so a missing or blank half gives null; for example lat "41.0" with lon ""
        // returns null.
        if(homeLat.matches("") || homeLon.matches("")) {
            return null;
        } else {
            // Double.valueOf throws NumberFormatException for stored text that is not a number; it
            // is not caught here, so the caller receives it.
            latLng = new LatLng(Double.valueOf(homeLat),Double.valueOf(homeLon));
        }
        return latLng;
    }

    public LatLng workLoc() {
        workLat = sharedPrefs.readFromSharedPrefs(Statics.workLat,"");
        workLon = sharedPrefs.readFromSharedPrefs(Statics.workLon,"");
        if(workLat.matches("") || workLon.matches("")) {
            return null;
        } else {
            latLng = new LatLng(Double.valueOf(workLat),Double.valueOf(workLon));
        }
        return latLng;
    }

    public LatLng fav1Loc() {
        fav1Lat = sharedPrefs.readFromSharedPrefs(Statics.fav1Lat,"");
        fav1Lon = sharedPrefs.readFromSharedPrefs(Statics.fav1Lon,"");
        if(fav1Lat.matches("") || fav1Lon.matches("")) {
            return null;
        } else {
            latLng = new LatLng(Double.valueOf(fav1Lat),Double.valueOf(fav1Lon));
        }
        return latLng;
    }

    public LatLng fav2Loc() {
        fav2Lat = sharedPrefs.readFromSharedPrefs(Statics.fav2Lat,"");
        fav2Lon = sharedPrefs.readFromSharedPrefs(Statics.fav2Lon,"");
        if(fav2Lat.matches("") || fav2Lon.matches("")) {
            return null;
        } else {
            latLng = new LatLng(Double.valueOf(fav2Lat),Double.valueOf(fav2Lon));
        }
        return latLng;
    }

    public LatLng fav3Loc() {
        fav3Lat = sharedPrefs.readFromSharedPrefs(Statics.fav3Lat,"");
        fav3Lon = sharedPrefs.readFromSharedPrefs(Statics.fav3Lon,"");
        if(fav3Lat.matches("") || fav3Lon.matches("")) {
            return null;
        } else {
            latLng = new LatLng(Double.valueOf(fav3Lat),Double.valueOf(fav3Lon));
        }
        return latLng;
    }

}
