/*
 * Robolectric tests that go from the chat menu into AutoConversationActivity and
 * EditAdvancedAutoConversationActivity to add, save, refuse and delete auto replies. Screens
 * started by another screen are started by the test from the captured intent (editor does this for
 * the reply editor). Input goes through EditTextDialog fragments found by tag (submit) and through
 * the number and time picker dialogs (pickNumber, TimePicker). Results are checked with raw SQL:
 * simpleCount counts rows in auto_conversation, and advanced flattens advanced_auto_conversation
 * together with its trigger words into one string per contact. The last test shows a stored image
 * reply being sent in real mode.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.AutoConversationActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.EditAdvancedAutoConversationActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The chat menu's auto-reply list and the advanced reply editor: add, save and delete. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplyEditorTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test method, ahead of any activity the test starts.
        TestSupport.grantAll();
    }

    private static void submit(FragmentActivity activity, String tag, String text) {
        // The fragment under this tag must be an EditTextDialog, including the one shown as
        // "AddTriggerWordDialog"; a missing tag leads to a NullPointerException on the next line.
        EditTextDialog dialog = (EditTextDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getView().findViewById(R.id.etAppName)).setText(text);
        dialog.getView().findViewById(R.id.tvOk).performClick();
        // Lets the dialog's OK handling, and any database write it starts, run before the caller
        // checks the result.
        TestSupport.settle();
    }

    private static void pickNumber(int value) {
        // Sets the value on the first NumberPicker in the latest dialog and then confirms with the
        // positive button, so the editor receives the number as if it had been picked.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(value);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static EditAdvancedAutoConversationActivity editor(Activity from) {
        // getNextStartedActivity consumes the intent, so each call pairs with exactly one tap that
        // opened the editor.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(EditAdvancedAutoConversationActivity.class.getName(), intent.getComponent().getClassName());
        return TestSupport.start(EditAdvancedAutoConversationActivity.class, intent).get();
    }

    /** Rows of the contact's advanced replies as "data|trigger|delay|typing|triggerTime|words". */
    private static String advanced(ContactEntity c) {
        // Runs through TestSteps.db, and produces one entry per advanced reply in creation order,
        // each ended by ';'.
        return db(() -> {
            StringBuilder out = new StringBuilder();
            // The subquery joins a reply's trigger words with group_concat; a reply without words
            // gets SQL NULL, which getString returns as null and the StringBuilder prints as
            // "null".
            try (Cursor cursor = dm().getDatabase().query("SELECT data, triggerType, messageDelay, typingDuration, triggerTime,"
                    + " (SELECT group_concat(word) FROM auto_trigger_words WHERE refAutoConversationId = autoConversationId)"
                    + " FROM advanced_auto_conversation WHERE refContactId = ? ORDER BY autoConversationId", new Object[]{c.getContactId()})) {
                while (cursor.moveToNext()) {
                    // Fields are joined with '|' in the order data, triggerType, messageDelay,
                    // typingDuration, triggerTime, words.
                    out.append(cursor.getString(0)).append('|').append(cursor.getInt(1)).append('|').append(cursor.getLong(2)).append('|')
                            .append(cursor.getLong(3)).append('|').append(cursor.getLong(4)).append('|').append(cursor.getString(5)).append(';');
                }
            }
            return out.toString();
        });
    }

    private static int simpleCount(ContactEntity c) {
        return db(() -> {
            try (Cursor cursor = dm().getDatabase().query("SELECT COUNT(*) FROM auto_conversation WHERE refContactId = ?", new Object[]{c.getContactId()})) {
                // COUNT(*) always returns exactly one row, so moving to the first row and reading
                // column 0 is enough.
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        });
    }

    @Test
    public void addsSavesAndDeletesAutoReplies() throws Exception {
        ContactEntity max = contact("Max");
        ConversationActivity chat = open(max);
        menu(chat, R.id.optAutoConversation);
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        AutoConversationActivity list = TestSupport.start(AutoConversationActivity.class, opened).get();

        // A simple text reply; an empty one is refused by the dialog.
        list.findViewById(R.id.tvAddTextReply).performClick();
        TestSupport.settle();
        // The dialog refuses an empty reply and stores nothing. The second submit finds the same
        // tag again, which shows the dialog stays open after the refusal.
        submit(list, EditTextDialog.class.getSimpleName(), "");
        assertEquals(0, simpleCount(max));
        submit(list, EditTextDialog.class.getSimpleName(), "See you soon");
        // The reply is written asynchronously, so the count is polled until the row appears.
        TestSupport.await(() -> simpleCount(max) == 1);

        // An advanced reply triggered by a word, with both delays set.
        list.findViewById(R.id.tvAddAdvancedReply).performClick();
        EditAdvancedAutoConversationActivity word = editor(list);
        ((EditText) word.findViewById(R.id.etMessage)).setText("Good morning");
        word.findViewById(R.id.rbTriggerByWord).performClick();
        word.findViewById(R.id.addTriggerWord).performClick();
        TestSupport.settle();
        submit(word, "AddTriggerWordDialog", "morning");
        // Choosing a word trigger must show both delay rows before they can be tapped.
        assertTrue(word.findViewById(R.id.rlMessageDelay).isShown() && word.findViewById(R.id.rlTypingDelay).isShown());
        word.findViewById(R.id.rlMessageDelay).performClick();
        pickNumber(5);
        word.findViewById(R.id.rlTypingDelay).performClick();
        pickNumber(4);
        word.findViewById(R.id.ibSave).performClick();
        // A complete reply closes the editor on save.
        assertTrue(word.isFinishing());

        // An advanced reply at a chosen time of day.
        list.findViewById(R.id.tvAddAdvancedReply).performClick();
        EditAdvancedAutoConversationActivity time = editor(list);
        ((EditText) time.findViewById(R.id.etMessage)).setText("Lunch");
        time.findViewById(R.id.rbTriggerByTime).performClick();
        time.findViewById(R.id.rlTriggerTimeContainer).performClick();
        TimePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(12);
        picker.setCurrentMinute(30);
        picker.setCurrentSecond(15);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        time.findViewById(R.id.ibSave).performClick();
        TestSupport.await(() -> advanced(max).split(";").length == 2);
        // Expected rows: "Good morning" is trigger type 1 (word) with delays 5 and 4 from the
        // pickers, trigger time 0 and the word "morning". "Lunch" is trigger type 0 (time) with
        // both delays left at 3, no words, and 12:30:15 stored as 12*3600 + 30*60 + 15 = 45015.
        assertEquals("Good morning|1|5|4|0|morning;Lunch|0|3|3|45015|null;", advanced(max));

        // The list shows all three; the time reply is opened and deleted, the text reply removed.
        RecyclerView rows = list.findViewById(R.id.rvAdvancedAutoConversation);
        // The advanced list holds the two editor-made replies; the simple text reply lives in the
        // separate rvAutoConversation list.
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 2);
        View lunchRow = row(rows, "Lunch"); // across the list: the reply on one line, both triggers, both delays
        assertEquals(rows.getWidth(), lunchRow.getWidth());
        assertEquals(1, ((TextView) lunchRow.findViewById(R.id.tvText)).getLineCount());
        clickRow(rows, "Lunch");
        editor(list).findViewById(R.id.ibSave).performClick(); // saved again untouched: 12:30:15 stays
        // Waits on the Future of an empty task submitted to DatabaseActions.executor, so the
        // re-save queued there gets its turn before the rows are compared; a polling await on the
        // unchanged string would succeed at once.
        com.norvador.whatsmock.room.db.DatabaseActions.executor.submit(() -> { }).get();
        assertEquals("Good morning|1|5|4|0|morning;Lunch|0|3|3|45015|null;", advanced(max));
        clickRow(rows, "Lunch");
        EditAdvancedAutoConversationActivity lunch = editor(list);
        assertEquals("Lunch", ((EditText) lunch.findViewById(R.id.etMessage)).getText().toString());
        lunch.findViewById(R.id.ibDelete).performClick();
        // Confirms the delete question in the dialog the delete button shows.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> advanced(max).split(";").length == 1);
        RecyclerView simple = list.findViewById(R.id.rvAutoConversation);
        TestSupport.await(() -> simple.getAdapter().getItemCount() == 1);
        // The list is laid out with an explicit size so that it has a child view whose delete
        // button can be tapped.
        simple.layout(0, 0, 1080, 1920);
        assertTrue(TestSupport.texts(simple).contains("See you soon"));
        simple.getChildAt(0).findViewById(R.id.ibDeleteConversation).performClick();
        TestSupport.await(() -> simpleCount(max) == 0);
        // Deleting the simple reply leaves the remaining advanced reply in place.
        assertTrue(advanced(max).startsWith("Good morning|"));

        // Back in the chat, the editor's OK offers real mode.
        list.finish();
        // The chat receives the list's result just as the framework would pass it on; this is what
        // makes the chat show the real-mode offer.
        shadowOf(chat).receiveResult(opened, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Real mode stays off until the offer is accepted with the positive button.
        assertFalse(ChatSettingsStore2.getInstance().isRealMode(TestSupport.app()));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ChatSettingsStore2.getInstance().isRealMode(TestSupport.app()));
    }

    @Test
    public void makesAnImageReplyThatRealModeSends() throws Exception {
        galleryApp();
        ContactEntity max = contact("Max");
        ConversationActivity chat = open(max);
        menu(chat, R.id.optAutoConversation);
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        AutoConversationActivity list = TestSupport.start(AutoConversationActivity.class, opened).get();
        list.findViewById(R.id.tvAddMediaReply).performClick();
        EditAdvancedAutoConversationActivity editor = editor(list);
        assertTrue(editor.findViewById(R.id.rbVideo).isShown()); // the radio can make it a video instead
        editor.findViewById(R.id.rivImage).performClick();
        // The editor's image view starts a picker for a result, which pickPicture answers with a
        // cached 40 by 30 picture.
        pickPicture(editor, shadowOf(editor).getNextStartedActivityForResult(), cachedPicture("beach.png", 40, 30));
        editor.findViewById(R.id.rbTriggerByWord).performClick();
        editor.findViewById(R.id.addTriggerWord).performClick();
        TestSupport.settle();
        submit(editor, "AddTriggerWordDialog", "beach");
        editor.findViewById(R.id.ibSave).performClick();
        // An image reply has empty text, so its row starts with an empty data field followed by
        // trigger type 1 (word).
        TestSupport.await(() -> advanced(max).startsWith("|1|"));

        menu(chat, R.id.optRealMode);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("beach");
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        // Waits for at most 60 rounds of pass(250) until a third message exists: the day divider,
        // the sent "beach" and the auto reply.
        for (int i = 0; i < 60 && messages(max).size() < 3; i++) pass(250);
        ConversationEntity reply = messages(max).get(2);
        assertEquals(ConversationEntity.MessageType.IMAGE, reply.getMessageType());
        // The reply's image must have been written as a non-empty file in the contact's media
        // directory.
        assertTrue(new File(MediaFileManager.getInstance().getFilePath(reply.getImageUrl(),
                String.valueOf(max.getContactId()), MediaFileManager.Directory.MEDIA, false)).length() > 0);
    }

    @Test
    public void editorRefusesIncompleteRepliesAndCapsTriggerWords() {
        ContactEntity max = contact("Max");
        // The list is opened straight from an intent with the contact extra, without going through
        // the chat.
        Intent intent = new Intent(TestSupport.app(), AutoConversationActivity.class).putExtra("CONTACT", max);
        AutoConversationActivity list = TestSupport.start(AutoConversationActivity.class, intent).get();
        list.findViewById(R.id.tvAddAdvancedReply).performClick();
        EditAdvancedAutoConversationActivity editor = editor(list);
        ((EditText) editor.findViewById(R.id.etMessage)).setText("Hi");
        editor.findViewById(R.id.rbTriggerByWord).performClick();
        editor.findViewById(R.id.ibSave).performClick(); // a word trigger without words
        // A word trigger without any words is refused with a toast, and the editor stays open.
        assertEquals(editor.getString(R.string.alert_add_atleast_one_trigger_word), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        for (String w : new String[]{"a", "b", "c", "d", "e"}) {
            editor.findViewById(R.id.addTriggerWord).performClick();
            TestSupport.settle();
            submit(editor, "AddTriggerWordDialog", w);
        }
        // After five words the add button is hidden, so five is the most a reply can have.
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.addTriggerWord).getVisibility()); // five at most
        android.view.ViewGroup words = editor.findViewById(R.id.llTriggerWords);
        words.getChildAt(0).findViewById(R.id.ivRemoveTriggerWord).performClick();
        assertEquals(4, words.getChildCount());
        // Removing one word brings the count to four and shows the add button again.
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.addTriggerWord).getVisibility());

        ((EditText) editor.findViewById(R.id.etMessage)).setText(""); // an empty text reply is dropped
        editor.findViewById(R.id.ibSave).performClick();
        assertTrue(editor.isFinishing());
        TestSupport.settle();
        // With empty text the editor still closes, but no advanced row is stored for the contact.
        assertEquals("", advanced(max));
    }
}
