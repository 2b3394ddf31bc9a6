/*
 * One Robolectric test walks the settings panel in order. The same settings button opens and
 * closes the panel, and closing saves the typed name under name_iett and shows it in the header.
 * An image returned to the pick intent becomes the saved avatar, and the other rows start the
 * favorites editor, show the manual and open the store link. Each started intent is taken with
 * App.nextStarted right after its click, so the checks depend on this order.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The settings panel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsPanelSavesNameAvatarAndOpensItsScreens() throws Exception {
        ChatScreenFirst chat = App.start().get();
        View panel = chat.findViewById(R.id.settings_layout);
        App.click(chat.findViewById(R.id.chat_first_settings));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) chat.findViewById(R.id.nameSurnameEditText)).setText("Ayşe");
        // Closing the panel, not typing, is what saves the name: the checks on name_iett come only
        // after the second tap.
        App.click(chat.findViewById(R.id.chat_first_settings));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Ayşe", App.saved("name_iett"));
        assertEquals("Ayşe", ((TextView) chat.findViewById(R.id.first_chat_window_name)).getText().toString());
        App.click(chat.findViewById(R.id.chat_first_settings));
        ((EditText) chat.findViewById(R.id.nameSurnameEditText)).setText("Ayşe :)");
        App.click(chat.findViewById(R.id.chat_first_settings));
        assertEquals("Ayşe :)", App.saved("name_iett"));

        App.click(chat.findViewById(R.id.changeAvatarLayout));
        Intent pick = App.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A real 80 by 80 PNG file is written so the returned Uri points at an image the app can
        // decode into a bitmap.
        File image = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the result to the activity as if the picker had returned this file, matched to the
        // pick intent read above.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        App.settle(() -> !App.saved("avatar_iett").isEmpty());
        assertTrue(((ImageView) chat.findViewById(R.id.actionBarAvatar)).getDrawable() instanceof BitmapDrawable);
        assertTrue(!App.saved("avatar_iett").isEmpty());

        App.click(chat.findViewById(R.id.editFavoritesLayout));
        assertEquals(FavoritesEditor.class.getName(), App.nextStarted().getComponent().getClassName());

        App.click(chat.findViewById(R.id.manualLayout));
        View manual = chat.findViewById(R.id.manual);
        assertEquals(View.VISIBLE, manual.getVisibility());
        // Tapping the manual itself must hide it again.
        App.click(manual);
        assertEquals(View.GONE, manual.getVisibility());

        App.click(chat.findViewById(R.id.smartStop));
        Intent store = App.nextStarted();
        assertNotNull(store);
        // The store link is compared with the string resource mobiett, not with a fixed text in
        // the test.
        assertEquals(chat.getString(R.string.mobiett), store.getDataString());
    }
}
