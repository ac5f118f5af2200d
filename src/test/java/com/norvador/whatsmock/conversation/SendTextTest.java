/*
 * Robolectric tests of sending text in a chat: opening it from the chat list, sending as me and as
 * the contact, and in a group as a chosen member. type fills the input, clicks a send button and
 * settles the main looper. Saving happens later, so each test waits or passes time before it reads
 * the database.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.ReceiptStatus;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Open a chat from the chat list, send text as me and as the contact, and in a group as a member. */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    /**
     * The text is set before the click so the button reads it, and settle runs the work the click
     * posted.
     */
    private static void type(ConversationActivity a, String text, int button) {
        ((EditText) a.findViewById(R.id.etMessage)).setText(text);
        a.findViewById(button).performClick();
        TestSupport.settle();
    }

    @Test
    public void sendsTextBothWaysAndReceiptsMoveToDefault() {
        // Sets DELIVERED as the receipt state before any send, so the outgoing messages are
        // expected to end in it.
        ChatSettingsStore2.getInstance().setState(TestSupport.app(), ReceiptStatus.DELIVERED);
        ContactEntity anna = contact("Anna");
        // A second contact, so the list click has to find Anna by name.
        contact("Ben");

        MainActivity main = TestSupport.start(MainActivity.class, new Intent(TestSupport.app(), MainActivity.class)).get();
        clickRow(main.findViewById(R.id.rvContact), "Anna");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        ConversationActivity chat = TestSupport.start(ConversationActivity.class, opened).get();
        assertEquals("Anna", ((android.widget.TextView) chat.findViewById(R.id.tvName)).getText().toString());

        type(chat, "Hi Anna", R.id.ibSendOutGoing);
        type(chat, "Hello you", R.id.ibSendIncoming);
        type(chat, "", R.id.ibSendIncoming); // empty input sends nothing
        type(chat, "See you", R.id.ibSendOutGoing);
        pass(1500);
        // Waits for four entries and for the last one's receipt to reach DELIVERED, because the
        // receipt can change after the message is saved.
        TestSupport.await(() -> messages(anna).size() == 4
                && messages(anna).get(3).getReceiptStatus() == ReceiptStatus.DELIVERED);

        List<ConversationEntity> list = messages(anna);
        // Entry 0 is a divider. The three real sends follow it in order, and the empty send adds
        // nothing.
        assertEquals(Direction.DIVIDER, list.get(0).getDirection());
        assertEquals("Hi Anna", list.get(1).getData());
        assertEquals(Direction.OUTGOING, list.get(1).getDirection());
        assertEquals(ReceiptStatus.DELIVERED, list.get(1).getReceiptStatus());
        assertEquals("Hello you", list.get(2).getData());
        assertEquals(Direction.INCOMING, list.get(2).getDirection());
        assertEquals(Direction.OUTGOING, list.get(3).getDirection());
        shown(chat, "See you");
    }

    @Test
    public void groupMessageComesFromTheChosenMember() {
        // A group named Team with the members Cara and Dan.
        ContactEntity team = contact("Team", "Cara", "Dan");
        ConversationActivity chat = open(team);

        type(chat, "from Dan", R.id.ibSendIncoming);
        // In a group, sending as the contact first asks which member sends.
        GroupMembersDialog dialog = (GroupMembersDialog) dialog(chat, GroupMembersDialog.class);
        shown(dialog.getView().findViewById(R.id.rvGroupMembers), "Dan");   // the members load in the background
        clickRow(dialog.getView().findViewById(R.id.rvGroupMembers), "Dan");
        type(chat, "from me", R.id.ibSendOutGoing);
        TestSupport.await(() -> {
            pass(250);   // the chat saves 1 s after the last send
            return messages(team).size() == 3;
        });

        // Dan's stored member id, found by name among the group's members.
        long dan = 0;
        for (GroupMemberEntity m : members(team.getContactId())) if (m.getName().equals("Dan")) dan = m.getGroupMemberId();
        List<ConversationEntity> list = messages(team);
        assertEquals(Direction.INCOMING, list.get(1).getDirection());
        assertEquals(dan, list.get(1).getGroupMemberId());
        assertEquals(Direction.OUTGOING, list.get(2).getDirection());
        // An outgoing group message carries -1 as its member id.
        assertEquals(-1L, list.get(2).getGroupMemberId());
        // The incoming row shows the member's name above the text.
        shown(chat, "Dan\nfrom Dan");
    }

    @Test
    public void aMemberAddedWhileTheChatIsOpenLeavesItAtTheLatestMessage() {
        ContactEntity team = contact("Team", "Cara");
        ConversationActivity chat = open(team);
        for (int i = 1; i <= 30; i++) type(chat, "note " + i, R.id.ibSendOutGoing);
        TestSupport.await(() -> {
            pass(250);   // the chat saves 1 s after the last send
            return messages(team).size() == 31;
        });
        shown(chat, "note 30");

        GroupMemberEntity dan = new GroupMemberEntity();
        dan.setName("Dan");
        dan.setContactId(team.getContactId());
        db(() -> {
            dm().insertGroupMembers(java.util.Collections.singletonList(dan));
            return null;
        });
        // Waits for the new member to be saved, then passes time so the chat can react before the
        // last note is looked up.
        TestSupport.await(() -> members(team.getContactId()).size() == 2);
        pass(500);
        row(chat, "note 30");
    }
}
