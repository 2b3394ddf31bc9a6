/*
 * Stand-in for Google Maps v2's SupportMapFragment, which needs Google Play services. It shows an
 * empty frame and hands out one GoogleMap stand-in that keeps the camera, markers and lines.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Never null here; the real getMap returns null until the map is ready.
     */
    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap();
        return map;
    }
}
