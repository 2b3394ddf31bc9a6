/*
 * Tests the favorite buttons on the chat screen and the FavoritesEditor activity end to end. The
 * first test shows that a saved home favorite gives a route from the current position, and that an
 * unsaved work button leads through a confirm dialog to the editor. The second test saves a map
 * centre as home, moves it, brings the chat back to the foreground to see the button change, then
 * deletes the favorite. askToDefine and comeBack are the shared steps. askToDefine gets through
 * the dialog and returns the started intent. comeBack runs the lifecycle so the chat refreshes its
 * buttons.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torvalio.mobiettesor.models.ChatComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Favorite buttons and the favorites editor. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Returns the drawable resource id the button's image was created from, so button state can be
     * compared as R.drawable values.
     */
    static int drawn(ChatScreenFirst chat, int button) {
        return shadowOf(((ImageButton) chat.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    /** Taps an unsaved favorite button, then OK in its dialog; returns the editor it opens. */
    static Intent askToDefine(ChatScreenFirst chat, int button, String question) {
        App.click(chat.findViewById(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        App.click(dialog.findViewById(R.id.dialogOK));
        // The editor is not launched here. Only its start intent is returned, for the caller to
        // inspect or open.
        return App.nextStarted();
    }

    static void comeBack(ActivityController<ChatScreenFirst> controller) {
        // Going through pause, stop, restart, start and resume mimics leaving the chat and coming
        // back. That is the point where changes made in the editor show on the chat's buttons.
        controller.pause().stop().restart().start().resume();
        App.settle(() -> false, 200);
    }

    @Test
    public void savedFavoriteRoutesThereAndUnsavedOneOffersTheEditor() {
        // Home is saved as strings before the start, so the home button counts as defined from the
        // first frame.
        App.save("homeLat", "40.9930");
        App.save("homeLon", "29.0230");
        ChatScreenFirst chat = App.start().get();
        // A position the tracker knows before any fix has reached the chat's listeners.
        Location taksim = new Location(LocationManager.GPS_PROVIDER);
        taksim.setLatitude(App.TAKSIM_LAT);
        taksim.setLongitude(App.TAKSIM_LON);
        shadowOf(chat.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, taksim);

        App.click(chat.findViewById(R.id.homeButton));
        App.settle(() -> App.routes(chat) > 0);
        assertTrue(App.texts(chat).contains("How do I get home?"));
        assertTrue(App.texts(chat).contains("You can choose one of these routes:"));
        List<ChatComment> comments = App.comments(chat);
        // The route's first point is named Taksim, which shows the start came from the last known
        // location set above.
        assertEquals("Taksim", comments.get(comments.size() - 1).getRoute().getPath().getPoints().get(0).getName());

        Intent editor = askToDefine(chat, R.id.workButton, "Would you like to define your 'Work' as favorite?");
        assertEquals(FavoritesEditor.class.getName(), editor.getComponent().getClassName());
        // The extras tell the editor what to define: work arrives as the string "1" and mode as
        // the int 1. getIntExtra's default of -1 would expose a missing mode.
        assertEquals("1", editor.getStringExtra("work"));
        assertEquals(1, editor.getIntExtra("mode", -1));
    }

    @Test
    public void editorSavesTheMapCentreAndDeletesItAndTheChatFollows() {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ActivityController<ChatScreenFirst> controller = App.start();
        ChatScreenFirst chat = controller.get();
        Intent intent = askToDefine(chat, R.id.homeButton, "Would you like to define your 'Home' as favorite?");

        FavoritesEditor editor = App.open(FavoritesEditor.class, intent);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pinHome).getVisibility());
        GoogleMap map = ((SupportMapFragment) editor.getSupportFragmentManager().findFragmentByTag("frg_favorites")
                .getChildFragmentManager().findFragmentById(R.id.fragmentFav)).getMap();
        // OK saves the camera centre. 40.9930 reads back as "40.993" because the double's text
        // form drops the trailing zero.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.9930, 29.0230), 13));
        App.click(editor.findViewById(R.id.okButtonFav));
        assertEquals("40.993", App.saved("homeLat"));
        assertEquals("29.023", App.saved("homeLon"));
        assertEquals("Home location saved.", ShadowToast.getTextOfLatestToast());
        // The newest marker carries the home icon.
        assertEquals(R.drawable.fav_home, map.getMarkers().get(map.getMarkers().size() - 1).getIcon().getResourceId());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.0250, 29.0150), 13));
        App.click(editor.findViewById(R.id.okButtonFav));
        // Saving again moves home instead of adding a pin: one marker remains, at the new centre.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(41.0250, 29.0150), map.getMarkers().get(0).getPosition());

        comeBack(controller);
        // home_red marks a defined home. After deletion the button goes back to home.
        assertEquals(R.drawable.home_red, drawn(chat, R.id.homeButton));
        App.click(chat.findViewById(R.id.homeButton));
        App.settle(() -> App.routes(chat) > 0);
        assertTrue(App.texts(chat).contains("How do I get home?"));

        // The editor is still alive from earlier. The home button selects home, deleteFav shows
        // the delHomeFav control, and only tapping that control clears the preference and the pin.
        App.click(editor.findViewById(R.id.homeButtonFav));
        App.click(editor.findViewById(R.id.deleteFav));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.delHomeFav).getVisibility());
        App.click(editor.findViewById(R.id.delHomeFav));
        // Deletion leaves homeLat empty, which reads back as unset.
        assertEquals("", App.saved("homeLat"));
        assertEquals(0, map.getMarkers().size());

        comeBack(controller);
        assertEquals(R.drawable.home, drawn(chat, R.id.homeButton));
    }
}
