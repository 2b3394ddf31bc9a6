/*
 * Runs a chat-style screen for finding transit routes. onCreateView builds the views, dialogs and
 * list adapter and posts a greeting, and every later step appends ChatComment bubbles to that
 * adapter. Button clicks, list taps and calls from other screens start AsyncTask chains: each
 * looks up the closest node for an origin and a destination, builds a paths query from the first
 * node of each, and lists the returned routes as tappable bubbles. A loading bar and the lock flag
 * are toggled together, so onClick ignores buttons while a request runs, and each chain must hide
 * the bar exactly once. Shared objects arrive through static fields set by newInstance, and a
 * network receiver clears canGetNet or refills the greeting as connectivity changes.
 */
package com.torvalio.mobiettesor.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.torvalio.mobiettesor.ChatScreenFirst;
import com.torvalio.mobiettesor.FavoritesEditor;
import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.RouteDetail;
import com.torvalio.mobiettesor.models.AutoCompleteNodes;
import com.torvalio.mobiettesor.models.ChatComment;
import com.torvalio.mobiettesor.models.ClosestNode;
import com.torvalio.mobiettesor.models.LocationChange;
import com.torvalio.mobiettesor.models.Route;
import com.torvalio.mobiettesor.utils.FavoritesLatLng;
import com.torvalio.mobiettesor.utils.ForceUpdateDialog;
import com.torvalio.mobiettesor.utils.GPSTracker;
import com.torvalio.mobiettesor.utils.ImageAdapter;
import com.torvalio.mobiettesor.utils.LangAndString;
import com.torvalio.mobiettesor.utils.LocationGetter;
import com.torvalio.mobiettesor.utils.ReverseGeocoder;
import com.torvalio.mobiettesor.utils.SharedPreferencesObjects;
import com.torvalio.mobiettesor.utils.Statics;
import com.torvalio.mobiettesor.utils.ViewFlipper;
import com.torvalio.mobiettesor.utils.adapters.ChatArrayAdapter;
import com.torvalio.mobiettesor.utils.gifview.GifMovieView;
import com.torvalio.mobiettesor.utils.lazyimages.ImageLoader;
import com.torvalio.mobiettesor.utils.parsers.ClosestNodeParser;
import com.torvalio.mobiettesor.utils.parsers.ForceUpdateParser;
import com.torvalio.mobiettesor.utils.parsers.RoutesParser;
import com.torvalio.mobiettesor.utils.parsers.WordingParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main chat screen fragment, which allows the user to make
 * conversation with the application
 * <p/>
 * First Chat Screen is where the user communicates with the application
 * to find his/her route. The application guides the user with respect to his/her whereabouts
 */
public class ChatScreenFragment extends Fragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener, AdapterView.OnItemClickListener, LocationChange.OnCustomStateListener, LocationGetter.LocationListener {
    // Tag for the application
    private final String TAG = getClass().getCanonicalName();

    /**
     * ADDED_FROM_MAP_FRG is the isFromMap value given to getRoute for searches that start from a
     * typed destination or a favorite. Map searches pass true in that same position.
     */
    private static final boolean
            ADDED_FROM_MAP_FRG = false,
            LIST_ITEM_ACTIVE = false;

    // Tag for the fragment, and preference keys for avatar and name
    private static final String chatTag = "frg_chat", imageString = "avatar_iett", nameString = "name_iett";

    // District name to display for the current location
    private String district = "";

    // New instance
    static ChatScreenFragment fragment;

    // Holder of the view references
    static ViewHolder holder = new ViewHolder();

    /**
     * Built in onCreateView from the shared handler, manager and bundle. onClick and onItemClick
     * use it to switch to the map-location or advice fragments.
     */
    ViewFlipper flipper;
    /**
     * Reads and writes the saved avatar bitmap and user name under the imageString and nameString
     * keys.
     */
    SharedPreferencesObjects sharedPref;
    /**
     * Supplies every bubble and dialog wording from wordingParser. fillInTheBlanks rebuilds both
     * when the parser's map is empty.
     */
    private LangAndString lang;

    // Variables for simple animation operations
    Animation settingsAnimRotate, settingsAnimRotateBack, settingsLayoutFall, settingsLayoutRaise, loadingBarFall, loadingBarRaise, listItem;
    LayoutAnimationController controller;

    // Adapters
    private ImageAdapter adapter;
    /**
     * Backs the chat list. Every bubble is added here, and onItemClick reads the tapped
     * ChatComment by position to decide what to open.
     */
    private ChatArrayAdapter arrayAdapter;

    // Home, work, favorites native objects
    private FavoritesLatLng favorite;

    // Parsers
    private RoutesParser routesParser;
    /**
     * getRouteFromFav and getCloserNode use closestNodeParser for the origin and
     * closestNodeParser2 for the destination. findStartStop uses its own parser instead.
     */
    private ClosestNodeParser closestNodeParser, closestNodeParser2;
    /**
     * fillInTheBlanks treats an empty map here as a sign that the wording never loaded. getCo2
     * from it is sent with route details.
     */
    private WordingParser wordingParser;

    // Routes array list for retrieving the value
    private List<Route> routesList = new ArrayList<Route>();
    /**
     * Static lists of closest-node results that getRouteFromFav and getCloserNode both overwrite.
     * Only element 0 of each is read, and only after the list has been checked to be non-empty.
     */
    private static List<ClosestNode> closestNode = new ArrayList<ClosestNode>();
    /**
     * Destination-side counterpart of closestNode, filled by the same two tasks.
     */
    private static List<ClosestNode> closestNode2 = new ArrayList<ClosestNode>();

    // Home, work, favorites variables
    private LatLng workLatLng, fav1LatLng, fav2LatLng, fav3LatLng, homeLatLng;
    /**
     * Set only by stateChanged. getCloserNode builds a query only while this is true; otherwise it
     * posts the GPS-not-active bubble.
     */
    private boolean isGpsConnected = false;

    // Represent GPS locations
    private double currentLat;
    /**
     * currentLat and currentLon come from stateChanged or onReceiveLocation and stay 0.0 until a
     * fix arrives. The location task then falls back to the tracker's coordinates.
     */
    private double currentLon;

    /**
     * Set from the tracker in onCreateView, set true by fillInTheBlanks and set false by
     * NetworkChangeReceiver. Network-bound buttons and the update check act only while it is true.
     */
    private boolean canGetNet;

    // Flags passed to the chat comments
    private static boolean touchForGPS = false, touchForNetwork = false, problemOccured = false;

    // Counters for time out handler
    private TimeOutCounter timeOutCounter;

    // Date time picker variables
    private Integer currentHour, currentMin, dayOfMonth, month, year;

    // Fav fragment variables
    private String favModeKey, favSlotKey, favSlotValue;
    /**
     * favModeKey is reset to Statics.favMode on every click. The other three are filled only when
     * the dialog for an undefined slot is about to open.
     */
    private int favModeValue;

    // Custom font
    private static Typeface tf;

    // Activitiy object
    private static Activity activity;

    // Context object
    private static Context context;

    // Gps tracker object
    private static GPSTracker gps;

    // Handler for Thread runnables
    private static Handler handler;

    // Showing flag passed to the view flipper
    private static boolean showing;

    // Variables for Main Menu
    public int settingsCheck = 0;
    /**
     * settingsCheck and checkLoading are 0 while the settings panel or the loading bar is hidden
     * and 1 while shown. Only settingLayoutState and showHideLoadingBar flip them.
     */
    public int checkLoading = 0;

    // Home, Work, Fav locations defined or not
    private boolean
            isHomeDefined = false,
            isWorkDefined = false,
            isFav1Defined = false,
            isFav2Defined = false,
            isFav3Defined = false;

