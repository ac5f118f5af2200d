/*
 * Chat test fixtures. contact() stores a contact, or a group together with its members, and
 * returns the entity carrying its new row id. members() and messages() read group members and the
 * stored conversation back for assertions. open() starts ConversationActivity for that contact.
 * shown() and row() find text among the rows of rvConversation. All database work goes through the
 * db and dm steps from TestSteps.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the chat tests beyond TestSteps: contacts and groups, messages, the chat screen. */
final class ChatTestSupport {
    private ChatTestSupport() {
    }

    /** A contact (or group with members) stored as the contact editors store it. */
    static ContactEntity contact(String name, String... members) {
        ContactEntity c = new ContactEntity();
        c.setDisplayName(name);
        // Passing any member name makes the contact a group; with none, it is a plain contact and
        // no member rows are written.
        c.setGroup(members.length > 0);
        List<GroupMemberEntity> list = new ArrayList<>();
        for (String m : members) {
            GroupMemberEntity g = new GroupMemberEntity();
            g.setName(m);
            list.add(g);
        }
        // Members can only be given their contactId after insertContact returns the new row id, so
        // both inserts run inside one db call in that order.
        long id = db(() -> {
            long rowId = dm().insertContact(c);
            for (GroupMemberEntity g : list) g.setContactId(rowId);
            if (!list.isEmpty()) dm().insertGroupMembers(list);
            return rowId;
        });
        // The id is copied back so the returned entity can be handed to open(), messages() and
        // members().
        c.setContactId(id);
        return c;
    }

    static List<GroupMemberEntity> members(long groupId) {
        return db(() -> {
            List<GroupMemberEntity> out = new ArrayList<>();
            // Only the id and name columns are read, so the returned members have no contactId
            // set.
            try (android.database.Cursor cursor = dm().getDatabase().query(
                    "SELECT groupMemberId, name FROM group_member WHERE refContactId = ?", new Object[]{groupId})) {
                while (cursor.moveToNext()) {
                    GroupMemberEntity g = new GroupMemberEntity();
                    g.setGroupMemberId(cursor.getLong(0));
                    g.setName(cursor.getString(1));
                    out.add(g);
                }
            }
            return out;
        });
    }

    static List<ConversationEntity> messages(ContactEntity c) {
        return db(() -> dm().getConversationsByContactId((int) c.getContactId()));
    }

    static ConversationActivity open(ContactEntity c) {
        Intent intent = new Intent(TestSupport.app(), ConversationActivity.class);
        // The chat finds its contact through the "CONTACT" extra, so the entity should carry the
        // stored id that contact() sets.
        intent.putExtra("CONTACT", c);
        return TestSupport.start(ConversationActivity.class, intent).get();
    }

    /** Waits until the chat list shows the text, letting frames pass so the list lays out. */
    static void shown(ConversationActivity chat, String text) {
        TestSteps.shown(chat.findViewById(com.norvador.whatsmock.pro.R.id.rvConversation), text);
    }

    /** The chat row showing the text. */
    static View row(ConversationActivity chat, String text) {
        RecyclerView rows = chat.findViewById(com.norvador.whatsmock.pro.R.id.rvConversation);
        // Letting frames pass gives the RecyclerView its children; only rows currently attached
        // are searched, so a row scrolled out of view raises the AssertionError.
        pass(20);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestSupport.texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
