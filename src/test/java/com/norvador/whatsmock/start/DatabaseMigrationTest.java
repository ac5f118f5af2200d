/*
 * Builds by hand a schema-1 SQLite file under the app's database name, with contact, conversation,
 * group_member and call tables and a few rows. It marks the file as version 1 and closes it.
 * Opening the Room database through DatabaseManager then has to migrate it to version 7. The
 * checks run on the app's database executor so they follow the work it queued on open. They cover
 * kept rows, columns added with defaults and a seeded own-status row.
 */
package com.norvador.whatsmock.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.db.AppDatabase;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A database left by the first app version (schema 1) is carried to version 7 by DbMigrations, keeping its rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    @Test
    public void versionOneDatabaseMigratesToSeven() throws Exception {
        Application app = TestSupport.app();
        // Uses the file name the app's database opens, so Room finds this file instead of creating
        // a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("my-database"), null);
        old.execSQL("CREATE TABLE contact (contactId INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, onlineStatus INTEGER, "
                + "profilePic TEXT, wallpaper TEXT, customStatus TEXT, unreadCount INTEGER NOT NULL, isGroup INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE conversation (conversationId INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, imageUrl TEXT, "
                + "type INTEGER, messageDirection INTEGER, deliveryStatus INTEGER, time INTEGER, mediaLength TEXT, "
                + "isExtended INTEGER NOT NULL, refContactId INTEGER NOT NULL, groupMemberId INTEGER NOT NULL, isDownloaded INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE group_member (groupMemberId INTEGER PRIMARY KEY AUTOINCREMENT, refContactId INTEGER NOT NULL, name TEXT, color INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE call (callId INTEGER PRIMARY KEY AUTOINCREMENT, callDate INTEGER, refContactId INTEGER NOT NULL, callStatus INTEGER NOT NULL)");
        // Two contacts: Anna, a plain chat with 2 unread, and Team, a group.
        old.execSQL("INSERT INTO contact VALUES (1, 'Anna', 0, NULL, NULL, NULL, 2, 0), (2, 'Team', 0, NULL, NULL, NULL, 0, 1)");
        old.execSQL("INSERT INTO conversation VALUES (1, 'Hello', NULL, 0, 1, 3, 1000, NULL, 0, 1, 0, 0)");
        old.execSQL("INSERT INTO group_member VALUES (1, 2, 'Bob', -65536)");
        old.execSQL("INSERT INTO call VALUES (1, 2000, 1, 1)");
        // Version 1 is what makes Room run the migrations from 1 upward.
        old.setVersion(1);
        old.close();

        AppDatabase database = DatabaseManager.getInstance(app).getDatabase();
        // Read on the app's database executor, after the default-status step it queued.
        DatabaseActions.executor.submit(() -> check(database)).get();
    }

    /**
     * Runs on the executor; the get() above blocks until it ends and rethrows an assertion failure
     * wrapped in ExecutionException, so a failure here fails the test.
     */
    private static void check(AppDatabase database) {
        // Opening the writable database runs any pending migration before the version is read.
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        assertEquals(7, db.getVersion());
        List<ContactEntity> contacts = database.contactDao().getContactsSnapshot();
        // Of the two inserted contacts, only Anna comes back from the snapshot query.
        assertEquals(1, contacts.size());
        assertEquals("Anna", contacts.get(0).getDisplayName());
        assertEquals(2, contacts.get(0).getUnreadCount());
        // phoneNumber did not exist in schema 1, so it must read as null.
        assertNull(contacts.get(0).getPhoneNumber());
        // The one migrated message comes back with its text.
        List<ConversationEntity> messages = database.conversationDao().getRecentConversations(1);
        assertEquals(1, messages.size());
        assertEquals("Hello", messages.get(0).getData());
        try (Cursor member = db.query("SELECT name, adminUser, memberFromContactId FROM group_member");
             Cursor call = db.query("SELECT callDate, callType FROM call");
             Cursor status = db.query("SELECT COUNT(*) FROM status WHERE refContactId IS NULL")) {
            member.moveToFirst();
            assertEquals("Bob", member.getString(0));
            // adminUser and memberFromContactId are later columns; the migrated member gets 0 and
            // -1 in them.
            assertEquals(0, member.getInt(1));
            assertEquals(-1, member.getLong(2));
            call.moveToFirst();
            assertEquals(2000, call.getLong(0));
            // callType, also a later column, is 0 for the old call, whose date stays 2000.
            assertEquals(0, call.getInt(1));
            // The own status row the migration seeds, and no second one from the default-status step.
            status.moveToFirst();
            assertEquals(1, status.getInt(0));
        }
        // The status table must also answer through its DAO.
        assertNotNull(database.statusDao().getLatestStatus());
    }
}
