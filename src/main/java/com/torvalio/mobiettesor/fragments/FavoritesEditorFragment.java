/*
 * Lets the user place and remove five saved map locations (home, work and three favorites) and
 * search for places to move the map to. Pressing a slot button selects that slot. Camera moves
 * keep lat and lon set to the map center. The OK button writes that center to preferences and
 * rebuilds the markers from what was stored. Delete mode shows a delete button only for the
 * selected, saved slot; deleting blanks its preference strings and redraws the remaining markers
 * from visibleMarkers. Static fields are filled by newInstance, and holder.mGoogleMap is set when
 * ZoomToLoc is constructed in onCreateView, which must happen before the markers and slots are
 * handled there.
 */
package com.torvalio.mobiettesor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.models.AutoCompleteNodes;
import com.torvalio.mobiettesor.utils.FavoritesLatLng;
import com.torvalio.mobiettesor.utils.GPSTracker;
import com.torvalio.mobiettesor.utils.LangAndString;
import com.torvalio.mobiettesor.utils.SharedPreferencesObjects;
import com.torvalio.mobiettesor.utils.Statics;
import com.torvalio.mobiettesor.utils.adapters.CloserNodesAdapter;
import com.torvalio.mobiettesor.utils.parsers.AutoCompleteNodesParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click and camera listener, so one switch on the view id in onClick handles every
 * button, and onCameraChange keeps the map center that savePointToSharedPrefs stores.
 */
