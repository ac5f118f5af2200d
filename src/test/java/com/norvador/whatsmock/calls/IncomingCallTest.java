/*
 * Robolectric tests that drive incoming voice and video calls from the UI that creates them. A
 * contact list or chat popup opens the receive dialog, callNow confirms it, and the intent it
 * starts is launched by hand as the next screen. A Ringer handles the system's side of the ringing
 * service: sync() follows each bind or unbind, and gone() plays out a finished screen's teardown
 * so the service ends. The test then checks accept, decline, the call timer, swipes, quick replies
 * and the rows CallUi reads from the call table.
 */
package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.calls.CallUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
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
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Incoming voice and video calls: the ringing service, accept, decline, quick replies, logged. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Shared by the helpers, so each new ringing screen binds the service that the previous
     * teardown offered again.
     */
    private Ringer ringer;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        ((AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ringer = new Ringer();
    }

    /** The receive-call dialog on the screen, answered "call now". */
    static void callNow(FragmentActivity screen) {
        // The dialog's fragment tag is its class's simple name; Call now plus OK makes it start
        // the ringing screen at once, which the caller picks up through getNextStartedActivity.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CallReceiveDialog.class.getSimpleName());
        dialog.getView().findViewById(R.id.rbCallNow).performClick();
        dialog.getView().findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
    }

    /** Swipes the call button up by the given distance (far enough reaches the top), as a finger does. */
    static void swipe(View dragView, int distance) {
        // All three events share down time t and come 50 ms apart; the finger lands at y=2000 and
        // ends at 2000 - distance, so 50 stops at 1950 while 2000 reaches 0.
        long t = SystemClock.uptimeMillis();
        dragView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        dragView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000 - distance, 0));
        dragView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000 - distance, 0));
        TestSupport.settle();
    }

    /** A voice call received at once from the calls tab's contact list. */
    private ActivityController<ReceiveCallActivity> incomingVoice(String name) {
        // Contacts load off the main thread, so the test waits for the named row before tapping it
        // and picking Receive call from its popup.
        ContactListActivity contacts = TestSupport.start(ContactListActivity.class, new Intent()).get();
        TestSupport.await(() -> TestSupport.texts(contacts.findViewById(R.id.rvContact)).contains(name));
        row(contacts.findViewById(R.id.rvContact), name).performClick();
        tapPopupItem(R.id.optReceiveCall);
        callNow(contacts);
        Intent next = shadowOf(contacts).getNextStartedActivity();
        // The started intent is launched by hand, and sync() then creates the service the screen
        // bound, which is what starts vibration.
        ActivityController<ReceiveCallActivity> call = TestSupport.start(ReceiveCallActivity.class, next);
        ringer.sync();
        // The caller name only shows once the contact has been loaded from the intent's id.
        TestSupport.await(() -> name.equals(((TextView) call.get().findViewById(R.id.tvCallerName)).getText().toString()));
        assertTrue(Ringer.vibrating());
        return call;
    }

    private ActivityController<ReceiveVideoCallActivity> incomingVideo(ContactEntity c) {
        // Video calls come from the chat's overflow: More, then Call, then Receive video call,
        // each menu opening the next, then the same dialog as voice.
        Intent chat = new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", c);
        ConversationActivity conversation = TestSupport.start(ConversationActivity.class, chat).get();
        conversation.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        tapPopupItem(R.id.optCall);
        tapPopupItem(R.id.optReceiveVideoCall);
        callNow(conversation);
        Intent next = shadowOf(conversation).getNextStartedActivity();
        ActivityController<ReceiveVideoCallActivity> call = TestSupport.start(ReceiveVideoCallActivity.class, next);
        ringer.sync();
        TestSupport.await(() -> c.getDisplayName().equals(((TextView) call.get().findViewById(R.id.tvCallerName)).getText().toString()));
        assertTrue(Ringer.vibrating());
        return call;
    }

    /** The screen finished: the system stops and destroys it, and ends the ringing service it left bound. */
    private void gone(ActivityController<?> screen) {
        // Only a screen that finished itself qualifies; destroy performs the unbind, and sync()
        // sees it, ends the service and offers a fresh one for the next call.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ringer.sync();
    }

    @Test
    public void incomingCallsRingAndAreAnsweredDeclinedOrRepliedTo() {
        ContactEntity ines = contact("Ines");
        ContactEntity igor = contact("Igor");
        VideoCallLibraryEntity clip = new VideoCallLibraryEntity();
        clip.setVideoUri("/sdcard/Movies/clip.mp4");
        // The clip row's id is stored on Ines and her contact saved, so her video call has a
        // library video to play while Igor's has none.
        ines.setVideoCallVideoId(db(() -> dm().getDatabase().videoCallLibraryDao().insertVideoCallLibrary(clip)));
        db(() -> { dm().saveContact(ines); return null; });
        ringer.sync();

        // Voice: Ines is accepted (ringing stops, the call time runs), Igor is declined.
        ActivityController<ReceiveCallActivity> call = incomingVoice("Ines");
        ReceiveCallActivity voice = call.get();
        // Accepting stops vibration and starts the timer at 00:00; one second of looper time turns
        // it to 00:01.
        voice.findViewById(R.id.ibAcceptCall).performClick();
        ringer.sync();
        assertFalse(Ringer.vibrating());
        assertEquals("00:00", ((TextView) voice.findViewById(R.id.tvCallTime)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", ((TextView) voice.findViewById(R.id.tvCallTime)).getText().toString());
        assertTrue(voice.findViewById(R.id.ibEndCall).isShown());
        voice.findViewById(R.id.ibEndCall).performClick();
        gone(call);
        // Igor's call binds the service that gone() has just offered again.
        call = incomingVoice("Igor");
        call.get().findViewById(R.id.ibDeclineCall).performClick();
        gone(call);
        assertFalse(Ringer.vibrating());
        // Accepted then ended gives Ines status 3; declined gives Igor status 2; both are voice
        // calls, type 0.
        TestSupport.await(() -> calls(ines).equals("[3|0]") && calls(igor).equals("[2|0]"));

        // Video: accepting Ines's call plays her library video beside the own preview.
        ActivityController<ReceiveVideoCallActivity> videoCall = incomingVideo(ines);
        ReceiveVideoCallActivity video = videoCall.get();
        // A full swipe on the accept handle answers a video call; a short one would only move the
        // hint.
        swipe(video.findViewById(R.id.dragViewAcceptCall), 2000);
        ringer.sync();
        assertFalse(Ringer.vibrating());
        VideoView clipView = video.findViewById(R.id.vvReceiverVideo);
        // The path is set only after the contact loads, hence await rather than a direct check.
        TestSupport.await(() -> "/sdcard/Movies/clip.mp4".equals(shadowOf(clipView).getVideoPath()));
        assertTrue(clipView.isShown());
        assertTrue(video.findViewById(R.id.ibEndCall).isShown());
        video.findViewById(R.id.ibEndCall).performClick();
        gone(videoCall);

        // Igor's video call is answered with a quick reply: it goes into his chat, which opens.
        videoCall = incomingVideo(igor);
        ReceiveVideoCallActivity reply = videoCall.get();
        // A full swipe on the chat handle opens the reply panel; tapping the second reply finishes
        // the screen, stores that text as an outgoing message in Igor's conversation and opens his
        // chat.
        swipe(reply.findViewById(R.id.dragViewChat), 2000);
        TextView message = reply.findViewById(R.id.tvMessage2);
        assertTrue(message.isShown());
        message.performClick();
        gone(videoCall);
        assertFalse(Ringer.vibrating());
        Intent chat = shadowOf(reply).getNextStartedActivity();
        assertEquals(igor.getContactId(), ((ContactEntity) chat.getParcelableExtra("CONTACT")).getContactId());
        // The lookup takes the id as int, hence the cast.
        TestSupport.await(() -> db(() -> dm().getConversationsByContactId((int) igor.getContactId())).stream().anyMatch(e ->
                "I'll call you right back.".equals(e.getData()) && e.getDirection() == ConversationEntity.Direction.OUTGOING));
        // The answered video call adds 3|1 for Ines, while the quick reply adds no row for Igor,
        // whose log keeps only the declined voice call.
        assertEquals("[3|0, 3|1]", calls(ines));
        assertEquals("[2|0]", calls(igor));
    }
}
