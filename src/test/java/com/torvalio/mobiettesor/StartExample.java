/*
 * Launches the chat with GPS at Taksim and waits up to 5000 for the district to appear, then
 * prints the header name, the district, the favorite slots with a saved latitude, and every chat
 * text; it asserts nothing.
 */
package com.torvalio.mobiettesor;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches the app as the launcher would and prints what the chat shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        App.gpsAt(App.TAKSIM_LAT, App.TAKSIM_LON);
        ChatScreenFirst chat = App.start().get();
        TextView district = chat.findViewById(R.id.first_chat_window_location);
        App.settle(() -> district.length() > 0, 5000);
        System.out.println("name: " + ((TextView) chat.findViewById(R.id.first_chat_window_name)).getText());
        System.out.println("district: " + district.getText());
        StringBuilder saved = new StringBuilder();
        // A slot counts as saved when "<slot>Lat" is non-empty; with only home and fav1 saved, the
        // printed line ends "(home, fav1 saved)", the comma coming from the length check.
        for (String slot : new String[]{"home", "work", "fav1", "fav2", "fav3"})
            if (!App.saved(slot + "Lat").isEmpty())
                saved.append(saved.length() > 0 ? ", " : "").append(slot);
        System.out.println("favorites: home, work, fav1, fav2, fav3 (" + (saved.length() > 0 ? saved + " saved" : "none saved") + ")");
        for (String comment : App.texts(chat))
            System.out.println("chat: " + comment);
    }
}
