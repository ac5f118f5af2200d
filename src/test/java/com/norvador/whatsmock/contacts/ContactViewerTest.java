/*
 * Checks the photo viewer opened from a chat row's avatar: each of its four buttons must finish
 * the viewer and, once its result is handed back to the chats screen, open the matching screen for
 * that contact. openViewer starts the viewer from the intent the avatar fired and clears other
 * started intents, so returnTo sees only what the result causes. A group shows no call buttons,
 * and a background tap closes the viewer without opening anything.
 */
package com.norvador.whatsmock.contacts;

import static com.norvador.whatsmock.contacts.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvador.whatsmock.CallActivity;
import com.norvador.whatsmock.ContactProfileImageActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.ProfileActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.VideoCallActivity;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The photo viewer opened from a chat row's avatar, and what each of its buttons opens. */
@RunWith(RobolectricTestRunner.class)
public class ContactViewerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    @Test
    public void viewerButtonsOpenChatCallVideoAndInfo() {
        long anna = saveContact("Anna", false);
        saveContact("Hikers", true);
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        View chats = main.findViewById(R.id.vpMainViewPager);
        // Hikers is saved last, so its row appearing means both rows are listed.
        TestSupport.await(() -> TestSupport.texts(chats).contains("Hikers\n"));

        // buttons and screens are parallel arrays: button i must open screen i.
        int[] buttons = {R.id.rlChat, R.id.rlCall, R.id.rlVideo, R.id.rlInfo};
        Class<?>[] screens = {ConversationActivity.class, CallActivity.class, VideoCallActivity.class, ProfileActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh viewer each round, since every button finishes the one before.
            ContactProfileImageActivity viewer = openViewer(main, chats, "Anna");
            assertEquals("Anna", text(viewer, R.id.tvContactName));
            viewer.findViewById(buttons[i]).performClick();
            assertTrue(viewer.isFinishing());
            Intent next = returnTo(main, viewer);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Targets take the contact either as a CONTACT_ID long or a CONTACT parcelable; both
            // must point at Anna.
            if (next.hasExtra("CONTACT_ID")) assertEquals(anna, next.getLongExtra("CONTACT_ID", -1));
            else assertEquals(anna, next.<ContactEntity>getParcelableExtra("CONTACT").getContactId());
        }

        // A group has no call buttons; a tap on the photo's background just closes the viewer.
        ContactProfileImageActivity viewer = openViewer(main, chats, "Hikers");
        assertEquals(View.GONE, viewer.findViewById(R.id.rlCall).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.rlVideo).getVisibility());
        viewer.findViewById(R.id.rlRoot).performClick();
        assertTrue(viewer.isFinishing());
        // Null from returnTo: the background close starts nothing.
        assertNull(returnTo(main, viewer));
    }

    private static ContactProfileImageActivity openViewer(MainActivity main, View chats, String name) {
        row(chats, name).findViewById(R.id.civProfilePic).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The avatar must start the viewer for a result with request code 6013.
        assertEquals(6013, started.requestCode);
        // Cleared so returnTo reads only an activity started by the viewer's result.
        shadowOf(main).clearNextStartedActivities();
        return TestSupport.start(ContactProfileImageActivity.class, started.intent).get();
    }

    /** Hands the viewer's result back to the chats screen and returns the screen it opens. */
    private static Intent returnTo(MainActivity main, ContactProfileImageActivity viewer) {
        // The viewer's own intent is passed back so the result is matched to the request that
        // started it.
        shadowOf(main).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        TestSupport.settle();
        return shadowOf(main).getNextStartedActivity();
    }
}
