package com.norvador.whatsmock.contacts;

import static com.norvador.whatsmock.TestSteps.db;
import static com.norvador.whatsmock.TestSteps.dm;
import static com.norvador.whatsmock.TestSteps.find;
import static com.norvador.whatsmock.TestSteps.windowRoots;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvador.whatsmock.AddContactActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import androidx.lifecycle.LiveData;

import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** What the contacts tests store, read and tap beyond TestSupport and TestSteps: contacts, messages, members, rows, popup positions. */
final class Ui {
    private Ui() {
    }

    /** A contact (or a group) as the app stores one, for tests whose job starts from a saved contact. */
    static long saveContact(String name, boolean group) {
        ContactEntity c = new ContactEntity();
        c.setDisplayName(name);
        c.setGroup(group);
        c.setAbout("about " + name);
        c.setPhoneNumber("+1 555 01" + name.length());
        c.setLastUpdated(System.currentTimeMillis());
        return db(() -> dm().insertContact(c));
    }

    /** A message in the chat (from a group member when memberId is not 0), as the chat screen stores one. */
    static void saveMessage(long contactId, long memberId, ConversationEntity.MessageType type, String text) {
        ConversationEntity m = new ConversationEntity();
        m.setRefContactId(contactId);
        m.setGroupMemberId(memberId);
        m.setMessageType(type);
        m.setDirection(ConversationEntity.Direction.INCOMING);
        m.setData(text);
        m.setImageUrl(type == ConversationEntity.MessageType.TEXT ? null : text + ".jpg");
        m.setTimestamp(new java.util.Date());
        db(() -> {
            dm().saveConversation(m);
            return null;
        });
    }

    static void saveMembers(long groupId, GroupMemberEntity... members) {
        for (GroupMemberEntity m : members) m.setContactId(groupId);
        db(() -> {
            dm().insertGroupMembers(java.util.Arrays.asList(members));
            return null;
        });
    }

    static GroupMemberEntity member(String name, long fromContact) {
        GroupMemberEntity m = new GroupMemberEntity();
        m.setName(name);
        m.setMemberFromContactId(fromContact);
        return m;
    }

    static List<ContactEntity> contacts() {
        return db(() -> dm().getAllContacts());
    }

    static ContactEntity contact(String name) {
        for (ContactEntity c : contacts()) if (name.equals(c.getDisplayName())) return c;
        return null;
    }

    static List<ConversationEntity> conversations(long contactId) {
        return db(() -> dm().getConversationsByContactId((int) contactId));
    }

    static List<GroupMemberEntity> members(long groupId) {
        LiveData<List<GroupMemberEntity>> live = dm().getGroupMembers(groupId);
        final Object[] out = new Object[1];
        androidx.lifecycle.Observer<List<GroupMemberEntity>> observer = value -> out[0] = value;
        live.observeForever(observer);
        TestSupport.await(() -> out[0] != null);
        live.removeObserver(observer);
        @SuppressWarnings("unchecked") List<GroupMemberEntity> result = (List<GroupMemberEntity>) out[0];
        return result;
    }

    /** From a contact list's empty note, adds the named contact through the add-contact screen; the list gets its result. */
    static void addFromEmptyList(Activity list, String name) {
        TestSupport.await(() -> list.findViewById(R.id.rlNoContacts).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.tvAddContact).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        AddContactActivity addContact = TestSupport.start(AddContactActivity.class, add.intent).get();
        type(addContact, R.id.etName, name);
        addContact.findViewById(R.id.tvSave).performClick();
        TestSupport.await(() -> contact(name) != null);
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addContact).getResultIntent());
    }

    static void type(android.app.Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The list row (root id rlContactRoot) that shows exactly this name. */
    static View row(View root, String name) {
        return row(root, name, com.norvador.whatsmock.pro.R.id.rlContactRoot);
    }

    /** The list row (root view id rowId) that shows exactly this text. */
    static View row(View root, String name, int rowId) {
        View label = withText(root, name);
        if (label == null) throw new AssertionError("no row " + name);
        View v = label;
        while (v.getId() != rowId) v = (View) v.getParent();
        return v;
    }

    /** The view of the dialog fragment shown under its class's simple name. */
    static View dialogView(androidx.fragment.app.FragmentActivity a, Class<?> type) {
        TestSupport.settle();
        return a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()).getView();
    }

    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item at the given position of the popup menu on screen. */
    static void tapPopupItem(int position) {
        ListView list = null;
        for (View root : windowRoots()) {
            ListView found = find(root, ListView.class);
            if (found != null) list = found;
        }
        if (list == null) throw new AssertionError("no popup menu shown");
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, list.getAdapter().getItemId(position));
        TestSupport.settle();
    }
}
