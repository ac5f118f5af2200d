/*
 * Robolectric tests drive a chat's long-press selection mode in ConversationActivity and check
 * each toolbar action against the saved messages. Rows are found by their text through the shared
 * helpers, and stored reads the saved entity, so each edit is checked in the database rather than
 * on screen. After every action the test waits with TestSupport.await for the write, then calls
 * pass so the list reloads before the next row lookup. Without that reload, row could return a
 * view bound to old data.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ContactForwardListActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.ConversationStatusDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.room.entities.ConversationEntity.ReceiptStatus;
import com.norvador.whatsmock.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/** Long-press selection; receipt, time, mark deleted, delete, forward, and a reply quoting a video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen keeps every row laid out
public class SelectionTest {

    /**
     * Returns the first saved message of the contact whose data equals title, or null when none
     * matches. The edit test relies on that null to see that a deleted row is gone. title must not
     * be null, since equals is called on it.
     */
    private static ConversationEntity stored(ContactEntity c, String title) {
        for (ConversationEntity e : messages(c)) if (title.equals(e.getData())) return e;
        return null;
    }

    /**
     * Sends two messages, then presses the earlier one twice. A press longer than the long-press
     * timeout starts selection with a count of 1. A 50 ms press on that only selected row ends
     * selection, hiding the toolbar and the row's highlight.
     */
    @Test
    public void selectsAnEarlierRowAfterASend() {
        ContactEntity eve = contact("Eve");
        PreferenceHelper.setFlag(TestSupport.app(), ConversationActivity.class.getSimpleName(), true); // the typing hint was seen
        PreferenceHelper.setFlag(TestSupport.app(), "TUTORIAL_CHECKOUT_AUTO_CONVERSATION", true); // and the auto-reply hint
        ConversationActivity chat = open(eve);
        for (String text : new String[]{"first", "second"}) {
            ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
            chat.findViewById(R.id.ibSendOutGoing).performClick();
            TestSupport.settle();
            pass(1500); // the chat's delayed save runs and the list reloads
        }
        // The extra 200 ms keeps the press past the system long-press timeout, so it counts as a
        // long press and not a tap.
        press(chat, row(chat, "first"), ViewConfiguration.getLongPressTimeout() + 200);
        assertEquals("1", ((TextView) chat.findViewById(R.id.tvMarkCount)).getText().toString());
        assertEquals(View.VISIBLE, row(chat, "first").findViewById(R.id.rlMarkedOverlay).getVisibility());
        press(chat, row(chat, "first"), 50); // a tap deselects it
        assertEquals(View.GONE, chat.findViewById(R.id.rlEditToolBar).getVisibility());
        assertEquals(View.GONE, row(chat, "first").findViewById(R.id.rlMarkedOverlay).getVisibility());
    }

    /**
     * Walks the toolbar actions in turn: delivery status on two rows, time on one, mark deleted,
     * delete, forwarding two rows, and a reply to the video saved before the chat opens.
     */
    @Test
    public void editsDeletesForwardsAndQuotesTheSelection() throws Exception {
        TestSupport.grantAll();
        ContactEntity eve = contact("Eve");
        ConversationEntity clip = new ConversationEntity(); // a video sent earlier
        clip.setRefContactId(eve.getContactId());
        clip.setMessageType(MessageType.VIDEO);
        clip.setDirection(Direction.INCOMING);
        clip.setImageUrl("thumb.jpg");
        clip.setMediaLength("01:15");
        clip.setTimestamp(new Date());
        // Saved before the chat opens, so the video is already in the list that adapter position 1
        // later picks for the reply.
        db(() -> { dm().saveConversation(clip); return null; });
        PreferenceHelper.setFlag(TestSupport.app(), ConversationActivity.class.getSimpleName(), true); // the typing hint was seen
        ConversationActivity chat = open(eve);
        for (String text : new String[]{"one", "two", "three", "four"}) {
            ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
            chat.findViewById(R.id.ibSendOutGoing).performClick();
            TestSupport.settle();
        }
        // One wait covers all four sends, because the chat's save is delayed.
        pass(1500);
        shown(chat, "four");

        // A long press starts selection. Once selection is on, a plain click adds a row, so the
        // count reaches 2.
        row(chat, "one").performLongClick();
        row(chat, "two").performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlEditToolBar).getVisibility());
        assertEquals("2", ((TextView) chat.findViewById(R.id.tvMarkCount)).getText().toString());
        View one = row(chat, "one");
        assertEquals(View.VISIBLE, one.findViewById(R.id.rlMarkedOverlay).getVisibility());
        assertEquals(one.getHeight(), one.findViewById(R.id.rlMarkedOverlay).getHeight()); // the highlight covers the row
        chat.findViewById(R.id.ibEdit).performClick();
        TestSteps.tapPopupItem(R.id.optEditDeliveryStatus);
        // Choosing Sent and OK applies the status to every selected row.
        View status = dialog(chat, ConversationStatusDialog.class).getView();
        ((RadioButton) status.findViewById(R.id.rbSent)).setChecked(true);
        status.findViewById(R.id.tvOk).performClick();
        // The test waits on "two" and then only reads "one", which shows a single OK updated both
        // marked rows.
        TestSupport.await(() -> stored(eve, "two").getReceiptStatus() == ReceiptStatus.SENT);
        assertEquals(ReceiptStatus.SENT, stored(eve, "one").getReceiptStatus());
        pass(300); // the list reloads

        row(chat, "three").performLongClick();
        chat.findViewById(R.id.ibEdit).performClick();
        TestSteps.tapPopupItem(R.id.optEditTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 07:05. The await below compares only the hour and minute of the stored timestamp,
        // so the date part is not checked.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One Calendar is reused by the polling lambda, and each poll resets it from a freshly
        // read timestamp.
        Calendar time = Calendar.getInstance();
        TestSupport.await(() -> {
            time.setTime(stored(eve, "three").getTimestamp());
            return time.get(Calendar.HOUR_OF_DAY) == 7 && time.get(Calendar.MINUTE) == 5;
        });
        pass(300);

        row(chat, "four").performLongClick();
        chat.findViewById(R.id.ibDelete).performClick();
        TestSteps.tapDialogButton(DialogInterface.BUTTON_NEUTRAL); // mark deleted
        // Marking deleted keeps the row saved with its removed flag set. The positive button below
        // removes the row, so stored returns null.
        TestSupport.await(() -> stored(eve, "four").isRemoved());
        pass(300);
        row(chat, "two").performLongClick();
        chat.findViewById(R.id.ibDelete).performClick();
        TestSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> stored(eve, "two") == null);
        pass(300);

        // Selects "one" and "three" while "two" is already gone, so the forward intent carries
        // exactly 2 messages.
        row(chat, "one").performLongClick();
        row(chat, "three").performClick();
        chat.findViewById(R.id.ibForward).performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactForwardListActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(2, forward.getParcelableArrayListExtra("FORWARD_MESSAGES").size());
        // Back leaves selection mode, so the next long press starts a selection holding only the
        // video.
        chat.findViewById(R.id.ibEditBack).performClick();

        ((RecyclerView) chat.findViewById(R.id.rvConversation)).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The reply banner labels the video by its type and its stored length, 01:15.
        chat.findViewById(R.id.ibReply).performClick();
        assertEquals("Video (01:15)", ((TextView) chat.findViewById(R.id.rlReplyContainer).findViewById(R.id.tvReplyMessage)).getText().toString());
        ((EditText) chat.findViewById(R.id.etMessage)).setText("nice clip");
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        // The reply is found by its text. Its reply fields must copy the video's type, thumbnail
        // and length.
        TestSupport.await(() -> stored(eve, "nice clip") != null);
        ConversationEntity reply = stored(eve, "nice clip");
        assertTrue(reply.isReplyMessage());
        assertEquals(MessageType.VIDEO, reply.getReplyType());
        assertEquals("thumb.jpg", reply.getReplyImageUrl());
        assertEquals("01:15", reply.getReplyMediaLength());
        // Sending clears the reply banner, and the row shows the quote line above the reply text.
        assertEquals(View.GONE, chat.findViewById(R.id.rlReplyContainer).getVisibility());
        shown(chat, "Video (01:15)\nnice clip");
    }
}
