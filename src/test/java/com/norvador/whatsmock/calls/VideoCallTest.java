/*
 * Robolectric test for outgoing video calls started from the chat's video button. videoCall drives
 * the chat and clears the explanation dialog when asked. It then starts the call screen from the
 * captured intent, checks the full-screen dark gray preview and lets 4 s of looper time pass
 * before handing the screen back. The test checks that a contact with a library video gets it
 * played with the preview shrunk to a quarter of the screen width. A contact without one gets no
 * video and no attended header, and both calls land in the call table.
 */
package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.calls.CallUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.VideoCallActivity;
import com.norvador.whatsmock.dialogs.TermsDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;
import com.norvador.whatsmock.utils.EmojiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Outgoing video call: the camera stand-in's preview, the contact's library video, logged. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    /** The chat's video button, as the user taps it; returns the call screen it opens, 4 s into the call. */
    static VideoCallActivity videoCall(ContactEntity c, boolean dontShowAgain) {
        Intent chat = new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", c);
        ConversationActivity conversation = TestSupport.start(ConversationActivity.class, chat).get();
        conversation.findViewById(R.id.ibVideo).performClick();
        TestSupport.settle();
        // With dontShowAgain the first tap shows TermsDialog instead of calling; its neutral
        // button dismisses it, and the second tap starts the call.
        if (dontShowAgain) {
            DialogFragment explain = (DialogFragment) conversation.getSupportFragmentManager().findFragmentByTag(TermsDialog.class.getSimpleName());
            explain.getDialog().findViewById(R.id.tvNeutral).performClick();
            TestSupport.settle();
            conversation.findViewById(R.id.ibVideo).performClick();
        }
        // The call screen's intent is taken from the chat and launched by hand.
        Intent next = shadowOf(conversation).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), next.getComponent().getClassName());
        VideoCallActivity call = TestSupport.start(VideoCallActivity.class, next).get();
        TestSupport.await(() -> c.getDisplayName().equals(((TextView) call.findViewById(R.id.tvCallerName)).getText().toString()));
        // The own camera runs full screen while the call rings.
        View preview = call.findViewById(R.id.camera_view);
        // While ringing, the preview fills the screen with a dark gray background; this is checked
        // before any looper time passes.
        assertEquals(Color.DKGRAY, ((ColorDrawable) preview.getBackground()).getColor());
        // The 4 s let the screen's timers run, so a contact with a video is shown answered by the
        // time the caller checks.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return call;
    }

    @Test
    public void videoCallsPlayTheChosenVideoAndAreLogged() {
        VideoCallLibraryEntity clip = new VideoCallLibraryEntity();
        clip.setVideoUri("/sdcard/Movies/clip.mp4");
        long clipId = db(() -> dm().getDatabase().videoCallLibraryDao().insertVideoCallLibrary(clip));
        ContactEntity anna = contact("Anna");
        // Anna's contact points at the clip row by id and is saved, so her call screen finds the
        // video.
        anna.setVideoCallVideoId(clipId);
        db(() -> { dm().saveContact(anna); return null; });
        ContactEntity bob = contact("Bob");

        // Anna's chosen video plays; the own preview shrinks into a corner.
        VideoCallActivity annaCall = videoCall(anna, false);
        VideoView video = annaCall.findViewById(R.id.vvReceiverVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("/sdcard/Movies/clip.mp4", shadowOf(video).getVideoPath());
        // The preview width is a quarter of the screen width, truncated to int: on a 1080 px
        // screen, 270 px.
        assertEquals((int) (EmojiUtils.getScreenWidth() * 0.25f), annaCall.findViewById(R.id.camera_view).getLayoutParams().width);
        assertEquals(View.VISIBLE, annaCall.findViewById(R.id.rlCallAttendedTopContainer).getVisibility());
        annaCall.findViewById(R.id.ibEndCall).performClick();
        // End call finishes the screen at once.
        assertTrue(annaCall.isFinishing());

        // Bob has no video (the user dismissed the hint for good): the call keeps ringing on the full preview.
        VideoCallActivity bobCall = videoCall(bob, true);
        // Bob has no clip, so no path is set, and after the same 4 s the attended container is
        // still not visible.
        assertNull(shadowOf((VideoView) bobCall.findViewById(R.id.vvReceiverVideo)).getVideoPath());
        assertNotEquals(View.VISIBLE, bobCall.findViewById(R.id.rlCallAttendedTopContainer).getVisibility());

        // Both outgoing calls are logged as status 1 and type 1, Anna's first, whether or not a
        // video played; await covers the write off the main thread.
        TestSupport.await(() -> rows("SELECT refContactId, callStatus, callType FROM call ORDER BY callId").size() == 2);
        assertEquals("[" + anna.getContactId() + "|1|1, " + bob.getContactId() + "|1|1]",
                rows("SELECT refContactId, callStatus, callType FROM call ORDER BY callId").toString());
    }
}
