/*
 * Tests the route detail screen opened from a chat route. The tests cover step texts and totals,
 * flipping cards, keeping its own destination across recreation, and mailing the steps as an
 * image. openFirstRoute runs the whole path from GPS fix through search to the detail activity. It
 * also hands back the chosen Route, so the assertions can compare the screen against the route's
 * own steps and points.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvalio.mobiettesor.models.Route;
import com.torvalio.mobiettesor.models.routemodels.PathPoints;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** Route detail, and send by mail. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    /** Searches Taksim to Kadıköy İskelesi and opens the first route. */
    static RouteDetail openFirstRoute(Route[] route) {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        SearchTest.pick(chat, SearchTest.search(chat, "kadik", "Kadıköy İskelesi"), 0);
        // route is a one-slot array used as an out value. It receives the route from the comment
        // right after the routes heading.
        route[0] = App.comments(chat).get(App.texts(chat).indexOf("You can choose one of these routes:") + 1).getRoute();
        App.tapComment(chat, "");
        RouteDetail detail = App.open(RouteDetail.class, App.nextStarted());
        // The totals card is filled after loading. Waiting for tl_spend keeps the assertions from
        // reading an empty card.
        App.settle(() -> ((TextView) detail.findViewById(R.id.tl_spend)).length() > 0);
        return detail;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void detailListsStepsWithTotalsAndCardsFlip() {
        Route[] route = new Route[1];
        RouteDetail detail = openFirstRoute(route);
        List<PathSteps> steps = route[0].getPath().getSteps();
        List<PathPoints> points = route[0].getPath().getPoints();

        assertEquals("Kadıköy İskelesi", text(detail.findViewById(android.R.id.content), R.id.destText));
        ListView list = detail.findViewById(R.id.actionList);
        assertEquals(steps.size(), list.getAdapter().getCount());
        // walked sums walking metres, rode sums riding minutes, and rides counts the steps that
        // are not walks.
        int rides = 0, walked = 0, rode = 0;
        for (int i = 0; i < steps.size(); i++) {
            PathSteps s = steps.get(i);
            String action = text(list.getAdapter().getView(i, null, list), R.id.action);
            if (s.getType().equals("walk")) {
                walked += s.getDistance();
                // Step i is taken as running from point i to point i+1, so the walk names the
                // following point.
                assertEquals("Take a walk of " + s.getDistance() + " meters to " + points.get(i + 1).getName() + " station.", action);
            } else {
                rides++;
                rode += s.getDuration();
                assertTrue(action, action.contains(s.getLine()) && action.contains(points.get(i).getName())
                        && action.contains("get off at " + points.get(i + 1).getName()));
            }
        }
        View root = detail.findViewById(android.R.id.content);
        assertEquals("" + rides, text(root, R.id.tl_spend));
        // Calories are walked metres × 70 × 2.5 / 1000, truncated, so 800 m gives 140. CO2 is
        // riding minutes × 120 × 0.33, truncated, so 25 minutes gives 990.
        assertEquals("" + (int) (walked * 70 * 2.5 / 1000), text(root, R.id.cal_spend));
        assertEquals("" + (int) (rode * 120 * 0.33), text(root, R.id.co2_spend));

        // A tap flips a card by hiding the front and showing the back. Tapping the back restores
        // the front.
        App.click(detail.findViewById(R.id.tl_front));
        assertEquals(View.GONE, detail.findViewById(R.id.tl_front).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tl_back).getVisibility());
        App.click(detail.findViewById(R.id.tl_back));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tl_front).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tl_back).getVisibility());
    }

    @Test
    public void aRecreatedDetailKeepsItsOwnRouteAfterAnotherOpens() {
        Intent kadikoy = openFirstRoute(new Route[1]).getIntent();
        ActivityController<RouteDetail> first = Robolectric.buildActivity(RouteDetail.class, kadikoy).setup();
        // A second detail opened with another dest extra must leave the first alone. After
        // recreate, the first still shows its own destination.
        App.open(RouteDetail.class, new Intent(kadikoy).putExtra("dest", "Üsküdar"));
        first.recreate();
        App.settle(() -> ((TextView) first.get().findViewById(R.id.destText)).length() > 0);
        assertEquals("Kadıköy İskelesi", text(first.get().findViewById(android.R.id.content), R.id.destText));
    }

    @Test
    public void sendByMailDrawsTheStepsIntoAJpegForAMailApp() {
        File jpeg = new File("/sdcard/route.jpg");
        // The file is deleted first, so a length above zero can only come from this send.
        jpeg.delete();
        RouteDetail detail = openFirstRoute(new Route[1]);
        App.click(detail.findViewById(R.id.sendViaMail));

        assertTrue(jpeg.length() > 0);
        Intent mail = App.nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("image/jpeg", mail.getType());
        // The image goes out as the first EXTRA_STREAM uri, and that uri points at the same file.
        assertEquals(Uri.fromFile(jpeg), mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }
}
