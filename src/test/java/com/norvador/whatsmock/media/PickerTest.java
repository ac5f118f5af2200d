/*
 * Drives the media picker and the profile-image picker under Robolectric, playing the part of the
 * gallery or camera app by answering the picker's result request by hand. Each test starts a
 * picker with the extras a calling screen would pass and feeds back a picture through pick. It
 * then presses the rotate, flip and save buttons and reads the written file back through saved to
 * check its size, shape or pixels. setUp runs before each test, so every picker finds permissions
 * granted and a gallery app registered.
 */
package com.norvador.whatsmock.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.norvador.whatsmock.AddContactActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.List;

/** The media picker and the profile-image picker: a gallery picture, cropped, turned, flipped, saved. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Grants the permissions and registers a gallery app before every test, so the gallery request
     * a picker sends on start has an app to resolve to.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        TestSteps.galleryApp();
    }

    /** Starts the screen, and the gallery it asks hands back the picture (null: nothing). */
    private static <T extends Activity> T pick(Class<T> type, Intent intent, Uri picture) {
        // The picker asks for a picture as soon as it starts, so the first intent it started for a
        // result is that request.
        T screen = TestSupport.start(type, intent).get();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        // 6003 is the request code the picture request must carry, for both pickers.
        assertEquals(6003, ask.requestCode);
        // The reply goes back on the same intent with RESULT_OK and the given uri as its data; a
        // null uri gives a reply without data. settle then lets the screen load the picture before
        // the caller presses any button.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(picture));
        TestSupport.settle();
        return screen;
    }

    /**
     * Polls until the screen is finishing, then requires RESULT_OK and takes the file name from
     * the IMAGE_NAME extra. It decodes the file MediaFileManager places under that name,
     * sub-directory and directory. decodeFile returns null when the file is missing or not an
     * image, so a failed save shows up as a null pointer in the caller's size checks.
     */
    private static Bitmap saved(Activity screen, String subDir, MediaFileManager.Directory directory) {
        TestSupport.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String name = shadowOf(screen).getResultIntent().getStringExtra("IMAGE_NAME");
        return BitmapFactory.decodeFile(MediaFileManager.getInstance().getFilePath(name, subDir, directory, false));
    }

    /**
     * Native graphics mode makes the bitmaps hold real pixels, which the colour probes and the
     * decoded sizes below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatWallpaperAndFullPictureAreCroppedTurnedAndSaved() throws Exception {
        // the chat's "change wallpaper": the chooser of gallery apps, a screen-shaped crop window
        Intent wallpaper = new Intent(TestSupport.app(), MediaPickerActivity.class).putExtra("SUB_DIR", "5").putExtra("IS_WALLPAPER", true);
        // Wallpaper mode, fed a 300 by 200 picture, must hide the button that keeps the whole
        // picture.
        MediaPickerActivity picker = pick(MediaPickerActivity.class, wallpaper, Gallery.picture("beach.png", 1L, 300, 200));
        assertEquals(View.GONE, picker.findViewById(R.id.tvSaveFullImage).getVisibility());
        picker.findViewById(R.id.ibRotateRight).performClick();
        picker.findViewById(R.id.ibFlip).performClick();
        picker.findViewById(R.id.tvSave).performClick();
        Bitmap image = saved(picker, "5", MediaFileManager.Directory.MEDIA);
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("IS_WALLPAPER", false));
        assertEquals(MediaPickerActivity.MediaType.IMAGE, shadowOf(picker).getResultIntent().getSerializableExtra("IMAGE_TYPE"));
        // The wallpaper crop follows the device's screen shape: the saved image's width-to-height
        // ratio must match the system display's within 0.02, whatever size the picked picture had.
        float screen = (float) Resources.getSystem().getDisplayMetrics().widthPixels / Resources.getSystem().getDisplayMetrics().heightPixels;
        assertEquals(screen, (float) image.getWidth() / image.getHeight(), 0.02f);

        // the chat's gallery button (1001): turned right twice and left once, then flipped, the whole
        // picture is kept; its red top half ends up on the left
        Intent gallery = new Intent(TestSupport.app(), MediaPickerActivity.class).putExtra("SUB_DIR", "5").putExtra("INTENT_TYPE", 1001);
        Uri tree = Gallery.picture("tree.png", 2L, 60, 40);
        // The 60 by 40 picture is rewritten as blue with its top 20 rows red, so the turns and the
        // flip can be checked by colour and not only by size.
        Bitmap halves = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(halves).drawRect(0, 0, 60, 20, red);
        try (FileOutputStream out = new FileOutputStream(Gallery.path(tree))) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picker = pick(MediaPickerActivity.class, gallery, tree);
        // Two right turns and one left leave one net right turn; the flip is pressed last, after
        // all the turns.
        for (int turn : new int[]{R.id.ibRotateRight, R.id.ibRotateRight, R.id.ibRotateLeft, R.id.ibFlip}) picker.findViewById(turn).performClick();
        // tvSaveFullImage keeps the whole turned picture, so the output has every pixel and an
        // exact size to check.
        picker.findViewById(R.id.tvSaveFullImage).performClick();
        image = saved(picker, "5", MediaFileManager.Directory.MEDIA);
        // One net right turn swaps 60 by 40 to 40 by 60.
        assertEquals(40, image.getWidth());
        assertEquals(60, image.getHeight());
        // A right turn moves the red top half to the right side; after the flip the red must sit
        // on the left, so row 30 is probed at x 5 for red and at x 35 for blue.
        assertTrue(Color.red(image.getPixel(5, 30)) > 200 && Color.blue(image.getPixel(35, 30)) > 200);
    }

    @Test
    public void newContactGetsThePickedProfilePhoto() throws Exception {
        // The add-contact screen must open the profile picker with request code 6004. Robolectric
        // only records that intent, so the test starts the picker with it itself.
        AddContactActivity add = TestSupport.start(AddContactActivity.class, new Intent(TestSupport.app(), AddContactActivity.class)).get();
        add.findViewById(R.id.rlAddImage).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(6004, toPicker.requestCode);
        // The photo is 800 by 600 and is turned left to 600 by 800; shrinking it so its longer
        // side is 500 keeps the ratio, giving 600 × 500 / 800 = 375 wide.
        ProfileImagePickerActivity picker = pick(ProfileImagePickerActivity.class, toPicker.intent, Gallery.picture("face.png", 1L, 800, 600));
        picker.findViewById(R.id.ibRotateLeft).performClick();
        picker.findViewById(R.id.ibFlip).performClick();
        picker.findViewById(R.id.tvSave).performClick();
        // Profile photos are saved in the PROFILE directory with no sub-directory.
        Bitmap photo = saved(picker, null, MediaFileManager.Directory.PROFILE);
        assertEquals(375, photo.getWidth()); // turned to 600 x 800, scaled to at most 500
        assertEquals(500, photo.getHeight());

        // The picker's result intent is handed back to the add-contact screen as its answer to
        // request 6004, so the contact saved next should carry the image name the picker wrote.
        shadowOf(add).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((EditText) add.findViewById(R.id.etName)).setText("Mia");
        add.findViewById(R.id.tvSave).performClick();
        // The test polls the database until exactly one contact exists before comparing its
        // profile picture with the picker's IMAGE_NAME.
        TestSupport.await(() -> contacts().size() == 1);
        assertEquals(shadowOf(picker).getResultIntent().getStringExtra("IMAGE_NAME"), contacts().get(0).getProfilePic());
    }

    @Test
    public void cameraAppShotIsCroppedAndSaved() throws Exception {
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter. The filter carries
        // CATEGORY_DEFAULT because implicit activity intents only match filters with that
        // category.
        ComponentName cameraApp = new ComponentName("org.example.camera", "org.example.camera.Shoot");
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter capture = new IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        // a status reply's camera button (1002)
        Intent intent = new Intent(TestSupport.app(), MediaPickerActivity.class).putExtra("SUB_DIR", "8").putExtra("INTENT_TYPE", 1002);
        ActivityController<MediaPickerActivity> screen = TestSupport.start(MediaPickerActivity.class, intent);
        ShadowActivity.IntentForResult shoot = shadowOf(screen.get()).getNextStartedActivityForResult();
        // 6009 is the request code the camera request must carry.
        assertEquals(6009, shoot.requestCode);
        // turned to landscape while the camera app is open: the screen asks no second time
        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 470;
        landscape.screenHeightDp = 320;
        screen.configurationChange(landscape);
        // configurationChange recreates the activity, so screen.get() now returns the new
        // instance; the assertNull checks that recreation started no second camera request.
        MediaPickerActivity picker = screen.get();
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        // The camera request names its output through EXTRA_OUTPUT, and that uri must belong to
        // the app's own file provider authority.
        Uri target = shoot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.norvador.whatsmock.pro.provider", target.getAuthority());
        // the camera app writes its shot to the file the uri names
        java.io.File shot = new java.io.File(TestSupport.app().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            Bitmap.createBitmap(90, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera replies with no data intent, so the picker must find the shot through the uri
        // it chose; once it has, it offers the full-image save.
        shadowOf(picker).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tvSaveFullImage).getVisibility());
        picker.findViewById(R.id.tvSave).performClick();
        // Plain tvSave still yields the full 90 by 50, so the crop window the picker sets for this
        // shot takes in the whole picture.
        Bitmap image = saved(picker, "8", MediaFileManager.Directory.MEDIA);
        assertEquals(90, image.getWidth());
        assertEquals(50, image.getHeight());
    }

    @Test
    public void nothingPickedEndsCancelled() throws Exception {
        // Both replies in the loop must end the picker with RESULT_CANCELED. The null uri sends no
        // data, and the other uri names a media item missing from the test's media store.
        Intent chat = new Intent(TestSupport.app(), MediaPickerActivity.class).putExtra("SUB_DIR", "5").putExtra("INTENT_TYPE", 1003);
        // an answer without a picture, a picture deleted meanwhile, and a gallery closed with Back
        for (Uri picture : new Uri[]{null, Uri.parse("content://media/external/images/media/99")}) {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(MediaPickerActivity.class, chat, picture)).getResultCode());
        }
        // The profile picker, started with an empty intent, still sends its gallery request.
        // Answering it with RESULT_CANCELED, as closing the gallery does, must finish the picker
        // with RESULT_CANCELED.
        ProfileImagePickerActivity profile = TestSupport.start(ProfileImagePickerActivity.class, new Intent()).get();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
    }

    /**
     * Reads every contact through TestSteps.db, which runs the database call and hands its result
     * back to the test.
     */
    private static List<ContactEntity> contacts() {
        return TestSteps.db(() -> TestSteps.dm().getAllContacts());
    }
}
