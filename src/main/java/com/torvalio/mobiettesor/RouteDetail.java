/*
 * Hosts one route detail screen, which shows a RouteDetailFragment. onCreate sets the layout,
 * picks a slide-in transition on Honeycomb and later, and sets up an Analytics tracker. It then
 * styles the top bar and, on a first launch only, posts a fragment transaction to the shared
 * Handler. That transaction passes on the intent extras, the handler, the typeface, the language
 * and the tracker. onStart sends a screen view for this screen, and onStop closes the tracker by
 * its name.
 */
package com.torvalio.mobiettesor;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.torvalio.mobiettesor.fragments.RouteDetailFragment;

import java.util.Locale;

/**
 * This class holds RouteDetailFragment fragment.
 * 
 */
public class RouteDetail extends FragmentActivity {
	
	/**
	 * Static, so a single typeface is shared by all instances; each onCreate reloads it from the
	 * poiret.ttf asset before the fragment receives it.
	 */
	private static Typeface tf;
	private String lang;
	private static Handler mHandler = new Handler();
	private Bundle bundle;
	private static String TRACKING_CODE;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Tag under which the fragment is added to the container.
	 */
	private static String routeDetailTag = "frg_routedetail";
	private ImageButton backButton;
	private TextView barText;
	private FragmentManager fm;
	
	/** Constructor */
	public RouteDetail() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);
		
		// The animation is applied only on API 11 and above.
		if(isSdkEnough())
			overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		
		// Tracker settings
		TRACKING_CODE = getResources().getString(R.string.TRACKING_CODE);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(TRACKING_CODE);
		// Queued Analytics hits are sent every 60 seconds.
		GAServiceManager.getInstance().setLocalDispatchPeriod(60);
		
		bundle = this.getIntent().getExtras();
		fm = getSupportFragmentManager();
		lang = Locale.getDefault().getLanguage();		
		tf = Typeface.createFromAsset(this.getAssets(), "poiret.ttf");
		backButton = (ImageButton) findViewById(R.id.routeDetailBackButton);
		
		// Below Honeycomb the back button gets 8 pixels of padding on each side.
		if (!isSdkEnough())
			backButton.setPadding(8, 8, 8, 8);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Delegates to onBackPressed so the on-screen button behaves like the hardware
				// back key.
				RouteDetail.this.onBackPressed();
			}
		});
		
		barText = (TextView) findViewById(R.id.textView);
		barText.setTypeface(tf, Typeface.BOLD);

		// Fragment creation
		if (savedInstanceState == null) {
			// Runs only when savedInstanceState is null, because on recreation the FragmentManager
			// restores the fragment itself and a second add would stack a duplicate. Posting
			// defers the commit until after onCreate returns.
			mHandler.post(new Runnable() {
				
				public void run() {
					fm.beginTransaction().add(R.id.container,
							RouteDetailFragment.newInstance(RouteDetail.this, bundle, mHandler, tf,
									lang, mGaTracker), routeDetailTag).commit();
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Applies the reverse pair of transition animations when this screen is left.
		if (isSdkEnough()) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}
		
	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so the options menu has no items.
		return true;
	}

	// Analytics tracker
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.send(MapBuilder.createAppView().set("&cd", "routeDetailScreen").build());
	}

	// Analytics tracker
	@Override
	public void onStop() {
		super.onStop();
		mGaInstance.closeTracker(mGaTracker.getName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			// Ids other than action_settings go to the default handling.
			return super.onOptionsItemSelected(item);
		}
	}
	
	private boolean isSdkEnough() {
		// HONEYCOMB is API level 11.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	
}
