/*
 * Opens EditConversationActivity by tapping chat rows and checks what its saves and deletes store.
 * edit() takes the request the chat started for result (code 6011) and launches the editor from
 * that intent itself. One test changes the text, direction, receipt, star and time of one message,
 * deletes a second and empties a third, leaving only the edited one. The other test moves a group
 * message from one sender to another through GroupMembersDialog.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.EditConversationActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.ReceiptStatus;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** A tap on a message opens the editor; one message is edited, one deleted, one emptied. */
@RunWith(RobolectricTestRunner.class)
public class EditMessageTest {

    /** Taps the message and returns the editor it opens. */
    private static EditConversationActivity edit(ConversationActivity chat, String text) {
        row(chat, text).performClick();
        // The activity is not launched by the tap itself, so the recorded request is read back and
        // started by hand.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(6011, request.requestCode);
        return TestSupport.start(EditConversationActivity.class, request.intent).get();
    }

    @Test
    public void editsOneMessageAndDeletesOthers() throws Exception {
        TestSupport.grantAll();
        ContactEntity dora = contact("Dora");
        ConversationActivity chat = open(dora);
        for (String text : new String[]{"first", "second", "third"}) {
            ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
            chat.findViewById(R.id.ibSendOutGoing).performClick();
            // Settling after each send lets its row be stored before the next text is typed.
            TestSupport.settle();
        }
        // Lets the chat's delayed save and reload pass, so the rows tapped below are current.
        pass(1500);
        shown(chat, "third");

        EditConversationActivity editor = edit(chat, "first");
        EditText text = editor.findViewById(R.id.etMessage);
        text.setText("first, edited");
        ((RadioButton) editor.findViewById(R.id.rbIncoming)).setChecked(true);
        ((RadioButton) editor.findViewById(R.id.rbSent)).setChecked(true);
        ((Switch) editor.findViewById(R.id.swStarred)).setChecked(true);
        editor.findViewById(R.id.btChangeTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:41 is checked later through HOUR_OF_DAY and MINUTE of the stored timestamp.
        picker.updateTime(9, 41);
        TestSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        editor.findViewById(R.id.ibSave).performClick();
        assertTrue(editor.isFinishing());
        // Save must end the editor with RESULT_OK for the chat to apply the change.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        TestSupport.settle();

        editor = edit(chat, "second");
        editor.findViewById(R.id.ibDelete).performClick();
        // Delete asks for confirmation; the positive button confirms it.
        TestSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        editor = edit(chat, "third");
        ((EditText) editor.findViewById(R.id.etMessage)).setText(""); // emptied text removes the message
        editor.findViewById(R.id.ibSave).performClick();

        // Two entries remain: the opening entry and the edited "first", which is why index 1 is
        // read.
        TestSupport.await(() -> messages(dora).size() == 2);
        ConversationEntity edited = messages(dora).get(1);
        assertEquals("first, edited", edited.getData());
        assertEquals(Direction.INCOMING, edited.getDirection());
        // The rbIncoming and rbSent choices come back as INCOMING and SENT.
        assertEquals(ReceiptStatus.SENT, edited.getReceiptStatus());
        assertTrue(edited.isStarred());
        Calendar time = Calendar.getInstance();
        time.setTime(edited.getTimestamp());
        assertEquals(9, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(41, time.get(Calendar.MINUTE));
        shown(chat, "first, edited");
    }

    @Test
    public void changesTheGroupSender() throws Exception {
        TestSupport.grantAll();
        ContactEntity team = contact("Team", "Cara", "Dan");
        ConversationActivity chat = open(team);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("hello all");
        // In a group, an incoming send asks for the sender through GroupMembersDialog; picking
        // Cara stores the message.
        chat.findViewById(R.id.ibSendIncoming).performClick();
        TestSupport.settle();
        clickRow(dialog(chat, GroupMembersDialog.class).getView().findViewById(R.id.rvGroupMembers), "Cara");
        shown(chat, "hello all");

        EditConversationActivity editor = edit(chat, "hello all");
        // The editor must open with the message's current sender shown.
        assertEquals("Cara", ((TextView) editor.findViewById(R.id.tvSelectedGroupMemberName)).getText().toString());
        editor.findViewById(R.id.tvSelectedGroupMemberName).performClick();
        TestSupport.settle();
        clickRow(dialog(editor, GroupMembersDialog.class).getView().findViewById(R.id.rvGroupMembers), "Dan");
        editor.findViewById(R.id.ibSave).performClick();

        long dan = 0;
        // Dan's id is looked up in the stored members; if no name matched, it would stay 0 and the
        // wait below would time out.
        for (GroupMemberEntity m : members(team.getContactId())) if (m.getName().equals("Dan")) dan = m.getGroupMemberId();
        // The lambda needs an effectively final copy of the id.
        long expected = dan;
        TestSupport.await(() -> messages(team).get(1).getGroupMemberId() == expected);
    }
}
