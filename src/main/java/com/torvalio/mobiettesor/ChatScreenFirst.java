/*
 * Builds the analytics tracker and a GPSTracker once, then hands both to the ChatScreenFragment it
 * adds under chatTag, along with the shared Handler and the fragment manager. Later callbacks
 * reach that fragment only by looking it up under chatTag, so the tag used when adding it and the
 * tag used in chatFragment must stay the same. The two tag setters only record strings that other
 * code passes in.
 */
package com.torvalio.mobiettesor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.torvalio.mobiettesor.fragments.ChatScreenFragment;
import com.torvalio.mobiettesor.utils.GPSTracker;

/**
 * The start: holds ChatScreenFragment and the screens it flips to, and shows the manual over the
 * chat until it is tapped.
 */
public class ChatScreenFirst extends FragmentActivity {

	/**
	 * The one key used both when the fragment is added and when chatFragment looks it up; after a
	 * restore, the fragment manager brings the fragment back under this same key.
	 */
	private static final String chatTag = "frg_chat";
	/**
	 * It is created along with the activity, so it posts to the main looper, and it is passed to
	 * the fragment so the fragment can post work back to the UI.
	 */
	private Handler mHandler = new Handler();
	private GPSTracker gps;
	private Tracker mGaTracker;
	private TextView manual;
	private String chatScreenFrontTag;
	private String adviceFragmentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_screen_first);

		mGaTracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.TRACKING_CODE));
		gps = new GPSTracker(this);

		manual = (TextView) findViewById(R.id.manual);
		manual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				manual.setVisibility(View.GONE);
			}
		});

		// This runs only on a fresh start, so the savedInstanceState passed on below is always
		// null. After a configuration change the fragment manager restores the existing chat, and
		// adding another one would stack a second chat on top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container,
					ChatScreenFragment.newInstance(gps, this, getSupportFragmentManager(), false, mHandler,
							savedInstanceState, this, mGaTracker), chatTag).commit();
		}
	}

	/**
	 * Back from another screen, such as the favorites editor: the chat reads the favorites again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// This relies on the fragment added in onCreate still being attached under chatTag.
		chatFragment().definedLocations();
	}

	/**
	 * The image picked for the avatar goes to the chat screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a URI, is ignored; only the URI's string form is
		// passed on.
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
			chatFragment().getFromActivity(data.getData().toString());
	}

	private ChatScreenFragment chatFragment() {
		return (ChatScreenFragment) getSupportFragmentManager().findFragmentByTag(chatTag);
	}

	public void setChatScreenFrontTag(String tag) {
		chatScreenFrontTag = tag;
	}

	public void setAdviceFragmentTag(String tag) {
		adviceFragmentTag = tag;
	}

	/**
	 * Brings the overlay back after a tap has hidden it, so other code can show the manual again.
	 */
	public void showManual() {
		manual.setVisibility(View.VISIBLE);
	}
}