    // Broadcast receiver object for Network checking broadcasts
    private static android.content.BroadcastReceiver broadcastReceiver;

    // Autocompletetextview fragment transaction objects
    private static FragmentManager fragmentManager;
    /**
     * Like the other static objects here, this comes from the latest newInstance call and is only
     * passed on to the ViewFlipper.
     */
    private static Bundle bundle;
    /**
     * Receives one app-view hit, with a screen path under the &cd key, for each map, advice and
     * settings action.
     */
    private static Tracker analyticsSender;
    /**
     * Singleton that reports GPS state to stateChanged once onCreateView registers this fragment
     * as its listener.
     */
    private LocationChange changer;
    /**
     * Singleton started in onCreateView that delivers fixes to onReceiveLocation.
     */
    private LocationGetter locationGetter;
    /**
     * Starts true, and unlockClick flips it whenever the loading bar toggles, so it is true while
     * the bar is hidden and false while it is shown. onClick does nothing while it is false;
     * onItemClick does not check it.
     */
    private boolean lock = true;
    /**
     * Set only in getCloserNode from the current fix and sent to RouteDetail as the lat and lng
     * extras. They stay null until that task has run.
     */
    Double latitude, longitude;
    /**
     * startLat to endLon hold the origin and favorite destination of the last favorite search, and
     * the four map fields hold the points picked on the map. onItemClick sends one set or the
     * other, and only when all four values of that set are non-null.
     */
    private Double startLat, startLon, endLat, endLon, mapstartLat, mapstartLon, mapendLat, mapendLon;
    /**
     * Destination label sent as the dest extra. It is the chosen node's name, or, for map
     * searches, the start and end node names joined by a dash.
     */
    private String destToFin;
    /**
     * The last paths query that was built. picker appends date and hour parameters to it, so
     * choosing a time repeats that search.
     */
    private String globalUrl;
    /**
     * Recreated on every onClick, so extras from an earlier OK never carry over. Only the dialog
     * OK branch adds extras and starts it.
     */
    private Intent favIntent;
    /**
     * Asks whether to define an unset home, work or favorite slot. Its OK and Cancel buttons are
     * wired to onClick.
     */
    private Dialog favDialog;
    private ImageButton dialogOK, dialogCancel;
    /**
     * Only the typeface of favOk and favCancel is set here; they have no listeners.
     */
    private TextView dialogText, favOk, favCancel;
    /**
     * Taken fresh each time picker opens, so the date picker starts at today.
     */
    Calendar calendar;
    private boolean added = false;
    /**
     * Posts the long-process bubble if a route request runs past Statics.processTime. Each search
     * starts it, and the end of each chain cancels it.
     */
    private Counter counter;
    private int langCheck = 0;
    /**
     * Non-null once forceUpdate has found an update. fillInTheBlanks skips the update check while
     * it is set.
     */
    private ForceUpdateDialog dialog;
    /**
     * Not assigned anywhere in this class, so onCreateView always shows the guest wording first.
     * The saved name read there is a separate local variable.
     */
    private String name;
    /*
     * Creates the fragment and stores the shared objects it needs
     * */
    public static ChatScreenFragment newInstance(GPSTracker g, Activity a, FragmentManager f, boolean show, Handler h, Bundle b, Context c, Tracker t) {
        // All eight arguments go into static fields. Every instance and the static receiver share
        // them, and a later call replaces them for all.
        gps = g;
        showing = show;
        handler = h;
        fragmentManager = f;
        bundle = b;
        context = c;
        activity = a;
        analyticsSender = t;

        // A new receiver is built on every call. It reaches the screen through the static fragment
        // field set just below.
        broadcastReceiver = new NetworkChangeReceiver();

        // Kept static so NetworkChangeReceiver can call fillInTheBlanks on, or clear canGetNet of,
        // the most recently created instance.
        fragment = new ChatScreenFragment();
        // Create a new instance of this fragment
        // and supply input parameters as an argument
        Bundle args = new Bundle();
        // The arguments bundle stays empty; all inputs travel through the static fields instead.
        fragment.setArguments(args);
        return fragment;
    }
    /*
     * Load GifMovieView, which is extended from View object
     * Load everything here in this class
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the View by this fragment in the activity
        View v = inflater.inflate(R.layout.fragment_chat_first, container, false);
        // Check for state of internet access
        canGetNet = gps.canGetConnection();

        // Wording parser
        wordingParser = new WordingParser();
        // Lang keys and text retriever
        lang = new LangAndString(context, wordingParser);

        // ImageLoader object for loading images via URL
        imageLoader = new ImageLoader(context);

        // Shared Preferences Object for holding and saving avatar and name
        sharedPref = new SharedPreferencesObjects(context, handler);

        // Location Change object for monitoring GPS functionality
        changer = LocationChange.getInstance();
        // Registering here lets stateChanged keep isGpsConnected and the current position up to
        // date for getCloserNode.
        changer.setListener(this);

        // Location getter object for getting locations
        locationGetter = LocationGetter.getInstance(context, this);
        // Starts delivering fixes to onReceiveLocation, which fills currentLat and currentLon.
        locationGetter.start();

        // Set front fragmentTag
        ((ChatScreenFirst) activity).setChatScreenFrontTag(chatTag);

        // Settings animation for Settings layout show n hide
        settingsAnimRotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        settingsAnimRotateBack = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_back);
        settingsLayoutFall = AnimationUtils.loadAnimation(context, R.anim.settings_layout_fall);
        settingsLayoutRaise = AnimationUtils.loadAnimation(context, R.anim.settings_layout_raise);

        // Loading bar's show n hide animations for the response from server
        loadingBarFall = AnimationUtils.loadAnimation(context, R.anim.loading_bar_fall);
        loadingBarRaise = AnimationUtils.loadAnimation(context, R.anim.loading_bar_raise);

        // Layout controller for fragment_chat listview
        controller = AnimationUtils.loadLayoutAnimation(context, R.anim.bubble_layout_controller);

        // Translate list item to right from left
        listItem = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);

        // Custom font from the assets
        tf = Typeface.createFromAsset(context.getAssets(), "poiret.ttf");

        // Flipper for switching between fragments
        flipper = new ViewFlipper(handler, showing, fragmentManager, bundle, this, tf, context);

        // Initialize ViewHolder object
        holder.baseLayout = (RelativeLayout) v.findViewById(R.id.chatList);
        // holder is static, so these references are replaced each time a view is created and are
        // shared by every instance.
        holder.firstEditText = (TextView) v.findViewById(R.id.first_edit_text);
        holder.settingsLayout = (RelativeLayout) v.findViewById(R.id.settings_layout);
        // The panel starts hidden, matching the initial settingsCheck of 0, so the first settings
        // tap opens it.
        holder.settingsLayout.setVisibility(View.GONE);
        holder.firstChatList = (ListView) v.findViewById(R.id.firstChatList);
        holder.iett_logo = (ImageView) v.findViewById(R.id.iett_logo);
        holder.actionBarAvatar = (ImageView) v.findViewById(R.id.actionBarAvatar);
        holder.chatFragmentEditText = (RelativeLayout) v.findViewById(R.id.first_chat_window_editbox);
        holder.usernameSurname = (EditText) v.findViewById(R.id.nameSurnameEditText);
        holder.nameSurnameText = (TextView) v.findViewById(R.id.nameSurnameText);
        // nameSurnameEditText and usernameSurname look up the same view id. settingLayoutState
        // reads this one, and hideKeyboard uses the other's window token.
        holder.nameSurnameEditText = (TextView) v.findViewById(R.id.nameSurnameEditText);
        holder.changeAvatarText = (TextView) v.findViewById(R.id.changeAvatarText);
        holder.editFavoritesText = (TextView) v.findViewById(R.id.editFavoritesText);
        holder.versionText = (TextView) v.findViewById(R.id.versionText);
        holder.chooseImage = (RelativeLayout) v.findViewById(R.id.changeAvatarLayout);
        holder.changeLang = (RelativeLayout) v.findViewById(R.id.changeLang);
        holder.showMaps = (ImageButton) v.findViewById(R.id.showMaps);
        holder.settings = (ImageButton) v.findViewById(R.id.chat_first_settings);
        holder.smartStopLayout = (RelativeLayout) v.findViewById(R.id.smartStop);
        holder.manualLayout = (RelativeLayout) v.findViewById(R.id.manualLayout);
        holder.smartStopText = (TextView) v.findViewById(R.id.smartStopText);
        holder.manualText = (TextView) v.findViewById(R.id.manualText);
        holder.changeLangText = (TextView) v.findViewById(R.id.changeLangText);
        holder.scrollView = (ScrollView) v.findViewById(R.id.scroll);

        // User settings
        holder.username = (TextView) v.findViewById(R.id.first_chat_window_name);
        holder.location = (TextView) v.findViewById(R.id.first_chat_window_location);
        holder.avatar = (ImageView) v.findViewById(R.id.first_chat_window_avatar);
        holder.favoritesButton = (RelativeLayout) v.findViewById(R.id.editFavoritesLayout);

        holder.gif = (GifMovieView) v.findViewById(R.id.gifview);
        // The animated loading bar that showHideLoadingBar slides in and out.
        holder.gif.setMovieResource(R.drawable.loading);

        // Init picker
        initPicker();

        // Home, work, fav buttons
        holder.homeButton = (ImageButton) v.findViewById(R.id.homeButton);
        holder.workButton = (ImageButton) v.findViewById(R.id.workButton);
        holder.fav1Button = (ImageButton) v.findViewById(R.id.fav1Button);
        holder.fav2Button = (ImageButton) v.findViewById(R.id.fav2Button);
        holder.fav3Button = (ImageButton) v.findViewById(R.id.fav3Button);

        // Set custom fonts to the all TextViews
        holder.firstEditText.setTypeface(tf);
        holder.nameSurnameText.setTypeface(tf);
        holder.nameSurnameEditText.setTypeface(tf, Typeface.BOLD);
        holder.changeAvatarText.setTypeface(tf);
        holder.editFavoritesText.setTypeface(tf);
        holder.versionText.setTypeface(tf);
        holder.username.setTypeface(tf);
        holder.location.setTypeface(tf);
        holder.smartStopText.setTypeface(tf);
        holder.manualText.setTypeface(tf);
        holder.changeLangText.setTypeface(tf);

        // Fav Dialog for getting the user alert
        favDialog = new Dialog(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        // Built once here and reused by every home, work and favorite click, with only the text
        // and slot fields changing.
        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        favDialog.setContentView(R.layout.fav_dialog);
        favDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        favDialog.setCanceledOnTouchOutside(true);
        favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        favDialog.getWindow().isFloating();

        // Dialog other than picker
        dialogOK = (ImageButton) favDialog.getWindow().findViewById(R.id.dialogOK);
        dialogCancel = (ImageButton) favDialog.getWindow().findViewById(R.id.dialogCancel);
        dialogText = (TextView) favDialog.getWindow().findViewById(R.id.dialogText);
        favOk = (TextView) favDialog.getWindow().findViewById(R.id.favOK);
        favCancel = (TextView) favDialog.getWindow().findViewById(R.id.favCancel);

        dialogText.setTypeface(tf);
        favOk.setTypeface(tf, Typeface.BOLD);
        favCancel.setTypeface(tf, Typeface.BOLD);

        // Set onClickListeners to the Dialog Buttons
        dialogOK.setOnClickListener(this);
        // The dialog buttons share onClick with the screen and are told apart by view id.
        dialogCancel.setOnClickListener(this);

        // Set onClickListeners to the buttons and EditText
        holder.chatFragmentEditText.setOnClickListener(this);
        holder.settings.setOnClickListener(this);
        holder.showMaps.setOnClickListener(this);
        holder.chooseImage.setOnClickListener(this);
        // List taps go to onItemClick, which does not check lock.
        holder.firstChatList.setOnItemClickListener(this);
        holder.favoritesButton.setOnClickListener(this);
        holder.changeLang.setOnClickListener(this);
        holder.homeButton.setOnClickListener(this);
        holder.workButton.setOnClickListener(this);
        holder.fav1Button.setOnClickListener(this);
        holder.fav2Button.setOnClickListener(this);
        holder.fav3Button.setOnClickListener(this);
        holder.manualLayout.setOnClickListener(this);
        holder.smartStopLayout.setOnClickListener(this);

        // If name is null, then set the name as guest
        if (name == null)
            holder.username.setText(lang.getGuest());
        else
            holder.username.setText(name);

        // Retrieve the image, bitmap and name from shared preferences
        Bitmap avatar = sharedPref.getSharedPrefImage(imageString, "");
        // This local hides the name field. A non-empty saved name replaces the guest label in both
        // the header and the settings edit box; an empty string keeps the guest label.
        String name = sharedPref.readFromSharedPrefs(nameString, "");

        // If image exists in the device memory, then set the image as bitmap in the ImageView
        if (avatar != null)
            holder.actionBarAvatar.setImageBitmap(avatar);

        // If name exists in the memory, then set the name as per the device
        if (!(name.matches(""))) {
            holder.username.setText(name);
            holder.nameSurnameEditText.setText(name);
        }

        // Initialize favoriteLatlng object
        favorite = new FavoritesLatLng(context.getApplicationContext(), handler);

        // Initialize defined locations for Home, Work, and Favorites
        definedLocations();

        // First Custom array adapter for list view
        arrayAdapter = new ChatArrayAdapter(context, R.layout.fragment_chat_first_bubbles, avatar, tf);
        // The adapter receives the avatar read above, which is null when none was saved.
        holder.firstChatList.setAdapter(arrayAdapter);

        // Add the first greeting comment
        addFirstComment();

        // Counter objects for waiting and timing out
        counter = new Counter(Statics.processTime, Statics.processTime);
        // Both timers use their duration as the tick interval, and their onTick bodies are empty,
        // so only onFinish does anything.
        timeOutCounter = new TimeOutCounter(Statics.timeOut, Statics.timeOut);

        // Set the holder object as tag of the current view
        v.setTag(holder);

        return v;
    }

    @Override
    public void onClick(View v) {

        // favModeKey never changes, but the intent is rebuilt so that only the extras of this
        // click are sent.
        favIntent = new Intent(context, FavoritesEditor.class);
        favModeKey = Statics.favMode;

        // All button handling below is skipped while the loading bar is showing, because lock is
        // false then.
        if (lock)
            switch (v.getId()) {
                // Dialog OK listener
                case R.id.dialogOK:
                    // favSlotKey, favSlotValue and favModeValue were set by the home, work or
                    // favorite branch just before the dialog was shown. The OK button depends on
                    // that branch having run first.
                    if (canGetNet) {
                        favIntent.putExtra(favSlotKey, favSlotValue);
                        favIntent.putExtra(favModeKey, favModeValue);
                        favDialog.dismiss();
                        startActivity(favIntent);
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                // Dialog Cancel listener
                case R.id.dialogCancel:
                    favDialog.dismiss();
                    break;

                // Show maps button listener
                case R.id.showMaps:// Show Maps
                    // When canGetNet is false, this and the other network-bound buttons only
                    // append the no-connection wording.
                    if (canGetNet) {
                        // Both the flip and the analytics hit are posted to the shared handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                flipper.doFlipLocationFragments();
                                analyticsSender.send(MapBuilder.createAppView().set("&cd", "chatscreen/choosefrommap").build());
                            }
                        });
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                // Edit Text listener
                case R.id.first_chat_window_editbox:// Open Advice pop up dialog
                    // The advice fragment opens directly here rather than through the handler.
                    if (canGetNet) {
                        flipper.doFlipToAdviceFragment();
                        analyticsSender.send(MapBuilder.createAppView().set("&cd", "chatscreen/advicescreen").build());
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                // Home button listener
                case R.id.homeButton:
                    // An unset home slot opens the define dialog; a set one starts the favorite
                    // search with the long-process counter.
                    if (canGetNet) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHomeDefined) {
                                    favSlotKey = Statics.homeString;
                                    favSlotValue = String.valueOf(Statics.home);
                                    favModeValue = Statics.editFav;
                                    dialogText.setText(lang.getFavHomeDialog());
                                    favDialog.show();
                                } else {
                                    showHideLoadingBar();
                                    // The search origin inside the task and the startLat and
                                    // startLon stored below both come from gps, and onItemClick
                                    // forwards those.
                                    new getRouteFromFav(homeLatLng.latitude, homeLatLng.longitude, lang.getHow2goHome()).execute();
                                    // getRoute, or the failure branch of getRouteFromFav, cancels
                                    // this counter.
                                    counter.start();
                                    startLat = gps.getLatitude();
                                    startLon = gps.getLongitude();
                                    // The end point is the saved home location, kept so a tapped
                                    // route can send it to RouteDetail.
                                    endLat = homeLatLng.latitude;
                                    endLon = homeLatLng.longitude;
                                }
                            }
                        });
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                // Work button listener
                case R.id.workButton:
                    if (canGetNet) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Same flow as home, using the work slot key, dialog wording and
                                // saved point.
                                if (!isWorkDefined) {
                                    favSlotKey = Statics.workString;
                                    favSlotValue = String.valueOf(Statics.work);
                                    favModeValue = Statics.editFav;
                                    dialogText.setText(lang.getFavWorkDialog());
                                    favDialog.show();
                                } else {
                                    showHideLoadingBar();
                                    new getRouteFromFav(workLatLng.latitude, workLatLng.longitude, lang.getHow2goWork()).execute();
                                    counter.start();
                                    startLat = gps.getLatitude();
                                    startLon = gps.getLongitude();
                                    endLat = workLatLng.latitude;
                                    endLon = workLatLng.longitude;
                                }
                            }
                        });
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                case R.id.fav1Button:// Fav1 Button
                    if (canGetNet) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Same flow as home for the first favorite slot, with the shared
                                // favorite dialog wording.
                                if (!isFav1Defined) {
                                    favSlotKey = Statics.fav1String;
                                    favSlotValue = String.valueOf(Statics.fav1);
                                    favModeValue = Statics.editFav;
                                    dialogText.setText(lang.getFavoriteDialog());
                                    favDialog.show();
                                } else {
                                    showHideLoadingBar();
                                    new getRouteFromFav(fav1LatLng.latitude, fav1LatLng.longitude, lang.getHow2goFav1()).execute();
                                    counter.start();
                                    startLat = gps.getLatitude();
                                    startLon = gps.getLongitude();
                                    endLat = fav1LatLng.latitude;
                                    endLon = fav1LatLng.longitude;
                                }
                            }
                        });
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                case R.id.fav2Button:
                    if (canGetNet) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Second favorite slot, handled like the first.
                                if (!isFav2Defined) {
                                    favSlotKey = Statics.fav2String;
                                    favSlotValue = String.valueOf(Statics.fav2);
                                    favModeValue = Statics.editFav;
                                    dialogText.setText(lang.getFavoriteDialog());
                                    favDialog.show();
                                } else {
                                    showHideLoadingBar();
                                    new getRouteFromFav(fav2LatLng.latitude, fav2LatLng.longitude, lang.getHow2goFav2()).execute();
                                    counter.start();
                                    startLat = gps.getLatitude();
                                    startLon = gps.getLongitude();
                                    endLat = fav2LatLng.latitude;
                                    endLon = fav2LatLng.longitude;
                                }
                            }
                        });
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                case R.id.fav3Button:
                    if (canGetNet) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Third favorite slot, handled like the first.
                                if (!isFav3Defined) {
                                    favSlotKey = Statics.fav3String;
                                    favSlotValue = String.valueOf(Statics.fav3);
                                    favModeValue = Statics.editFav;
                                    dialogText.setText(lang.getFavoriteDialog());
                                    favDialog.show();
                                } else {
                                    showHideLoadingBar();
                                    new getRouteFromFav(fav3LatLng.latitude, fav3LatLng.longitude, lang.getHow2goFav3()).execute();
                                    counter.start();
                                    startLat = gps.getLatitude();
                                    startLon = gps.getLongitude();
                                    endLat = fav3LatLng.latitude;
                                    endLon = fav3LatLng.longitude;
                                }
                            }
                        });
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    break;

                // Choose image button for avatar
                case R.id.changeAvatarLayout:
                    // Starts the system image picker with request code 0 through the fragment's
                    // startActivityForResult.
                    analyticsSender.send(MapBuilder.createAppView().set("&cd", "settings/changeAvatar").build());
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 0);
                    break;

                // (Edit Favorite) settings button listener
                case R.id.editFavoritesLayout:
                    if (canGetNet) {
                        // The posted settingLayoutState toggles the settings panel while the
                        // favorites editor opens.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                settingLayoutState();
                            }
                        });
                        Intent i = new Intent(context, FavoritesEditor.class);
                        startActivity(i);
                    } else
                        arrayAdapter.add(new ChatComment(false, lang.getNoMoneyNoHoney(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                    // This hit is sent whether or not the editor opened.
                    analyticsSender.send(MapBuilder.createAppView().set("&cd", "settings/editFavs").build());
                    break;

                case R.id.manualLayout:
                    ((ChatScreenFirst)activity).showManual();
                    analyticsSender.send(MapBuilder.createAppView().set("&cd", "settings/manual").build());
                    break;

                // Mobiett button listener
                case R.id.smartStop:
                    // Launches the installed app for a fixed package name, or opens the address in
                    // the mobiett string resource when it is missing.
                    PackageManager manager = context.getPackageManager();
                    try {
                        Intent i = manager.getLaunchIntentForPackage("com.verisun.mobiett");
                        if (i == null) {
                            // A null launch intent becomes NameNotFoundException, so an app that
                            // is absent or has no launcher takes the same fallback.
                            throw new PackageManager.NameNotFoundException();
                        }
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(i);
                    } catch (PackageManager.NameNotFoundException e) {
                        // App is not installed, open its store page instead
                        Intent smartStop = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.mobiett)));
                        startActivity(smartStop);
                    }
                    analyticsSender.send(MapBuilder.createAppView().set("&cd", "settings/mobiett").build());
                    break;

                // Show settings listener
                case R.id.chat_first_settings://Show Settings Menu
                    // Opens or closes the settings panel depending on settingsCheck.
                    settingLayoutState();
                    break;

                default:
                    break;
            }
    }

    /**
     * Empty; back-stack changes are not handled.
     */
    @Override
    public void onBackStackChanged() {

    }

