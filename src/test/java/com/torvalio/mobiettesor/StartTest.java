/*
 * Robolectric tests of the chat at launch: the greeting, header and favorite buttons once the
 * district is known, the update dialog when the installed version code is 0, and the chat with no
 * active network and after it returns. Each test sets its inputs (saved home, GPS, package info,
 * network) before App.start. The network test changes the network later only together with a
 * connectivity broadcast.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, update check and no connection. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startGreetsWithDistrictAndSavedFavorites() {
        // Only home is saved, so the home button must show home_red while the work button, with
        // nothing saved, keeps the plain work icon.
        App.save("homeLat", "41.0430");
        App.save("homeLon", "29.0050");
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        App.settle(() -> ((TextView) chat.findViewById(R.id.first_chat_window_location)).length() > 0);

        assertTrue(App.fragment(chat, "frg_chat").isVisible());
        assertEquals("Hello! Where would you like to go?", App.texts(chat).get(0));
        // Guest is expected when no name has been saved.
        assertEquals("Guest", ((TextView) chat.findViewById(R.id.first_chat_window_name)).getText().toString());
        // Taksim's coordinates must resolve to the district Beyoğlu.
        assertEquals("Beyoğlu", ((TextView) chat.findViewById(R.id.first_chat_window_location)).getText().toString());
        assertEquals(R.drawable.home_red, shadowOf(((ImageButton) chat.findViewById(R.id.homeButton)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.work, shadowOf(((ImageButton) chat.findViewById(R.id.workButton)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void outdatedVersionShowsUpdateDialogWhoseOkOpensTheUrl() throws Exception {
        // Sets the installed version code to 0 in the package info the package manager hands back,
        // so the app's update check must find it outdated.
        PackageInfo info = shadowOf(App.context().getPackageManager()).getInternalMutablePackageInfo(App.context().getPackageName());
        info.versionCode = 0;
        App.start();
        App.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version is out, please update.", shadowOf(dialog).getMessage().toString());
        assertEquals("Remind me later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle(() -> false, 100);
        // The started intent is read only after the click and the settle above, and it must be a
        // view of the store page.
        Intent opened = App.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.torvalio.mobiettesor", opened.getDataString());
    }

    @Test
    public void withoutNetworkTheChatAsksForItAndFillsInWhenItReturns() {
        ConnectivityManager cm = App.context().getSystemService(ConnectivityManager.class);
        // Kept so the same network can be restored later; setting null leaves no active network.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        TextView location = chat.findViewById(R.id.first_chat_window_location);

        assertEquals("Please check your internet connection.", App.texts(chat).get(0));
        // With no network, the district stays empty even though a GPS fix is set.
        assertEquals("", location.getText().toString());
        // Without a network, tapping the search box adds an explanation to the chat; after
        // reconnecting, the same tap must open frg_advice.
        App.click(chat.findViewById(R.id.first_chat_window_editbox));
        assertTrue(App.texts(chat).contains("I cannot help you because you don't have internet connection."));

        App.tapComment(chat, "Please check your internet connection.");
        // Tapping the connection notice must open the wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, App.nextStarted().getAction());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Changing the shadow sends no broadcast by itself, so the app learns that the network has
        // returned only through this one, and only then does the district fill in.
        App.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.settle(() -> location.length() > 0);
        assertEquals("Beyoğlu", location.getText().toString());
        App.click(chat.findViewById(R.id.first_chat_window_editbox));
        assertNotNull(App.fragment(chat, "frg_advice"));
    }
}
