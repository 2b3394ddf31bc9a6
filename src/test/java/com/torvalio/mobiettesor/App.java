/*
 * Test helpers that start the chat activity under Robolectric, feed it GPS fixes and preferences,
 * and run its main looper until background work shows up on screen. settle is the core of it:
 * every start, open and click ends by calling it, so tests read the screen only after queued
 * main-thread work and real background threads have had their chance. The comment readers turn the
 * chat list's adapter into ChatComment objects, texts and a route count, which tests then poll.
 */
package com.torvalio.mobiettesor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvalio.mobiettesor.models.ChatComment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app on Robolectric the way a user does; the routes server stand-in answers.
 */
final class App {

    /**
     * Used as the device position in several tests. The map assertions compare camera targets
     * against these exact values.
     */
    static final double TAKSIM_LAT = 41.0369, TAKSIM_LON = 28.9850;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A GPS fix, as the device's location provider gives it. */
    static void gpsAt(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager passes this fix to the listeners registered with it.
        shadowOf(context().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    static void save(String key, String value) {
        // commit writes synchronously, so the code under test can read the value as soon as this
        // returns.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(key, value).commit();
    }

    static String saved(String key) {
        // A key that was never saved reads as the empty string, the same as one saved empty.
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, "");
    }

    /** Starts the app and waits until its greeting (or the no-connection comment) is listed. */
    static ActivityController<ChatScreenFirst> start() {
        ActivityController<ChatScreenFirst> controller = Robolectric.buildActivity(ChatScreenFirst.class).setup();
        // Waits up to 20 s for the first comment, then runs a fixed 300 ms more so follow-up posts
        // land before the test looks.
        settle(() -> comments(controller.get()).size() > 0);
        // A supplier that is never true makes settle run the looper for the whole span.
        settle(() -> false, 300);
        return controller;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(() -> false, 300);
        return activity;
    }

    /** Runs the main looper, and lets the background tasks work, until done or 20 s pass. */
    static void settle(BooleanSupplier done) {
        settle(done, 20000);
    }

    static void settle(BooleanSupplier done, long millis) {
        // The deadline uses wall-clock time, not the looper's clock, because background tasks run
        // on real threads that need real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle runs everything now due on the main looper. The check comes after it, so work
            // that a background task has just posted is counted.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                // The 20 ms sleep gives worker threads time between passes. An interrupt is
                // rethrown unchecked so settle keeps a plain signature.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets time pass on the device's clock, so delayed posts and timers run. */
    static void pass(long millis) {
        // Unlike settle, this advances the looper's virtual clock instead of waiting in real time,
        // so posts delayed by up to millis run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        settle(() -> false, 200);
    }

    static void clickRow(ListView list, int position) {
        // populateItems lays out the rows. getView then builds a fresh row view to hand to the
        // click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        settle(() -> false, 200);
    }

    static List<ChatComment> comments(Activity chat) {
        List<ChatComment> out = new ArrayList<>();
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.firstChatList)).getAdapter();
        // A list that has no adapter yet reads as no comments rather than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            out.add((ChatComment) adapter.getItem(i));
        return out;
    }

    static List<String> texts(Activity chat) {
        List<String> out = new ArrayList<>();
        for (ChatComment c : comments(chat))
            out.add(c.getComment());
        return out;
    }

    static int routes(Activity chat) {
        int n = 0;
        // Counts the comments that carry a route. Tests wait for this to be above zero as the sign
        // that a search has finished.
        for (ChatComment c : comments(chat))
            if (c.getRoute() != null)
                n++;
        return n;
    }

    /** Taps the first chat comment whose text is given. */
    static void tapComment(Activity chat, String text) {
        ListView list = chat.findViewById(R.id.firstChatList);
        int position = texts(chat).indexOf(text);
        AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
        // The listener is called directly with no row view, so only the position and the list
        // reach it.
        listener.onItemClick(list, null, position, 0);
        settle(() -> false, 200);
    }

    static Fragment fragment(ChatScreenFirst chat, String tag) {
        return chat.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Intent nextStarted() {
        // Each call takes the next intent off the shadow's queue, so two calls in a row return two
        // successive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
