/*
 * Lets the user choose a route's start and end by panning a Google map under a pin image, or by
 * searching place names, and then passes both coordinates to a ViewFlipper. onCreateView builds
 * the views and starts ZoomToLoc, which gets the map, centres it on the current position and
 * registers the camera listener. From then on each camera move writes the map centre into the
 * start or end coordinates, chosen by locationchangeChecker. Typing in the search box starts
 * asyncNoder tasks whose results fill the suggestion list, and picking a row moves the camera
 * there. The tabs switch the mode and swap which pin is shown over the map and which is drawn as a
 * marker, and calculate flips away with the coordinates.
 */
package com.torvalio.mobiettesor.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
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
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.torvalio.mobiettesor.models.LocationChange;
import com.torvalio.mobiettesor.utils.AlertDialogManager;
import com.torvalio.mobiettesor.utils.GPSTracker;
import com.torvalio.mobiettesor.utils.LocationGetter;
import com.torvalio.mobiettesor.utils.Statics;
import com.torvalio.mobiettesor.utils.ViewFlipper;
import com.torvalio.mobiettesor.utils.adapters.CloserNodesAdapter;
import com.torvalio.mobiettesor.utils.parsers.AutoCompleteNodesParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, camera, list-item and location listener, so every callback works
 * on the same instance fields and ViewHolder.
 */