    /**
     * Only active bubbles react, and the checks run in a fixed order: the GPS flag opens the
     * location fragments, the network flag opens wireless settings, and the problem flag opens the
     * date and time picker. Any other active bubble is treated as a route and opens RouteDetail,
     * so a route bubble must have all three flags false.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (arrayAdapter.getItem(position).isActive()) {
            if (arrayAdapter.getItem(position).isTouchForGPS()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        flipper.doFlipLocationFragments();
                    }
                });
            } else if (arrayAdapter.getItem(position).isTouchForNetwork()) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            } else if (arrayAdapter.getItem(position).isProblemOccured()) {
                // picker(true) makes the follow-up search's bubbles map routes, so a later tap
                // sends the map coordinates.
                if (arrayAdapter.getItem(position).isChosenFromMap()) {
                    picker(true).show();
                } else {
                    picker(false).show();
                }
            } else {
                Intent intent = new Intent(context, RouteDetail.class);
                // lat and lng come from getCloserNode and are null if that task never ran. co2 is
                // taken from the current wording.
                intent.putExtra("route", arrayAdapter.getItem(position).getRoute());
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                intent.putExtra("dest", destToFin);
                intent.putExtra("added", arrayAdapter.getItem(position).isChosenFromMap());
                intent.putExtra("co2", wordingParser.getCo2());
                // Map routes send the map-picked points and other routes send the favorite-search
                // points. A set is left out entirely if any of its four values is still null.
                if (arrayAdapter.getItem(position).isChosenFromMap()) {
                    if (mapstartLat != null && mapstartLon != null && mapendLat != null && mapendLon != null) {
                        intent.putExtra("startlat", mapstartLat);
                        intent.putExtra("startlon", mapstartLon);
                        intent.putExtra("endlat", mapendLat);
                        intent.putExtra("endlon", mapendLon);
                    }
                } else {
                    if (startLat != null && startLon != null && endLat != null && endLon != null) {
                        intent.putExtra("startlat", startLat);
                        intent.putExtra("startlon", startLon);
                        intent.putExtra("endlat", endLat);
                        intent.putExtra("endlon", endLon);
                    }
                }
                startActivity(intent);
            }
        }
    }

    /*********************************************************Location******************************************************************/

