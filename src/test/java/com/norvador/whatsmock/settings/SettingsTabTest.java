/*
 * Exercises the settings page of the main screen, tab 0, reached through settingsPage. One test
 * sets the own photo through the picker, gallery and crop steps, renames the app and resets the
 * name with an empty entry. It then clears all data and checks that only contacts and their photo
 * files go. Another test taps each link row and reduces the started intent to a class name, shared
 * text or data URI, and covers the WhatsApp share with and without that package installed. The
 * last test checks that the photo picker waits for storage permission.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.norvador.whatsmock.AppInfoActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.SettingsActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.editor.SettingsFragment;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The settings page (tab 0) of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTabTest {

    /**
     * Selects tab 0 and lets the pager attach its fragment, then returns the view of the first
     * SettingsFragment found; with none the test fails with an AssertionError.
     */
    private static View settingsPage(MainActivity main) {
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tlIndicator)).getTabAt(0).select();
        TestSupport.settle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) return f.getView();
        }
        throw new AssertionError("no settings page");
    }

    private static String file(String name, MediaFileManager.Directory dir) {
        return MediaFileManager.getInstance().getFilePath(name, null, dir, false);
    }

    @Test
    public void profilePhotoAppNameAndClearAll() throws Exception {
        // Permissions are granted and the gallery step is prepared ahead, so the picker round trip
        // runs without prompts.
        TestSupport.grantAll();
        TestSteps.galleryApp();
        File picture = TestSteps.cachedPicture("beach.png", 400, 300);
        ContactEntity friend = new ContactEntity();
        friend.setDisplayName("Ann Lee");
        // A saved 100-byte file gives the contact a photo in the profile directory, which
        // clear-all must remove.
        friend.setProfilePic(MediaFileManager.getInstance().saveStream(new java.io.ByteArrayInputStream(new byte[100]), null, MediaFileManager.Directory.PROFILE));
        DatabaseActions.saveContact(TestSupport.app(), friend);

        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        View page = settingsPage(main);
        // the app-name row shows beside the photo, which keeps its size
        assertTrue(page.findViewById(R.id.llAppName).getWidth() > 0);
        // Equal widths of the photo and its edit overlay show the photo was not narrowed by the
        // name row.
        assertEquals(page.findViewById(R.id.civProfilePic).getWidth(), page.findViewById(R.id.rlEditImage).getWidth());

        // own photo: picker -> gallery -> crop (turned once) -> save
        page.findViewById(R.id.rlEditImage).performClick();
        TestSupport.settle();
        ShadowActivity.IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProfileImagePickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        // Runs the picker round trip with the picture, tapping rotate left once in the crop step.
        TestSteps.pickPicture(main, toPicker, picture, R.id.ibRotateLeft);
        // The picker intent carries the file name the image is saved under, and that name must
        // become the own profile photo in preferences.
        String photo = toPicker.intent.getStringExtra("IMAGE_NAME");
        assertEquals(photo, AppPreferences.getInstance().getMyProfilePic());
        // More than 50 bytes shows an image was written, not an empty file.
        assertTrue(new File(file(photo, MediaFileManager.Directory.PROFILE)).length() > 50);

        // app name, then an empty name, which restores the default
        page.findViewById(R.id.tvAppName).performClick();
        TestSupport.settle();
        Steps.type(main, "Fake Chat");
        assertEquals("Fake Chat", ((TextView) page.findViewById(R.id.tvAppName)).getText().toString());
        // The new name shows both on the page and in the activity's own tvAppName view.
        assertEquals("Fake Chat", ((TextView) main.findViewById(R.id.tvAppName)).getText().toString());
        // The whole row opens the same dialog as the name text.
        page.findViewById(R.id.llAppName).performClick();
        TestSupport.settle();
        Steps.type(main, "");
        assertEquals(main.getString(R.string.whatsmock), ((TextView) page.findViewById(R.id.tvAppName)).getText().toString());

        // clear all data: contacts and their photos go, the own photo stays
        assertEquals(1, (int) TestSteps.db(() -> DatabaseManager.getInstance(main).getAllContacts().size()));
        page.findViewById(R.id.llClearAll).performClick();
        TestSupport.settle();
        TestSteps.tapDialogButton(Steps.YES);
        // Deletion is asynchronous, so the test waits until the contact's photo file is gone
        // before it checks the table.
        TestSupport.await(() -> !new File(file(friend.getProfilePic(), MediaFileManager.Directory.PROFILE)).exists());
        assertEquals(0, (int) TestSteps.db(() -> DatabaseManager.getInstance(main).getAllContacts().size()));
        // The own photo lives in the same directory but is kept.
        assertTrue(new File(file(photo, MediaFileManager.Directory.PROFILE)).exists());
    }

    @Test
    public void linksShareRateAndScreens() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        View page = settingsPage(main);
        ShadowActivity shadow = shadowOf(main);
        int[] taps = {R.id.llShare, R.id.llRate, R.id.llFollowTwitter, R.id.llFollowInstagram, R.id.llAppInfo, R.id.llSettings};
        String[] opened = new String[taps.length];
        for (int i = 0; i < taps.length; i++) {
            page.findViewById(taps[i]).performClick();
            TestSupport.settle();
            Intent intent = shadow.getNextStartedActivity();
            // Reduces each started intent to one string: the class name for an explicit screen,
            // the shared text inside a chooser, and otherwise the data URI.
            opened[i] = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : Intent.ACTION_CHOOSER.equals(intent.getAction()) ? ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                    : intent.getDataString();
        }
        String store = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        // The share row's chooser text ends with the web store link built above.
        assertTrue(opened[0], opened[0].endsWith(store));
        assertTrue(opened[1], opened[1].startsWith("market://details?id=" + main.getPackageName()));
        assertTrue(opened[2].contains("twitter.com") && opened[3].contains("instagram.com"));
        assertEquals(AppInfoActivity.class.getName(), opened[4]);
        assertEquals(SettingsActivity.class.getName(), opened[5]);

        // WhatsApp share: a note while WhatsApp is missing, then a text to WhatsApp
        page.findViewById(R.id.llWhatsappShare).performClick();
        TestSupport.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WhatsApp"));
        assertEquals(null, shadow.getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp in the shadow package manager lets the share go
        // ahead.
        shadowOf(main.getPackageManager()).installPackage(whatsApp);
        page.findViewById(R.id.llWhatsappShare).performClick();
        Intent send = shadow.getNextStartedActivity();
        // The send intent is aimed at that package and carries the same store link.
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
    }

    @Test
    public void ownPhotoAsksForStorageFirst() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        View page = settingsPage(main);
        page.findViewById(R.id.rlEditImage).performClick();
        // The first tap asks for write storage; the string is the request code and the first
        // permission, as answerPermissions builds it.
        assertEquals("5001 android.permission.WRITE_EXTERNAL_STORAGE", Steps.answerPermissions(main, false));
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());   // refused: no picker, no second prompt
        page.findViewById(R.id.rlEditImage).performClick();
        // Granting on the second tap lets the picker start.
        Steps.answerPermissions(main, true);
        assertEquals(ProfileImagePickerActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
