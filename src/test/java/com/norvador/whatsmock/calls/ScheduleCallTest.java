/*
 * Robolectric tests for scheduling incoming calls through the receive dialog, and for what the
 * alarms do when they fire. The static helpers answer the dialog, open the contact list, read the
 * shadowed AlarmManager, and read the receive_call rows of the two test contacts joined with their
 * names. One test checks that a time already past today moves forward. The other sets three calls
 * from two screens, checks their alarm times and rows, and cancels one from the schedule list. It
 * then fires the rest and sees each started screen remove its own row.
 */
package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.calls.CallUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ContactListActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.ReceiveCallScheduleListActivity;
import com.norvador.whatsmock.ReceiveVideoCallActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Schedule incoming calls (now, in N minutes, at a time), the alarm fires them, list and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCallTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    /**
     * CallRulesTest also uses this to prove that a "now" call sets no alarm.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE));
    }

    static View dialogView(FragmentActivity screen, int id) {
        // The receive dialog is found under its class's simple name as fragment tag, then searched
        // for the view id.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CallReceiveDialog.class.getSimpleName());
        return dialog.getView().findViewById(id);
    }

    /** The receive-call dialog answered "after N minutes" with the number picker. */
    static long after(FragmentActivity screen, int minutes) {
        // Picks Call after, opens its number picker, sets the minutes and confirms; the clock is
        // read just before OK, so callers can check the alarm lies minutes × 60000 ms after it.
        dialogView(screen, R.id.rbCallAfter).performClick();
        dialogView(screen, R.id.tvCallAfter).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(minutes);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        long now = System.currentTimeMillis();
        dialogView(screen, R.id.tvOk).performClick();
        TestSupport.settle();
        return now;
    }

    static ContactListActivity contactList() {
        ContactListActivity contacts = TestSupport.start(ContactListActivity.class, new Intent()).get();
        // Both tests create Sven before opening the list, and the list loads off the main thread,
        // so his row marks it as filled.
        TestSupport.await(() -> TestSupport.texts(contacts.findViewById(R.id.rvContact)).contains("Sven"));
        return contacts;
    }

    static String schedules() {
        // Joins receive_call to contact so rows read name|scheduleCode|callType in insertion
        // order; keeping to Sara and Sven ignores rows other tests may leave in the database.
        return rows("SELECT c.name, scheduleCode, callType FROM receive_call r, contact c WHERE c.contactId = r.refContactId AND c.name IN ('Sara', 'Sven') ORDER BY receiveCallId").toString();
    }

    @Test
    public void timeAlreadyPassedTodayRingsTomorrow() {
        contact("Sven");
        ContactListActivity contacts = contactList();
        row(contacts.findViewById(R.id.rvContact), "Sven").performClick();
        tapPopupItem(R.id.optReceiveCall);
        dialogView(contacts, R.id.rbCallAt).performClick();
        dialogView(contacts, R.id.tvCallAt).performClick();
        Calendar passed = Calendar.getInstance();
        // Two minutes in the past on the clock face; hour and minute alone carry no day, so the
        // schedule has to move to the next occurrence.
        passed.add(Calendar.MINUTE, -2);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogView(contacts, R.id.tvOk).performClick();
        TestSupport.settle();
        // More than 12 hours ahead can only mean the next day, since today's slot lay 2 minutes
        // behind; the message shows the actual wait if it fails.
        long wait = alarms().getScheduledAlarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(wait), wait > 12 * 3600_000L);
    }

    @Test
    public void callsAreScheduledFiredListedAndCancelled() {
        ContactEntity anna = contact("Sara");
        ContactEntity bob = contact("Sven");

        // Anna: a voice call in 5 minutes, from the calls tab's contact list.
        ContactListActivity contacts = contactList();
        row(contacts.findViewById(R.id.rvContact), "Sara").performClick();
        tapPopupItem(R.id.optReceiveCall);
        // A call in 5 minutes only adds the row Sara|1|0 and starts no screen.
        long fiveFrom = after(contacts, 5);
        TestSupport.await(() -> schedules().equals("[Sara|1|0]"));
        assertNull(shadowOf(contacts).getNextStartedActivity());

        // Bob: a voice call at 23:59 today.
        contacts = contactList();
        row(contacts.findViewById(R.id.rvContact), "Sven").performClick();
        tapPopupItem(R.id.optReceiveCall);
        dialogView(contacts, R.id.rbCallAt).performClick();
        // Choosing Call at hides Call after's minutes field.
        assertEquals(View.GONE, dialogView(contacts, R.id.tvCallAfter).getVisibility());
        dialogView(contacts, R.id.tvCallAt).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Whether 23:59 falls today or tomorrow, the alarm check below compares only the hour and
        // minute.
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogView(contacts, R.id.tvOk).performClick();
        TestSupport.settle();
        // Anna again: a video call in 7 minutes, from her chat's call menu.
        ConversationActivity chat = TestSupport.start(ConversationActivity.class,
                new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", anna)).get();
        chat.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        tapPopupItem(R.id.optCall);
        tapPopupItem(R.id.optReceiveVideoCall);
        long sevenFrom = after(chat, 7);
        // Schedule codes run 1, 2, 3 in the order the calls were set, and the video call is the
        // only row with type 1.
        TestSupport.await(() -> schedules().equals("[Sara|1|0, Sven|2|0, Sara|3|1]"));

        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        // One alarm per schedule in the order set: index 0 is Sara's 5-minute call, 1 is Sven's
        // 23:59 call, 2 is Sara's 7-minute video call.
        assertEquals(3, set.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(set.get(1).getTriggerAtMs());
        // Compares minutes of the day: 23 × 60 + 59 = 1439.
        assertEquals(23 * 60 + 59, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // The trigger minus the clock read before OK should be 5 × 60000 = 300000 ms, within 1000
        // ms either way; the next line does the same with 420000 ms.
        assertEquals(5 * 60000, set.get(0).getTriggerAtMs() - fiveFrom, 1000);
        assertEquals(7 * 60000, set.get(2).getTriggerAtMs() - sevenFrom, 1000);

        // The list shows all three, earliest first; cancelling Bob's removes its alarm and its row.
        contacts.findViewById(R.id.ibCallScheduleList).performClick();
        // The list button's intent is launched by hand as the schedule list screen.
        ReceiveCallScheduleListActivity list = TestSupport.start(ReceiveCallScheduleListActivity.class,
                shadowOf(contacts).getNextStartedActivity()).get();
        RecyclerView rows = list.findViewById(R.id.rvSchedules);
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 3);
        String shown = TestSupport.texts(rows);
        // Sara's 5-minute call sorts before Sven's 23:59 call, and the video label appears for her
        // video row.
        assertTrue(shown, shown.indexOf("Sara") < shown.indexOf("Sven") && shown.contains(list.getString(R.string.video_call)));
        row(rows, "Sven").performClick();
        // Tapping a row asks to cancel; confirming drops both Sven's row and his alarm, leaving
        // two of each.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> schedules().equals("[Sara|1|0, Sara|3|1]"));
        assertEquals(2, alarms().getScheduledAlarms().size());
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 2);

        // The alarms fire as the system fires them: the incoming call screens ring and leave the list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            try {
                // Sending each PendingIntent starts its screen as the system would; the two reads
                // below take the video intent first, then the voice one.
                alarm.operation.send();
            } catch (Exception e) {
                // send() can throw if the PendingIntent was cancelled; wrapping it fails the test
                // instead of skipping an alarm.
                throw new AssertionError(e);
            }
        }
        Intent video = shadowOf(TestSupport.app()).getNextStartedActivity();
        Intent voice = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ReceiveVideoCallActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(ReceiveCallActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals(anna.getContactId(), video.getLongExtra("CONTACT_ID", -1));
        // The voice screen binds the ringing service, so a Ringer must offer it, and sync()
        // creates it.
        Ringer ringer = new Ringer();
        TestSupport.start(ReceiveCallActivity.class, voice);
        ringer.sync();
        // Each started screen deletes its own schedule row: the voice row goes first, then the
        // video row, and the open list falls to its no-schedules text.
        TestSupport.await(() -> schedules().equals("[Sara|3|1]"));
        TestSupport.start(ReceiveVideoCallActivity.class, video);
        TestSupport.await(() -> schedules().equals("[]"));
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoSchedules).getVisibility());
    }
}
