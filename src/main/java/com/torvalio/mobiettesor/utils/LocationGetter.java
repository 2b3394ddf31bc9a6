/*
 * A singleton per Context that registers itself with both providers and forwards every new fix to
 * the current listener. After each fix and each provider change, it pushes the connected state and
 * the coordinates to the LocationChange singleton. Nothing is reported until start is called, and
 * last holds the newest fix, which report reads.
 */
package com.torvalio.mobiettesor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.torvalio.mobiettesor.models.LocationChange;

/**
 * Follows the GPS and network providers. Each fix goes to the listener, and each fix or provider
 * change is reported through LocationChange: connected while a provider is on and a fix is known.
 */
public class LocationGetter implements android.location.LocationListener {

    public interface LocationListener {
        public void onReceiveLocation(Location location);
    }

    /**
     * Shared across calls and replaced when a different Context asks for it.
     */
    private static LocationGetter instance;
    private Context context;
    private LocationListener listener;
    private LocationManager locationManager;
    private GPSTracker gps;
    private Location last;

    private LocationGetter(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gps = new GPSTracker(context);
    }

    /**
     * One instance per context; a new listener replaces the old one.
     */
    public static LocationGetter getInstance(Context context, LocationListener listener) {
        // Compares the Context by identity, so a new activity instance gets a fresh LocationGetter
        // even for the same screen.
        if (instance == null || instance.context != context)
            instance = new LocationGetter(context);
        instance.listener = listener;
        return instance;
    }

    /**
     * Asks both providers for updates and reports the last known position at once.
     */
    public void start() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Asks for updates every 10000 ms or every 10 m, with callbacks delivered on the main
            // looper whatever thread calls start.
            locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
            // The GPS cached fix is taken first; the network one is used only when GPS has none.
            if (last == null)
                last = locationManager.getLastKnownLocation(provider);
        }
        // With a cached fix, the listener hears about it at once. Without one, only the state is
        // reported, as not connected at 0.0, 0.0.
        if (last != null)
            onLocationChanged(last);
        else
            report();
    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
        // The fix goes to the listener set by the most recent getInstance call.
        listener.onReceiveLocation(location);
        report();
    }

    @Override
    public void onProviderEnabled(String provider) {
        report();
    }

    @Override
    public void onProviderDisabled(String provider) {
        report();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void report() {
        // Connected needs both a provider switched on and a fix already seen. For example, if both
        // providers are turned off after a fix, the state is false but the last coordinates are
        // still sent.
        LocationChange.getInstance().changeState(gps.canGetLocation() && last != null,
                last != null ? last.getLatitude() : 0.0, last != null ? last.getLongitude() : 0.0);
    }
}
