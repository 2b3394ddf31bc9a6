package com.torvalio.mobiettesor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsChat() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("homeLat", "41.0").putString("homeLon", "29.0").commit();
        ChatScreenFirst a = Robolectric.buildActivity(ChatScreenFirst.class).setup().get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        ListView list = a.findViewById(R.id.firstChatList);
        System.out.println("items " + list.getAdapter().getCount());
        System.out.println("name " + ((TextView) a.findViewById(R.id.first_chat_window_name)).getText());
        System.out.println("home " + shadowOf(((ImageButton) a.findViewById(R.id.homeButton)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.home_red, shadowOf(((ImageButton) a.findViewById(R.id.homeButton)).getDrawable()).getCreatedFromResId());
    }
}
