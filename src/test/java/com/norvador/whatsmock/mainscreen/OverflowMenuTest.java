/*
 * Tests each overflow-menu entry of MainActivity through TestSteps.menu, with a fresh activity
 * started in setUp for every test. Started activities are popped from Robolectric's shadow queue
 * by nextStarted, so each call consumes one intent, in order. The tests cover saving and sharing a
 * screenshot through ShareActivity, with a WhatsApp target registered in the shadow package
 * manager. They also cover clearing the call log only from the calls tab, the rate, share, follow
 * and UI editor entries, and the dark-mode toggle that restarts the activity and persists across
 * starts.
 */
package com.norvador.whatsmock.mainscreen;

import static com.norvador.whatsmock.TestSteps.menu;
import static com.norvador.whatsmock.mainscreen.Screens.rows;
import static com.norvador.whatsmock.TestSteps.tapPopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.ShareActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.UIEditorActivity;
import com.norvador.whatsmock.dialogs.FollowUsDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main screen's overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class OverflowMenuTest {

    /**
     * The dark-mode test replaces this field, so nextStarted then reads the new activity's queue.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        main = TestSupport.start(MainActivity.class, new Intent()).get();
    }

    /**
     * Pops the next started intent, and fails at once if the menu action started nothing.
     */
    private Intent nextStarted() {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The colour of the selected chats tab's label, which follows the theme. */
    private static int chatsLabelColor(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tlIndicator);
        // Tab 1 is chats, and its label colour is the signal for which theme is active.
        return ((TextView) ((ViewGroup) tabs.getTabAt(1).getCustomView()).getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void screenshotIsSavedAndSharedThroughShareActivity() throws Exception {
        menu(main, R.id.optTakeSnapshot);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(main.getString(R.string.screenshot_saved)));
        // Everything after the first ": " in the toast is the saved path; for example, "Saved:
        // /x/a.png" yields /x/a.png.
        File saved = new File(toast.substring(toast.indexOf(": ") + 2));
        // A non-zero length shows that image bytes were actually written.
        assertTrue(saved.length() > 0);

        menu(main, R.id.optShareScreen);
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity receives the screenshot through the SHARE_IMAGE_PATH extra.
        File shot = new File(share.getStringExtra("SHARE_IMAGE_PATH"));
        assertTrue(shot.length() > 0);

        // WhatsApp installed: the picture goes to it; then the screenshot is deleted.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // The filter matches an image ACTION_SEND in the default category, so the registered
        // WhatsApp activity resolves for the share.
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        // ShareActivity is started with the intent MainActivity built, so it works on the same
        // file.
        ShareActivity shareActivity = TestSupport.start(ShareActivity.class, share).get();
        shareActivity.findViewById(R.id.btWhatsAppShare).performClick();
        Intent sent = shadowOf(shareActivity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The picture travels as a content Uri rather than a file path.
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // No Hangouts activity was registered, so that button only produces the not-installed
        // toast.
        shareActivity.findViewById(R.id.btHangoutShare).performClick();
        assertEquals("Hangouts " + main.getString(R.string.is_not_installed), ShadowToast.getTextOfLatestToast());
        shareActivity.findViewById(R.id.ibDelete).performClick();
        // Delete asks for confirmation, and the positive button removes the file and closes the
        // screen.
        TestSteps.tapDialogButton(Dialog.BUTTON_POSITIVE);
        assertFalse(shot.exists());
        assertTrue(shareActivity.isFinishing());
    }

    @Test
    public void clearCallLogIsOfferedOnTheCallsTabAndEmptiesIt() throws Exception {
        // Anna gets two calls, so clearing must remove more than one row.
        rows("INSERT INTO contact (contactId, name, lastUpdated, onlineStatus, unreadCount, isGroup, videoCallVideoId) VALUES (?, ?, 0, 0, 0, 0, 0)", 1, "Anna");
        rows("INSERT INTO call (callDate, refContactId, callStatus, callType) VALUES (?, ?, 0, 0)", 1000, 1);
        rows("INSERT INTO call (callDate, refContactId, callStatus, callType) VALUES (?, ?, 0, 0)", 2000, 1);
        // Not offered on the chats tab.
        main.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        // On the chats tab the popup lacks the entry, so tapPopupItem fails its own assertion.
        assertThrows(AssertionError.class, () -> tapPopupItem(R.id.optClearCallLog));
        ((ViewPager) main.findViewById(R.id.vpMainViewPager)).setCurrentItem(3);
        TestSupport.await(() -> TestSupport.texts(main.findViewById(R.id.rvCallLog)).contains("Anna"));
        // After moving to calls at index 3 and waiting for the rows, the entry is offered.
        menu(main, R.id.optClearCallLog);
        TestSteps.tapDialogButton(Dialog.BUTTON_POSITIVE);
        TestSupport.await(() -> main.findViewById(R.id.tvNoCallLogs).isShown());
        // The table is queried directly, so the check covers storage and not just the list; both
        // rows must be gone.
        try (android.database.Cursor calls = DatabaseManager.getInstance(main).getDatabase().getOpenHelper().getReadableDatabase().query("SELECT * FROM call")) {
            assertEquals(0, calls.getCount());
        }
    }

    @Test
    public void rateShareFollowAndUiEditor() throws Exception {
        menu(main, R.id.optRateThisApp);
        // Rating opens the market scheme details page for this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), nextStarted().getDataString());
        menu(main, R.id.optShare);
        // Share wraps a text intent in a chooser, and that inner text carries the package name.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(main.getPackageName()));
        menu(main, R.id.optFollow);
        // Follow shows a dialog fragment tagged with FollowUsDialog's simple name.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FollowUsDialog.class.getSimpleName()));
        menu(main, R.id.optUiEditor);
        Intent editor = nextStarted();
        assertEquals(UIEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The default of -1 makes a missing extra fail, so the editor must be given page 0
        // explicitly.
        assertEquals(0, editor.getIntExtra("WHATSMOCK_EDITOR_PAGE", -1));
    }

    @Test
    public void darkModeSwitchesTheThemeAndStays() throws Exception {
        menu(main, R.id.optDarkMode);
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the old light-themed activity instead of leaving it
        // beneath the restart.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        int darkGreen = main.getColor(R.color.dark_mode_green);
        MainActivity dark = TestSupport.start(MainActivity.class, restart).get();
        assertEquals(darkGreen, chatsLabelColor(dark));

        // Started again later, it is still dark; a second tap goes back to light.
        main = TestSupport.start(MainActivity.class, new Intent()).get();
        assertEquals(darkGreen, chatsLabelColor(main));
        menu(main, R.id.optDarkMode);
        MainActivity light = TestSupport.start(MainActivity.class, nextStarted()).get();
        // In light mode, the selected chats label is white.
        assertEquals(light.getColor(R.color.white), chatsLabelColor(light));
    }
}
