/*
 * Stores simple replies (AutoConversationEntity) and advanced replies
 * (AdvancedAutoConversationEntity, triggered by a word, an image or a time of day) for a contact.
 * It then turns on real mode, sends messages and steps the screen's clock. until() runs the clock
 * in 250 ms steps while recording tvOnlineStatus, so tests can see the typing or recording status
 * shown before replies. Checks compare the sorted incoming messages and the reply rows still
 * stored in auto_conversation and advanced_auto_conversation, which count() reads by raw SQL.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.models.AutoConversationSettings;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity;
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity.TriggerType;
import com.norvador.whatsmock.room.entities.AutoConversationEntity;
import com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.utils.CommonUtils;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Real mode plays the chat's simple and advanced auto replies after typing indicators. */
@RunWith(RobolectricTestRunner.class)
public class RealModeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    private static void simple(ContactEntity c, String text, MessageType type) {
        AutoConversationEntity e = new AutoConversationEntity();
        e.setRefContactId(c.getContactId());
        e.setDirection(Direction.INCOMING);
        e.setMessageType(type);
        e.setTimestamp(new Date());
        // An audio simple reply has its length text, such as "00:03", stored as mediaLength
        // instead of data.
        if (type == MessageType.AUDIO) e.setMediaLength(text);
        else e.setData(text);
        db(() -> {
            dm().saveAutoConversation(e);
            return null;
        });
    }

    private static void advanced(ContactEntity c, String text, MessageType type, TriggerType trigger, long time, String word) {
        AdvancedAutoConversationEntity e = new AdvancedAutoConversationEntity();
        e.setRefContactId(c.getContactId());
        e.setDirection(Direction.INCOMING);
        e.setMessageType(type);
        if (type == MessageType.IMAGE) e.setImageUrl(text);
        else e.setData(text);
        e.setTriggerType(trigger);
        e.setTriggerTime(time);
        // A short delay and typing duration keep the clock steps needed before each advanced reply
        // small.
        e.setDelay(1);
        e.setTypingDuration(2);
        AutoConversationSettings settings = new AutoConversationSettings();
        settings.setAdvancedEntity(e);
        List<AutoConversationTriggerWordEntity> words = new ArrayList<>();
        // A null word leaves the trigger-word list empty, as the image and time triggers use.
        if (word != null) words.add(new AutoConversationTriggerWordEntity(0, 0, word, com.norvador.whatsmock.room.entities.TriggerWordType.PHRASE_EXACT_MATCH));
        settings.setTriggerWords(words);
        db(() -> {
            dm().saveSettings(settings);
            return null;
        });
    }

    private static void send(ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        TestSupport.settle();
    }

    /** Incoming messages as "type:title-or-media". */
    private static List<String> incoming(ContactEntity c) {
        List<String> out = new ArrayList<>();
        for (ConversationEntity e : messages(c)) {
            // Non-text entries are joined with no separator, and missing fields print as "null",
            // giving "AUDIO:null00:03" or "IMAGE:cat.jpgnull".
            if (e.getDirection() == Direction.INCOMING) out.add(e.getMessageType() == MessageType.TEXT ? e.getData() : e.getMessageType() + ":" + e.getImageUrl() + e.getMediaLength());
        }
        // Sorting makes the checks independent of the order in which the replies arrived.
        Collections.sort(out);
        return out;
    }

    /** Lets the screen's clock run in steps until n incoming messages are stored; returns the status texts shown meanwhile. */
    private static String until(ConversationActivity chat, ContactEntity c, int n, int seconds) {
        TextView status = chat.findViewById(R.id.tvOnlineStatus);
        StringBuilder shown = new StringBuilder();
        // At most seconds × 4 steps of 250 ms, ending early once n incoming messages exist; each
        // step's status text is appended with '|'.
        for (int i = 0; i < seconds * 4 && incoming(c).size() < n; i++) {
            pass(250);
            shown.append(status.getText()).append('|');
        }
        // Fails if the count was not reached in time, or if more messages arrived than expected.
        assertEquals(n, incoming(c).size());
        return shown.toString();
    }

    @Test
    public void repliesFollowTheirTriggersAfterTyping() {
        // Seconds since midnight; below 86000, now + 90 is still before midnight, so the time
        // trigger fires today.
        long now = CommonUtils.getSecondsOfDay(Calendar.getInstance());
        Assume.assumeTrue(now < 86000); // the time trigger must fall on the same day
        ContactEntity zoe = contact("Zoe");
        simple(zoe, "Hi there", MessageType.TEXT);
        simple(zoe, "00:03", MessageType.AUDIO);
        advanced(zoe, "Yum", MessageType.TEXT, TriggerType.WORD, 0, "pizza");
        advanced(zoe, "cat.jpg", MessageType.IMAGE, TriggerType.IMAGE, 0, null);
        advanced(zoe, "Wake up", MessageType.TEXT, TriggerType.TIME, now + 90, null); // even on a slow host still ahead when the chat opens
        advanced(zoe, "Too late", MessageType.TEXT, TriggerType.TIME, now - 60, null); // passed today: skipped
        ConversationActivity chat = open(zoe);
        menu(chat, R.id.optRealMode);
        assertTrue(ChatSettingsStore2.getInstance().isRealMode(TestSupport.app()));

        // "Pizza" must set off the "pizza" word reply, and the simple text reply answers too,
        // giving two messages.
        send(chat, "Pizza");
        assertTrue(until(chat, zoe, 2, 10).contains(chat.getString(R.string.typing)));
        assertEquals(java.util.Arrays.asList("Hi there", "Yum"), incoming(zoe));

        // An image sent from the gallery triggers the image reply; the next simple reply is audio.
        chat.findViewById(R.id.btAttach).performClick();
        chat.findViewById(R.id.rlChooseImage).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        Intent result = new Intent().putExtra("IMAGE_NAME", "beach.jpg").putExtra("IMAGE_TYPE", MediaPickerActivity.MediaType.IMAGE);
        // The picker's result is handed to the chat directly as if an image named "beach.jpg" had
        // been picked.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
        TestSupport.settle();
        // Four incoming: the image reply cat.jpg and the audio simple reply, shown with the
        // recording status.
        assertTrue(until(chat, zoe, 4, 15).contains(chat.getString(R.string.recording_audio)));
        send(chat, "ok"); // no trigger word: only the repeating simple text answers
        // At most 65 × 2 s = 130 s of clock, enough to pass now + 90.
        for (int i = 0; i < 65 && incoming(zoe).size() < 6; i++) pass(2000); // until the time trigger

        // "Hi there" appears twice because the simple text reply answered both "Pizza" and "ok";
        // "Too late" never arrives.
        assertEquals(java.util.Arrays.asList("AUDIO:null00:03", "Hi there", "Hi there", "IMAGE:cat.jpgnull", "Wake up", "Yum"), incoming(zoe));
        List<ConversationEntity> list = messages(zoe);
        // Index 4 is the picked image itself: opening entry, "Pizza", the two replies, then the
        // image.
        assertEquals(MessageType.IMAGE, list.get(4).getMessageType());
        assertEquals(Direction.OUTGOING, list.get(4).getDirection());
        // Media replies are consumed; text replies repeat (the default) and stay stored.
        assertEquals(1, (int) db(() -> count("auto_conversation", zoe)));
        assertEquals(3, (int) db(() -> count("advanced_auto_conversation", zoe)));
    }

    @Test
    public void longTextTypesAtMostSixSecondsAndIsConsumedWithoutRepeat() {
        ChatSettingsStore2.getInstance().setShowSeconds(TestSupport.app(), false); // repeat text replies: off
        ChatSettingsStore2.getInstance().setRealMode(TestSupport.app(), true);
        ContactEntity ivy = contact("Ivy");
        // 80 copies of 'a'.
        String story = new String(new char[80]).replace('\0', 'a'); // 80 characters: 8 s, capped at 6 s
        simple(ivy, story, MessageType.TEXT);
        ConversationActivity chat = open(ivy);
        send(chat, "Tell me");
        // 24 × 250 ms = 6 s of clock pass with no reply stored yet.
        for (int i = 0; i < 24; i++) pass(250); // the 1 s receipt save and 5 s of typing
        assertEquals(0, incoming(ivy).size());
        until(chat, ivy, 1, 10);
        // With repeat off, even the text reply is removed once used.
        TestSupport.await(() -> db(() -> count("auto_conversation", ivy)) == 0);
        send(chat, "Hello?"); // nothing left to answer with
        // 40 × 250 ms = 10 s more, with still only the one earlier reply.
        for (int i = 0; i < 40; i++) pass(250);
        assertEquals(1, incoming(ivy).size());
    }

    private static int count(String table, ContactEntity c) {
        // The table name is concatenated into the SQL; only the two fixed names above are passed.
        try (android.database.Cursor cursor = dm().getDatabase().query(
                "SELECT COUNT(*) FROM " + table + " WHERE refContactId = ?", new Object[]{c.getContactId()})) {
            // COUNT(*) always returns one row, so moveToFirst lands on it.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
