/*
 * Relays location-state updates from whoever calls changeState to a single registered listener,
 * through one shared instance obtained with getInstance.
 */
package com.torvalio.mobiettesor.models;

import android.util.Log;

public class LocationChange {

    public interface OnCustomStateListener {
        public void stateChanged(boolean state,double lat,double lon);
    }

    private boolean mState;
    private OnCustomStateListener mListener;
    private static LocationChange mInstance;

    private LocationChange() {
        // leave empty
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares one listener and one stored state.
     */
    public static LocationChange getInstance() {
        if (mInstance == null) {
            mInstance = new LocationChange();
        }
        return mInstance;
    }

    /**
     * Replaces any earlier listener; passing null stops further notifications.
     */
    public void setListener(OnCustomStateListener listener) {
        this.mListener = listener;
    }

    public boolean getState() {
        return mState;
    }

    /**
     * The state is kept for getState; with no listener the update is not passed on.
     */
    public void changeState(boolean newState,double latitude,double longitude) {
        mState = newState;
        if(mListener != null) {
            notifyStateChange(newState,latitude,longitude);
        }
    }

    /**
     * Only the boolean is kept; latitude and longitude reach the listener and the log line but are
     * not stored.
     */
    private void notifyStateChange(boolean newState,double lat,double lon) {
        mListener.stateChanged(newState,lat,lon);
        Log.d("@LOCATIONCHANGE","LINE 43: "+newState+" "+lat+" "+lon);
    }

}
