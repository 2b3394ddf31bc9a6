package com.torvalio.mobiettesor.utils;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.fragments.AdviceFragment;
import com.torvalio.mobiettesor.fragments.ChatScreenFragment;
import com.torvalio.mobiettesor.fragments.StartLocationFromMapFragment;
import com.torvalio.mobiettesor.models.AutoCompleteNodes;

/**
 * Shows overlay fragments in R.id.container through the support FragmentManager. mShowingBack
 * records whether an overlay is on the back stack: while it is true, the flip methods pop;
 * otherwise they push a new fragment. Each flip reads it from the back stack first, since another
 * flipper or the back button may have popped or pushed since.
 */
public class ViewFlipper {

    private Handler mHandler;
    private boolean mShowingBack;
    private android.support.v4.app.FragmentManager fm;
    private Bundle savedInstanceState;
    private android.support.v4.app.FragmentManager.OnBackStackChangedListener listener;
    private FragmentManager unsuportedFragment;
    private static final String adviceFragmentTag = "frg_advice";
    private static final String startLocationFromMap = "frg_start";
    private static final String endLocationFromMap = "frg_end";
    private Typeface tf;
    private Context context;

    public ViewFlipper(Handler mhandler, boolean showingBack, android.support.v4.app.FragmentManager fragmentManager,
                       Bundle savedInstanceState,
                       android.support.v4.app.FragmentManager.OnBackStackChangedListener listener,
                       Typeface tf, Context context) {
        this.mShowingBack = showingBack;
        this.mHandler = mhandler;
        this.fm = fragmentManager;
        this.savedInstanceState = savedInstanceState;
        this.listener = listener;
        this.tf = tf;
        this.context = context;
    }


    /**
     * AdviceFragment'a dönüşü sağlar.
     */
    public void doFlipToAdviceFragment() {

        mShowingBack = (fm.getBackStackEntryCount() > 0);
        // An overlay is already pushed, so close it instead of stacking a second one.
        if (mShowingBack) {
            fm.popBackStack();
        } else {
            // Set before newInstance so the new fragment is created with true.
            mShowingBack = true;

            FragmentTransaction transaction = fm.beginTransaction();

            transaction.setCustomAnimations(
                    R.anim.slide_in_up,
                    R.anim.slide_out_up,
                    R.anim.slide_in_up,
                    R.anim.slide_out_up);
            transaction.add(R.id.container, AdviceFragment.newInstance(context,
                            fm, mShowingBack, mHandler, savedInstanceState, tf),
                    adviceFragmentTag);
            transaction.addToBackStack(startLocationFromMap);
            transaction.commit();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Geri yığınını açar ya da AdviceFragment'ı gösterir.
     */
    public void doFlipBackNode() {
        mShowingBack = (fm.getBackStackEntryCount() > 0);
        if (mShowingBack) {
            fm.popBackStack();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            mShowingBack = true;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.slide_in_up,
                    R.anim.slide_out_up,
                    R.anim.slide_in_up,
                    R.anim.slide_out_up);
            transaction.add(R.id.container, AdviceFragment.newInstance(context,
                            fm, mShowingBack, mHandler, savedInstanceState, tf),
                    adviceFragmentTag);
            transaction.addToBackStack(adviceFragmentTag);
            transaction.commit();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Mevcut Fragment'tan Node verisi ile ChatFragment'a yönlendirir.
     */
    public void doFlipToChatScreenWithNode(final AutoCompleteNodes nodes) {
        // popBackStack() is asynchronous too. The lookup is posted so it runs in a later message
        // rather than inside this call. A fragment tagged "frg_chat" must be in fm, or frag is
        // null and addFromFragment throws. With no overlay showing, nothing is popped and the
        // chat gets the nodes as it is.
        mShowingBack = (fm.getBackStackEntryCount() > 0);
        if (mShowingBack)
            fm.popBackStack();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatScreenFragment frag = (ChatScreenFragment) fm.findFragmentByTag("frg_chat");
                frag.addFromFragment(nodes);
            }
        });
    }

    public void doFlipLocationFragments() {
        // The overlay showing now is popped before the add is queued, so the pop takes it and not
        // the location fragment.
        mShowingBack = (fm.getBackStackEntryCount() > 0);
        if (mShowingBack)
            fm.popBackStack();
        mShowingBack = true;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_up,
                R.anim.slide_out_up,
                R.anim.slide_in_up,
                R.anim.slide_out_up);
        transaction.add(R.id.container, StartLocationFromMapFragment.newInstance(context,
                        fm, mShowingBack, mHandler, savedInstanceState, tf),
                startLocationFromMap);
        transaction.addToBackStack(startLocationFromMap);
        transaction.commit();
    }

    /**
     * The coordinates reach addFromMapFragment in the order given, with endStart in third place.
     * As in doFlipToChatScreenWithNode, "frg_chat" must exist when the posted lookup runs, and
     * with no overlay showing the chat gets them as it is.
     */
    public void doFlipFromMapFragment(final double startLat, final double startLon, final double endStart,
                                      final double endLon, final LatLng start, final LatLng stop) {
        mShowingBack = (fm.getBackStackEntryCount() > 0);
        if (mShowingBack)
            fm.popBackStack();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatScreenFragment frag = (ChatScreenFragment) fm
                        .findFragmentByTag("frg_chat");
                frag.addFromMapFragment(startLat, startLon, endStart, endLon, start, stop);
            }
        });
    }

    /**
     * Pops without checking or updating mShowingBack; on an empty back stack there is nothing to
     * remove. The caller's bundle is passed to the new fragment in place of savedInstanceState.
     */
    public void doFlipToStartFragment(Bundle bundle) {
        fm.popBackStack();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_up,
                R.anim.slide_out_up,
                R.anim.slide_in_up,
                R.anim.slide_out_up);
        transaction.add(R.id.container, StartLocationFromMapFragment.newInstance(context,
                fm, mShowingBack, mHandler, bundle, tf), startLocationFromMap);
        transaction.addToBackStack(startLocationFromMap);
        transaction.commit();
    }
}
