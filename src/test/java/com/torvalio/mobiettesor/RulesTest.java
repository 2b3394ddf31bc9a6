/*
 * Tests the rules underneath the screens, one helper at a time: the query history, flips, favorite
 * points, step texts and connectors, the update dialog buttons, and the parsers' empty results on
 * failure. place, step and point build minimal model objects with only the fields each check
 * reads. Some tests start the chat first because the helper needs its fragments or a live
 * activity. The others work on the application context alone.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.torvalio.mobiettesor.fragments.AdviceFragment;
import com.torvalio.mobiettesor.fragments.ChatScreenFragment;
import com.torvalio.mobiettesor.models.AutoCompleteNodes;
import com.torvalio.mobiettesor.models.routemodels.PathPoints;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;
import com.torvalio.mobiettesor.utils.FavoritesLatLng;
import com.torvalio.mobiettesor.utils.ForceUpdateDialog;
import com.torvalio.mobiettesor.utils.ReverseGeocoder;
import com.torvalio.mobiettesor.utils.SharedPreferencesObjects;
import com.torvalio.mobiettesor.utils.Statics;
import com.torvalio.mobiettesor.utils.VehicleSeperator;
import com.torvalio.mobiettesor.utils.ViewFlipper;
import com.torvalio.mobiettesor.utils.parsers.AutoCompleteNodesParser;
import com.torvalio.mobiettesor.utils.parsers.ClosestNodeParser;
import com.torvalio.mobiettesor.utils.parsers.ForceUpdateParser;
import com.torvalio.mobiettesor.utils.parsers.RoutesParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the screens rest on: history, flips, favorites, step texts, update buttons, parsers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a bus node whose code is "C" plus the name. Callers pass name.charAt(0) as the
     * latitude, so 'g' gets 103.0 and every place stays distinct.
     */
    static AutoCompleteNodes place(String name, double lat) {
        AutoCompleteNodes n = new AutoCompleteNodes();
        n.setName(name);
        n.setCode("C" + name);
        n.setType("bus");
        n.setLat(lat);
        n.setLon(29.0);
        return n;
    }

    @Test
    public void historyKeepsFiveNewestFirstWithoutRepeats() throws Exception {
        ChatScreenFirst chat = App.start().get();
        App.click(chat.findViewById(R.id.first_chat_window_editbox));
        App.settle(() -> App.fragment(chat, "frg_advice") != null);
        AdviceFragment advice = (AdviceFragment) App.fragment(chat, "frg_advice");
        List<AutoCompleteNodes> history = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c", "b", "d", "e", "f", "g"}) {
            // Each write ends before the next one starts and before the read.
            advice.new writeToSharedPrefs(history, place(name, name.charAt(0))).execute().get(20, TimeUnit.SECONDS);
        }
        List<AutoCompleteNodes> read = new SharedPreferencesObjects(chat, new Handler()).readLastQueriesArray(Statics.closestNodeArrayList, "");
        List<String> names = new ArrayList<>();
        for (AutoCompleteNodes n : read)
            names.add(n.getName());
        // Tracing a, b, c, b, d, e, f, g: the second b is skipped, not moved to the front, so the
        // newest five are g, f, e, d, c and a and b drop out.
        assertEquals(List.of("g", "f", "e", "d", "c"), names);
        // The newest entry reads back equal to a freshly built g.
        assertEquals(place("g", 'g'), read.get(0));
    }

    @Test
    public void flipsToTheChatWithNoOverlayHandItTheirPlaces() {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        ViewFlipper flipper = new ViewFlipper(new Handler(), false, chat.getSupportFragmentManager(), null,
                (ChatScreenFragment) App.fragment(chat, "frg_chat"), null, chat);
        // Flipping with a node routes to it from the GPS fix and puts its name in the chat.
        flipper.doFlipToChatScreenWithNode(place("Kadıköy", 40.9910));
        App.settle(() -> App.routes(chat) > 0);
        assertTrue(App.texts(chat).contains("Kadıköy"));
        LatLng end = new LatLng(41.0260, 29.0130);
        // The map flip takes start and end both as raw coordinates and as LatLngs.
        flipper.doFlipFromMapFragment(App.TAKSIM_LAT, App.TAKSIM_LON, end.latitude, end.longitude,
                new LatLng(App.TAKSIM_LAT, App.TAKSIM_LON), end);
        App.settle(() -> App.texts(chat).contains("Points I selected from map"));
        assertTrue(App.texts(chat).contains("Points I selected from map"));
        // No advice overlay is left after either flip.
        assertNull(App.fragment(chat, "frg_advice"));
    }

    @Test
    public void favoritesReadEmptyAsUnsetAndSavedAsPoints() {
        FavoritesLatLng favorites = new FavoritesLatLng(App.context(), new Handler());
        // With nothing saved there is no home point.
        assertNull(favorites.homeLoc());
        App.save(Statics.workLat, "41.0");
        // A latitude alone is not enough; both halves must be saved.
        assertNull(favorites.workLoc());
        App.save(Statics.workLon, "29.5");
        assertEquals(41.0, favorites.workLoc().latitude, 0);
        assertEquals(29.5, favorites.workLoc().longitude, 0);
        App.save(Statics.fav2Lat, "95");
        App.save(Statics.fav2Lon, "190");
        // LatLng normalises values out of range: latitude 95 is clamped to 90, and longitude 190
        // wraps to -170.
        assertEquals(90.0, favorites.fav2Loc().latitude, 0);
        assertEquals(-170.0, favorites.fav2Loc().longitude, 0);
        App.save(Statics.fav3Lat, "");
        App.save(Statics.fav3Lon, "29.0");
        // An empty latitude with a longitude still reads as unset.
        assertNull(favorites.fav3Loc());
    }

    static PathSteps step(String type, String line, int distance, String action) {
        PathSteps s = new PathSteps();
        s.setType(type);
        s.setLine(line);
        s.setDistance(distance);
        s.setAction(action);
        return s;
    }

    static PathPoints point(String name) {
        PathPoints p = new PathPoints();
        p.setName(name);
        return p;
    }

    @Test
    public void stepsGetConnectorsByPositionAndTextByLanguageAndType() {
        TextView text = new TextView(App.context()), bus = new TextView(App.context()), hour = new TextView(App.context());
        ImageView frame = new ImageView(App.context()), connector = new ImageView(App.context());
        VehicleSeperator tr = new VehicleSeperator(App.context(), null, "tr");
        VehicleSeperator en = new VehicleSeperator(App.context(), null, "en");

        tr.setFrameAndText(text, bus, frame, step("walk", "", 120, "walk"), 0, point("Kabataş"), hour, connector, 3, "Taksim", "09:00");
        // Turkish walk text with distance and point name. Position 0 of 3 gets the buffer
        // connector, and the hour is shown as given.
        assertEquals("120 metre Kabataş durağına yürüyün.", text.getText().toString());
        assertEquals(R.drawable.buffer, shadowOf(connector.getDrawable()).getCreatedFromResId());
        assertEquals("09:00", hour.getText().toString());

        en.setFrameAndText(text, bus, frame, step("bus", "28", 0, "go"), 1, point("Beşiktaş"), hour, connector, 3, "Kabataş", "09:05");
        // English bus text names the line, the start stop and the point. The line also shows on
        // the bus badge, and a middle position gets the vertical arrow.
        assertEquals("Take bus 28 from Kabataş bus station, and get off at Beşiktaş station. ", text.getText().toString());
        assertEquals(View.VISIBLE, bus.getVisibility());
        assertEquals("28", bus.getText().toString());
        assertEquals(R.drawable.arrow_vertical, shadowOf(connector.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bus_frame, shadowOf(frame.getDrawable()).getCreatedFromResId());

        tr.setFrameAndText(text, bus, frame, step("ferry", "Kabataş-Üsküdar", 0, "go"), 2, point("Üsküdar"), hour, connector, 3, "Kabataş", "09:20");
        assertEquals("Kabataş iskelesinden Kabataş-Üsküdar hattına binin, Üsküdar iskelesinde inin. ", text.getText().toString());
        // Position 2 of 3 is the last step, so its connector is hidden.
        assertEquals(View.GONE, connector.getVisibility());
        assertEquals(R.drawable.ship_frame, shadowOf(frame.getDrawable()).getCreatedFromResId());

        en.setFrameAndText(text, bus, frame, step("metro", "M2", 0, "stop"), 1, point("Levent"), hour, connector, 3, "Taksim", "09:30");
        // A step whose action is stop yields empty text.
        assertEquals("", text.getText().toString());
        // getVehicle gives 0 for an unknown type, and tram maps to the metro frame.
        assertEquals(0, tr.getVehicle("cable"));
        assertEquals(R.drawable.metro_frame, tr.getVehicle(Statics.tram));
    }

    @Test
    public void updateDialogButtonsFollowThePriorityLevel() {
        ChatScreenFirst chat = App.start().get();
        ForceUpdateParser parser = new ForceUpdateParser(0);
        // The priority entry is changed in place, so the next dialog reads the new level from the
        // same parser.
        parser.getSpecificOneFromMap(Statics.priority).setPriority(Statics.priorityLevel0);
        new ForceUpdateDialog(chat, parser, chat, "Later").checkUpdateAvailable("OK", "Cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // At level 0 the dialog can be dismissed: the negative button reads Cancel and closes it.
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.settle(() -> false, 50);
        assertFalse(dialog.isShowing());

        parser.getSpecificOneFromMap(Statics.priority).setPriority(Statics.priorityLevel2);
        new ForceUpdateDialog(chat, parser, chat, "Later").checkUpdateAvailable("OK", "Cancel");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // At level 2 the negative button is hidden and the dialog cannot be cancelled.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(new ForceUpdateParser(1).getMap().isEmpty());
    }

    @Test
    public void parsersGiveNothingForNoAnswerOrBadJson() {
        String nothingListens = "http://127.0.0.1:9/closest-node?lat=41&lng=29";
        String notJson = "http://routes-api.example/no-such-service";
        // Each parser gets an address that either fails to connect or answers with something that
        // is not JSON. Every parser ends with an empty item list instead of throwing.
        assertTrue(new ClosestNodeParser(nothingListens).getITEMS().isEmpty());
        assertTrue(new ClosestNodeParser(notJson).getITEMS().isEmpty());
        assertTrue(new AutoCompleteNodesParser(notJson).getITEMS().isEmpty());
        assertTrue(new RoutesParser(notJson).getITEMS().isEmpty());
        // GET returns the empty string when the request fails.
        assertEquals("", RoutesParser.GET(nothingListens));
        // Reverse geocoding 0,0 gives an empty address, while a point in the city gives its
        // district name.
        assertEquals("", new ReverseGeocoder().getAddress(0, 0));
        assertEquals("Kadıköy", new ReverseGeocoder().getAddress(40.99, 29.03));
    }
}
