/*
 * Covers forwarding chat messages. The first test sends a text, stores an image message directly,
 * and selects both with a long press and a tap. It starts ContactForwardListActivity from the
 * recorded intent, picks two of the other contacts and sends. It then checks each recipient got
 * outgoing copies and its own copy of the image file, while the unpicked contact and the sender
 * are unchanged. The second test checks that reloading after adding a contact keeps the selection
 * at one entry per contact.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ContactForwardListActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

/** Selected messages, text and image, forwarded to the contacts chosen in ContactForwardListActivity. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    /** A stored incoming image message with its file in the contact's media folder. */
    static ConversationEntity image(ContactEntity c, String name) throws Exception {
        // The file is written with 200 zero bytes, so mediaExists can recognise a copy by its
        // length alone.
        String path = MediaFileManager.getInstance().getFilePath(name, String.valueOf(c.getContactId()), MediaFileManager.Directory.MEDIA, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[200]);
        }
        ConversationEntity e = new ConversationEntity();
        e.setRefContactId(c.getContactId());
        e.setDirection(Direction.INCOMING);
        e.setMessageType(MessageType.IMAGE);
        e.setImageUrl(name);
        e.setTimestamp(new Date());
        e.setGroupMemberId(-1L);
        // Stored directly through the DAO rather than sent; the open chat only shows it once its
        // adapter reaches three items.
        long id = db(() -> dm().getDatabase().conversationDao().insertConversation(e));
        e.setConversationId(id);
        return e;
    }

    static boolean mediaExists(ConversationEntity e) {
        // The file is looked up under the message's own refContactId; a missing file has length 0,
        // so only an exact 200-byte file passes.
        return new File(MediaFileManager.getInstance().getFilePath(e.getImageUrl(), String.valueOf(e.getRefContactId()),
                MediaFileManager.Directory.MEDIA, false)).length() == 200;
    }

    private static void longPress(RecyclerView list, String text) {
        // A fixed 1080 x 1920 measure and layout creates the child views before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                // The long press starts the selection; settle lets the selection bar update before
                // the next tap.
                list.getChildAt(i).performLongClick();
                TestSupport.settle();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void forwardsSelectedMessagesToChosenContacts() throws Exception {
        ContactEntity anna = contact("Anna");
        ContactEntity ben = contact("Ben");
        ContactEntity cara = contact("Cara");
        ContactEntity dan = contact("Dan");
        ConversationActivity chat = open(anna);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Look at this");
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        TestSupport.await(() -> messages(anna).size() == 2);
        image(anna, "sunset.jpg");
        RecyclerView rows = chat.findViewById(R.id.rvConversation);
        // Three items: the opening entry, the text and the image.
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 3);
        pass(1500); // the chat saves 1 s after the last send and reloads, which ends a selection begun before

        longPress(rows, "Look at this");
        // Child 2 is the image row, relying on rows being laid out in stored order.
        rows.getChildAt(2).findViewById(R.id.rivImage).performClick(); // a tap adds to the selection
        assertEquals("2", ((android.widget.TextView) chat.findViewById(R.id.tvMarkCount)).getText().toString());
        chat.findViewById(R.id.ibForward).performClick();
        // The forward list is started with a plain start, not for result, so
        // getNextStartedActivity holds its intent.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactForwardListActivity.class.getName(), intent.getComponent().getClassName());
        ContactForwardListActivity forward = TestSupport.start(ContactForwardListActivity.class, intent).get();

        RecyclerView contacts = forward.findViewById(R.id.rvContact);
        // All four contacts are listed, Anna included.
        TestSupport.await(() -> contacts.getAdapter().getItemCount() == 4);
        clickRow(contacts, "Ben");
        clickRow(contacts, "Dan");
        clickRow(contacts, "Cara");
        clickRow(contacts, "Dan"); // changed her mind: Dan is unselected again
        // After Dan's second tap, only Ben and Cara remain, joined with ", " in the order they
        // were picked.
        assertEquals("Ben, Cara", ((android.widget.TextView) forward.findViewById(R.id.tvSelectedContacts)).getText().toString());
        forward.findViewById(R.id.fabSend).performClick();
        assertTrue(forward.isFinishing());
        // Three each: the opening entry plus the two forwarded messages.
        TestSupport.await(() -> messages(ben).size() == 3 && messages(cara).size() == 3);

        for (ContactEntity c : new ContactEntity[]{ben, cara}) {
            List<ConversationEntity> list = messages(c);
            assertEquals("Look at this", list.get(1).getData());
            // Forwarded copies are stored as OUTGOING, even the image that arrived as INCOMING.
            assertEquals(Direction.OUTGOING, list.get(1).getDirection());
            assertEquals(MessageType.IMAGE, list.get(2).getMessageType());
            assertEquals(Direction.OUTGOING, list.get(2).getDirection());
            // The copy's file is looked up in the recipient's folder, so the image file must have
            // been copied there.
            assertTrue(c.getDisplayName(), mediaExists(list.get(2)));
        }
        assertEquals(1, messages(dan).size()); // only its opening divider
        assertEquals(3, messages(anna).size());
    }

    @Test
    public void addingAContactDoesNotSelectAnyoneTwice() {
        contact("Ben");
        ContactForwardListActivity forward = TestSupport.start(ContactForwardListActivity.class,
                new Intent().putParcelableArrayListExtra("FORWARD_MESSAGES", new java.util.ArrayList<ConversationEntity>())).get();
        RecyclerView contacts = forward.findViewById(R.id.rvContact);
        TestSupport.await(() -> contacts.getAdapter().getItemCount() == 1);
        clickRow(contacts, "Ben");
        forward.findViewById(R.id.tvAddContact).performClick();
        contact("Cara"); // saved by the contact editor
        // The contact editor is not run: Cara is stored by the test, and the recorded request is
        // answered with RESULT_OK to make the list reload.
        shadowOf(forward).receiveResult(shadowOf(forward).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
        TestSupport.await(() -> contacts.getAdapter().getItemCount() == 2);
        clickRow(contacts, "Ben");
        // After the reload and one more tap, the text must read exactly "Ben", so Ben is not held
        // twice in the selection.
        assertEquals("Ben", ((android.widget.TextView) forward.findViewById(R.id.tvSelectedContacts)).getText().toString());
    }
}
