package com.norvador.whatsmock.conversation;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the chat tests: database work off the main thread, contacts, the chat screen. */
final class ChatTestSupport {
    private ChatTestSupport() {
    }

    /** Room refuses the main thread, which is the test thread here. */
    static <T> T db(Callable<T> work) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) throw new IllegalStateException(error.get());
        return result.get();
    }

    static DatabaseManager manager() {
        return DatabaseManager.getInstance(TestSupport.app());
    }

    /** A contact (or group with members) stored as the contact editors store it. */
    static ContactEntity contact(String name, String... members) {
        ContactEntity c = new ContactEntity();
        c.setDisplayName(name);
        c.setBlocked(members.length > 0);
        List<GroupMemberEntity> list = new ArrayList<>();
        for (String m : members) {
            GroupMemberEntity g = new GroupMemberEntity();
            g.setName(m);
            list.add(g);
        }
        long id = db(() -> {
            long rowId = manager().insertContact(c);
            for (GroupMemberEntity g : list) g.setContactId(rowId);
            if (!list.isEmpty()) manager().insertGroupMembers(list);
            return rowId;
        });
        c.setContactId(id);
        return c;
    }

    static List<GroupMemberEntity> members(long groupId) {
        return db(() -> {
            List<GroupMemberEntity> out = new ArrayList<>();
            try (android.database.Cursor cursor = manager().getDatabase().query(
                    "SELECT groupMemberId, name FROM group_member WHERE refContactId = ?", new Object[]{groupId})) {
                while (cursor.moveToNext()) {
                    GroupMemberEntity g = new GroupMemberEntity();
                    g.setGroupId(cursor.getLong(0));
                    g.setName(cursor.getString(1));
                    out.add(g);
                }
            }
            return out;
        });
    }

    static List<ConversationEntity> messages(ContactEntity c) {
        return db(() -> manager().getConversationsByContactId((int) c.getContactId()));
    }

    static ConversationActivity open(ContactEntity c) {
        Intent intent = new Intent(TestSupport.app(), ConversationActivity.class);
        intent.putExtra("CONTACT", c);
        return TestSupport.start(ConversationActivity.class, intent).get();
    }

    /** Lets the screen's delayed tasks (the 1 s status save) run. */
    static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestSupport.settle();
    }

    /** Waits until the chat list shows the text, letting frames pass so the list lays out. */
    static void shown(ConversationActivity chat, String text) {
        TestSupport.await(() -> {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            return TestSupport.texts(chat.findViewById(com.norvador.whatsmock.pro.R.id.rvConversation)).contains(text);
        });
    }

    /** The chat row showing the text. */
    static View row(ConversationActivity chat, String text) {
        RecyclerView rows = chat.findViewById(com.norvador.whatsmock.pro.R.id.rvConversation);
        pass(20);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestSupport.texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Clicks the row of a list (dialog or screen) whose texts contain the given text. */
    static void clickRow(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestSupport.texts(row).contains(text)) {
                row.performClick();
                TestSupport.settle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + TestSupport.texts(list));
    }
}
