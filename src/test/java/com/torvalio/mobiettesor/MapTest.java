/*
 * Tests the map inside the start fragment: centring on the GPS fix, picking an end point from
 * search suggestions, and routing between the picked points. The tests also cover replacing the
 * suggestions overlay, following a fix that arrives late, and drawing a chosen route on the
 * DrawRoutes map. Each test reaches the map through map(), which is valid only once frg_start is
 * attached. Routes are read back from the chat comments, where the route follows its heading
 * comment.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.torvalio.mobiettesor.models.ChatComment;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;
import com.torvalio.mobiettesor.utils.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Route from the map, and show on map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The map lives in the start fragment's child fragment manager, so this only works once
     * frg_start is attached.
     */
    static GoogleMap map(ChatScreenFirst chat) {
        return ((SupportMapFragment) App.fragment(chat, "frg_start").getChildFragmentManager().findFragmentById(R.id.fragment)).getMap();
    }

    @Test
    public void pointsPickedOnTheMapGetRoutes() {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        App.click(chat.findViewById(R.id.showMaps));
        // The wait is for zoom 13, which shows the camera has moved to the fix.
        App.settle(() -> App.fragment(chat, "frg_start") != null && map(chat).getCameraPosition().zoom == 13);
        GoogleMap map = map(chat);
        assertEquals(new LatLng(App.TAKSIM_LAT, App.TAKSIM_LON), map.getCameraPosition().target);

        // Pressing calculate before an end point is chosen shows an alert instead of routing.
        App.click(chat.findViewById(R.id.calculate));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please choose the end point on the end tab.", shadowOf(alert).getMessage().toString());
        alert.dismiss();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0100, 28.9640), 13));
        // myLocation recentres on the fix even after the camera was moved away.
        App.click(chat.findViewById(R.id.myLocation));
        assertEquals(new LatLng(App.TAKSIM_LAT, App.TAKSIM_LON), map.getCameraPosition().target);

        App.click(chat.findViewById(R.id.endTabStartFragment));
        ((EditText) chat.findViewById(R.id.locationFrgEdit)).setText("uskudar isk");
        ListView list = chat.findViewById(R.id.locationFrgList);
        App.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        App.clickRow(list, 0);
        assertEquals(new LatLng(41.0260, 29.0130), map.getCameraPosition().target);

        App.click(chat.findViewById(R.id.calculate));
        App.settle(() -> App.routes(chat) > 0);
        List<String> texts = App.texts(chat);
        assertTrue(texts.contains("Points I selected from map"));
        assertTrue(texts.contains("Calculating..."));
        assertTrue(texts.contains("You can choose one of these routes:"));
        List<ChatComment> comments = App.comments(chat);
        ChatComment route = comments.get(comments.size() - 1);
        // isChosenFromMap flags a route built from map picks. The last point's name shows the end
        // came from the chosen suggestion.
        assertTrue(route.isChosenFromMap());
        assertEquals("Üsküdar İskelesi", route.getRoute().getPath().getPoints().get(route.getRoute().getPath().getPoints().size() - 1).getName());
    }

    @Test
    public void mapOpenedOverTheSuggestionsTakesTheirPlace() {
        ChatScreenFirst chat = App.start().get();
        App.click(chat.findViewById(R.id.first_chat_window_editbox));
        App.click(chat.findViewById(R.id.showMaps));
        App.settle(() -> App.fragment(chat, "frg_start") != null);
        // The advice fragment opened by the edit box is replaced, not kept underneath, so the back
        // stack holds a single entry.
        assertNull(App.fragment(chat, "frg_advice"));
        assertEquals(1, chat.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void myLocationFollowsAFixThatArrivesWhileTheMapIsOpen() {
        ChatScreenFirst chat = App.start().get();
        App.click(chat.findViewById(R.id.showMaps));
        App.settle(() -> App.fragment(chat, "frg_start") != null && map(chat).getCameraPosition().zoom == 13);
        // This fix arrives only after the map is open.
        App.gpsAt(41.0250, 29.0150);
        App.settle(() -> false, 200);
        GoogleMap map = map(chat);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0100, 28.9640), 13));
        App.click(chat.findViewById(R.id.myLocation));
        assertEquals(new LatLng(41.0250, 29.0150), map.getCameraPosition().target);

        App.click(chat.findViewById(R.id.locationBackButton));
        // Routing from the chat afterwards starts from that later fix, whose first point is named
        // Üsküdar.
        SearchTest.pick(chat, SearchTest.search(chat, "kadik", "Kadıköy İskelesi"), 0);
        List<ChatComment> comments = App.comments(chat);
        // The route comment comes right after the last routes heading.
        ChatComment route = comments.get(App.texts(chat).lastIndexOf("You can choose one of these routes:") + 1);
        assertEquals("Üsküdar", route.getRoute().getPath().getPoints().get(0).getName());
    }

    @Test
    public void showOnMapDrawsEachStepInItsColourWithPins() {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        SearchTest.pick(chat, SearchTest.search(chat, "kadik", "Kadıköy İskelesi"), 0);
        ChatComment route = App.comments(chat).get(App.texts(chat).indexOf("You can choose one of these routes:") + 1);
        App.tapComment(chat, "");
        RouteDetail detail = App.open(RouteDetail.class, App.nextStarted());
        App.click(detail.findViewById(R.id.showInMaps));
        Intent shown = App.nextStarted();
        assertEquals(DrawRoutes.class.getName(), shown.getComponent().getClassName());

        DrawRoutes drawn = App.open(DrawRoutes.class, shown);
        // Takes the first fragment in the manager as the route map.
        GoogleMap map = ((SupportMapFragment) drawn.getSupportFragmentManager().getFragments().get(0)).getMap();
        List<PathSteps> steps = route.getRoute().getPath().getSteps();
        List<Polyline> lines = map.getPolylines();
        // One polyline per step, in step order, each with as many points as the step has nodes.
        assertEquals(steps.size(), lines.size());
        int rides = 0;
        for (int i = 0; i < steps.size(); i++) {
            String type = steps.get(i).getType();
            assertEquals(steps.get(i).getNode().size(), lines.get(i).getPoints().size());
            // Walk, metro, bus and tram each have their own colour. Any other type is expected in
            // the ferry colour.
            assertEquals(type.equals("walk") ? Statics.walkRouteColor : type.equals("metro") ? Statics.metroRouteColor
                    : type.equals("bus") ? Statics.busRouteColor : type.equals("tram") ? Statics.tramRouteColor : Statics.ferryRouteColor,
                    lines.get(i).getColor());
            if (!type.equals("walk")) {
                // Only riding steps get a pin, added in step order at the step's first node. rides
                // counts them and also indexes the marker list.
                Marker pin = map.getMarkers().get(rides++);
                assertEquals(type.equals("metro") ? Statics.metroPin : type.equals("bus") ? Statics.busPin
                        : type.equals("tram") ? Statics.tramPin : Statics.ferryPin, pin.getIcon().getResourceId());
                assertEquals(steps.get(i).getNode().get(0).getLat(), pin.getPosition().latitude, 0);
            }
        }
        List<Marker> markers = map.getMarkers();
        // The ride pins are followed by exactly two more markers: green at the start fix, and red
        // titled with the destination.
        assertEquals(rides + 2, markers.size());
        assertEquals(R.drawable.greenpin, markers.get(rides).getIcon().getResourceId());
        assertEquals(new LatLng(App.TAKSIM_LAT, App.TAKSIM_LON), markers.get(rides).getPosition());
        assertEquals(R.drawable.redpin, markers.get(rides + 1).getIcon().getResourceId());
        assertEquals("Kadıköy İskelesi", markers.get(rides + 1).getTitle());
    }
}
