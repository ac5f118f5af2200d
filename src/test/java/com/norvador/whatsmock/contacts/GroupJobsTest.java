/*
 * Covers group creation and editing: AddGroupActivity collects members through
 * AddGroupMemberDialog, either typed by hand with admin flag, colour and photo, or picked in
 * ContactsChooserActivity, whose result is handed back to the group screen. After save the stored
 * group and its members are read back, then edited from the chats list and checked again. Other
 * tests check that the chooser lists a contact only once after a contact is added mid-selection,
 * and that back first shows a save hint before leaving.
 */
package com.norvador.whatsmock.contacts;

import static com.norvador.whatsmock.TestSteps.find;
import static com.norvador.whatsmock.TestSteps.tapDialogButton;
import static com.norvador.whatsmock.contacts.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;

import com.norvador.whatsmock.AddGroupActivity;
import com.norvador.whatsmock.ContactsChooserActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.AddGroupMemberDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Create a group with a member made by hand and one chosen from contacts, then edit it. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    @Test
    public void addingAContactDoesNotChooseAnyoneTwice() {
        saveContact("Carl", false);
        ContactsChooserActivity chooser = TestSupport.start(ContactsChooserActivity.class, new Intent()).get();
        TestSupport.await(() -> withText(chooser.findViewById(R.id.rvContact), "Carl") != null);
        row(chooser.findViewById(R.id.rvContact), "Carl").performClick();
        chooser.findViewById(R.id.tvAddContact).performClick();
        // Dora goes straight into the database, then an OK result tells the chooser the editor
        // returned.
        saveContact("Dora", false); // saved by the contact editor
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        TestSupport.await(() -> withText(chooser.findViewById(R.id.rvContact), "Dora") != null);
        row(chooser.findViewById(R.id.rvContact), "Carl").performClick();
        assertEquals("Carl", text(chooser, R.id.tvSelectedContacts));
    }

    @Test
    public void createAndEditGroup() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        main.findViewById(R.id.fabSupport).performClick();
        main.findViewById(R.id.fabCreateGroup).performClick();
        TestSupport.settle();
        AddGroupActivity group = TestSupport.start(AddGroupActivity.class, shadowOf(main).getNextStartedActivity()).get();
        type(group, R.id.etName, "Hikers");
        // With no members yet the empty note shows.
        assertEquals(View.VISIBLE, group.findViewById(R.id.tvNoMembers).getVisibility());

        // A member by hand: an empty name is refused, then name, admin, colour and photo.
        group.findViewById(R.id.tvAddMembers).performClick();
        View member = dialogView(group, AddGroupMemberDialog.class);
        member.findViewById(R.id.tvOk).performClick();
        // A nameless member is refused with a toast.
        assertEquals("Enter member name", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) member.findViewById(R.id.etMemberName)).setText("Dora");
        member.findViewById(R.id.cbAdmin).performClick();
        member.findViewById(R.id.rlColorContainer).performClick();
        TestSupport.settle();
        // The colour swatches sit in a GridLayout in the latest dialog; swatch 2's tag holds the
        // colour later compared with the stored member.
        GridLayout swatches = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridLayout.class);
        swatches.getChildAt(2).performClick();
        int colour = (Integer) swatches.getChildAt(2).getTag();
        // The positive button confirms the chosen colour.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        member.findViewById(R.id.rlPicContainer).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(group).getNextStartedActivityForResult();
        shadowOf(group).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE_NAME", "dora.jpg"));
        member.findViewById(R.id.tvOk).performClick();
        TestSupport.settle();

        // A member chosen from the contacts.
        group.findViewById(R.id.tvAddMembers).performClick();
        dialogView(group, AddGroupMemberDialog.class).findViewById(R.id.tvSelectFromContact).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(group).getNextStartedActivityForResult();
        // Choosing from contacts must start the chooser with request code 6016.
        assertEquals(6016, choose.requestCode);
        ContactsChooserActivity chooser = TestSupport.start(ContactsChooserActivity.class, choose.intent).get();
        // No contacts yet: add Carl from the chooser's empty list.
        addFromEmptyList(chooser, "Carl");
        TestSupport.await(() -> withText(chooser.findViewById(R.id.rvContact), "Carl") != null);
        row(chooser.findViewById(R.id.rvContact), "Carl").performClick();
        assertEquals("Carl", text(chooser, R.id.tvSelectedContacts));
        chooser.findViewById(R.id.fabSend).performClick();
        // The chooser's result is handed back by hand to the request that started it.
        shadowOf(group).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestSupport.settle();
        String shown = TestSupport.texts(group.findViewById(R.id.rvGroupMembers));
        // The shown text is the failure message, so a miss prints what the list held.
        assertTrue(shown, shown.contains("Dora") && shown.contains("Carl"));
        group.findViewById(R.id.tvSave).performClick();

        TestSupport.await(() -> contact("Hikers") != null);
        ContactEntity hikers = contact("Hikers");
        assertTrue(hikers.isGroup());
        List<GroupMemberEntity> saved = members(hikers.getContactId());
        // Members come back in the order added: Dora, made by hand, then Carl, linked to his
        // contact id and not an admin.
        assertEquals(2, saved.size());
        assertEquals("Dora", saved.get(0).getName());
        assertTrue(saved.get(0).isAdmin());
        assertEquals(colour, saved.get(0).getColor());
        assertEquals("dora.jpg", saved.get(0).getProfilePic());
        assertEquals("Carl", saved.get(1).getName());
        assertEquals(contact("Carl").getContactId(), saved.get(1).getMemberFromContactId());
        assertFalse(saved.get(1).isAdmin());

        // Edit from the chats list: rename the group and Dora, remove Carl.
        View chats = main.findViewById(R.id.vpMainViewPager);
        TestSupport.await(() -> withText(chats, "Hikers") != null);
        row(chats, "Hikers").performLongClick();
        tapPopupItem(0);
        AddGroupActivity edit = TestSupport.start(AddGroupActivity.class, shadowOf(main).getNextStartedActivity()).get();
        View rows = edit.findViewById(R.id.rvGroupMembers);
        TestSupport.await(() -> withText(rows, "Carl") != null);
        type(edit, R.id.etName, "Hikers Club");
        // Rows are found by name and their rlRoot, then the row's own edit or delete button is
        // used.
        row(rows, "Dora", R.id.rlRoot).findViewById(R.id.ibEditMember).performClick();
        member = dialogView(edit, AddGroupMemberDialog.class);
        ((android.widget.EditText) member.findViewById(R.id.etMemberName)).setText("Dora B");
        member.findViewById(R.id.tvOk).performClick();
        row(rows, "Carl", R.id.rlRoot).findViewById(R.id.ibDeleteMember).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        edit.findViewById(R.id.tvSave).performClick();

        TestSupport.await(() -> contact("Hikers Club") != null);
        // Same id: the rename updated the group.
        assertEquals(hikers.getContactId(), contact("Hikers Club").getContactId());
        TestSupport.await(() -> members(hikers.getContactId()).size() == 1);
        assertEquals("Dora B", members(hikers.getContactId()).get(0).getName());
        // Removing Carl from the group keeps his contact.
        assertNotNull(contact("Carl"));
    }

    @Test
    public void backLeavesAfterTheFirstRunSaveHint() {
        AddGroupActivity group = TestSupport.start(AddGroupActivity.class, new Intent()).get();
        // The first back shows the save hint and stays; only the second leaves.
        group.onBackPressed(); // first run: points at Save and stays
        assertFalse(group.isFinishing());
        group.onBackPressed();
        assertTrue(group.isFinishing());
    }
}