    @Override
    public void stateChanged(boolean connected, double lat, double lon) {
        // Stores the latest GPS state and position from LocationChange. getCloserNode later reads
        // them on its background thread.
        Log.d(TAG, "LINE 699: " + connected + " " + lat + " " + lon);
        isGpsConnected = connected;
        currentLat = lat;
        currentLon = lon;

    }

    @Override
    public void onReceiveLocation(Location location) {
        // Null fixes are ignored, keeping the previous position.
        if (location != null) {
            currentLat = location.getLatitude();
            currentLon = location.getLongitude();
        }
    }

    /*********************************************************Location******************************************************************/

    /*********************************************************Methods************************************************************************/

    public void definedLocations() {
        // All five slots follow one pattern. A saved point gives the red icon, stores the point
        // and sets the flag. No point gives the plain icon and clears the flag but leaves the old
        // point field as it was; onClick never reads that field while the flag is false.
        if (favorite.homeLoc() != null) {
            holder.homeButton.setImageResource(R.drawable.home_red);
            homeLatLng = favorite.homeLoc();
            isHomeDefined = true;
        } else {
            holder.homeButton.setImageResource(R.drawable.home);
            isHomeDefined = false;
        }

        if (favorite.workLoc() != null) {
            holder.workButton.setImageResource(R.drawable.work_red);
            workLatLng = favorite.workLoc();
            isWorkDefined = true;
        } else {
            holder.workButton.setImageResource(R.drawable.work);
            isWorkDefined = false;
        }

        if (favorite.fav1Loc() != null) {
            holder.fav1Button.setImageResource(R.drawable.favorite1_red);
            fav1LatLng = favorite.fav1Loc();
            isFav1Defined = true;
        } else {
            holder.fav1Button.setImageResource(R.drawable.favorite1);
            isFav1Defined = false;
        }

        if (favorite.fav2Loc() != null) {
            holder.fav2Button.setImageResource(R.drawable.favorite2_red);
            fav2LatLng = favorite.fav2Loc();
            isFav2Defined = true;
        } else {
            holder.fav2Button.setImageResource(R.drawable.favorite2);
            isFav2Defined = false;
        }

        if (favorite.fav3Loc() != null) {
            holder.fav3Button.setImageResource(R.drawable.favorite3_red);
            fav3LatLng = favorite.fav3Loc();
            isFav3Defined = true;
        } else {
            holder.fav3Button.setImageResource(R.drawable.favorite3);
            isFav3Defined = false;
        }
    }

