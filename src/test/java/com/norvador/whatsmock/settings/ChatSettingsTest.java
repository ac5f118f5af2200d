/*
 * Sets each chat option from the settings screen, then opens a conversation to check that each
 * took effect. The chat must show the wallpaper, the date format on an old divider, the hidden
 * receive button, the seen receipt and 24-hour times. A second settings screen then confirms the
 * stored time choice, resets the wallpaper and picks the dark theme, which restarts the main
 * screen. Native graphics mode lets the picked picture be turned and saved as real pixels.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.FontSettingsActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.SettingsActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The chat settings screen; each choice shows in the chat screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSettingsTest {

    /**
     * Builds a contact whose conversation already holds one DIVIDER row dated 5 March 2020, so the
     * chat has a fixed date to show in the chosen format. Calendar.set leaves the current time of
     * day in place; only the date is checked.
     */
    private static ContactEntity annWithOldDivider() {
        ContactEntity ann = TestSteps.contact("Ann");
        ConversationEntity divider = new ConversationEntity();
        divider.setRefContactId(ann.getContactId());
        divider.setDirection(ConversationEntity.Direction.DIVIDER);
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MARCH, 5);
        divider.setTimestamp(day.getTime());
        // TestSteps.db expects a call that returns a value, hence the null after the save.
        TestSteps.db(() -> {
            DatabaseManager.getInstance(TestSupport.app()).saveConversation(divider);
            return null;
        });
        return ann;
    }

    @Test
    public void choicesShowInTheChat() throws Exception {
        TestSupport.grantAll();
        TestSteps.galleryApp();
        File picture = TestSteps.cachedPicture("beach.png", 400, 300);
        ContactEntity ann = annWithOldDivider();
        SettingsActivity settings = TestSupport.start(SettingsActivity.class, new Intent()).get();

        settings.findViewById(R.id.rlChangeWallpaper).performClick();
        // pickPicture answers the wallpaper request with the cached 400 by 300 picture and presses
        // rotate-left before saving.
        TestSteps.pickPicture(settings, shadowOf(settings).getNextStartedActivityForResult(), picture, R.id.ibRotateLeft);
        // The wallpaper is expected under the fixed name wallpaper.png with no sub-directory. A
        // length over 50 bytes only shows that a non-empty image was written.
        String wallpaper = MediaFileManager.getInstance().getFilePath("wallpaper.png", null, MediaFileManager.Directory.MEDIA, false);
        assertTrue(new File(wallpaper).length() > 50);
        // Each click toggles one option: the time format, whether the receive button shows, and
        // seen receipts for sent messages.
        settings.findViewById(R.id.rlTimeFormat).performClick();
        settings.findViewById(R.id.rlShowBothButton).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.ibSendIncoming).getVisibility());
        assertTrue(TestSupport.texts(settings.findViewById(R.id.rlShowBothButton)).contains("hide the receive button"));   // what turning it on does
        settings.findViewById(R.id.rbSeen).performClick();
        ((Spinner) settings.findViewById(R.id.spDateFormat)).setSelection(2);   // YYYY/MM/DD
        TestSupport.settle();
        settings.findViewById(R.id.rlChangeSplashBG).performClick();
        // The splash background row must start a screen with SPLASH_SCREEN_BG set; the test reads
        // the intent without running that screen.
        assertTrue(shadowOf(settings).getNextStartedActivity().getBooleanExtra("SPLASH_SCREEN_BG", false));
        settings.findViewById(R.id.rlFontSize).performClick();
        assertEquals(FontSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.ibBack).performClick();
        TestSupport.settle();
        assertTrue(settings.isFinishing());
        // Going back finishes settings with RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());

        Intent open = new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", ann);
        ConversationActivity chat = TestSupport.start(ConversationActivity.class, open).get();
        // A BitmapDrawable in the wallpaper view shows the saved file was loaded.
        assertTrue(((ImageView) chat.findViewById(R.id.ivWallpaper)).getDrawable() instanceof BitmapDrawable);
        // The divider's date must appear in the YYYY/MM/DD form chosen with spinner item 2.
        TestSteps.shown(chat.findViewById(R.id.rvConversation), "2020/03/05");
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hi Ann");
        assertEquals(View.GONE, chat.findViewById(R.id.ibSendIncoming).getVisibility());   // receive button off: outgoing only
        chat.findViewById(R.id.ibSendOutGoing).performClick();
        // Each poll advances the main looper by 100 ms so posted work can run, then reads the
        // contact's rows. The wait ends when three rows exist and the third carries the SEEN
        // receipt picked with rbSeen.
        TestSupport.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            List<ConversationEntity> all = TestSteps.db(() -> DatabaseManager.getInstance(chat).getConversationsByContactId((int) ann.getContactId()));
            return all.size() == 3 && all.get(2).getReceiptStatus() == ConversationEntity.ReceiptStatus.SEEN;
        });
        TestSteps.shown(chat.findViewById(R.id.rvConversation), "Hi Ann");
        // With (?s), .* may cross line breaks, so the regex needs a line holding only two digits,
        // a colon and two digits, as a 24-hour time reads. The two checks after it rule out AM and
        // PM.
        assertTrue(TestSupport.texts(chat.findViewById(R.id.rvConversation)).matches("(?s).*\\n\\d\\d:\\d\\d\\n.*"));
        assertFalse(TestSupport.texts(chat.findViewById(R.id.rvConversation)).contains(" PM"));
        assertFalse(TestSupport.texts(chat.findViewById(R.id.rvConversation)).contains(" AM"));

        // reset the wallpaper; then the dark theme, which restarts the main screen
        SettingsActivity again = TestSupport.start(SettingsActivity.class, new Intent()).get();
        // A fresh settings screen must show the 24-hour choice as stored.
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cbTwentyFourHourTime)).isChecked());
        again.findViewById(R.id.rlResetWallpaper).performClick();
        TestSteps.tapDialogButton(Steps.YES);
        // Confirming the reset deletes the wallpaper file.
        assertFalse(new File(wallpaper).exists());
        again.findViewById(R.id.rlTheme).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick at position 1 chooses the second entry of the theme list; YES then
        // confirms it.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        TestSteps.tapDialogButton(Steps.YES);
        Intent restart = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The main screen must restart with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SettingsActivity dark = TestSupport.start(SettingsActivity.class, new Intent()).get();
        // After the restart, the theme row must name the dark theme.
        assertEquals(dark.getString(R.string.dark), ((TextView) dark.findViewById(R.id.tvTheme)).getText().toString());
    }
}
