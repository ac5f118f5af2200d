/*
 * Robolectric tests of ProfileActivity for a plain contact and for a group. Each test stores
 * contacts, members and messages straight through the Ui helpers, opens the profile with the
 * stored contact as the "CONTACT" extra, then taps views and checks text, visibility, the intents
 * the profile starts and the rows read back from the database. Database writes and list loads
 * happen off the test thread, so results are waited for with TestSupport.await or
 * TestSupport.settle before they are asserted. Screens the profile starts are not run by
 * Robolectric, so writeDescription and the tests start them from the captured intent and hand the
 * result back by hand.
 */
package com.norvador.whatsmock.contacts;

import static com.norvador.whatsmock.contacts.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.AddDescriptionActivity;
import com.norvador.whatsmock.CallActivity;
import com.norvador.whatsmock.ContactProfileImageActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.FullScreenImageActivity;
import com.norvador.whatsmock.ProfileActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.AddGroupMemberDialog;
import com.norvador.whatsmock.dialogs.GroupMemberOptionsDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The profile of a contact and of a group, with the group's description, participants and member options. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test method, ahead of any activity the test starts.
        TestSupport.grantAll();
    }

    private static ProfileActivity openProfile(String name) {
        // The contact is read back by display name, so the parcel carries the id the database gave
        // it; the name must already be saved, or the extra is null.
        return TestSupport.start(ProfileActivity.class, new Intent().putExtra("CONTACT", contact(name))).get();
    }

    /** Opens the group's description editor from its card, types the text and hands back OK. */
    private static void writeDescription(ProfileActivity profile, String text) {
        profile.findViewById(R.id.cvGroupDescription).performClick();
        // The description card starts the editor for a result; the intent is captured here and the
        // editor is started from it, because Robolectric does not run activities that another
        // activity starts.
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        AddDescriptionActivity description = TestSupport.start(AddDescriptionActivity.class, edit.intent).get();
        type(description, R.id.etDescription, text);
        description.findViewById(R.id.tvOk).performClick();
        // Handing the editor's result code and intent back is the only way the profile learns the
        // new text; without this step the profile keeps showing the old description.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(description).getResultCode(), shadowOf(description).getResultIntent());
    }

    @Test
    public void contactProfileShowsAboutPhoneAndMedia() {
        // Anna gets three messages, two of them IMAGE, so the media strip should hold two
        // thumbnails; the TEXT message must not be counted.
        long anna = saveContact("Anna", false);
        saveContact("Ben", false);
        saveMessage(anna, 0, MessageType.IMAGE, "beach");
        saveMessage(anna, 0, MessageType.TEXT, "hello");
        saveMessage(anna, 0, MessageType.IMAGE, "hill");

        ProfileActivity profile = openProfile("Anna");
        // saveContact stores "about " plus the name as the about text.
        assertEquals("about Anna", text(profile, R.id.tvAbout));
        // saveContact builds the phone from the name's length, so for Anna (4 letters) it is "+1
        // 555 014".
        assertEquals(contact("Anna").getPhoneNumber(), text(profile, R.id.tvPhone));
        RecyclerView media = profile.findViewById(R.id.rvMedia);
        // The media list fills asynchronously, so the test polls until both images are listed.
        TestSupport.await(() -> media.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, profile.findViewById(R.id.cvGroupParticipants).getVisibility());
        media.getLayoutManager().findViewByPosition(0).findViewById(R.id.ivThumb).performClick();
        assertEquals(FullScreenImageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.ibCall).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The call screen gets the id that insertContact returned; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(anna, call.getLongExtra("CONTACT_ID", -1));

        // Without media the strip is hidden.
        ProfileActivity ben = openProfile("Ben");
        TestSupport.await(() -> ben.findViewById(R.id.cvMediaContainer).getVisibility() == View.GONE);
        // Media that comes later shows it again.
        saveMessage(contact("Ben").getContactId(), 0, MessageType.IMAGE, "lake");
        TestSupport.await(() -> ben.findViewById(R.id.cvMediaContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void groupProfileDescriptionParticipantsAndMemberOptions() {
        long carl = saveContact("Carl", false);
        long hikers = saveContact("Hikers", true);
        // Carl is linked to his saved contact id, while Dora gets -1, so only Carl's row has a
        // contact behind it.
        saveMembers(hikers, member("Carl", carl), member("Dora", -1));
        // members() reads the LiveData once; the test relies on the stored order, with Carl at
        // index 0 and Dora at index 1.
        List<GroupMemberEntity> members = members(hikers);
        saveMessage(hikers, members.get(0).getGroupMemberId(), MessageType.TEXT, "from Carl");
        saveMessage(hikers, members.get(1).getGroupMemberId(), MessageType.TEXT, "from Dora");

        ProfileActivity profile = openProfile("Hikers");
        View participants = profile.findViewById(R.id.rvParticipants);
        TestSupport.await(() -> withText(participants, "Dora") != null);
        // Two stored members plus the own "You" row give "3 Participants".
        assertEquals("3 Participants", text(profile, R.id.tvParticipants));
        assertEquals(View.GONE, profile.findViewById(R.id.cvAboutAndPhone).getVisibility());

        // The description, shown on the group's card and written in AddDescriptionActivity.
        assertNotNull(withText(profile.findViewById(android.R.id.content), "about Hikers"));
        writeDescription(profile, "Weekend walks");
        assertEquals("Weekend walks", text(profile, R.id.tvDescriptionText));
        // The view changes as soon as the result comes back, but the stored about text is written
        // later, hence the wait.
        TestSupport.await(() -> "Weekend walks".equals(contact("Hikers").getAbout()));

        // An emptied description gives the add-description prompt, also when the profile is opened again.
        writeDescription(profile, "");
        TestSupport.await(() -> "".equals(contact("Hikers").getAbout()));
        // A second profile opened on the same group shows that the prompt comes from the stored
        // empty text and not only from the first screen's views.
        ProfileActivity reopened = openProfile("Hikers");
        assertEquals(profile.getString(R.string.add_group_description), text(reopened, R.id.tvDescriptionText));
        assertEquals(View.GONE, reopened.findViewById(R.id.tvDescription).getVisibility());

        // A participant added by hand.
        profile.findViewById(R.id.rlAddParticipants).performClick();
        View add = dialogView(profile, AddGroupMemberDialog.class);
        ((android.widget.EditText) add.findViewById(R.id.etMemberName)).setText("Eve");
        add.findViewById(R.id.tvOk).performClick();
        // Eve makes three stored members, and with the "You" row the label reads "4 Participants".
        TestSupport.await(() -> members(hikers).size() == 3);
        assertEquals("4 Participants", text(profile, R.id.tvParticipants));

        // Your own row has no options; Carl's: admin, message, view.
        row(participants, "You", R.id.rlGroupParticipantRoot).performClick();
        // The options dialog is looked up by its class's simple name; no fragment under that tag
        // means tapping your own row opened nothing.
        assertNull(profile.getSupportFragmentManager().findFragmentByTag(GroupMemberOptionsDialog.class.getSimpleName()));
        memberOption(profile, "Carl", R.id.tvMakeAdmin);
        // Index 0 is Carl, so the admin flag is checked on his member row.
        TestSupport.await(() -> members(hikers).get(0).isAdmin());
        memberOption(profile, "Carl", R.id.tvMessage);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with Carl's contact parcel, identified by the id saveContact returned.
        assertEquals(carl, chat.<ContactEntity>getParcelableExtra("CONTACT").getContactId());
        memberOption(profile, "Carl", R.id.tvView);
        assertEquals(ContactProfileImageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Removing Dora removes her and her messages only.
        memberOption(profile, "Dora", R.id.tvRemove);
        TestSupport.await(() -> members(hikers).size() == 2);
        assertNull(withText(participants, "Dora"));
        // The group started with a day divider and two member messages; removing Dora leaves the
        // divider and Carl's message, so index 1 is "from Carl".
        TestSupport.await(() -> conversations(hikers).size() == 2);
        assertEquals("from Carl", conversations(hikers).get(1).getData());
        // Removing a member must not delete the group contact itself.
        assertNotNull(contact("Hikers"));
    }

    @Test
    public void participantAddedAndRemovedInOneVisitStaysGoneAndChatsStand() {
        long anna = saveContact("Anna", false);
        long hikers = saveContact("Hikers", true);
        saveMembers(hikers, member("Dora", -1));
        saveMessage(anna, 0, MessageType.TEXT, "mine to Anna");
        // Each chat gets one message of its own with member id 0, which together with its day
        // divider makes two rows per chat.
        saveMessage(hikers, 0, MessageType.TEXT, "mine to Hikers");

        ProfileActivity profile = openProfile("Hikers");
        View participants = profile.findViewById(R.id.rvParticipants);
        TestSupport.await(() -> withText(participants, "Dora") != null);
        profile.findViewById(R.id.rlAddParticipants).performClick();
        View add = dialogView(profile, AddGroupMemberDialog.class);
        ((android.widget.EditText) add.findViewById(R.id.etMemberName)).setText("Eve");
        add.findViewById(R.id.tvOk).performClick();
        TestSupport.await(() -> members(hikers).size() == 2);
        // The await only sees the stored rows; settle lets the profile update its label before the
        // count is read.
        TestSupport.settle();
        assertEquals("3 Participants", text(profile, R.id.tvParticipants));
        memberOption(profile, "Eve", R.id.tvRemove);
        assertNull(withText(participants, "Eve"));

        // A new profile on the same group shows what was stored, not what the first visit still
        // holds in its views.
        ProfileActivity next = openProfile("Hikers");
        TestSupport.await(() -> withText(next.findViewById(R.id.rvParticipants), "Dora") != null);
        assertEquals("2 Participants", text(next, R.id.tvParticipants));
        // Only Dora is left stored, so the label shows her plus "You".
        assertEquals(1, members(hikers).size());
        // Each chat keeps its day divider and own message (both with member id 0).
        assertEquals(2, conversations(anna).size());
        // Two rows per chat mean neither the day divider nor the own message, both with member id
        // 0, was deleted along with Eve.
        assertEquals(2, conversations(hikers).size());
    }

    private static void memberOption(ProfileActivity profile, String name, int option) {
        // Opens the named member's options by tapping the root of its participant row.
        row(profile.findViewById(R.id.rvParticipants), name, R.id.rlGroupParticipantRoot).performClick();
        // dialogView settles first, so the options dialog exists before the option is tapped.
        dialogView(profile, GroupMemberOptionsDialog.class).findViewById(option).performClick();
        // Lets the option's work (database writes, started screens) run before the caller checks
        // it.
        TestSupport.settle();
    }
}
