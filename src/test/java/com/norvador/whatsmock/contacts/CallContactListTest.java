package com.norvador.whatsmock.contacts;

import static com.norvador.whatsmock.contacts.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvador.whatsmock.CallActivity;
import com.norvador.whatsmock.ContactListActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls tab's contact list, its add-contact link and its call menu. */
@RunWith(RobolectricTestRunner.class)
public class CallContactListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    @Test
    public void pickWhomToCallFromTheCallsTab() {
        saveContact("Hikers", true);
        MainActivity main = TestSteps.mainOnTab(3);
        main.findViewById(R.id.fabSupport).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ContactListActivity list = TestSupport.start(ContactListActivity.class, open).get();

        // No contacts yet (groups are not called): the empty note, then add one from the list.
        addFromEmptyList(list, "Anna");
        saveContact("Ben", false);
        TestSupport.await(() -> TestSupport.texts(list.findViewById(R.id.rvContact)).contains("Anna\n"));
        assertEquals(View.GONE, list.findViewById(R.id.rlNoContacts).getVisibility());

        // Make call: the voice call screen for Anna, and the list closes.
        row(list.findViewById(R.id.rvContact), "Anna").performClick();
        tapPopupItem(0);
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(contact("Anna").getContactId(), call.getLongExtra("CONTACT_ID", -1));
        assertTrue(list.isFinishing());

        // Receive call later: the list stays and, the first time, points at the scheduled calls.
        ContactListActivity again = TestSupport.start(ContactListActivity.class, open).get();
        TestSupport.await(() -> TestSupport.texts(again.findViewById(R.id.rvContact)).contains("Ben\n"));
        assertFalse(TestSupport.texts(again.findViewById(R.id.rvContact)).contains("Hikers"));
        receiveCall(again, R.id.rbCallAfter);
        assertFalse(again.isFinishing());
        assertTrue(PreferenceHelper.getFlag(again, "TUTORIAL_CALL_SCHEDULE"));

        // Receive call now: the incoming call screen for Ben.
        receiveCall(again, R.id.rbCallNow);
        Intent incoming = shadowOf(again).getNextStartedActivity();
        assertEquals(ReceiveCallActivity.class.getName(), incoming.getComponent().getClassName());
        assertEquals(contact("Ben").getContactId(), incoming.getLongExtra("CONTACT_ID", -1));
    }

    private static void receiveCall(ContactListActivity list, int when) {
        row(list.findViewById(R.id.rvContact), "Ben").performClick();
        tapPopupItem(1);
        View dialog = dialogView(list, CallReceiveDialog.class);
        dialog.findViewById(when).performClick();
        dialog.findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
    }
}
