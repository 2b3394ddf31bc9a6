/*
 * Wraps LocationManager and ConnectivityManager. The constructor and each coordinate getter call
 * readLocation, which prefers the GPS provider's cached fix and falls back to the network
 * provider's. The public fields are overwritten only when some fix exists. No updates are
 * requested, so the values change only as the system's cached fixes change.
 */
package com.torvalio.mobiettesor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the last known position from the GPS or the network provider, and whether the device has
 * a connection. latitude and longitude stay 0.0 until some provider knows a position.
 */
public class GPSTracker {

    private Context context;
    private LocationManager locationManager;
    /**
     * These are public and are also refreshed by the getters. Reading a field directly gives the
     * value from the last readLocation, and once set, a later missing fix leaves the old value in
     * place.
     */
    public double latitude;
    public double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        readLocation();
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public boolean canGetLocation() {
        // Tells whether a provider is switched on, not whether any fix exists.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each getter reads the providers again, so calling getLatitude and then getLongitude can mix
     * two different fixes if a new one arrives in between.
     */
    public double getLatitude() {
        readLocation();
        return latitude;
    }

    public double getLongitude() {
        readLocation();
        return longitude;
    }

    public boolean canGetConnection() {
        return isConnected(context);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        // Declared static so callers without a tracker can use it; having no active network counts
        // as not connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void readLocation() {
        // The GPS fix wins whenever one exists, even if it is older than the network provider's
        // fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }
}
