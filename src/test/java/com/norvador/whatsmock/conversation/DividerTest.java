/*
 * Sends one message, then uses the chat menu to add a date divider through a DatePickerDialog and
 * text dividers through an EditTextDialog. It checks the stored entries by position: 0 is the
 * chat's opening entry, 1 the sent message, 2 the date divider, 3 the text divider. Tapping each
 * divider row then reopens its dialog and edits it in place. The test checks that the count stays
 * at four.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.TestSteps.menu;
import static com.norvador.whatsmock.TestSteps.tapDialogButton;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Date and text dividers, added from the chat menu and edited by tapping them. */
@RunWith(RobolectricTestRunner.class)
public class DividerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    private static void pickDate(int year, int month, int day) {
        // The cast assumes the picker is the most recent dialog; any dialog opened after it would
        // make the cast fail.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void submitText(ConversationActivity chat, String text) {
        EditTextDialog dialog = (EditTextDialog) dialog(chat, EditTextDialog.class);
        EditText input = dialog.getView().findViewById(R.id.etAppName);
        input.setText(text);
        // tvOk confirms the dialog; settle lets the work it posts run before the next step.
        dialog.getView().findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
    }

    @Test
    public void addsAndEditsDateAndTextDividers() {
        ContactEntity eve = contact("Eve");
        ConversationActivity chat = open(eve);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("hello");
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        // Two entries: the opening entry plus "hello".
        TestSupport.await(() -> messages(eve).size() == 2);

        menu(chat, R.id.optAddDateDivider);
        pickDate(2024, Calendar.MARCH, 5);
        menu(chat, R.id.optAddTextDivider);
        submitText(chat, ""); // empty text adds nothing
        // Waiting for the dialog to close makes the next menu tap open a fresh dialog instead of
        // finding the old one.
        TestSupport.await(() -> dialog(chat, EditTextDialog.class) == null);
        menu(chat, R.id.optAddTextDivider);
        submitText(chat, "Trip to Rome");
        // Four entries, not five, proves the empty submission stored nothing.
        TestSupport.await(() -> messages(eve).size() == 4);

        List<ConversationEntity> list = messages(eve);
        ConversationEntity date = list.get(2);
        assertEquals(Direction.DIVIDER, date.getDirection());
        Calendar c = Calendar.getInstance();
        c.setTime(date.getTimestamp());
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        ConversationEntity text = list.get(3);
        assertEquals(Direction.DIVIDER, text.getDirection());
        // A text divider keeps its text in data and has no timestamp; the date divider has no such
        // null check, since its date lives in the timestamp.
        assertNull(text.getTimestamp());
        assertEquals("Trip to Rome", text.getData());
        RecyclerView rows = chat.findViewById(R.id.rvConversation);
        TestSupport.await(() -> TestSupport.texts(rows).contains("Trip to Rome"));

        // Tapping the dividers edits them in place.
        clickRow(rows, "Trip to Rome");
        submitText(chat, "Back home");
        // The date divider's row is found by its stored data, which is the text the row shows.
        clickRow(rows, date.getData());
        pickDate(2025, Calendar.JANUARY, 9);
        // Both edits must land: the text at index 3, and the date at index 2 must differ, in
        // milliseconds, from the first picked date.
        TestSupport.await(() -> "Back home".equals(messages(eve).get(3).getData())
                && messages(eve).get(2).getTimestamp().getTime() != date.getTimestamp().getTime());
        list = messages(eve);
        assertEquals(4, list.size());
        c.setTime(list.get(2).getTimestamp());
        assertEquals(2025, c.get(Calendar.YEAR));
        assertEquals(9, c.get(Calendar.DAY_OF_MONTH));
        assertTrue(TestSupport.texts(rows).contains("Back home"));
    }
}
