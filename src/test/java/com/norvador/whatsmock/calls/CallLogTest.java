/*
 * Drives the calls tab end to end under Robolectric. Contacts and call records are written
 * straight to the database, MainActivity opens on tab 3, and the call helper goes FAB, contact
 * list, popup "make call", call screen, end call. The tests then check log rows by their visible
 * text, the search filter and removal by long press, waiting with TestSupport.await because
 * database writes and list refreshes arrive later.
 */
package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.calls.CallUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.CallActivity;
import com.norvador.whatsmock.ContactListActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.CallRecord;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Outgoing voice call from the calls tab, logged; the call log: list, filter, remove. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    @Before
    public void setUp() throws Exception {
        // Every permission the manifest requests is granted before each test.
        TestSupport.grantAll();
    }

    /** Calls tab FAB, the contact list, "make call": the call screen runs and logs an outgoing call. */
    private CallActivity call(MainActivity main, String name) {
        main.findViewById(R.id.fabSupport).performClick();
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target and starts ContactListActivity itself with that intent.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), list.getComponent().getClassName());
        ContactListActivity contacts = TestSupport.start(ContactListActivity.class, list).get();
        TestSupport.await(() -> TestSupport.texts(contacts.findViewById(R.id.rvContact)).contains(name));
        row(contacts.findViewById(R.id.rvContact), name).performClick();
        // Tapping the row opens a popup menu; tapPopupItem searches the window roots from newest
        // to oldest for this item id.
        tapPopupItem(R.id.optMakeCall);
        Intent next = shadowOf(contacts).getNextStartedActivity();
        // The contact list must finish itself once it has started the call screen.
        assertTrue(contacts.isFinishing());
        CallActivity call = TestSupport.start(CallActivity.class, next).get();
        TestSupport.await(() -> name.equals(((TextView) call.findViewById(R.id.tvCallerName)).getText().toString()));
        // After six seconds of main-looper time the timer must read exactly "00:02", so changing
        // how the call screen schedules its clock changes this expectation.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("00:02", ((TextView) call.findViewById(R.id.tvCallTime)).getText().toString());
        call.findViewById(R.id.ibEndCall).performClick();
        assertTrue(call.isFinishing());
        return call;
    }

    @Test
    public void aCallFromLastWeekShowsItsDate() {
        ContactEntity alma = contact("Alma");
        CallRecord old = new CallRecord();
        old.setRefContactId(alma.getContactId());
        old.setCallStatus(1);
        old.setType(ReceiveCallEntity.CallType.AUDIO);
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week before now; the long literal keeps the
        // product in long arithmetic.
        old.setStartedAt(new java.util.Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
        db(() -> {
            dm().insertCallRecord(old);
            return null;
        });
        RecyclerView log = mainOnTab(3).findViewById(R.id.rvCallLog);
        TestSupport.await(() -> TestSupport.texts(log).contains("Alma"));
        String shown = ((TextView) row(log, "Alma").findViewById(R.id.tvCallTime)).getText().toString();
        // Only the prefix is checked, so a week-old call just must not be labelled with the
        // "today" string, whatever the date format.
        assertFalse(shown, shown.startsWith(log.getContext().getString(R.string.today)));
    }

    @Test
    public void callsAreMadeListedFilteredAndRemoved() {
        ContactEntity alma = contact("Alma");
        ContactEntity boris = contact("Boris");
        MainActivity main = mainOnTab(3);
        RecyclerView log = main.findViewById(R.id.rvCallLog);

        call(main, "Alma");
        call(main, "Boris");
        // Both contacts must report "[1|0]" from CallUi's calls before the list is read, so the
        // list is checked only after both records exist.
        TestSupport.await(() -> calls(alma).equals("[1|0]") && calls(boris).equals("[1|0]"));
        TestSupport.await(() -> TestSupport.texts(log).contains("Alma") && TestSupport.texts(log).contains("Boris"));
        View arrow = row(log, "Alma").findViewById(R.id.ibCallStatus); // the outgoing arrow has room inside its padding
        // For example, a 48 px view with 12 px padding on each side leaves 24 px for the icon and
        // passes.
        assertTrue(arrow.getWidth() > arrow.getPaddingLeft() + arrow.getPaddingRight());

        // The search field filters the list by the name shown; a search with no match empties it.
        main.findViewById(R.id.ibSearch).performClick();
        EditText search = main.findViewById(R.id.etStarch);
        // The lowercase "alm" must still match "Alma".
        search.setText("alm");
        TestSupport.settle();
        assertTrue(TestSupport.texts(log).contains("Alma"));
        assertFalse(TestSupport.texts(log).contains("Boris"));
        search.setText("zz");
        TestSupport.settle();
        // With no match the adapter holds zero items, not merely hidden rows.
        assertEquals(0, log.getAdapter().getItemCount());
        search.setText("");
        TestSupport.settle();
        assertTrue(TestSupport.texts(log).contains("Alma") && TestSupport.texts(log).contains("Boris"));

        // A long press on Bob's row offers removing it, and lifting the finger opens nothing more.
        View borisRow = row(log, "Boris");
        // Counting windows before the press lets the test require exactly one new window
        // afterwards.
        int windows = windowRoots().size();
        long down = SystemClock.uptimeMillis();
        // The touch goes to the row directly, at (10, 10) in the row's own coordinates.
        borisRow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding for the system long-press timeout plus 200 ms of looper time fires the long
        // press before UP.
        pass(ViewConfiguration.getLongPressTimeout() + 200);
        borisRow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.settle();
        // Only the popup appeared; lifting the finger opened no further screen or dialog.
        assertEquals(windows + 1, windowRoots().size());
        tapPopupItem(R.id.optRemoveCallLog);
        TestSupport.await(() -> calls(boris).equals("[]"));
        // Removing Boris's record must leave Alma's unchanged.
        assertEquals("[1|0]", calls(alma));
        TestSupport.await(() -> !TestSupport.texts(log).contains("Boris"));
        assertTrue(TestSupport.texts(log).contains("Alma"));
    }
}
