/*
 * On a fresh start, adds FavoritesEditorFragment under favoritesTag. The fragment gets this
 * activity as its listener, a new main-thread Handler, the intent's extras and a typeface loaded
 * from assets.
 */
package com.torvalio.mobiettesor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torvalio.mobiettesor.fragments.FavoritesEditorFragment;

/**
 * Holds FavoritesEditorFragment. The intent's extras, such as the slot to choose, become the
 * fragment's bundle.
 */
public class FavoritesEditor extends FragmentActivity implements FavoritesEditorFragment.UpdateSelectedButtonListener {

	private static String favoritesTag = "frg_favorites";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the same layout DrawRoutes uses, which provides the back button and the
		// container this screen needs.
		setContentView(R.layout.activity_route_detail);

		findViewById(R.id.routeDetailBackButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FavoritesEditor.this.onBackPressed();
			}
		});

		// This is skipped on a restore, so the fragment the manager brings back is not added a
		// second time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container,
					FavoritesEditorFragment.newInstance(this, getSupportFragmentManager(), false, new Handler(),
							getIntent().getExtras(), Typeface.createFromAsset(getAssets(), "poiret.ttf")), favoritesTag).commit();
		}
	}

	/**
	 * The chat screen reads the favorites again when it shows, so nothing is kept here.
	 */
	@Override
	public void updateSelectedButton() {
	}
}