    // Method to hide keyboard
    private void hideKeyboard() {
        // Uses the name edit box's window token, which hides the soft keyboard for this screen's
        // window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.usernameSurname.getWindowToken(), 0);
    }

    public void settingLayoutState() {
        // The whole toggle runs on the handler. A settingsCheck of 0 means closed, so this call
        // opens the panel; otherwise it closes it and may save the name.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                if (settingsCheck == 0) {
                    holder.settings.startAnimation(settingsAnimRotate);
                    holder.settingsLayout.startAnimation(settingsLayoutFall);
                    holder.settingsLayout.setVisibility(View.VISIBLE);
                    settingsCheck = 1;
                    analyticsSender.send(MapBuilder.createAppView().set("&cd", "settings/").build());
                } else {
                    holder.settings.startAnimation(settingsAnimRotateBack);
                    holder.settingsLayout.startAnimation(settingsLayoutRaise);
                    holder.settingsLayout.setVisibility(View.GONE);
                    // Saves only when the edit box text differs from the shown name and is not
                    // blank once trimmed. For example, with header 'abc', an edit of ' abc '
                    // differs before trimming, so 'abc' is written again; an edit of '   ' is
                    // blank, so nothing is saved.
                    if (!(holder.username.getText().toString().equals(holder.nameSurnameEditText.getText().toString())) && !(holder.nameSurnameEditText.getText().toString().trim().matches(""))) {
                        sharedPref.writeToSharedPrefs(nameString, holder.nameSurnameEditText.getText().toString().trim());
                        holder.username.setText(sharedPref.readFromSharedPrefs(nameString, ""));
                        // Refreshes the list after the stored name changes.
                        arrayAdapter.notifyDataSetChanged();
                    }
                    settingsCheck = 0;
                    // Scrolls back to the top after the panel closes.
                    holder.scrollView.scrollTo(0, 0);
                }
            }
        });
    }

    public void addFromFragment(AutoCompleteNodes closerNode) {
        // Receives a destination chosen from the autocomplete. The bar shown here stays up until
        // getRoute finishes or getCloserNode fails.
        showHideLoadingBar();
        destToFin = closerNode.getName();
        // The chosen name appears as a bubble before the node lookup starts.
        arrayAdapter.add(new ChatComment(true, destToFin, false, true, null, null, false, true, touchForGPS, touchForNetwork, problemOccured));
        new getCloserNode(closerNode).execute();
        counter.start();
    }

    // From fragments
    public void getFromActivity(final String s) {
        // Decodes the image at the given URI string on the handler, then uses it as the header
        // avatar and saves it under imageString.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(s))) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.outHeight = 50;
                    options.outWidth = 50;
                    // A sample size of 4 keeps one pixel in four along each side, so a 2000 by
                    // 1600 photo decodes to 500 by 400.
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    holder.actionBarAvatar.setImageBitmap(bitmap);
                    sharedPref.saveImageToPrefs(imageString, bitmap);
                } catch (Exception e) {
                    Log.d("@CHATSCREENFRONT", "" + e);
                }
            }
        });
    }

    public void addFromMapFragment(double startLat, double startLon, double endStart, double endLon, LatLng start, LatLng stop) {//if from map
        // The double arguments are the points to look up and hide the fields of the same names.
        // The two LatLng values are stored as the map start and end sent to RouteDetail. The bar
        // stays up until getRouteFromMaps finishes or findStartStop fails.
        showHideLoadingBar();
        mapstartLat = start.latitude;
        mapstartLon = start.longitude;
        mapendLat = stop.latitude;
        mapendLon = stop.longitude;
        // endStart is the end latitude, passed in the third position.
        new findStartStop(startLat, startLon, endStart, endLon).execute();
        counter.start();
    }

    private void addFirstComment() {
        // Shows the bar; the wording task hides it again when it finishes.
        showHideLoadingBar();
        new wording().execute();
    }

    private void addTimeDateComment() {
        // Runs 750 ms after the route list is posted, so the time prompt appears below the routes.
        // Its problem flag is passed as true, so tapping it opens the date and time picker.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                arrayAdapter.add(new ChatComment(false, lang.getChangeTime(), true, true, null, null, false, false, touchForGPS, touchForNetwork, !problemOccured));
            }
        }, 750);
    }

    // Loading bar's show and hide animation
    private void showHideLoadingBar() {
        // Each call flips the bar between shown and hidden and flips lock with it, all on the
        // handler. A show that never gets its matching hide leaves every button ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (checkLoading == 0) {
                    holder.gif.startAnimation(loadingBarFall);
                    holder.gif.setVisibility(View.VISIBLE);
                    checkLoading = 1;
                } else {
                    holder.gif.startAnimation(loadingBarRaise);
                    holder.gif.setVisibility(View.GONE);
                    checkLoading = 0;
                }
                unlockClick();
            }
        });
    }

    private void unlockClick() {
        // Toggles rather than sets, so it stays in step with the bar only when called exactly once
        // per bar change.
        if (lock) {
            lock = false;
        } else
            lock = true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initPicker() {
        // Builds the date and time dialog once. picker rewires its buttons each time it opens.
        pickerDialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        pickerDialog.setContentView(R.layout.date_picker);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.getWindow().isFloating();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Dialog picker(final boolean isFromMap) {
        // Opening the picker shows the bar and locks the buttons. Choose hides the bar when
        // getRoute finishes; cancel hides it directly.
        showHideLoadingBar();
        calendar = Calendar.getInstance();
        holder.cancelDialog = (Button) pickerDialog.getWindow().findViewById(R.id.cancel);
        holder.chooseDialog = (Button) pickerDialog.getWindow().findViewById(R.id.choose);
        // The listeners are replaced on each opening, so isFromMap is always the value from the
        // latest call.
        holder.chooseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
                arrayAdapter.add(new ChatComment(false, lang.getCalculate(), false, true, null, null, false, isFromMap, touchForGPS, touchForNetwork, problemOccured));
                // Numbers are not zero-padded, and the zero-based DatePicker month gets 1 added. For
                // example, hour 9 and minute 5 become "&hour=9:5".
                new getRoute(isFromMap, globalUrl + "&date=" + String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth) + "&hour=" + String.valueOf(currentHour) + ":" + String.valueOf(currentMin)).execute();
            }
        });
        holder.cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
                showHideLoadingBar();
            }
        });
        datePicker = (DatePicker) pickerDialog.getWindow().findViewById(R.id.pickerdate);
        timePicker = (TimePicker) pickerDialog.getWindow().findViewById(R.id.pickertime);
        // Shows the time in 24-hour form.
        timePicker.setIs24HourView(true);
        // setCalendarViewShown exists only from Honeycomb on, so it is called only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            datePicker.setCalendarViewShown(false);
        // The starting values are read now, so pressing choose without changing anything still
        // sends a time and date. The change listeners below keep them current.
        currentHour = timePicker.getCurrentHour();
        currentMin = timePicker.getCurrentMinute();
        dayOfMonth = datePicker.getDayOfMonth();
        // getMonth is zero-based, so the URL built on choose adds 1 to it.
        month = datePicker.getMonth();
        year = datePicker.getYear();
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i2) {
                currentHour = timePicker.getCurrentHour();
                currentMin = timePicker.getCurrentMinute();
            }
        });
        // Each opening resets the displayed date to today from the fresh calendar.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
                dayOfMonth = datePicker.getDayOfMonth();
                month = datePicker.getMonth();
                year = datePicker.getYear();
            }
        });
        // The same dialog object is returned every time, and the caller shows it.
        return pickerDialog;
    }

    Dialog pickerDialog;
    TimePicker timePicker;
    DatePicker datePicker;

    /**
     * Called by NetworkChangeReceiver whenever the connection is present.
     */
    private void fillInTheBlanks() {
        // An empty wording map means the greeting never loaded. The parser and wording are
        // rebuilt, and the greeting, update check and district lookup are run again.
        if (wordingParser.getMap().isEmpty()) {
            // This show and the hide below each toggle the bar and lock, so together they leave
            // both as they were.
            showHideLoadingBar();
            wordingParser = new WordingParser();
            lang = new LangAndString(context, wordingParser);
            arrayAdapter.add(new ChatComment(false, lang.getHello(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
            // The update check runs only while no update dialog exists yet.
            if (dialog == null) {
                new forceUpdate().execute();
            }
            // The district lookup is skipped here once a district has been found.
            if (district.matches("")) {
                new location().execute();
            }
            showHideLoadingBar();
        }
        // Network-bound buttons work again from here on.
        canGetNet = true;
        // A label that is still empty triggers another district lookup, even if one was started
        // above.
        if (holder.location.getText() != null && holder.location.getText().toString().matches("")) {
            new location().execute();
        }
    }

    /**
     * Its background step does nothing. onPostExecute posts the greeting and starts the update
     * check and district lookup, or posts the no-connection bubble, and then hides the bar shown
     * by addFirstComment.
     */
    public class wording extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... imageViews) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (canGetNet) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arrayAdapter.add(new ChatComment(false, lang.getHello(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                        new forceUpdate().execute();
                        new location().execute();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The static flags are never set, so negating the network flag gives this
                        // bubble alone a true value, and tapping it opens the wireless settings.
                        arrayAdapter.add(new ChatComment(false, lang.getNoConn(), true, true, null, null, false, false, touchForGPS, !touchForNetwork, problemOccured));
                    }
                });
            }
            showHideLoadingBar();
        }
    }

    /**
     * Reads this package's version code in the background and, with a connection, passes it to
     * ForceUpdateParser. A non-empty result map builds the update dialog, which onPostExecute
     * shows.
     */
    public class forceUpdate extends AsyncTask<Void, Void, Void> {
        private ForceUpdateParser updateParser;
        // The package version code
        int version;

        @Override
        protected Void doInBackground(Void... imageViews) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (canGetNet) {
                    updateParser = new ForceUpdateParser(version);
                    if (updateParser.getMap().size() > 0) {
                        try {
                            // Builds the dialog with the remind-later string resource, or with
                            // lang's update wording if that throws.
                            dialog = new ForceUpdateDialog(context, updateParser, activity, context.getString(R.string.remindLater));
                        } catch (Exception e) {
                            dialog = new ForceUpdateDialog(context, updateParser, activity, lang.getUpdateApp());
                            Log.d(ChatScreenFragment.class.getCanonicalName(), "LINE 1366: " + e.getLocalizedMessage());
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d(getClass().getName(), "VERSION CODE CANNOT BE RETRIEVED..." + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // updateParser stays null when there is no connection or the version lookup fails, so
            // no dialog is shown.
            if (updateParser != null && updateParser.getMap().size() > 0) {
                try {
                    dialog.checkUpdateAvailable(context.getString(R.string.OK), context.getString(R.string.cancel));
                } catch (Exception e) {
                    // Uses the hosting activity's strings if the call through the stored context
                    // throws.
                    dialog.checkUpdateAvailable(getActivity().getString(R.string.OK), getActivity().getString(R.string.cancel));
                }
            }
        }
    }

    /**
     * Resolves a district name in the background for the header location label.
     */
    public class location extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... imageViews) {
            // A value of exactly 0.0 on either axis counts as no fix, and the tracker's
            // coordinates are used instead.
            if (currentLat != 0.0 && currentLon != 0.0)
                district = new ReverseGeocoder().getAddress(currentLat, currentLon);
            else
                district = new ReverseGeocoder().getAddress(gps.getLatitude(), gps.getLongitude());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty result leaves the current label unchanged.
            if (!district.matches(""))
                holder.location.setText(district);
        }
    }

    /**
     * Runs the given paths query and lists the results. It is the last step of the favorite and
     * typed-destination chains and of a picker time change, so its onPostExecute cancels their
     * counter and hides their bar.
     */
    public class getRoute extends AsyncTask<Void, Void, Void> {

        String urlToAskForRoutes;
        private boolean isFromMap;

        public getRoute(boolean isFromMap, String url) {
            urlToAskForRoutes = url;
            this.isFromMap = isFromMap;
        }

        @Override
        protected Void doInBackground(Void... imageViews) {
            Log.d("CHATSCREENFRAGMENT", "LINE 827, QUERY: " + urlToAskForRoutes);
            routesParser = new RoutesParser(urlToAskForRoutes);
            routesList = routesParser.getITEMS();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With routes, it posts a choose bubble, one bubble per route holding the route and
            // its stats, and then the delayed time prompt. Without routes, it posts a no-response
            // bubble with the problem flag set, so tapping it opens the picker to try another
            // time.
            if (routesList.size() > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arrayAdapter.add(new ChatComment(false, lang.getChoose(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                        for (Route r : routesList) {
                            arrayAdapter.add(new ChatComment(false, "", true, false, r, r.getStats(), false, isFromMap, touchForGPS, touchForNetwork, problemOccured));
                        }
                        addTimeDateComment();
                    }
                });
            } else {
                arrayAdapter.add(new ChatComment(false, lang.getNoRespose(), true, true, null, null, false, false, touchForGPS, touchForNetwork, !problemOccured));
            }

            // Cancelling here stops the long-process bubble from appearing after the results.
            counter.cancel();
            showHideLoadingBar();
        }
    }

    /**
     * Last step of the map chain started by findStartStop. It posts a calculating bubble, runs the
     * paths query, keeps the URL for the picker, and lists the routes with addedFromMap.
     */
    public class getRouteFromMaps extends AsyncTask<Void, Void, Void> {

        String urlToAskForRoutes;
        boolean addedFromMap;

        public getRouteFromMaps(String url, boolean addedFromMap) {
            urlToAskForRoutes = url;
            this.addedFromMap = addedFromMap;
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    arrayAdapter.add(new ChatComment(false, lang.getCalculate(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            routesParser = new RoutesParser(urlToAskForRoutes);
            routesList = routesParser.getITEMS();
            Log.d("CHATSCREENFRAGMENT", "LINE 1039, QUERY: " + urlToAskForRoutes);
            // findStartStop writes the same URL to globalUrl as well.
            globalUrl = urlToAskForRoutes;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (routesList.size() > 0) {
                        arrayAdapter.add(new ChatComment(false, lang.getChoose(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                        for (Route r : routesList) {
                            arrayAdapter.add(new ChatComment(false, "", true, false, r, r.getStats(), false, addedFromMap, touchForGPS, touchForNetwork, problemOccured));
                        }
                        addTimeDateComment();
                    } else {
                        // The empty-result bubble passes true where map bubbles do and sets the
                        // problem flag, so tapping it opens picker(true).
                        arrayAdapter.add(new ChatComment(false, lang.getNoRespose(), true, true, null, null, false, true, touchForGPS, touchForNetwork, !problemOccured));
                    }
                }
            });
            // The bar hidden here was shown by addFromMapFragment.
            showHideLoadingBar();
            counter.cancel();
        }
    }

    /**
     * Searches from the tracker's position to a saved favorite point, then hands the paths query
     * to getRoute.
     */
    public class getRouteFromFav extends AsyncTask<Void, Void, Void> {

        double destLat, destLon;
        String urlToAskForRoutes;
        String str;

        public getRouteFromFav(double destLat, double destLon, String str) {
            this.destLat = destLat;
            this.destLon = destLon;
            this.str = str;
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the favorite's wording as the first bubble of the exchange.
                    arrayAdapter.add(new ChatComment(true, str, false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                }
            });
        }

        @Override
        protected Void doInBackground(Void... imageViews) {
            // The origin is the tracker's position, as startLat and startLon are.
            closestNodeParser = new ClosestNodeParser("http://routes-api.example/closest-node?lat=" + gps.getLatitude() + "&lng=" + gps.getLongitude());
            closestNode = closestNodeParser.getITEMS();

            // The destination node comes from the saved point passed to the constructor.
            closestNodeParser2 = new ClosestNodeParser("http://routes-api.example/closest-node?lat=" + destLat + "&lng=" + destLon);
            closestNode2 = closestNodeParser2.getITEMS();

            // Only the first node of each list goes into the query.
            if (closestNode.size() != 0 && closestNode2.size() != 0) {
                urlToAskForRoutes = "http://routes-api.example/paths?from-type=" + closestNode.get(0).getType() + "&from-code=" + closestNode.get(0).getCode() + "&to-type=" + closestNode2.get(0).getType() + "&to-code=" + closestNode2.get(0).getCode();
                Log.d("CHATSCREENFRAGMENT", "LINE 941, QUERY: " + urlToAskForRoutes);
                globalUrl = urlToAskForRoutes;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (closestNode.size() != 0 && closestNode2.size() != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arrayAdapter.add(new ChatComment(false, lang.getCalculate(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                        // getRoute cancels the counter and hides the bar, so this task does
                        // neither on success.
                        new getRoute(ADDED_FROM_MAP_FRG, urlToAskForRoutes).execute();
                    }
                });
            } else {
                // Without nodes for both ends the error comment is added and the bar hidden, which
                // unlocks the buttons again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arrayAdapter.add(new ChatComment(false, lang.getCannotGetResult(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                        showHideLoadingBar();
                    }
                });
                counter.cancel();
            }
        }
    }

    /**
     * Looks up the closest node to each map-picked point and, when both exist, continues with
     * getRouteFromMaps.
     */
    public class findStartStop extends AsyncTask<Void, Void, Void> {
        private List<ClosestNode> closestNodeStart = new ArrayList<ClosestNode>();
        /**
         * This private parser hides the fragment's closestNodeParser, so the map chain leaves the
         * shared parsers and node lists untouched.
         */
        private ClosestNodeParser closestNodeParser;
        private String url;
        private double startLt;
        private double startLn;
        private double endLt;
        private double endLn;

        public findStartStop(double startLat, double startLon, double endStart, double endLon) {
            startLt = startLat;
            startLn = startLon;
            endLt = endStart;
            endLn = endLon;
        }

        @Override
        protected Void doInBackground(Void... imageViews) {
            closestNodeParser = new ClosestNodeParser("http://routes-api.example/closest-node?lat=" + startLt + "&lng=" + startLn);
            closestNodeStart = closestNodeParser.getITEMS();

            // The parser is reused for the end point after the start results have been taken out.
            closestNodeParser = new ClosestNodeParser("http://routes-api.example/closest-node?lat=" + endLt + "&lng=" + endLn);
            closestNodeEnd = closestNodeParser.getITEMS();
            // destToFin becomes the start node name, a dash, and the end node name only when both
            // lookups return a node.
            if (closestNodeStart.size() != 0 && closestNodeEnd.size() != 0)
                destToFin = closestNodeStart.get(0).getName() + " - " + closestNodeEnd.get(0).getName();

            return null;
        }

        /**
         * Placed after the methods but initialised at construction like the other fields, so it is
         * never null.
         */
        private List<ClosestNode> closestNodeEnd = new ArrayList<ClosestNode>();

        @Override
        protected void onPostExecute(Void result) {
            if (closestNodeStart.size() != 0 && closestNodeEnd.size() != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arrayAdapter.add(new ChatComment(true, lang.getSelectedPoints(), false, true, null, null, false, true, touchForGPS, touchForNetwork, problemOccured));
                    }
                });
                url = "http://routes-api.example/paths?from-type=" + closestNodeStart.get(0).getType() + "&from-code=" + closestNodeStart.get(0).getCode() + "&to-type=" + closestNodeEnd.get(0).getType() + "&to-code=" + closestNodeEnd.get(0).getCode();
                // getRouteFromMaps hides the bar and cancels the counter when it finishes.
                new getRouteFromMaps(url, true).execute();
                globalUrl = url;
            } else {
                // On failure the bar is hidden here, and the counter started in addFromMapFragment
                // is cancelled.
                counter.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arrayAdapter.add(new ChatComment(false, lang.getCannotGetResult(), false, true, null, null, false, true, touchForGPS, touchForNetwork, problemOccured));
                        showHideLoadingBar();
                    }
                });
            }
        }
    }

    /**
     * Posts the long-process bubble when a route request outlasts Statics.processTime
     * milliseconds. Each chain cancels it when results or a failure arrive.
     */
    private class Counter extends CountDownTimer {

        public Counter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    arrayAdapter.add(new ChatComment(false, lang.getLongProcess(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                }
            });
        }
    }

    /**
     * Posts the network-not-active bubble when its Statics.timeOut milliseconds run out.
     * getCloserNode's failure path cancels it.
     */
    private class TimeOutCounter extends CountDownTimer {

        public TimeOutCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    arrayAdapter.add(new ChatComment(false, lang.getNetworkNotActive(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                }
            });
        }
    }

    /**
     * Searches from the current fix to the destination point held in AdviceFragment's static
     * latitude and longitude, then hands the paths query to getRoute.
     */
    public class getCloserNode extends AsyncTask<Void, Void, Void> {

        String urlToAskForRoutes;
        private AutoCompleteNodes node;

        public getCloserNode(AutoCompleteNodes node) {
            this.node = node;
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    arrayAdapter.add(new ChatComment(false, lang.getCalculate(), false, true, null, null, false, false, touchForGPS, touchForNetwork, problemOccured));
                }
            });
        }

        @Override
        protected Void doInBackground(Void... imageViews) {
            // Without GPS the query is never built and urlToAskForRoutes stays null, which
            // onPostExecute treats as failure.
            if (isGpsConnected) {
                // These fields are later sent to RouteDetail as the lat and lng extras.
                latitude = currentLat;
                longitude = currentLon;
                closestNodeParser = new ClosestNodeParser("http://routes-api.example/closest-node?lat=" + latitude + "&lng=" + longitude);
                closestNodeParser2 = new ClosestNodeParser("http://routes-api.example/closest-node?lat=" + AdviceFragment.latitude + "&lng=" + AdviceFragment.longitude);
                closestNode = closestNodeParser.getITEMS();
                closestNode2 = closestNodeParser2.getITEMS();
                if (closestNode.size() > 0 && closestNode2.size() > 0 && latitude != null && longitude != null) {
                    urlToAskForRoutes = "http://routes-api.example/paths?from-type=" + closestNode.get(0).getType() + "&from-code=" + closestNode.get(0).getCode() + "&to-type=" + closestNode2.get(0).getType() + "&to-code=" + closestNode2.get(0).getCode();
                }
            }
            Log.d("CHATSCREENFRAGMENT", "LINE 816, QUERY: " + urlToAskForRoutes);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A non-null URL means both node lookups returned a node.
            if (urlToAskForRoutes != null) {
                new getRoute(ADDED_FROM_MAP_FRG, urlToAskForRoutes).execute();
                globalUrl = urlToAskForRoutes;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The GPS and problem flags are both set. onItemClick tests GPS first, so
                        // tapping this bubble opens the location fragments.
                        arrayAdapter.add(new ChatComment(false, lang.getGpsNotActive(), true, true, null, null, false, false, !touchForGPS, touchForNetwork, !problemOccured));
                        counter.cancel();
                        timeOutCounter.cancel();
                        showHideLoadingBar();
                    }
                });
            }
        }
    }

    /**
     * Checks connectivity on each broadcast. When connected it calls fillInTheBlanks on the
     * current fragment; when not, it only clears canGetNet. It does nothing until newInstance has
     * set the static fragment.
     */
    public static class NetworkChangeReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean status = GPSTracker.isConnected(context);
            if (ChatScreenFragment.fragment != null)
                if (status)
                    ChatScreenFragment.fragment.fillInTheBlanks();
                else
                    ChatScreenFragment.fragment.canGetNet = false;
        }
    }

    // IMAGE LOADING
    public class ImageDownloader extends AsyncTask<Void, Void, ImageView> {
        private ImageView imageView;
        private String url;

        /**
         * Keeps the target view and address for imageLoader, which doInBackground calls.
         * onPostExecute does nothing.
         */
        public ImageDownloader(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected ImageView doInBackground(Void... imageViews) {
            // Returns null, so onPostExecute receives no view.
            imageLoader.DisplayImage(url, imageView);
            return null;
        }

        @Override
        protected void onPostExecute(ImageView result) {

        }
    }
    /**
     * Created in onCreateView with the stored context.
     */
    ImageLoader imageLoader;

    /**
     * Plain holder of view references, filled in onCreateView and set as the root view's tag. One
     * static instance serves every fragment instance.
     */
    static class ViewHolder {
        RelativeLayout baseLayout;
        TextView firstEditText;
        RelativeLayout settingsLayout;

        RelativeLayout chatFragmentEditText;
        ListView firstChatList;

        // Settings menu objects
        TextView username;
        TextView location;
        ImageView avatar;

        // Action bar avatar
        ImageView actionBarAvatar;

        // Changed name and username
        EditText usernameSurname;
        TextView nameSurnameEditText, nameSurnameText;

        // TextView for change avatar, Editing Favorites and version number
        TextView changeAvatarText, editFavoritesText, versionText, smartStopText, manualText, changeLangText;

        // Avatar change layout
        RelativeLayout chooseImage;

        // Edit favorites layout
        RelativeLayout favoritesButton;

        // Smart Stop layout
        RelativeLayout smartStopLayout;

        // Change lang layout
        RelativeLayout changeLang;

        // Manual layout
        RelativeLayout manualLayout;

        RelativeLayout editFavs;

        ImageButton showMaps;

        ImageButton settings;

        ImageView iett_logo;

        // Dialog objects
        Button cancelDialog;
        /**
         * cancelDialog and chooseDialog are looked up from the picker dialog each time picker
         * runs.
         */
        Button chooseDialog;

        // Scroll View for moving to the bottom
        ScrollView scrollView;

        /**
         * The loading animation that showHideLoadingBar shows and hides.
         */
        GifMovieView gif;

        // Home, Work, and Fav location objects
        ImageButton homeButton;
        /**
         * The work and favorite buttons change icons in definedLocations according to whether
         * their slot is saved.
         */
        ImageButton workButton;
        ImageButton fav1Button;
        ImageButton fav2Button;
        ImageButton fav3Button;
    }
}
