/*
 * Exercises the contact screens reached from the chats tab: creating contacts through
 * AddContactActivity, editing them from a row's long-press menu, toggling a chat's read receipt
 * and deleting with confirmation. Each screen is started from the intent the previous one fired,
 * so the extras travel as in use, and stored state is read back through database helpers and
 * polled with await. A second test covers the last-seen time picker and the unsaved-changes prompt
 * on back, and a third checks that a tap beside the open floating menu only closes it.
 */
package com.norvador.whatsmock.contacts;

import static com.norvador.whatsmock.TestSteps.tapDialogButton;
import static com.norvador.whatsmock.contacts.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.norvador.whatsmock.AddContactActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.ProfileActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.views.fam.FloatingActionsMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Add contacts from the chats tab, see them listed, edit, mark read/unread and delete them. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    /**
     * The support button expands the floating menu, then the create-account item fires the intent
     * that starts the contact editor.
     */
    private AddContactActivity openAddContact(MainActivity main) {
        main.findViewById(R.id.fabSupport).performClick();
        main.findViewById(R.id.fabCreateAccount).performClick();
        TestSupport.settle();
        return TestSupport.start(AddContactActivity.class, shadowOf(main).getNextStartedActivity()).get();
    }

    @Test
    public void addEditMarkAndDeleteContacts() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        View chats = main.findViewById(R.id.vpMainViewPager);

        // An empty name is refused and nothing is saved.
        AddContactActivity add = openAddContact(main);
        // An empty name gives a toast and the editor stays open.
        type(add, R.id.etName, "");
        add.findViewById(R.id.tvSave).performClick();
        assertEquals("A name is required", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // Anna: about, phone, online, and a photo from the profile image picker.
        type(add, R.id.etName, "Anna");
        type(add, R.id.etAbout, "Hiking");
        type(add, R.id.etPhone, "+1 555 0100");
        add.findViewById(R.id.rbOnline).performClick();
        add.findViewById(R.id.civProfilePic).performClick();
        // The picker's OK result carries IMAGE_NAME, which later shows up as Anna's profilePic.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("IMAGE_NAME", "anna.jpg"));
        add.findViewById(R.id.tvSave).performClick();
        // A valid save closes the editor.
        assertTrue(add.isFinishing());

        // Ben: a custom presence text.
        add = openAddContact(main);
        type(add, R.id.etName, "Ben");
        add.findViewById(R.id.rbCustom).performClick();
        // Picking the custom presence reveals the text field for it.
        assertEquals(View.VISIBLE, add.findViewById(R.id.rlCustomContainer).getVisibility());
        type(add, R.id.etCustom, "at the gym");
        add.findViewById(R.id.tvSave).performClick();

        // Ben is saved after Anna, so waiting for Ben before reading Anna relies on the saves
        // finishing in order.
        TestSupport.await(() -> contact("Ben") != null);
        ContactEntity anna = contact("Anna");
        assertEquals("Hiking", anna.getAbout());
        assertEquals("+1 555 0100", anna.getPhoneNumber());
        assertEquals(ContactEntity.PresenceStatus.ONLINE, anna.getPresence());
        assertEquals("anna.jpg", anna.getProfilePic());
        // The custom presence text is stored in the lastSeenTime field.
        assertEquals("at the gym", contact("Ben").getLastSeenTime());
        assertEquals(ContactEntity.PresenceStatus.CUSTOM, contact("Ben").getPresence());
        TestSupport.await(() -> TestSupport.texts(chats).contains("Anna\n") && TestSupport.texts(chats).contains("Ben\n"));

        // Edit Anna from the row's long-press menu: new name and typing.
        row(chats, "Anna").performLongClick();
        // Popup items as used here: 0 edit, 1 delete, 2 mark read, 3 mark unread.
        tapPopupItem(0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        add = TestSupport.start(AddContactActivity.class, edit).get();
        assertEquals("Anna", text(add, R.id.etName));
        assertEquals("Hiking", text(add, R.id.etAbout));
        type(add, R.id.etName, "Anna K");
        add.findViewById(R.id.rbTyping).performClick();
        add.findViewById(R.id.tvSave).performClick();
        TestSupport.await(() -> contact("Anna K") != null);
        // Same id: editing updates the contact rather than adding a new one.
        assertEquals(anna.getContactId(), contact("Anna K").getContactId());
        assertEquals(ContactEntity.PresenceStatus.TYPING, contact("Anna K").getPresence());
        TestSupport.await(() -> TestSupport.texts(chats).contains("Anna K\n"));

        // Mark Ben's chat read, then unread.
        long ben = contact("Ben").getContactId();
        row(chats, "Ben").performLongClick();
        tapPopupItem(2);
        // receipt reads Ben's first conversation row; read gives SEEN, unread gives DELIVERED.
        TestSupport.await(() -> receipt(ben) == ConversationEntity.ReceiptStatus.SEEN);
        row(chats, "Ben").performLongClick();
        tapPopupItem(3);
        TestSupport.await(() -> receipt(ben) == ConversationEntity.ReceiptStatus.DELIVERED);

        // Delete Ben after the confirmation.
        row(chats, "Ben").performLongClick();
        tapPopupItem(1);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> contact("Ben") == null);
        // Deleting the contact also removes its conversations.
        assertTrue(conversations(ben).isEmpty());
        TestSupport.await(() -> !TestSupport.texts(chats).contains("Ben\n"));
        assertNotNull(contact("Anna K"));
    }

    @Test
    public void lastSeenTimeAndUnsavedEdits() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        AddContactActivity add = openAddContact(main);
        type(add, R.id.etName, "Lena");
        add.findViewById(R.id.rbTime).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.rlTimeContainer).getVisibility());
        // Picking the time presence shows 09:00 until a time is set.
        assertEquals("09:00", text(add, R.id.tvTime));
        add.findViewById(R.id.btEditTime).performClick();
        ((android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).updateTime(21, 5);
        ((android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked 21 and 5 come back as "21:05", minute padded to two digits.
        assertEquals("21:05", text(add, R.id.tvTime));
        add.findViewById(R.id.tvSave).performClick();
        TestSupport.await(() -> contact("Lena") != null);
        assertEquals("21:05", contact("Lena").getLastSeenTime());
        ProfileActivity profile = TestSupport.start(ProfileActivity.class, new Intent().putExtra("CONTACT", contact("Lena"))).get();
        // The profile renders the stored time as "last seen 21:05".
        assertTrue(TestSupport.texts(profile.getWindow().getDecorView()).contains("last seen 21:05"));

        // Editing and going back: "No" keeps the stored contact, "Yes" saves the change.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Reloading "Lena" on the second pass only works because "No" on the first pass left
            // the name unchanged.
            add = TestSupport.start(AddContactActivity.class, new Intent().putExtra("CONTACT", contact("Lena"))).get();
            assertTrue(((android.widget.RadioButton) add.findViewById(R.id.rbTime)).isChecked());
            assertEquals("21:05", text(add, R.id.tvTime));
            type(add, R.id.etName, "Lena M");
            add.onBackPressed();
            tapDialogButton(button);
            assertTrue(add.isFinishing());
        }
        TestSupport.await(() -> contact("Lena M") != null);
        // Still one contact: the "Yes" save updated Lena instead of adding another.
        assertEquals(1, contacts().size());
    }

    @Test
    public void openMenuClosesOnATapBesideItThenTapsGoThrough() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        FloatingActionsMenu menu = main.findViewById(R.id.fam);
        TestSteps.press(main, main.findViewById(R.id.fabSupport), 0);
        assertTrue(menu.isExpanded());
        TestSteps.press(main, main.findViewById(R.id.ibSearch), 0); // beside the menu: it only closes
        assertFalse(menu.isExpanded());
        assertEquals(View.GONE, main.findViewById(R.id.rlSearchContainer).getVisibility());
        // With the menu closed, the same tap now reaches the search button and opens the search
        // bar.
        TestSteps.press(main, main.findViewById(R.id.ibSearch), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlSearchContainer).getVisibility());
    }

    /**
     * Takes the first conversation row, so it throws for a contact with none.
     */
    private static ConversationEntity.ReceiptStatus receipt(long contactId) {
        return conversations(contactId).get(0).getReceiptStatus();
    }
}
