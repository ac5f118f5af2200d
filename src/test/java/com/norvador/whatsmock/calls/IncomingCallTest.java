package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.calls.CallUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norvador.whatsmock.ContactListActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.ReceiveVideoCallActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;
import com.norvador.whatsmock.service.CallReceiveService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J37 incoming voice and video calls: the ringing service, accept, decline, quick replies, logged. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private ServiceController<CallReceiveService> ringer;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        ((AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    /** The host's part of binding: the system creates the ringing service for the screen's bind and ends it at the unbind. */
    private void host() {
        if (ringer == null) {
            ringer = Robolectric.buildService(CallReceiveService.class);
            shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                    new ComponentName(TestSupport.app(), CallReceiveService.class), ringer.get().onBind(null));
        } else if (ringer.get().getApplication() == null && !shadowOf(TestSupport.app()).getBoundServiceConnections().isEmpty()) {
            ringer.create();
        } else if (!shadowOf(TestSupport.app()).getUnboundServiceConnections().isEmpty()) {
            ringer.unbind().destroy();
            ringer = null;
            shadowOf(TestSupport.app()).clearUnboundServiceConnections();
            host();
        }
    }

    static boolean vibrating() {
        return shadowOf((Vibrator) TestSupport.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** The receive-call dialog on the screen, answered "call now". */
    static void callNow(FragmentActivity screen) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CallReceiveDialog.class.getSimpleName());
        dialog.getView().findViewById(R.id.rbCallNow).performClick();
        dialog.getView().findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
    }

    /** Swipes the call button up to the top, as a finger does. */
    static void swipe(View dragView) {
        long t = SystemClock.uptimeMillis();
        dragView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        dragView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        dragView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 0, 0));
        TestSupport.settle();
    }

    /** A voice call received at once from the calls tab's contact list. */
    private ReceiveCallActivity incomingVoice(String name) {
        ContactListActivity contacts = TestSupport.start(ContactListActivity.class, new Intent());
        TestSupport.await(() -> TestSupport.texts(contacts.findViewById(R.id.rvContact)).contains(name));
        row(contacts.findViewById(R.id.rvContact), name).performClick();
        tapPopupItem(R.id.optReceiveCall);
        callNow(contacts);
        Intent next = shadowOf(contacts).getNextStartedActivity();
        host();
        ReceiveCallActivity call = TestSupport.start(ReceiveCallActivity.class, next).get();
        host();
        TestSupport.await(() -> name.equals(((TextView) call.findViewById(R.id.tvCallerName)).getText().toString()));
        assertTrue(vibrating());
        return call;
    }

    private ReceiveVideoCallActivity incomingVideo(ContactEntity c) {
        Intent chat = new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", c);
        ConversationActivity conversation = TestSupport.start(ConversationActivity.class, chat).get();
        conversation.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        tapPopupItem(R.id.optCall);
        tapPopupItem(R.id.optReceiveVideoCall);
        callNow(conversation);
        Intent next = shadowOf(conversation).getNextStartedActivity();
        host();
        ReceiveVideoCallActivity call = TestSupport.start(ReceiveVideoCallActivity.class, next).get();
        host();
        TestSupport.await(() -> c.getDisplayName().equals(((TextView) call.findViewById(R.id.tvCallerName)).getText().toString()));
        assertTrue(vibrating());
        return call;
    }

    private static String calls() {
        return rows("SELECT refContactId, callStatus, callType FROM call ORDER BY callId").toString();
    }

    @Test
    public void incomingCallsRingAndAreAnsweredDeclinedOrRepliedTo() {
        ContactEntity anna = contact("Anna");
        ContactEntity bob = contact("Bob");
        VideoCallLibraryEntity clip = new VideoCallLibraryEntity();
        clip.setName("/sdcard/Movies/clip.mp4");
        anna.setLastMessageId(db(() -> dm().getDatabase().videoCallLibraryDao().insertVideoCallLibrary(clip)));
        db(() -> { dm().saveContact(anna); return null; });
        host();

        // Voice: Anna is accepted (ringing stops, the call time runs), Bob is declined.
        ReceiveCallActivity voice = incomingVoice("Anna");
        voice.findViewById(R.id.ibAcceptCall).performClick();
        host();
        assertFalse(vibrating());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", ((TextView) voice.findViewById(R.id.tvCallTime)).getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.ibEndCall).getVisibility());
        voice.findViewById(R.id.ibEndCall).performClick();
        assertTrue(voice.isFinishing());
        ReceiveCallActivity declined = incomingVoice("Bob");
        declined.findViewById(R.id.ibDeclineCall).performClick();
        assertTrue(declined.isFinishing());
        Robolectric.buildActivity(Activity.class).setup(); // the screen goes: the system stops it
        TestSupport.await(() -> calls().equals("[" + anna.getContactId() + "|3|0, " + bob.getContactId() + "|2|0]"));

        // Video: accepting Anna's call plays her library video beside the own preview.
        ReceiveVideoCallActivity video = incomingVideo(anna);
        swipe(video.findViewById(R.id.dragViewAcceptCall));
        host();
        assertFalse(vibrating());
        VideoView clipView = video.findViewById(R.id.vvReceiverVideo);
        TestSupport.await(() -> "/sdcard/Movies/clip.mp4".equals(shadowOf(clipView).getVideoPath()));
        assertEquals(View.VISIBLE, clipView.getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.ibEndCall).getVisibility());
        video.findViewById(R.id.ibEndCall).performClick();
        assertTrue(video.isFinishing());

        // Bob's video call is answered with a quick reply: it goes into his chat, which opens.
        ReceiveVideoCallActivity reply = incomingVideo(bob);
        swipe(reply.findViewById(R.id.dragViewChat));
        TextView message = reply.findViewById(R.id.tvMessage2);
        assertTrue(message.isShown());
        message.performClick();
        assertTrue(reply.isFinishing());
        Intent chat = shadowOf(reply).getNextStartedActivity();
        assertEquals(bob.getContactId(), ((ContactEntity) chat.getParcelableExtra("CONTACT")).getContactId());
        TestSupport.await(() -> rows("SELECT data, direction FROM conversation WHERE refContactId = " + bob.getContactId() + " AND messageType = 0").size() == 1);
        assertEquals("I'll call you right back.", rows("SELECT data FROM conversation WHERE refContactId = " + bob.getContactId() + " AND messageType = 0").get(0));
        assertEquals("[" + anna.getContactId() + "|3|0, " + bob.getContactId() + "|2|0, " + anna.getContactId() + "|3|1]", calls());
    }
}
