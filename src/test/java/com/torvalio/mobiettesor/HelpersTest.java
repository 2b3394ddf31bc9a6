/*
 * Calls helpers directly from a started chat screen: the share intents, the animation holders, a
 * flip to the start fragment, and the ImageDownloader task. Every check works either through the
 * queue of started intents or by settling the looper until the asynchronous result appears.
 */
package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.torvalio.mobiettesor.animations.FirstChatWindowAnim;
import com.torvalio.mobiettesor.animations.LoginScreenAnims;
import com.torvalio.mobiettesor.fragments.ChatScreenFragment;
import com.torvalio.mobiettesor.utils.ShareManager;
import com.torvalio.mobiettesor.utils.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Public helpers that no screen calls yet. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void helpersWorkWhenCalled() throws Exception {
        ChatScreenFirst chat = App.start().get();

        ShareManager.sendEmail(chat);
        // nextStarted removes intents in order, so each share call is checked against its own
        // intent.
        Intent mail = App.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        ShareManager.openFacebookPage(chat);
        assertEquals("https://www.facebook.com/", App.nextStarted().getDataString());
        ShareManager.followOnTwitter(chat);
        assertEquals("http://twitter.com/", App.nextStarted().getDataString());

        LoginScreenAnims login = new LoginScreenAnims(chat);
        assertNotNull(login.getFacebookConnectAnim());
        assertNotNull(login.getTwitterConnectAnim());
        assertNotNull(login.getNoLoginConnectAnim());
        FirstChatWindowAnim first = new FirstChatWindowAnim(chat);
        assertNotNull(first.getUserInputRaise());
        assertNotNull(first.getTopBarDissappearBack());
        assertNotNull(first.getChatDissappearBack());

        ChatScreenFragment fragment = (ChatScreenFragment) App.fragment(chat, "frg_chat");
        // Only the handler, manager, chat fragment and activity are given. The other slots are
        // null, and the flip still attaches frg_start.
        new ViewFlipper(new Handler(), false, chat.getSupportFragmentManager(), null, fragment, null, chat)
                .doFlipToStartFragment(new Bundle());
        App.settle(() -> App.fragment(chat, "frg_start") != null);
        assertTrue(App.fragment(chat, "frg_start").isAdded());

        // A real 30 by 20 PNG on disk gives the downloader a file URI to load.
        File png = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(chat);
        // ImageDownloader is an inner class, so it is created through the fragment instance. The
        // width check shows the decoded bitmap itself was set on the view.
        fragment.new ImageDownloader(view, png.toURI().toString()).execute();
        App.settle(() -> view.getDrawable() != null);
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
