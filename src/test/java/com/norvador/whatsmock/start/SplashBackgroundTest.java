/*
 * Drives the splash-background flow under Robolectric. A PNG is written to the cache, and the
 * settings row starts the splash in its editing mode. The change button starts
 * MediaPickerActivity, and each activity result is passed back by hand, because Robolectric only
 * records started intents. The first test checks the saved file, the shown bitmap and the visible
 * buttons, then checks that reset deletes the file and clears the preference. The second test
 * checks that without storage permission the change button asks for permissions first and opens
 * the picker only after the grant.
 */
package com.norvador.whatsmock.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.norvador.whatsmock.SettingsActivity;
import com.norvador.whatsmock.SplashScreenActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Settings -> change splash background -> media picker -> picture on the splash; reset removes it. */
@RunWith(RobolectricTestRunner.class)
public class SplashBackgroundTest {

    @Test
    public void pickedPictureBecomesTheSplashBackgroundUntilReset() throws Exception {
        // Granting first lets the change button go straight to the picker, not to the permission
        // request the second test covers.
        TestSupport.grantAll();
        // A gallery app on the device, and a picture in it.
        TestSteps.galleryApp();
        // A 90×160 bitmap filled with one colour, written as PNG; the quality argument 100 is
        // ignored for PNG, which is lossless.
        File picture = new File(TestSupport.app().getCacheDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        SettingsActivity settings = TestSupport.start(SettingsActivity.class, new Intent()).get();
        settings.findViewById(R.id.rlChangeSplashBG).performClick();
        // The click only records the intent, so the splash is started from it by hand, and its
        // extras put the splash into editing mode.
        Intent toSplash = shadowOf(settings).getNextStartedActivity();
        SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, toSplash).get();
        // Before any picture is chosen, both the change button and ivTellavio are shown.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btChangeWallpaper).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivTellavio).getVisibility());

        splash.findViewById(R.id.btChangeWallpaper).performClick();
        Intent toPicker = shadowOf(splash).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        MediaPickerActivity picker = TestSupport.start(MediaPickerActivity.class, toPicker).get();
        // The picker opens a chooser first; answering that request with RESULT_OK and the file URI
        // acts as the pick in the gallery app.
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.settle();
        picker.findViewById(R.id.tvSave).performClick();
        // The test waits on isFinishing instead of asserting right after the click on save.
        TestSupport.await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result goes back under the same toPicker intent so it matches the request the splash
        // made.
        shadowOf(splash).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestSupport.settle();

        // The background is stored as splash_screen_bg.png in the MEDIA directory; more than 50
        // bytes shows real image data was written, not an empty file.
        File saved = new File(MediaFileManager.getInstance().getFilePath("splash_screen_bg.png", null, MediaFileManager.Directory.MEDIA, false));
        assertTrue(saved.length() > 50);
        assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.ivBG)).getDrawable()).getBitmap());
        assertEquals(View.GONE, splash.findViewById(R.id.ivTellavio).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btResetWallpaper).getVisibility());

        // The launcher's splash shows it too.
        SplashScreenActivity start = TestSupport.start(SplashScreenActivity.class, null).get();
        // A splash started with no intent, as from the launcher, also reads the stored background
        // and hides ivTellavio.
        assertEquals(View.GONE, start.findViewById(R.id.ivTellavio).getVisibility());

        splash.findViewById(R.id.btResetWallpaper).performClick();
        TestSupport.await(() -> !saved.exists());
        assertNull(AppPreferences.getInstance().getSplashScreenBg());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivTellavio).getVisibility());
        // Checking "not VISIBLE" lets either GONE or INVISIBLE pass.
        assertFalse(splash.findViewById(R.id.btResetWallpaper).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutStorageTheChangeAsksFirstThenOpensThePicker() throws Exception {
        // No grantAll here, so storage is not granted; the SPLASH_SCREEN_BG extra opens the splash
        // with the change button shown.
        Intent intent = new Intent(TestSupport.app(), SplashScreenActivity.class).putExtra("SPLASH_SCREEN_BG", true);
        SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, intent).get();
        splash.findViewById(R.id.btChangeWallpaper).performClick();
        // Activity.requestPermissions is recorded as a started activity with this action, and the
        // request itself carries code 5006.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertEquals(5006, shadowOf(splash).getLastRequestedPermission().requestCode);

        TestSupport.grantAll();
        // The grant is delivered by calling the callback directly, with one PERMISSION_GRANTED (0)
        // for each of the two entries.
        splash.onRequestPermissionsResult(5006, shadowOf(splash).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertEquals(MediaPickerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
