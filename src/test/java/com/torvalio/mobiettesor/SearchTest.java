/*
 * Robolectric tests of destination search on the chat screen. search taps the edit box and waits
 * for the frg_advice fragment; it can also type and then wait until the suggestion list has the
 * expected name on top. pick taps a row and waits for new routes and the change-time prompt. Tests
 * chain these two helpers, so later picks see the routes and history left by earlier ones in the
 * same test. GPS position and saved values are set through App before App.start, and the
 * change-time test reads the sent query back from the CHATSCREENFRAGMENT log.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.torvalio.mobiettesor.models.AutoCompleteNodes;
import com.torvalio.mobiettesor.models.ChatComment;
import com.torvalio.mobiettesor.utils.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Destination search, search history, change time and slow answers. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens the search box, types and waits for the suggestions, the first one named first. */
    static ListView search(ChatScreenFirst chat, String text, String first) {
        App.click(chat.findViewById(R.id.first_chat_window_editbox));
        // The wait needs both the fragment and its view, because the lines below reach the list
        // and the input through getView, which is null until the fragment's view exists.
        App.settle(() -> App.fragment(chat, "frg_advice") != null && App.fragment(chat, "frg_advice").getView() != null);
        ListView list = App.fragment(chat, "frg_advice").getView().findViewById(R.id.adviceList);
        if (text != null) {
            ((EditText) App.fragment(chat, "frg_advice").getView().findViewById(R.id.userInput)).setText(text);
            // The count is checked before getItem(0), so the cast never runs on an empty adapter.
            // The name check ends the wait only when the list answers this text with first on top;
            // a count check alone would accept whatever list was there before typing.
            App.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && ((AutoCompleteNodes) list.getAdapter().getItem(0)).getName().equals(first));
        } else {
            // With no text, nothing is typed and only an adapter is awaited, so an empty list also
            // passes; the history test uses this to read past picks.
            App.settle(() -> list.getAdapter() != null);
        }
        return list;
    }

    /** Picks a row and waits for the routes and the change-time prompt. */
    static void pick(ChatScreenFirst chat, ListView list, int row) {
        // Routes pile up across picks in one test, so the wait compares with the count taken here
        // rather than with a fixed number. On the third pick of the history test, the count must
        // rise past what the first two picks left.
        int before = App.routes(chat);
        App.clickRow(list, row);
        App.settle(() -> App.routes(chat) > before);
        // After the routes arrive, this pause and a settle whose condition never holds come before
        // returning; the first test expects the change-time prompt as the very last comment.
        App.pass(1000);
        App.settle(() -> false, 200);
    }

    @Test
    public void pickedDestinationListsRoutesFromHere() {
        // A GPS fix at Taksim gives the search a start; the test without gpsAt gets the map-picker
        // prompt and no routes instead.
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        ListView list = search(chat, "kadik", "Kadıköy İskelesi");
        // "kadik" must give exactly three suggestions, with Kadıköy İskelesi first, as search
        // already waited for.
        assertEquals(3, list.getAdapter().getCount());

        pick(chat, list, 0);
        List<String> texts = App.texts(chat);
        assertTrue(texts.contains("Kadıköy İskelesi"));
        assertTrue(texts.contains("Calculating..."));
        assertTrue(texts.contains("You can choose one of these routes:"));
        assertTrue(App.routes(chat) >= 2);
        assertEquals("Leaving at another time? Tap here.", texts.get(texts.size() - 1));
        // texts and comments are read in the same order, so an index found in texts points at the
        // same entry in comments; the entry right after the routes heading is the first route.
        ChatComment first = App.comments(chat).get(texts.indexOf("You can choose one of these routes:") + 1);
        List<com.torvalio.mobiettesor.models.routemodels.PathPoints> points = first.getRoute().getPath().getPoints();
        // The route's last point must be the picked destination, so a route built to any other
        // place fails here.
        assertEquals("Kadıköy İskelesi", points.get(points.size() - 1).getName());
    }

    @Test
    public void searchBoxTappedAgainClosesThenReopensTheSuggestions() {
        ChatScreenFirst chat = App.start().get();
        // Each tap toggles the suggestions: the back stack count is 1 after the first tap, 0 after
        // the second closes them, and 1 after the third reopens them.
        for (int count : new int[]{1, 0, 1}) {
            App.click(chat.findViewById(R.id.first_chat_window_editbox));
            assertEquals(count, chat.getSupportFragmentManager().getBackStackEntryCount());
        }
        assertNotNull(App.fragment(chat, "frg_advice"));
    }

    @Test
    public void withoutFixTheChatOffersTheMapPicker() {
        ChatScreenFirst chat = App.start().get();
        // pickFirst is used rather than pick because pick waits for the route count to rise, and
        // without a fix no route comes, as the 0 below asserts.
        pickFirst(chat, search(chat, "kadik", "Kadıköy İskelesi"));
        App.settle(() -> App.texts(chat).contains(
                "I cannot find your location. Tap to choose the start on the map."));
        assertEquals(0, App.routes(chat));

        App.tapComment(chat, "I cannot find your location. Tap to choose the start on the map.");
        App.settle(() -> App.fragment(chat, "frg_start") != null);
        assertNotNull(App.fragment(chat, "frg_start"));
    }

    /**
     * Taps the first row with no wait for routes, for the case where no route is expected.
     */
    static void pickFirst(ChatScreenFirst chat, ListView list) {
        App.clickRow(list, 0);
        App.settle(() -> false, 500);
    }

    @Test
    public void historyListsLastPicksNewestFirstAndRoutesToThePickedOne() {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        // The picks go Kadıköy, Beşiktaş, Kadıköy. The history below holds two entries, so the
        // repeat is not listed twice. Beşiktaş is on top, so the repeated pick does not move
        // Kadıköy ahead of the later Beşiktaş pick.
        pick(chat, search(chat, "kadik", "Kadıköy İskelesi"), 0);
        pick(chat, search(chat, "besiktas isk", "Beşiktaş İskelesi"), 0);
        pick(chat, search(chat, "kadik", "Kadıköy İskelesi"), 0);

        // Null text opens the box without typing, so the list shows past picks instead of
        // suggestions.
        ListView history = search(chat, null, null);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Beşiktaş İskelesi", ((AutoCompleteNodes) history.getAdapter().getItem(0)).getName());
        assertEquals("Kadıköy İskelesi", ((AutoCompleteNodes) history.getAdapter().getItem(1)).getName());

        // Row 1 is Kadıköy İskelesi, the older entry in the order asserted above.
        pick(chat, history, 1);
        List<ChatComment> comments = App.comments(chat);
        // The last comment is the change-time prompt, so the newest route sits one before it, and
        // that route must end at Kadıköy İskelesi.
        ChatComment last = comments.get(comments.size() - 2);
        List<com.torvalio.mobiettesor.models.routemodels.PathPoints> points = last.getRoute().getPath().getPoints();
        assertEquals("Kadıköy İskelesi", points.get(points.size() - 1).getName());
    }

    @Test
    public void changeTimeReRunsTheSearchAtTheChosenHour() {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        pick(chat, search(chat, "kadik", "Kadıköy İskelesi"), 0);
        // Taken before the new time is chosen, so the wait below needs the re-run's routes, not
        // the ones from the first pick.
        int before = App.routes(chat);

        App.tapComment(chat, "Leaving at another time? Tap here.");
        // After the second tap, views are read from this same object, so the test holds only if
        // that tap shows this dialog again rather than a new one.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        App.click(picker.findViewById(R.id.cancel));
        assertFalse(picker.isShowing());

        App.tapComment(chat, "Leaving at another time? Tap here.");
        TimePicker time = picker.findViewById(R.id.pickertime);
        // setHour and setMinute exist from API 23 on. Here the chosen hour is 9 and the minute is
        // 5.
        time.setHour(9);
        time.setMinute(5);
        ((DatePicker) picker.findViewById(R.id.pickerdate)).updateDate(2026, Calendar.DECEMBER, 24);
        App.click(picker.findViewById(R.id.choose));
        assertFalse(picker.isShowing());
        App.settle(() -> App.routes(chat) > before);
        List<ChatComment> comments = App.comments(chat);
        // Hour 9 and minute 5 come back zero-padded as "09:05" in the first point of the newest
        // route, while the query carries them unpadded as "hour=9:5".
        assertEquals("09:05", comments.get(comments.size() - 1).getRoute().getPath().getPoints().get(0).getTime());
        // The last log under this tag must be the re-run's query, so its text ends with the date
        // and time chosen in the picker.
        List<ShadowLog.LogItem> queries = ShadowLog.getLogsForTag("CHATSCREENFRAGMENT");
        assertTrue(queries.get(queries.size() - 1).msg.endsWith("&date=2026-12-24&hour=9:5"));
    }

    @Test
    public void slowSearchAddsTheLongProcessComment() {
        // A saved home gives the home button a place to route to, so its tap below starts a search
        // without any typing.
        App.save("homeLat", "40.9930");
        App.save("homeLon", "29.0230");
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        // A slow server: the search waits behind a task that holds the background queue.
        CountDownLatch slow = new CountDownLatch(1);
        // AsyncTask.execute queues on AsyncTask's serial executor, which runs one task at a time,
        // so this blocked task keeps every later AsyncTask from starting.
        AsyncTask.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        chat.findViewById(R.id.homeButton).performClick();
        App.settle(() -> true);
        // Half of Statics.processTime passes without the notice and the second half brings it, so
        // the notice must come after more than half and by the full time. With an odd processTime
        // the two integer halves sum to one less, for example 2 + 2 for 5.
        App.pass(Statics.processTime / 2);
        assertFalse(App.texts(chat).contains("This is taking a while, please wait."));
        App.pass(Statics.processTime / 2);
        assertTrue(App.texts(chat).contains("This is taking a while, please wait."));
        // Opening the latch frees the queue so the held search can run; left closed, the wait
        // below would never see routes.
        slow.countDown();
        App.settle(() -> App.routes(chat) > 0);
    }
}
