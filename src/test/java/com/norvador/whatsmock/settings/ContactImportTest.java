/*
 * Imports phone contacts through the main screen's floating buttons, against a fake contacts
 * provider registered under the contacts authority. Rows are written with put and addContact
 * before the main screen starts. pick then opens the picker and answers it with a contact uri or a
 * cancellation. The test reads the app's database and profile files to see what was kept. The
 * second test answers the runtime permission requests in order and checks when the picker opens.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/** The chats FAB imports a contact picked from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactImportTest {

    /** The phone's contacts, as the contacts app serves them: contacts, their phones, their photos. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The in-memory database is static, so every call reaching the provider shares it;
         * onCreate replaces it whenever the provider is set up, so each test starts empty.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database. The columns use the contacts data names:
            // data1 holds the number, data2 its type, data15 the photo bytes.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT, data2 INTEGER)");
            db.execSQL("CREATE TABLE photos (contact_id INTEGER, data15 BLOB)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            // Routing by path: a uri whose first segment is data reads phones with the caller's
            // own selection and arguments.
            if (path.get(0).equals("data")) return db.query("phones", projection, selection, args, null, null, order);
            // A three-segment uri, such as contacts, an id and photo, reads that contact's photos.
            // Any other uri reads the contact row whose _id is the second segment.
            if (path.size() == 3) return db.query("photos", projection, "contact_id = ?", new String[]{path.get(1)}, null, null, null);
            return db.query("contacts", projection, "_id = ?", new String[]{path.get(1)}, null, null, null);
        }

        /** content://com.android.contacts/contacts, /phones or /photos: a row of that table. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table comes from the uri's last segment. The new row id is returned on a
            // contacts uri whatever the table, and put parses it back.
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Takes names and values in turn. Byte arrays go in as blobs and every other value as its
     * string form, so ids and phone types are stored as text such as "2". An odd number of
     * arguments fails at pairs[i + 1].
     */
    private static long put(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof byte[]) values.put((String) pairs[i], (byte[]) pairs[i + 1]);
            else values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // The insert goes through the app's content resolver to whatever provider holds the
        // contacts authority; here that is PhoneContacts.
        Uri row = TestSupport.app().getContentResolver().insert(Uri.parse("content://" + ContactsContract.AUTHORITY + "/" + table), values);
        return ContentUris.parseId(row);
    }

    /** A phone contact with one number (and a photo), as the contacts app holds it. */
    private static Uri addContact(String name, String number, int type, byte[] photo) {
        long id = put("contacts", "display_name", name);
        // Each contact gets exactly one phone row, whose type decides whether the app treats it as
        // mobile.
        put("phones", "contact_id", id, "data1", number, "data2", type);
        if (photo != null) put("photos", "contact_id", id, "data15", photo);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    /**
     * Opens the floating menu, then its contact button; the request it starts must be ACTION_PICK.
     */
    private static void pick(MainActivity main, Uri contact) {
        main.findViewById(R.id.fabSupport).performClick();
        main.findViewById(R.id.fabGetContact).performClick();
        TestSupport.settle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A null contact is answered with RESULT_CANCELED and no data, as backing out of the
        // picker is; otherwise RESULT_OK carries the contact uri. settle then lets the import run
        // before the next step.
        shadowOf(main).receiveResult(pick.intent, contact == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                contact == null ? null : new Intent().setData(contact));
        TestSupport.settle();
    }

    @Test
    public void importsPickedContacts() throws Exception {
        TestSupport.grantAll();
        // Registers the fake provider under the real contacts authority, so the app's contact
        // queries reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // A 200-byte photo lets the saved profile file's length show that it was copied whole.
        byte[] photo = new byte[200];
        Uri ann = addContact("Ann Lee", "+44 7700 900123", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, photo);
        Uri bob = addContact("Bob Roe", "020 7946 0000", ContactsContract.CommonDataKinds.Phone.TYPE_HOME, null);

        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        pick(main, ann);
        pick(main, null);   // the user backs out of the picker: nothing is imported
        pick(main, bob);

        List<ContactEntity> contacts = TestSteps.db(() -> DatabaseManager.getInstance(main).getAllContacts());
        assertEquals(2, contacts.size());
        // The database order is not relied on: the two contacts are told apart by display name.
        ContactEntity a = contacts.get(0).getDisplayName().equals("Ann Lee") ? contacts.get(0) : contacts.get(1);
        ContactEntity b = a == contacts.get(0) ? contacts.get(1) : contacts.get(0);
        assertEquals("+44 7700 900123", a.getPhoneNumber());
        assertEquals(200, new File(MediaFileManager.getInstance().getFilePath(a.getProfilePic(), null, MediaFileManager.Directory.PROFILE, false)).length());
        assertEquals("Bob Roe", b.getDisplayName());
        assertEquals("", b.getPhoneNumber());   // only a home number: no mobile to import
        assertEquals("", b.getProfilePic());
        // The main list is read only after the pager's text includes the later imported name.
        TestSupport.await(() -> TestSupport.texts(main.findViewById(R.id.vpMainViewPager)).contains("Bob Roe"));
        assertTrue(TestSupport.texts(main.findViewById(R.id.vpMainViewPager)).contains("Ann Lee"));
    }

    @Test
    public void asksForContactsThenStorageBeforePicking() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        main.findViewById(R.id.fabSupport).performClick();
        main.findViewById(R.id.fabGetContact).performClick();
        // answerPermissions answers the pending request with the given grant and returns its
        // request code and permission as text; refusing contacts must leave the picker unopened.
        assertEquals("5011 android.permission.READ_CONTACTS", Steps.answerPermissions(main, false));
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());   // refused: no picker
        main.findViewById(R.id.fabSupport).performClick();
        main.findViewById(R.id.fabGetContact).performClick();
        assertEquals("5011 android.permission.READ_CONTACTS", Steps.answerPermissions(main, true));
        // storage is asked next; the picker opens whatever the answer (the photo then may not be kept)
        assertEquals("5010 android.permission.READ_EXTERNAL_STORAGE", Steps.answerPermissions(main, false));
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
