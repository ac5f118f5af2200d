/*
 * Robolectric tests for the rules the call screens keep. They cover the ring timeout and what it
 * logs, how the ringer mode picks vibration, and the swipe hints and reply panel of the video
 * ringing screen. They also cover screens that close when their contact is missing, and the call
 * log tab's row and overflow menus. Each test builds contacts through TestSteps, starts screens
 * with TestSupport.start and advances the main looper's clock to let timers run. Results are read
 * back as pipe-joined table rows through CallUi. Ringer plays the system's side of the ringing
 * service, and its sync() must follow each step that can bind or unbind.
 */
package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.calls.CallUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.CallActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.ReceiveVideoCallActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.CallRecord;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The rules the call jobs rest on: missed calls, ringer modes, the call log's menus, swipe hints, closed screens. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /**
     * Built fresh for each test, so its count of unbound connections starts from zero for this
     * test's screens.
     */
    private Ringer ringer;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        ringer = new Ringer();
    }

    /**
     * Only the contact's id travels, under CONTACT_ID, so every screen started this way must load
     * the contact itself; a deleted contact's id still goes out, which
     * callScreensCloseWithoutAContact relies on.
     */
    private static Intent incoming(Class<?> screen, ContactEntity c) {
        return new Intent(TestSupport.app(), screen).putExtra("CONTACT_ID", c.getContactId());
    }

    @Test
    public void unansweredCallsAreLoggedMissedAfter40SecondsAnsweredOnesAreNot() {
        ContactEntity anna = contact("Anna");
        ReceiveCallActivity voice = TestSupport.start(ReceiveCallActivity.class, incoming(ReceiveCallActivity.class, anna)).get();
        ReceiveVideoCallActivity video = TestSupport.start(ReceiveVideoCallActivity.class, incoming(ReceiveVideoCallActivity.class, anna)).get();
        // At 35 s neither ringing screen has timed out; the next 6 s, 41 s in all, passes the
        // limit, so both must be finishing by then.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
        assertFalse(voice.isFinishing() || video.isFinishing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(voice.isFinishing() && video.isFinishing());
        // The rows are written off the main thread, hence await; the voice screen's row is 2|0 and
        // the video screen's 2|1, so an unanswered call gets status 2 and the type column
        // separates voice 0 from video 1.
        TestSupport.await(() -> calls(anna).equals("[2|0, 2|1]"));

        ReceiveCallActivity answered = TestSupport.start(ReceiveCallActivity.class, incoming(ReceiveCallActivity.class, anna)).get();
        // Accepting stops the timeout: after the same 41 s this screen stays open, and its row is
        // logged with status 3 instead of 2.
        answered.findViewById(R.id.ibAcceptCall).performClick();
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertFalse(answered.isFinishing());
        TestSupport.await(() -> calls(anna).equals("[2|0, 2|1, 3|0]"));
    }

    @Test
    public void theRingerModeDecidesBetweenVibratingAndSilence() {
        ContactEntity anna = contact("Anna");
        AudioManager audio = (AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE);
        // In silent mode the ringing screen must not vibrate at all.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityController<ReceiveCallActivity> silent = TestSupport.start(ReceiveCallActivity.class, incoming(ReceiveCallActivity.class, anna));
        // sync() creates the service the screen has just bound; without it nothing could vibrate,
        // and the check below would pass for the wrong reason.
        ringer.sync();
        assertFalse(Ringer.vibrating());
        // Destroying the silent screen unbinds it; the next sync() ends that service and offers a
        // fresh one for the vibrate-mode screen to bind.
        silent.pause().stop().destroy();
        ringer.sync();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ActivityController<ReceiveVideoCallActivity> loud = TestSupport.start(ReceiveVideoCallActivity.class, incoming(ReceiveVideoCallActivity.class, anna));
        ringer.sync();
        assertTrue(Ringer.vibrating());
        // Leaving the ringing screen (e.g. the home button) stops the alert.
        loud.pause().stop();
        // The check after sync() shows that pause and stop alone, with no destroy, are enough to
        // end vibration.
        ringer.sync();
        assertFalse(Ringer.vibrating());
    }

    @Test
    public void tapsAndShortSwipesOnlyMoveTheHintTheReplyPanelAndCustomReply() {
        ContactEntity anna = contact("Anna");
        ReceiveVideoCallActivity call = TestSupport.start(ReceiveVideoCallActivity.class, incoming(ReceiveVideoCallActivity.class, anna)).get();
        // The screen loads its contact from the id asynchronously, so the hint checks wait until
        // it is set.
        TestSupport.await(() -> call.contact != null);
        assertTrue(call.findViewById(R.id.tvSwipeAccept).isShown());
        // A plain tap on decline does not decline: it only swaps the accept hint for the decline
        // hint, and 3 s of looper time bring the accept hint back.
        call.findViewById(R.id.ibDeclineCall).performClick();
        assertTrue(call.findViewById(R.id.tvSwipeDecline).isShown());
        assertFalse(call.findViewById(R.id.tvSwipeAccept).isShown());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(call.findViewById(R.id.tvSwipeAccept).isShown());
        // A 50-pixel drag is too short to act: on the chat handle it shows the reply hint, on the
        // accept handle the accept hint, and the hidden end-call container proves the call was not
        // answered.
        IncomingCallTest.swipe(call.findViewById(R.id.dragViewChat), 50);
        assertTrue(call.findViewById(R.id.tvSwipeReply).isShown());
        IncomingCallTest.swipe(call.findViewById(R.id.dragViewAcceptCall), 50);
        assertTrue(call.findViewById(R.id.tvSwipeAccept).isShown());
        assertFalse(call.findViewById(R.id.rlEndCallContainer).isShown());
        // The reply panel: Back hides it and never ends the call; the custom reply only opens the chat.
        IncomingCallTest.swipe(call.findViewById(R.id.dragViewChat), 2000);
        assertTrue(call.findViewById(R.id.rlChatContainer).isShown());
        // The first Back closes the reply panel; the second Back on the bare ringing screen is
        // swallowed too, so the screen stays open.
        call.onBackPressed();
        assertFalse(call.findViewById(R.id.rlChatContainer).isShown());
        call.onBackPressed();
        assertFalse(call.isFinishing());
        IncomingCallTest.swipe(call.findViewById(R.id.dragViewChat), 2000);
        assertTrue(call.findViewById(R.id.tvMessage5).isShown());
        // The fifth reply finishes the ringing screen and starts the chat with the full contact
        // parcel under CONTACT, not only its id.
        call.findViewById(R.id.tvMessage5).performClick();
        assertTrue(call.isFinishing());
        assertEquals(anna.getContactId(), ((ContactEntity) shadowOf(call).getNextStartedActivity().getParcelableExtra("CONTACT")).getContactId());
        TestSupport.settle();
        // The conversation holds a single row with data TODAY, and the contact's call log stays
        // empty, so this reply logs no call.
        assertEquals("[TODAY]", rows("SELECT data FROM conversation WHERE refContactId = " + anna.getContactId()).toString());
        assertEquals("[]", calls(anna));
    }

    @Test
    public void callScreensCloseWithoutAContact() {
        // An id of -1 matches no contact, so the outgoing call screen finishes straight from its
        // start.
        ActivityController<CallActivity> none = TestSupport.start(CallActivity.class, new Intent().putExtra("CONTACT_ID", -1L));
        assertTrue(none.get().isFinishing());
        ContactEntity gone = contact("Gone");
        // Deleting after creation leaves a real id with no row behind it; both the outgoing and
        // the ringing screen must finish on it.
        db(() -> { dm().getDatabase().contactDao().deleteContact(gone); return null; });
        assertTrue(TestSupport.start(CallActivity.class, incoming(CallActivity.class, gone)).get().isFinishing());
        assertTrue(TestSupport.start(ReceiveCallActivity.class, incoming(ReceiveCallActivity.class, gone)).get().isFinishing());
    }

    @Test
    public void aCallLogRowCallsOrReceivesAndTheMenuClearsTheLog() {
        ContactEntity cleo = contact("Cleo");
        // One video call record with status 2 is inserted for Cleo directly through the DAO, so
        // the log tab has a row to open.
        CallRecord record = new CallRecord();
        record.setStartedAt(new Date());
        record.setCallStatus(2);
        record.setType(ReceiveCallEntity.CallType.VIDEO);
        record.setRefContactId(cleo.getContactId());
        db(() -> dm().getDatabase().callLogDao().insertCall(record));
        // Opens the main screen on the tab that holds rvCallLog.
        MainActivity main = mainOnTab(3);
        RecyclerView log = main.findViewById(R.id.rvCallLog);
        TestSupport.await(() -> TestSupport.texts(log).contains("Cleo"));

        // Tapping a log row opens a popup; Make call starts CallActivity with only the contact id.
        row(log, "Cleo").performClick();
        tapPopupItem(R.id.optMakeCall);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(cleo.getContactId(), call.getLongExtra("CONTACT_ID", -1));
        // Receiving from the log: OK on the dialog's default, "now", rings at once and schedules nothing.
        row(log, "Cleo").performClick();
        tapPopupItem(R.id.optReceiveCall);
        // OK without picking an option takes the default, now: no alarm is set,
        // ReceiveCallActivity starts directly and receive_call stays empty.
        ScheduleCallTest.dialogView(main, R.id.tvOk).performClick();
        TestSupport.settle();
        assertTrue(ScheduleCallTest.alarms().getScheduledAlarms().isEmpty());
        Intent now = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiveCallActivity.class.getName(), now.getComponent().getClassName());
        assertEquals(cleo.getContactId(), now.getLongExtra("CONTACT_ID", -1));
        assertEquals("[]", rows("SELECT * FROM receive_call").toString());

        // The clear-log item asks first; only after the positive button is the call table emptied
        // and the empty-state text shown.
        main.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        tapPopupItem(R.id.optClearCallLog);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> rows("SELECT * FROM call").isEmpty());
        TestSupport.await(() -> main.findViewById(R.id.tvNoCallLogs).getVisibility() == View.VISIBLE);
    }
}
