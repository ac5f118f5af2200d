/*
 * One Robolectric test that works through ConversationActivity's menu for a stored contact. It
 * opens the chat, sends three texts, then checks wallpaper picking and resetting, the unread-count
 * dialog, delete-all, and the intents started by the call submenu, the settings and UI editor
 * entries and the call button. Stored state is read back with stored(), which always fetches a
 * fresh copy of the contact from the database. Captured intents are named by their short class
 * name through opened(), which consumes each intent it reads.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Wallpaper per chat and back to default, unread count, delete all, and the menu's other screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    private static ContactEntity stored(ContactEntity c) {
        // The ContactEntity held by the test is a stale copy, so the current row is found by id
        // among all stored contacts; the method throws an AssertionError when the contact is gone.
        for (ContactEntity e : db(() -> dm().getAllContacts())) if (e.getContactId() == c.getContactId()) return e;
        throw new AssertionError("no contact " + c.getDisplayName());
    }

    private static File media(ContactEntity c, String name) throws Exception {
        File file = new File(MediaFileManager.getInstance().getFilePath(name, String.valueOf(c.getContactId()), MediaFileManager.Directory.MEDIA, true));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 100 zero bytes, so the file exists and later existence checks mean something.
            out.write(new byte[100]);
        }
        return file;
    }

    /** Picks a wallpaper through the menu; the media picker answers with the file it saved. */
    private static void pickWallpaper(ConversationActivity chat, String name) {
        menu(chat, R.id.optChangeWallpaper);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        // The menu must start the picker in wallpaper mode.
        assertTrue(picker.getBooleanExtra("IS_WALLPAPER", false));
        // The picker is never run; its result is sent back with the file name that media() already
        // wrote.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("IMAGE_NAME", name).putExtra("IS_WALLPAPER", true));
        TestSupport.settle();
    }

    private static String opened(ConversationActivity chat) {
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot, so ".ReceiveCallActivity" or
        // "com.x.ReceiveCallActivity" becomes "ReceiveCallActivity".
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private static void typeInDialog(String text) {
        // Fills the first EditText in the latest dialog and confirms with the positive button.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void wallpaperUnreadDeleteAllAndMenuScreens() throws Exception {
        ContactEntity kim = contact("Kim");
        kim.setUnreadCount(3);
        db(() -> {
            // The unread count of 3 is stored before the chat opens, so the later 0 can only come
            // from opening the chat.
            dm().saveContact(kim);
            return null;
        });
        ConversationActivity chat = open(kim);
        TestSupport.await(() -> stored(kim).getUnreadCount() == 0); // opening the chat reads it
        for (String text : new String[]{"one", "two", "three"}) {
            ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
            chat.findViewById(R.id.ibSendOutGoing).performClick();
            TestSupport.settle();
        }
        // Four rows: the day divider plus the three sent texts.
        TestSupport.await(() -> messages(kim).size() == 4);

        // Wallpaper: a new pick replaces (and deletes) the old file; default removes it.
        File first = media(kim, "wall1.jpg");
        pickWallpaper(chat, "wall1.jpg");
        TestSupport.await(() -> "wall1.jpg".equals(stored(kim).getWallpaper()));
        File second = media(kim, "wall2.jpg");
        pickWallpaper(chat, "wall2.jpg");
        TestSupport.await(() -> "wall2.jpg".equals(stored(kim).getWallpaper()));
        // Picking the second wallpaper deletes the first wallpaper's file.
        assertFalse(first.exists());
        menu(chat, R.id.optDefaultWallpaper);
        TestSupport.await(() -> stored(kim).getWallpaper() == null);
        assertFalse(second.exists());
        ImageView wallpaper = chat.findViewById(R.id.ivWallpaper);
        // With no wallpaper stored, the chat shows the default background drawable.
        assertEquals(R.drawable.background, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());

        // Unread count: empty input changes nothing, a number is stored.
        menu(chat, R.id.optSetUnreadCount);
        // Empty input is confirmed first; only the later 7 is expected to reach the database.
        typeInDialog("");
        menu(chat, R.id.optSetUnreadCount);
        typeInDialog("7");
        TestSupport.await(() -> stored(kim).getUnreadCount() == 7);

        // Delete all keeps only the opening divider.
        menu(chat, R.id.optDeleteAll);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> messages(kim).size() == 1);
        // Delete-all keeps only the divider row, so the single row left has the DIVIDER direction.
        assertEquals("DIVIDER", messages(kim).get(0).getDirection().name());

        // The other entries open their screens.
        menu(chat, R.id.optCall); // the call entries sit in its submenu
        TestSteps.tapPopupItem(R.id.optReceiveCall);
        DialogFragment call = dialog(chat, CallReceiveDialog.class);
        call.getView().findViewById(R.id.rbCallNow).performClick();
        call.getView().findViewById(R.id.tvOk).performClick();
        Intent ring = shadowOf(chat).getNextStartedActivity();
        assertEquals("ReceiveCallActivity", ring.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        // The ringing screen gets the chat's contact id; the default of 0 makes a missing extra
        // fail the check.
        assertEquals(kim.getContactId(), ring.getLongExtra("CONTACT_ID", 0));
        menu(chat, R.id.optCall); // the call entries sit in its submenu
        TestSteps.tapPopupItem(R.id.optReceiveVideoCall);
        call = dialog(chat, CallReceiveDialog.class);
        call.getView().findViewById(R.id.rbCallNow).performClick();
        call.getView().findViewById(R.id.tvOk).performClick();
        assertEquals("ReceiveVideoCallActivity", opened(chat));
        menu(chat, R.id.optCall); // the call entries sit in its submenu
        TestSteps.tapPopupItem(R.id.optVideoLibrary);
        assertEquals("VideoCallLibraryActivity", opened(chat));
        menu(chat, R.id.optSettings);
        assertEquals("SettingsActivity", opened(chat));
        menu(chat, R.id.optUiEditor);
        assertEquals("UIEditorActivity", opened(chat));
        chat.findViewById(R.id.ibCall).performClick();
        assertEquals("CallActivity", opened(chat));
        // Every started intent has been consumed above, so a null here means the last tap started
        // nothing more.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