public class StartLocationFromMapFragment extends Fragment
										  implements FragmentManager.OnBackStackChangedListener,
                                                     View.OnClickListener,
                                                     GoogleMap.OnCameraChangeListener,
                                                     AdapterView.OnItemClickListener,
                                                     LocationChange.OnCustomStateListener,
                                                     LocationGetter.LocationListener {

	private static String tag="frg_start";
	/**
	 * Replaced by newInstance and passed on to ViewFlipper in onCreateView.
	 */
	private static Handler handler=new Handler();
	/**
	 * locationchangeChecker is 0 while the camera centre edits the start point and 1 while it
	 * edits the end point. startTabCheck becomes 1 after the first suggestion is picked and goes
	 * back to 0 when the start tab is pressed.
	 */
	private int locationchangeChecker = 0, startTabCheck = 0;
	/**
	 * These statics are set by newInstance and shared by every instance; context and
	 * fragmentManager are refreshed in onCreateView.
	 */
	private static FragmentManager fragmentManager;
	private static boolean showing;
	/**
	 * Static, so the inflated view outlives a single onCreateView call and is detached from its
	 * old parent before a new one is inflated.
	 */
	private static  View v;
	private static Typeface tf;
	private static Context context;
	/**
	 * start and end values come only from onCameraChange; current values come from the tracker and
	 * the location callbacks. A 0,0 current pair counts as no fix yet.
	 */
	private double startLat, startLon, endLat, endLon,
			       currentLat, currentLon;
	private Marker startMarker, endMarker;
    ViewFlipper flip;


	private static Bundle bundle;
	/**
	 * Written by ZoomToLoc in the background and read in its onPostExecute.
	 */
	LatLng ll;
	LatLng switcher;
	GPSTracker tracker;

	private String startName, stopName;
	private boolean isRedPinAdded = false;
	private boolean isGreenPinAdded = false ;
	private AutoCompleteNodesParser nodesParser;
    /**
     * Replaced whole by each finished asyncNoder; onItemClick indexes it by the clicked row, so it
     * must be the list the adapter shows.
     */
    private List<AutoCompleteNodes> autoCompleteNodesList = new ArrayList<AutoCompleteNodes>();
    private CloserNodesAdapter adapter;
    AlertDialogManager alert = new AlertDialogManager();
    ViewHolder holder = new ViewHolder();

	public StartLocationFromMapFragment() {
	}
	/**
	 * The arguments bundle is left empty; every value is kept in the static fields instead, so a
	 * later call changes them for all instances.
	 */
	public static StartLocationFromMapFragment newInstance(Context ctx, FragmentManager fm, boolean s, Handler h, Bundle b, Typeface ttf){
		bundle = b;
		fragmentManager=fm;
		handler=h;
		showing=s;
		tf = ttf;
		context = ctx;
		StartLocationFromMapFragment fragment =new StartLocationFromMapFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host and its manager, also when the system recreates this fragment without
        // newInstance.
        context = getActivity();
        fragmentManager = getFragmentManager();
        // Removes a view kept from an earlier creation from its old container before a new one is
        // inflated.
        if (v!= null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent !=null)
                parent.removeView(v);
        } try {
                // On InflateException the error is logged and v keeps its previous value, which
                // the lookups below then use.
                v = inflater.inflate(R.layout.fragment_start_location_from_map, container, false);
            }
            catch (InflateException e) {

                Log.e("INFLATE ERROR","MAP FRAGMENT INFLATION ERROR: " + e);
            }
            flip = new ViewFlipper(handler, showing, fragmentManager, bundle, this, tf, context);

        // Found through the activity's fragment manager and handed to ZoomToLoc.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);

        holder.calculate   = (ImageButton) v.findViewById(R.id.calculate);
        holder.myLocation  = (ImageButton) v.findViewById(R.id.myLocation);
        holder.startTab    = (ImageButton) v.findViewById(R.id.startTabFragmentStart);
        holder.endTab      = (ImageButton) v.findViewById(R.id.endTabStartFragment);
        holder.backButton = (ImageButton) v.findViewById(R.id.locationBackButton);

        holder.topBarText = (TextView) v.findViewById(R.id.locationFromMapBarText);
        holder.calculateText = (TextView) v.findViewById(R.id.calculateText);

        holder.start = (TextView) v.findViewById(R.id.startText);
        holder.end = (TextView) v.findViewById(R.id.endText);
        holder.editText = (EditText) v.findViewById(R.id.locationFrgEdit);
        holder.loading = (ProgressBar) v.findViewById(R.id.progressBar);
        holder.startPin = (ImageView) v.findViewById(R.id.startPin);
        holder.endPin = (ImageView) v.findViewById(R.id.endPin);
        holder.mercek = (ImageView) v.findViewById(R.id.startFragmentMercek);

        holder.adviceList = (ListView) v.findViewById(R.id.locationFrgList);


        // Starting state: no spinner, no end pin and no suggestions until the first search;
        // ZoomToLoc later shows the start pin.
        holder.loading.setVisibility(View.GONE);
        holder.endPin.setVisibility(View.GONE);
        holder.adviceList.setVisibility(View.GONE);



        // Start tab shown selected, matching locationchangeChecker 0.
        holder.startTab.setImageResource(R.drawable.baslangic_selected);
        holder.endTab.setImageResource(R.drawable.bitis);
		/*
		 *  Sets the font of custom view
		 */
        holder.editText.setTypeface(tf);
        holder.topBarText.setTypeface(tf, Typeface.BOLD);
        holder.calculateText.setTypeface(tf);
        holder.start.setTypeface(tf, Typeface.BOLD);
        holder.end.setTypeface(tf, Typeface.BOLD);


        if (!isSdkEnough()) {
            holder.backButton.setPadding(8,8,8,8);
        }


        // Any touch on the suggestion list closes the keyboard; returning false lets the list
        // still scroll and take item clicks.
        holder.adviceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
        // EditText Listener
        holder.editText.addTextChangedListener(fillAdvice(holder.adviceList, holder.editText, holder.loading, holder.mercek, context));


        // OnClick Listeners
        holder.startTab.setOnClickListener(this);
        holder.endTab.setOnClickListener(this);
        holder.calculate.setOnClickListener(this);
        holder.myLocation.setOnClickListener(this);
        holder.backButton.setOnClickListener(this);
        holder.adviceList.setOnItemClickListener(this);
        // The watcher is already attached, so clearing the text runs afterTextChanged once.
        holder.editText.setText("");
        tracker = new GPSTracker(context);
        // Fixes that arrive while the map is open come to onReceiveLocation.
        LocationGetter.getInstance(context, this);
        // Keeps a fix already stored on this instance and asks the tracker only when none exists.
        if (currentLat == 0 && currentLon == 0) {
            currentLat = tracker.getLatitude();
            currentLon = tracker.getLongitude();
        }

        // The ZoomToLoc constructor runs here on the UI thread, so the map is fetched and cleared
        // before this method returns.
        new ZoomToLoc(supportMapFragment).execute();
        return v;

    }

    @Override
    public void onReceiveLocation(Location location) {
        // A null location is ignored and the last known position stays.
        if (location != null) {
            currentLat = location.getLatitude();
            currentLon = location.getLongitude();
        }
    }

    @Override
    public void stateChanged (boolean gpsEnabled, double lat, double lon) {
        currentLat = lat;
        currentLon = lon;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.editText.getWindowToken(), 0);
    }
    /*	Filling advice list according to user's query
     * 	Watches editText's query and sends an asyncTask to get nodes
     */
    private TextWatcher fillAdvice(final ListView list, final EditText edit, final ProgressBar progressBar,
                                   final ImageView imageView, final Context ctx) {

        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that passes the length check starts a new request. The text is
                // URL-encoded, spaces as %20.
                if (filterLongEnough()) {
                    new asyncNoder(list,
                            "http://routes.example/autocomplete?q=" + Uri.encode(edit.getText().toString()),
                            progressBar, imageView, ctx).execute();
                }
            }
            private boolean filterLongEnough() {
                // Strictly greater and after trimming: if minLengthToStartSearch were 2, "ab "
                // trims to length 2 and sends nothing, while "abc" sends a request.
                return edit.getText().toString().trim().length() > Statics.minLengthToStartSearch;
            }
        };
    }

	@Override
	public void onBackStackChanged() {
	}
	@Override
	public void onPause() {
		super.onPause();
	}

    // OnClick Listener Events
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, so only the five views registered in
        // onCreateView reach a case.
        switch (v.getId()) {
            case R.id.locationBackButton:
                flip.doFlipBackNode();
                break;
            case R.id.startTabFragmentStart:
                holder.startTab.setImageResource(R.drawable.baslangic_selected);
                holder.endTab.setImageResource(R.drawable.bitis);
                // Coming back from end mode with a start marker: the end point becomes a red
                // marker, the camera returns to the start marker, the start pin image takes its
                // place and the green marker is removed.
                if (locationchangeChecker == 1 && startMarker != null) {
                    endMarker = holder.mGoogleMap.addMarker(new MarkerOptions().position(
                            new LatLng(endLat, endLon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin)));
                    // Animating camera to current markers position
                    holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startMarker.getPosition(), 13));
                    holder.startPin.setVisibility(View.VISIBLE);
                    holder.endPin.setVisibility(View.GONE);
                    startMarker.remove();
                }
                // Back to start mode with a cleared search box, so the next camera moves edit the
                // start point.
                startTabCheck = 0;
                holder.editText.setText("");
                locationchangeChecker = 0;
                break;

            case R.id.endTabStartFragment:
                holder.startTab.setImageResource(R.drawable.baslangic);
                holder.endTab.setImageResource(R.drawable.bitis_selected);
                // Start mode with an end marker already placed: the start point is frozen as a
                // green marker, the camera goes to the end marker, and that marker is removed and
                // nulled so the camera centre again defines the end.
                if (locationchangeChecker == 0 && endMarker != null) {

                    startMarker = holder.mGoogleMap.addMarker(new MarkerOptions().position(
                            new LatLng(startLat, startLon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.greenpin)));

                    // Animating camera to current markers position
                    holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(endMarker.getPosition(), 13));
                    holder.startPin.setVisibility(View.GONE);
                    holder.endPin.setVisibility(View.VISIBLE);
                    endMarker.remove();
                    endMarker = null;
                }

                else {
                    // Otherwise the current start coordinates are frozen as a green marker and the
                    // end pin image is shown for picking the end.
                    startMarker = holder.mGoogleMap.addMarker(new MarkerOptions().position(
                            new LatLng(startLat, startLon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.greenpin)));
                    holder.startPin.setVisibility(View.GONE);
                    holder.endPin.setVisibility(View.VISIBLE);
                }

                // The search text is read as the start name before the box is cleared.
                startName = holder.editText.getText().toString();
                holder.editText.setText("");
                locationchangeChecker = 1;
                break;

            case R.id.calculate:
                stopName = holder.editText.getText().toString();
                // In start mode no end point exists yet, so an alert asks for one instead of
                // flipping.
                if (locationchangeChecker == 0)
                    alert.showAlertDialog(context, context.getResources().getString(R.string.app_name),
                            context.getResources().getString(R.string.chooseEnd), false);
                else
                {
                    // With no end marker the end is drawn at the camera centre stored in
                    // endLat/endLon; otherwise at the marker's own position.
                    if (endMarker == null) {
                        holder.endPin.setVisibility(View.GONE);
                        holder.mGoogleMap.addMarker(new MarkerOptions().position(
                                new LatLng(endLat, endLon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin)));
                        }
                    else {
                        holder.endPin.setVisibility(View.GONE);
                        holder.mGoogleMap.addMarker(new MarkerOptions().position(
                                endMarker.getPosition()).icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin)));
                        }
                    flip.doFlipFromMapFragment(startLat, startLon, endLat, endLon,
                        new LatLng(startLat, startLon), new LatLng(endLat, endLon));
                }
                break;

            case R.id.myLocation:
                // Animating to my Location
                holder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        currentLat, currentLon),13));
                break;

        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The camera target is stored as start or end by mode; in end mode a pan to 41.0, 29.0
        // sets endLat 41.0 and endLon 29.0 and leaves the start point as it was.
        if (locationchangeChecker == 0) {
            startLat = cameraPosition.target.latitude;
            startLon = cameraPosition.target.longitude;
        }

        else {
            endLat = cameraPosition.target.latitude;
            endLon = cameraPosition.target.longitude;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        hideKeyboard();
        // Setting the text fires the watcher, whose new asyncNoder makes the list visible again,
        // so the list is hidden only after this line.
        holder.editText.setText(autoCompleteNodesList.get(i).getName());
        // The two branches differ only in setting startTabCheck; each moves the camera, and
        // onCameraChange then stores the point as start or end by mode.
        if (startTabCheck == 0){
            holder.adviceList.setVisibility(View.GONE);
            LatLng ll = new LatLng(autoCompleteNodesList.get(i).getLat(),
                    autoCompleteNodesList.get(i).getLon());
            holder.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
            startTabCheck = 1;
        }
        else {
            holder.adviceList.setVisibility(View.GONE);
            LatLng ll = new LatLng(autoCompleteNodesList.get(i).getLat(),
                    autoCompleteNodesList.get(i).getLon());
            holder.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));

        }
    }

    private boolean isSdkEnough() {
        // API 11 and above; older versions give the back button 8px padding on every side.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }



    /*
	 *************************
	 * Async task for getting closer nodes
	 ************************
	 */
    public class asyncNoder extends AsyncTask<Void, Void, Void> {
        private ListView listView;
        private String url;
        private ProgressBar progressBar;
        private ImageView imageView;
        private Context activity;

        /**
         * Runs on the UI thread when the task is created: the magnifier is swapped for the spinner
         * and the list is made visible before the request starts.
         */
        public asyncNoder(ListView listView, String url, ProgressBar progress, ImageView img, Context context) {
            this.listView = listView;
            this.url = url;
            this.progressBar = progress;
            this.imageView = img;
            this.activity = context;
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Logs the request address for each search.
            Log.d("@STARTLOCATIONFROMMAPFRG", "LINE 331: " + url);
            // The request and parsing run off the UI thread.
            nodesParser = new AutoCompleteNodesParser(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            // A new adapter is built for each result, so the list shows only the latest response.
            // The fragment's list that onItemClick indexes is replaced here with it.
            autoCompleteNodesList = nodesParser.getITEMS();
            adapter = new CloserNodesAdapter(activity, autoCompleteNodesList, tf);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Swaps the spinner back for the magnifier once the list is filled.
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

        }
    }
	/*
	 *********************************************
	 *      View Holder                         *
	 ********************************************
	 */
    static class ViewHolder {
        /**
         * View references filled in onCreateView; mGoogleMap is set by the ZoomToLoc constructor
         * and used by every click and item handler.
         */
        ImageButton calculate, myLocation, startTab, endTab, backButton;
        TextView start, end, topBarText, calculateText;
        GoogleMap mGoogleMap;
        MarkerOptions markerOptions;
        EditText editText;
        ProgressBar loading;
        ImageView startPin, endPin, mercek;
        ListView adviceList;
    }

    /*
    ****************************************************
     * Zooms to Current Location
     ****************************************************
     */

    private class ZoomToLoc extends AsyncTask<Void, Void, Void> {

        private SupportMapFragment supportMapFragment;

        /**
         * Runs on the UI thread; the map comes from the child fragment manager, and clearing it
         * drops markers left from an earlier use.
         */
        public ZoomToLoc(SupportMapFragment frg) {
            this.supportMapFragment = frg;
            holder.mGoogleMap= ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragment)).getMap();

            /**
             * Clearing all the markers
             */
            holder.mGoogleMap.clear();
        }// ZoomToLoc Constructor with parameter

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the current coordinates only when the tracker reports it can get a location,
            // otherwise a fixed fallback position.
            if (tracker.canGetLocation()) {
                ll = new LatLng(currentLat, currentLon);

            }
            else {
                // Fallback position when no location is available
                ll = new LatLng(41.0173675, 28.9854707);
            }
            return null;
        }// doInBackground

        @Override
        protected void onPostExecute(Void avoid) {
            // The camera listener is registered before the move below, so that first move stores
            // ll as the start point while locationchangeChecker is 0.
            holder.mGoogleMap.setOnCameraChangeListener(StartLocationFromMapFragment.this);
            holder.mGoogleMap.setMyLocationEnabled(true);
            holder.mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            holder.mGoogleMap.getUiSettings().setCompassEnabled(true);
            // The map's own location button is off; the myLocation image button animates to the
            // stored position instead.
            holder.mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            holder.mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
            holder.mGoogleMap.setTrafficEnabled(true);
            holder.markerOptions = new MarkerOptions();
            holder.startPin.setVisibility(View.VISIBLE);
            holder.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
        }// onPost Execute

    }// ZoomToLoc

}