public class FavoritesEditorFragment extends Fragment implements View.OnClickListener,
		GoogleMap.OnCameraChangeListener {

	/**
	 * One holder per instance, filled in onCreateView; its map is set by the ZoomToLoc constructor
	 * and its markerOptions by ZoomToLoc.onPostExecute.
	 */
	private ViewHolder holder = new ViewHolder();
	/**
	 * sharedPrefs writes coordinates and favorite reads them back; a null from a favorite xxxLoc
	 * call is what definedLocations treats as an unset slot.
	 */
	private SharedPreferencesObjects sharedPrefs;
	private FavoritesLatLng favorite;
	private LangAndString lang;
	/**
	 * Static, so it is shared by every instance; newInstance sets it, then onCreateView replaces
	 * it with getActivity().
	 */
	private static Context context;

	// Receive params from bundle
	private String home;
	/**
	 * Like home, only whether these are null matters: a non-null value opens the editor on that
	 * slot.
	 */
	private String work;
	private String fav1;
	private String fav2;
	private String fav3;
	/**
	 * Static and read in onCreateView, so whichever bundle the latest newInstance call stored
	 * applies to any instance created after it.
	 */
	private static Bundle bundle;
	/**
	 * Read from Statics.favMode when a bundle is present; stays -1 otherwise.
	 */
	private int mode = -1;
	/**
	 * Applied to the input and save text and passed to each CloserNodesAdapter.
	 */
	private static Typeface tf;
	/**
	 * Created in the ZoomToLoc constructor and read by that task for the user position.
	 */
	private GPSTracker tracker;
	/**
	 * User position, assigned in ZoomToLoc.onPostExecute; the my-location button animates back to
	 * it.
	 */
	private LatLng ll;
	/**
	 * Current camera target, written by onCameraChange; saving stores these, so a saved point is
	 * the map center, 0.0 before the first camera change.
	 */
	private double lat, lon;

	// Autocompletion vars
	private static Handler handler = new Handler();
	/**
	 * Static; written on the background thread in asyncNoder.doInBackground and read in its
	 * onPostExecute.
	 */
	private static AutoCompleteNodesParser nodesParser;
	private CloserNodesAdapter adapter;
	/**
	 * Replaced on each finished search; the item click handler indexes it by list position.
	 */
	private List<AutoCompleteNodes> autoCompleteNodesList = new ArrayList<AutoCompleteNodes>();

	// Markers initialisation
	private Marker homeMarker;
	/**
	 * Marker fields are reassigned by definedLocations and savePointToSharedPrefs and set to null
	 * on delete; visibleMarkers holds the references used for redrawing.
	 */
	private Marker workMarker;
	private Marker fav1Marker;
	private Marker fav2Marker;
	private Marker fav3Marker;

	// Updating favorites Buttons
	private static FragmentManager fragmentManager;
	/**
	 * Assigned by newInstance.
	 */
	private static boolean showing;
	private static View v;
	/**
	 * The host activity, cast in onAttach and notified after every save and delete.
	 */
	UpdateSelectedButtonListener updateListener;

	/**
	 * Which slot is being edited; rollbackDrawables clears all five before a slot click sets one,
	 * though onCreateView can set several when the bundle names several slots.
	 */
	private boolean isHome = false;
	private boolean isWork = false;
	private boolean isFav1 = false;
	private boolean isFav2 = false;
	private boolean isFav3 = false;

	/**
	 * Whether a slot has a stored position: set true by definedLocations, set false only by the
	 * delete cases in onClick.
	 */
	private boolean isHomeDefined = false;
	private boolean isWorkDefined = false;
	private boolean isFav1Defined = false;
	private boolean isFav2Defined = false;
	private boolean isFav3Defined = false;

	/**
	 * Positions last read from favorite, used to fly the camera to a saved slot.
	 */
	private LatLng homeLatLng;
	private LatLng workLatLng;
	private LatLng fav1LatLng;
	private LatLng fav2LatLng;
	private LatLng fav3LatLng;

	/**
	 * Keyed by the Statics slot ints; hideFavDelButtons clears the map and redraws only these
	 * entries, so removing a key drops that marker from the redraw.
	 */
	private HashMap<Integer, Marker> visibleMarkers = new HashMap<Integer, Marker>();

	/**
	 * Stores every parameter in static fields; the returned fragment carries an empty arguments
	 * bundle.
	 */
	public static FavoritesEditorFragment newInstance(Context ctx, FragmentManager fragment,
			boolean show, Handler h, Bundle b, Typeface t) {
		bundle = b;
		fragmentManager = fragment;
		handler = h;
		showing = show;
		context = ctx;
		tf = t;
		FavoritesEditorFragment f = new FavoritesEditorFragment();
		Bundle args = new Bundle();
		// The arguments stay empty, so onCreateView reads the static bundle, not getArguments().
		f.setArguments(args);
		return f;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
		// The host activity, also when the system recreates this fragment without newInstance.
		context = getActivity();

		/** Initialise objects **/
		sharedPrefs = new SharedPreferencesObjects(context, handler);
		// favorite reads saved slot positions; lang supplies the localized toast texts shown after
		// a save.
		favorite = new FavoritesLatLng(context, handler);
		lang = new LangAndString(context, null);

		/** Views initialisation **/
		holder.favUserInput = (EditText) rootView.findViewById(R.id.favUserInput);
		holder.saveText = (TextView) rootView.findViewById(R.id.saveText);
		holder.homeButtonFav = (ImageButton) rootView.findViewById(R.id.homeButtonFav);
		holder.workButtonFav = (ImageButton) rootView.findViewById(R.id.workButtonFav);
		holder.fav1ButtonFav = (ImageButton) rootView.findViewById(R.id.fav1ButtonFav);
		holder.fav2ButtonFav = (ImageButton) rootView.findViewById(R.id.fav2ButtonFav);
		holder.fav3ButtonFav = (ImageButton) rootView.findViewById(R.id.fav3ButtonFav);

		holder.frameHome = (ImageView) rootView.findViewById(R.id.homeButtonEdit);
		holder.frameWork = (ImageView) rootView.findViewById(R.id.workButtonEdit);
		holder.frameFav1 = (ImageView) rootView.findViewById(R.id.fav1ButtonEdit);
		holder.frameFav2 = (ImageView) rootView.findViewById(R.id.fav2ButtonEdit);
		holder.frameFav3 = (ImageView) rootView.findViewById(R.id.fav3ButtonEdit);

		holder.delHomeFav = (ImageButton) rootView.findViewById(R.id.delHomeFav);
		holder.delWorkFav = (ImageButton) rootView.findViewById(R.id.delWorkFav);
		holder.delFav1ButtonFav = (ImageButton) rootView.findViewById(R.id.delFav1ButtonFav);
		holder.delFav2ButtonFav = (ImageButton) rootView.findViewById(R.id.delFav2ButtonFav);
		holder.delFav3ButtonFav = (ImageButton) rootView.findViewById(R.id.delFav3ButtonFav);

		holder.okButtonFav = (ImageButton) rootView.findViewById(R.id.okButtonFav);
		holder.myLocationFav = (ImageButton) rootView.findViewById(R.id.myLocationFav);
		holder.deleteFav = (ImageButton) rootView.findViewById(R.id.deleteFav);
		holder.pinHome = (ImageView) rootView.findViewById(R.id.pinHome);
		holder.pinWork = (ImageView) rootView.findViewById(R.id.pinWork);
		holder.pinFav1 = (ImageView) rootView.findViewById(R.id.pinFav1);
		holder.pinFav2 = (ImageView) rootView.findViewById(R.id.pinFav2);
		holder.pinFav3 = (ImageView) rootView.findViewById(R.id.pinFav3);
		holder.adviceList = (ListView) rootView.findViewById(R.id.adviceListFav);

		/** Global settings **/
		holder.pinHome.setVisibility(View.GONE);
		holder.pinWork.setVisibility(View.GONE);
		holder.pinFav1.setVisibility(View.GONE);
		holder.pinFav2.setVisibility(View.GONE);
		holder.pinFav3.setVisibility(View.GONE);

		holder.frameHome.setVisibility(View.GONE);
		holder.frameWork.setVisibility(View.GONE);
		holder.frameFav1.setVisibility(View.GONE);
		holder.frameFav2.setVisibility(View.GONE);
		holder.frameFav3.setVisibility(View.GONE);

		// Stays hidden until asyncNoder.onPostExecute has results to show.
		holder.adviceList.setVisibility(View.GONE);

		/** Actions **/
		holder.homeButtonFav.setOnClickListener(this);
		holder.workButtonFav.setOnClickListener(this);
		holder.fav1ButtonFav.setOnClickListener(this);
		holder.fav2ButtonFav.setOnClickListener(this);
		holder.fav3ButtonFav.setOnClickListener(this);

		holder.delHomeFav.setOnClickListener(this);
		holder.delWorkFav.setOnClickListener(this);
		holder.delFav1ButtonFav.setOnClickListener(this);
		holder.delFav2ButtonFav.setOnClickListener(this);
		holder.delFav3ButtonFav.setOnClickListener(this);

		holder.myLocationFav.setOnClickListener(this);
		holder.okButtonFav.setOnClickListener(this);
		holder.deleteFav.setOnClickListener(this);

		/** Autocompletion UI Listeners**/
		holder.adviceList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves the touch unconsumed, so the list still scrolls and item
				// clicks still fire.
				hideKeyboard();
				return false;
			}
		});

		holder.adviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes autoCompleteNodesList, the same list handed to the adapter, so the
				// chosen row's coordinates are used; zoom 13 matches the rest of the screen.
				holder.adviceList.setVisibility(View.GONE);
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						autoCompleteNodesList.get(pos).getLat(), autoCompleteNodesList.get(pos)
								.getLon()), 13));
			}
		});

		// Settings widgets style
		holder.favUserInput.setTypeface(tf);
		holder.saveText.setTypeface(tf, Typeface.BOLD);

		/** Initializing UI start state **/
		holder.deleteFav.setVisibility(View.GONE);
		// INVISIBLE keeps each delete button's layout space, so revealing one later does not shift
		// the slot buttons.
		holder.delHomeFav.setVisibility(View.INVISIBLE);
		holder.delWorkFav.setVisibility(View.INVISIBLE);
		holder.delFav1ButtonFav.setVisibility(View.INVISIBLE);
		holder.delFav2ButtonFav.setVisibility(View.INVISIBLE);
		holder.delFav3ButtonFav.setVisibility(View.INVISIBLE);

		// Get fragment to show map, then initialize the map showed at user
		// location
		SupportMapFragment supportMapFragment = (SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.fragmentFav);
		// The ZoomToLoc constructor runs right here on the UI thread and sets holder.mGoogleMap,
		// which definedLocations and the slot branches below use; it takes the map from the child
		// fragment manager.
		new ZoomToLoc(supportMapFragment).execute();

		/** Hide or show UI respect display mode **/
		if (bundle != null) {
			// A non-null string for a key means the caller opened the editor on that slot.
			home = bundle.getString(Statics.homeString);
			work = bundle.getString(Statics.workString);
			fav1 = bundle.getString(Statics.fav1String);
			fav2 = bundle.getString(Statics.fav2String);
			fav3 = bundle.getString(Statics.fav3String);
			mode = bundle.getInt(Statics.favMode);
		}

		// Must run before the branches below, which check the Defined flags and LatLng fields it
		// sets.
		definedLocations();

		// For example, a bundle with only the home string and a saved home shows the home frame,
		// animates to homeLatLng at zoom 13 and offers delete; with no saved home it shows the pin
		// over the map center instead.
		if (home != null) { // From favorites locations buttons
			holder.frameHome.setVisibility(View.VISIBLE);

			if (isHomeDefined) {
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(homeLatLng, 13));
				holder.deleteFav.setVisibility(View.VISIBLE);

			} else
				holder.pinHome.setVisibility(View.VISIBLE);

			isHome = true;
		}

		// Work and the three favorites follow the same pattern as home.
		if (work != null) {
			holder.frameWork.setVisibility(View.VISIBLE);

			if (isWorkDefined) {
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(workLatLng, 13));
				holder.deleteFav.setVisibility(View.VISIBLE);
			} else
				holder.pinWork.setVisibility(View.VISIBLE);

			isWork = true;
		}

		if (fav1 != null) {
			holder.frameFav1.setVisibility(View.VISIBLE);

			if (isFav1Defined) {
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fav1LatLng, 13));
				holder.deleteFav.setVisibility(View.VISIBLE);
			} else
				holder.pinFav1.setVisibility(View.VISIBLE);

			isFav1 = true;
		}

		if (fav2 != null) {
			holder.frameFav2.setVisibility(View.VISIBLE);

			if (isFav2Defined) {
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fav2LatLng, 13));
				holder.deleteFav.setVisibility(View.VISIBLE);
			} else
				holder.pinFav2.setVisibility(View.VISIBLE);

			isFav2 = true;
		}

		if (fav3 != null) {
			holder.frameFav3.setVisibility(View.VISIBLE);

			if (isFav3Defined) {
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fav3LatLng, 13));
				holder.deleteFav.setVisibility(View.VISIBLE);
			} else
				holder.pinFav3.setVisibility(View.VISIBLE);

			isFav3 = true;
		}

		// Attached last, after the views and map are set up, so each later edit can start a
		// search.
		holder.favUserInput.addTextChangedListener(fillAdvice(holder.adviceList,
				holder.favUserInput, context));

		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.homeButtonFav:

			// rollbackDrawables hides every slot's pin, frame and delete button and clears every
			// selection, then sets the delete button from this slot's flag, so one slot is
			// selected after the click.
			rollbackDrawables(isHomeDefined);
			holder.frameHome.setVisibility(View.VISIBLE);

			// A saved slot flies to its position; an unsaved one shows its pin so the user can pan
			// the map under it before pressing OK.
			if (isHomeDefined)
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(homeLatLng, 13));
			else
				holder.pinHome.setVisibility(View.VISIBLE);

			isHome = true;
			break;

		case R.id.workButtonFav:
			rollbackDrawables(isWorkDefined);
			holder.frameWork.setVisibility(View.VISIBLE);

			if (isWorkDefined)
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(workLatLng, 13));
			else
				holder.pinWork.setVisibility(View.VISIBLE);

			isWork = true;
			break;

		case R.id.fav1ButtonFav:
			rollbackDrawables(isFav1Defined);
			holder.frameFav1.setVisibility(View.VISIBLE);

			if (isFav1Defined)
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fav1LatLng, 13));
			else
				holder.pinFav1.setVisibility(View.VISIBLE);

			isFav1 = true;
			break;

		case R.id.fav2ButtonFav:
			rollbackDrawables(isFav2Defined);
			holder.frameFav2.setVisibility(View.VISIBLE);

			if (isFav2Defined)
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fav2LatLng, 13));
			else
				holder.pinFav2.setVisibility(View.VISIBLE);

			isFav2 = true;
			break;

		case R.id.fav3ButtonFav:
			rollbackDrawables(isFav3Defined);
			holder.frameFav3.setVisibility(View.VISIBLE);

			if (isFav3Defined)
				holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fav3LatLng, 13));
			else
				holder.pinFav3.setVisibility(View.VISIBLE);

			isFav3 = true;
			break;

		case R.id.okButtonFav:
			// Stores the current map center for whichever slot flags are set.
			savePointToSharedPrefs();
			break;

		case R.id.myLocationFav:
			// Animates to the position found by ZoomToLoc, standing in for the map's own location
			// button, which is turned off.
			holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
			break;

		/** ========= Deleting Favorite Button Event ============ **/
		case R.id.deleteFav:

			// A delete button appears only where a slot is both selected and saved; with home
			// selected and saved, only delHomeFav shows.
			if (isHome && isHomeDefined)
				holder.delHomeFav.setVisibility(View.VISIBLE);

			if (isWork && isWorkDefined)
				holder.delWorkFav.setVisibility(View.VISIBLE);

			if (isFav1 && isFav1Defined)
				holder.delFav1ButtonFav.setVisibility(View.VISIBLE);

			if (isFav2 && isFav2Defined)
				holder.delFav2ButtonFav.setVisibility(View.VISIBLE);

			if (isFav3 && isFav3Defined)
				holder.delFav3ButtonFav.setVisibility(View.VISIBLE);
			break;

		/** Deleting Home Favorite Button Event **/
		case R.id.delHomeFav:
			// Blank strings are written in place of the coordinates.
			sharedPrefs.writeToSharedPrefs(Statics.homeLat, "");
			sharedPrefs.writeToSharedPrefs(Statics.homeLon, "");
			holder.delHomeFav.setVisibility(View.GONE);
			holder.homeButtonFav.setImageResource(R.drawable.home);
			holder.deleteFav.setVisibility(View.GONE);
			// The map entry is removed before hideFavDelButtons so that its redraw leaves this
			// slot's marker out.
			homeMarker = null;
			visibleMarkers.remove(Statics.home);
			hideFavDelButtons();
			// Cleared here; definedLocations never resets a flag to false, so only these cases
			// unset a slot.
			isHomeDefined = false;
			holder.frameHome.setVisibility(View.GONE);
			// The host is notified here and also inside hideFavDelButtons, so it hears of a
			// deletion twice.
			updateListener.updateSelectedButton();
			break;

		/** Deleting Work Favorite Button Event **/
		case R.id.delWorkFav:
			sharedPrefs.writeToSharedPrefs(Statics.workLat, "");
			sharedPrefs.writeToSharedPrefs(Statics.workLon, "");
			holder.delWorkFav.setVisibility(View.GONE);
			holder.workButtonFav.setImageResource(R.drawable.work);
			holder.deleteFav.setVisibility(View.GONE);
			workMarker = null;
			visibleMarkers.remove(Statics.work);
			hideFavDelButtons();
			isWorkDefined = false;
			holder.frameWork.setVisibility(View.GONE);
			updateListener.updateSelectedButton();
			break;

		/** Deleting Favorite 1 Button Event **/
		case R.id.delFav1ButtonFav:
			sharedPrefs.writeToSharedPrefs(Statics.fav1Lat, "");
			sharedPrefs.writeToSharedPrefs(Statics.fav1Lon, "");
			holder.delFav1ButtonFav.setVisibility(View.GONE);
			holder.fav1ButtonFav.setImageResource(R.drawable.favorite1);
			holder.deleteFav.setVisibility(View.GONE);
			fav1Marker = null;
			visibleMarkers.remove(Statics.fav1);
			hideFavDelButtons();
			isFav1Defined = false;
			holder.frameFav1.setVisibility(View.GONE);
			updateListener.updateSelectedButton();
			break;

		/** Deleting Favorite 2 Button Event **/
		case R.id.delFav2ButtonFav:
			sharedPrefs.writeToSharedPrefs(Statics.fav2Lat, "");
			sharedPrefs.writeToSharedPrefs(Statics.fav2Lon, "");
			holder.delFav2ButtonFav.setVisibility(View.GONE);
			holder.fav2ButtonFav.setImageResource(R.drawable.favorite2);
			holder.deleteFav.setVisibility(View.GONE);
			fav2Marker = null;
			visibleMarkers.remove(Statics.fav2);
			hideFavDelButtons();
			isFav2Defined = false;
			holder.frameFav2.setVisibility(View.GONE);
			updateListener.updateSelectedButton();
			break;

		/** Deleting Favorite 3 Button Event **/
		case R.id.delFav3ButtonFav:
			sharedPrefs.writeToSharedPrefs(Statics.fav3Lat, "");
			sharedPrefs.writeToSharedPrefs(Statics.fav3Lon, "");
			holder.delFav3ButtonFav.setVisibility(View.GONE);
			holder.fav3ButtonFav.setImageResource(R.drawable.favorite3);
			holder.deleteFav.setVisibility(View.GONE);
			fav3Marker = null;
			visibleMarkers.remove(Statics.fav3);
			hideFavDelButtons();
			isFav3Defined = false;
			holder.frameFav3.setVisibility(View.GONE);
			updateListener.updateSelectedButton();
			break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition camera) {
		// Kept for savePointToSharedPrefs; the listener is registered in ZoomToLoc.onPostExecute,
		// so earlier camera moves are not seen.
		lat = camera.target.latitude;
		lon = camera.target.longitude;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails for a host that does not implement the interface, and the rethrow
			// names the activity in its message.
			updateListener = (UpdateSelectedButtonListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement UpdateSelectedButtonListener");
		}
	}

	/** Notifies the host activity that the favorites buttons need updating **/
	public interface UpdateSelectedButtonListener {
		/**
		 * Called after each save and each delete so the host can refresh its own favorites
		 * buttons.
		 */
		public void updateSelectedButton();
	}

	/** Resets pins, frames and deletion buttons before a new selection **/
	private void rollbackDrawables(boolean isDefined) {
		// Resets the visual state of all five slots at once, so the caller only has to show its
		// own slot afterwards.
		holder.pinHome.setVisibility(View.GONE);
		holder.pinWork.setVisibility(View.GONE);
		holder.pinFav1.setVisibility(View.GONE);
		holder.pinFav2.setVisibility(View.GONE);
		holder.pinFav3.setVisibility(View.GONE);
		holder.frameHome.setVisibility(View.GONE);
		holder.frameWork.setVisibility(View.GONE);
		holder.frameFav1.setVisibility(View.GONE);
		holder.frameFav2.setVisibility(View.GONE);
		holder.frameFav3.setVisibility(View.GONE);
		holder.delHomeFav.setVisibility(View.INVISIBLE);
		holder.delWorkFav.setVisibility(View.INVISIBLE);
		holder.delFav1ButtonFav.setVisibility(View.INVISIBLE);
		holder.delFav2ButtonFav.setVisibility(View.INVISIBLE);
		holder.delFav3ButtonFav.setVisibility(View.INVISIBLE);
		isHome = false;
		isWork = false;
		isFav1 = false;
		isFav2 = false;
		isFav3 = false;

		// The delete entry point is offered only when the newly chosen slot has a saved position.
		if (isDefined)
			holder.deleteFav.setVisibility(View.VISIBLE);
		else
			holder.deleteFav.setVisibility(View.GONE);
	}

	/** Saves the map center as the selected favorite location **/
	private void savePointToSharedPrefs() {

		// The checks are independent, so if several flags are set, as onCreateView allows, the
		// same center is saved to each of those slots.
		if (isHome) {
			// Stored as text; a latitude of 45.5 is written as "45.5".
			sharedPrefs.writeToSharedPrefs(Statics.homeLat, String.valueOf(lat));
			sharedPrefs.writeToSharedPrefs(Statics.homeLon, String.valueOf(lon));
			Toast.makeText(context, lang.getHomeSaved(), Toast.LENGTH_LONG).show();
			// Markers added in these blocks are wiped by the clear below and redrawn by
			// definedLocations.
			homeMarker = holder.mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.fav_home)));
			holder.pinHome.setVisibility(View.GONE);
			holder.frameHome.setVisibility(View.GONE);
		}

		if (isWork) {
			sharedPrefs.writeToSharedPrefs(Statics.workLat, String.valueOf(lat));
			sharedPrefs.writeToSharedPrefs(Statics.workLon, String.valueOf(lon));
			Toast.makeText(context, lang.getWorkSaved(), Toast.LENGTH_LONG).show();
			workMarker = holder.mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.fav_work)));
			holder.pinWork.setVisibility(View.GONE);
			holder.frameWork.setVisibility(View.GONE);
		}

		if (isFav1) {
			sharedPrefs.writeToSharedPrefs(Statics.fav1Lat, String.valueOf(lat));
			sharedPrefs.writeToSharedPrefs(Statics.fav1Lon, String.valueOf(lon));
			Toast.makeText(context, lang.getFav1Saved(), Toast.LENGTH_LONG).show();
			fav1Marker = holder.mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.fav1)));
			holder.pinFav1.setVisibility(View.GONE);
			holder.frameFav1.setVisibility(View.GONE);
		}

		if (isFav2) {
			sharedPrefs.writeToSharedPrefs(Statics.fav2Lat, String.valueOf(lat));
			sharedPrefs.writeToSharedPrefs(Statics.fav2Lon, String.valueOf(lon));
			Toast.makeText(context, lang.getFav2Saved(), Toast.LENGTH_LONG).show();
			fav2Marker = holder.mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.fav2)));
			holder.pinFav2.setVisibility(View.GONE);
			holder.frameFav2.setVisibility(View.GONE);
		}

		if (isFav3) {
			sharedPrefs.writeToSharedPrefs(Statics.fav3Lat, String.valueOf(lat));
			sharedPrefs.writeToSharedPrefs(Statics.fav3Lon, String.valueOf(lon));
			Toast.makeText(context, lang.getFav3Saved(), Toast.LENGTH_LONG).show();
			fav3Marker = holder.mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lon)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.fav3)));
			holder.pinFav3.setVisibility(View.GONE);
			holder.frameFav3.setVisibility(View.GONE);
		}

		// Re-reading preferences after the write sets the Defined flag, the red button drawable
		// and the visibleMarkers entry for the slot just saved; the map is cleared first, so each
		// saved point is drawn once, at its new place.
		holder.mGoogleMap.clear();
		definedLocations();
		// The host then refreshes its buttons to reflect the new saved slot.
		updateListener.updateSelectedButton();
	}

	/**
	 * Changes favorites buttons drawable.
	 * Defines wich marker user already set, then adds position to map.
	 * **/
	private void definedLocations() {

		// Value of [home, work, fav.location] saved in sharedPrefs settings
		if (favorite.homeLoc() != null) {
			// A saved slot gets the red button drawable; an unsaved one keeps whatever drawable it
			// had.
			holder.homeButtonFav.setImageResource(R.drawable.home_red);
			homeLatLng = favorite.homeLoc();
			isHomeDefined = true;
			homeMarker = holder.mGoogleMap.addMarker(new MarkerOptions().position(homeLatLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.fav_home)));
			// Registering the marker here lets a later hideFavDelButtons redraw this slot.
			visibleMarkers.put(Statics.home, homeMarker);
		}

		if (favorite.workLoc() != null) {
			holder.workButtonFav.setImageResource(R.drawable.work_red);
			workLatLng = favorite.workLoc();
			isWorkDefined = true;
			workMarker = holder.mGoogleMap.addMarker(new MarkerOptions().position(workLatLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.fav_work)));
			visibleMarkers.put(Statics.work, workMarker);
		}

		if (favorite.fav1Loc() != null) {
			holder.fav1ButtonFav.setImageResource(R.drawable.favorite1_red);
			fav1LatLng = favorite.fav1Loc();
			isFav1Defined = true;
			fav1Marker = holder.mGoogleMap.addMarker(new MarkerOptions().position(fav1LatLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.fav1)));
			visibleMarkers.put(Statics.fav1, fav1Marker);
		}

		if (favorite.fav2Loc() != null) {
			holder.fav2ButtonFav.setImageResource(R.drawable.favorite2_red);
			fav2LatLng = favorite.fav2Loc();
			isFav2Defined = true;
			fav2Marker = holder.mGoogleMap.addMarker(new MarkerOptions().position(fav2LatLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.fav2)));
			visibleMarkers.put(Statics.fav2, fav2Marker);
		}

		if (favorite.fav3Loc() != null) {
			holder.fav3ButtonFav.setImageResource(R.drawable.favorite3_red);
			fav3LatLng = favorite.fav3Loc();
			isFav3Defined = true;
			fav3Marker = holder.mGoogleMap.addMarker(new MarkerOptions().position(fav3LatLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.fav3)));
			visibleMarkers.put(Statics.fav3, fav3Marker);
		}
	}

	/** Hides deletion buttons, then redraws the remaining markers on the map **/
	private void hideFavDelButtons() {
		// Hides all five delete buttons, not just the one pressed, ending delete mode.
		holder.delHomeFav.setVisibility(View.INVISIBLE);
		holder.delWorkFav.setVisibility(View.INVISIBLE);
		holder.delFav1ButtonFav.setVisibility(View.INVISIBLE);
		holder.delFav2ButtonFav.setVisibility(View.INVISIBLE);
		holder.delFav3ButtonFav.setVisibility(View.INVISIBLE);
		// Clearing removes every marker, and the loop restores only slots still in visibleMarkers,
		// reading positions from the stored Marker references.
		holder.mGoogleMap.clear();

		// HashMap iteration order is unspecified, so markers may be drawn in any order.
		for (Map.Entry<Integer, Marker> entry : visibleMarkers.entrySet()) {
			addMarkersToMap(entry.getKey(), entry);
		}

		// Notifies the host once more after the map is rebuilt.
		updateListener.updateSelectedButton();
	}

	/** Adds the correct marker to the map, according to the favorite key **/
	private void addMarkersToMap(int key, Map.Entry<Integer, Marker> entry) {
		// Each Statics slot key draws its own icon, and any other key draws nothing.
		if (key == Statics.home)
			holder.mGoogleMap.addMarker(new MarkerOptions().position(entry.getValue().getPosition())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.fav_home)));
		else if (key == Statics.work)
			holder.mGoogleMap.addMarker(new MarkerOptions().position(entry.getValue().getPosition())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.fav_work)));
		else if (key == Statics.fav1)
			holder.mGoogleMap.addMarker(new MarkerOptions().position(entry.getValue().getPosition())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.fav1)));
		else if (key == Statics.fav2)
			holder.mGoogleMap.addMarker(new MarkerOptions().position(entry.getValue().getPosition())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.fav2)));
		else if (key == Statics.fav3)
			holder.mGoogleMap.addMarker(new MarkerOptions().position(entry.getValue().getPosition())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.fav3)));
	}

	/** Hide keyboard on screen touch, for autocompletion purpose **/
	public void hideKeyboard() {

		// context is the host activity here, set in onCreateView.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for no special hide behaviour; the input field's window token identifies the
		// window whose keyboard closes.
		imm.hideSoftInputFromWindow(holder.favUserInput.getWindowToken(), 0);
	}

	/**
	 * One task per qualifying edit; each result replaces the suggestion list and its adapter.
	 */
	public class asyncNoder extends AsyncTask<Void, Void, Void> {

		private ListView listView;
		private String url;
		private Context activity;

		/**
		 * The list, request URL and context are captured per task, so each task updates the list
		 * it was given.
		 */
		public asyncNoder(ListView listView, String url, Context activity) {
			this.listView = listView;
			this.url = url;
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... imageViews) {
			// Building the parser with the URL is the only work done off the UI thread; its items
			// are read in onPostExecute.
			nodesParser = new AutoCompleteNodesParser(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where the adapter and list visibility may be changed; the
			// parse stays in doInBackground. The field the item click handler reads is replaced
			// here with the adapter, so list positions map to the shown list.
			autoCompleteNodesList = nodesParser.getITEMS();
			// A new adapter per result, styled with the shared typeface.
			adapter = new CloserNodesAdapter(activity, autoCompleteNodesList, tf);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Reveals the list that onCreateView hid and that an item click hides again.
			listView.setVisibility(View.VISIBLE);
		}
	}

	/** Record Value entered from user, to autocomplete possible locations **/
	private TextWatcher fillAdvice(final ListView list, final EditText edit, final Context ctx) {

		return new TextWatcher() {

			// Only afterTextChanged is used; the other two callbacks are left empty.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				// Runs after every edit, so each keystroke past the threshold starts a separate
				// request. The text is URL-encoded, spaces as %20.
				if (filterLongEnough()) {
					// The list and context captured from fillAdvice are handed to the task.
					new asyncNoder(list, "http://api.transit.example/autocomplete?q="
							+ Uri.encode(edit.getText().toString()),
							ctx).execute();
				}
			}

			private boolean filterLongEnough() {
				// Strict and trimmed: if the minimum were 3, "abc" would not search but "abcd"
				// would, and "  ab  " counts as 2.
				return edit.getText().toString().trim().length() > Statics.minLengthToStartSearch;
			}
		};
	}

	/** Get user location and zoom on it **/
	private class ZoomToLoc extends AsyncTask<Void, Void, Void> {

		/**
		 * These shadow the fragment's lat and lon; the fragment fields are the ones onCameraChange
		 * updates and saving uses.
		 */
		double lat;
		double lon;
		private SupportMapFragment supportMapFragment;

		public ZoomToLoc(SupportMapFragment frg) {
			this.supportMapFragment = frg;
			// Runs on the calling thread before execute, so the map is available as soon as the
			// constructor returns; clear starts the map with no markers.
			holder.mGoogleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
					R.id.fragmentFav)).getMap();
			holder.mGoogleMap.clear();
			// The tracker gets the host context and is read in both callbacks of this task.
			tracker = new GPSTracker(context);
		}

		@Override
		protected Void doInBackground(Void... urls) {
			// Fetch latitudes and longitudes from user position
			lat = tracker.latitude;
			lon = tracker.longitude;
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			/** Settings start map show settings **/
			holder.mGoogleMap.setOnCameraChangeListener(FavoritesEditorFragment.this);
			// The my-location layer is on but its built-in button is off; myLocationFav takes its
			// place.
			holder.mGoogleMap.setMyLocationEnabled(true);
			holder.mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
			holder.mGoogleMap.getUiSettings().setCompassEnabled(true);
			holder.mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
			holder.mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
			holder.mGoogleMap.setTrafficEnabled(true);
			holder.markerOptions = new MarkerOptions();

			// Center the map on the user location
			ll = new LatLng(tracker.latitude, tracker.longitude);
			// moveCamera jumps without animation, unlike the animateCamera calls used for slot
			// selection.
			holder.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
		}
	}

	/**
	 * Static nested class, so it holds no reference to the fragment; it only groups the looked-up
	 * views and map objects.
	 */
	static class ViewHolder {
		ImageButton delHomeFav;
		ImageButton delWorkFav;
		ImageButton delFav1ButtonFav;
		ImageButton delFav2ButtonFav;
		ImageButton delFav3ButtonFav;
		ImageButton myLocationFav;
		ImageButton deleteFav;
		ImageButton homeButtonFav;
		ImageButton workButtonFav;
		ImageButton fav1ButtonFav;
		ImageButton fav2ButtonFav;
		ImageButton fav3ButtonFav;
		ImageButton okButtonFav;
		ImageView pinHome;
		ImageView pinWork;
		ImageView pinFav1;
		ImageView pinFav2;
		ImageView pinFav3;
		EditText favUserInput;
		TextView saveText;
		/**
		 * Set by the ZoomToLoc constructor, not in onCreateView's lookup block.
		 */
		GoogleMap mGoogleMap;
		/**
		 * Created in ZoomToLoc.onPostExecute.
		 */
		MarkerOptions markerOptions;
		ListView adviceList;
		ImageView frameHome;
		ImageView frameWork;
		ImageView frameFav1;
		ImageView frameFav2;
		ImageView frameFav3;
	}
}
