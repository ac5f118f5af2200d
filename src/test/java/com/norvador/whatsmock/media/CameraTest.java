/*
 * Covers CameraActivity opened from a conversation. The gallery strip lists media-store pictures
 * newest first and hands the picked one to PhotoEditorActivity. The edited result goes back
 * through the camera to the chat, where it is stored as an outgoing image message. Results are
 * moved by hand with receiveResult, from editor to camera to chat, because each shadow only
 * records what its own activity set. A second test shows that an empty gallery, a listed picture
 * with no file and cancelled edits all leave the camera open, and a third reads the flash setting
 * by reflection.
 */
package com.norvador.whatsmock.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utility_activities.CameraActivity;
import com.norvador.whatsmock.utility_activities.PhotoEditorActivity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The camera screen with its gallery strip, into the photo editor and back to the chat. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Lays the strip out at phone size so its adapter binds rows before any child is read.
     */
    private static RecyclerView strip(CameraActivity camera) {
        RecyclerView strip = camera.findViewById(R.id.rvGallery);
        Gallery.layout(strip);
        return strip;
    }

    @Test
    public void galleryPictureWithCaptionIsSentToTheChat() throws Exception {
        TestSupport.grantAll();
        // The older picture is 64×48 at time 1000 and the newest is 40×80 at 2000, so their
        // heights differ and decoding can tell which one was picked.
        Gallery.picture("older.png", 1000L, 64, 48);
        Gallery.picture("newest.png", 2000L, 40, 80);
        ContactEntity anna = TestSteps.contact("Anna");
        ConversationActivity chat = TestSupport.start(ConversationActivity.class,
                new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", anna)).get();

        chat.findViewById(R.id.btMedia).performClick();
        // The media button starts the camera for a result, and the request intent is kept to route
        // that result back.
        ShadowActivity.IntentForResult toCamera = shadowOf(chat).getNextStartedActivityForResult();
        CameraActivity camera = TestSupport.start(CameraActivity.class, toCamera.intent).get();
        RecyclerView strip = strip(camera);
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.getChildAt(0).performClick(); // the newest picture comes first
        // The editor start is not recorded at once, so the test waits for it.
        TestSupport.await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toEditor = shadowOf(camera).getNextStartedActivityForResult();
        String edited = toEditor.intent.getStringExtra("SELECTED_IMAGE_PATH");
        // The picked picture is re-saved to the tmp file editing.png, and the editor works on that
        // copy.
        assertEquals(MediaFileManager.getTmpFile("editing.png").getPath(), edited);
        // A height of 80 identifies newest.png (40×80), proving the first strip item is the newest
        // picture.
        assertEquals(80, android.graphics.BitmapFactory.decodeFile(edited).getHeight()); // the picked one, re-saved

        PhotoEditorActivity editor = TestSupport.start(PhotoEditorActivity.class, toEditor.intent).get();
        ((EditText) editor.findViewById(R.id.etCaption)).setText("Look at this");
        editor.findViewById(R.id.fabSend).performClick();
        // Idles the main looper 1100 ms so delayed send work can run before finishing is awaited.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        TestSupport.await(editor::isFinishing);
        // The editor's result goes to the camera, which must then finish itself.
        shadowOf(camera).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(camera.isFinishing());
        // The camera's result goes on to the chat, matched by the original camera request intent.
        shadowOf(chat).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TestSupport.settle();
        TestSteps.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // from me

        TestSupport.await(() -> messages(anna).stream().anyMatch(m -> m.getMessageType() == ConversationEntity.MessageType.IMAGE));
        ConversationEntity sent = messages(anna).stream().filter(m -> m.getMessageType() == ConversationEntity.MessageType.IMAGE).findFirst().get();
        // The caption is stored as the message's data.
        assertEquals("Look at this", sent.getData());
        assertEquals(ConversationEntity.Direction.OUTGOING, sent.getDirection());
        // The image file is looked up under MEDIA in the contact's folder by the message's image
        // url.
        assertTrue(new File(MediaFileManager.getInstance().getFilePath(sent.getImageUrl(),
                String.valueOf(anna.getContactId()), MediaFileManager.Directory.MEDIA, false)).length() > 0);
    }

    @Test
    public void missingPicturesAndCancelledEditsKeepTheCameraOpen() throws Exception {
        TestSupport.grantAll();
        // SUB_DIR "2" must reach the editor intent unchanged on each shot.
        Intent intent = new Intent(TestSupport.app(), CameraActivity.class).putExtra("SUB_DIR", "2");
        // With no pictures, the strip gets no adapter at all rather than an empty one.
        assertNull(strip(TestSupport.start(CameraActivity.class, intent).get()).getAdapter()); // an empty gallery

        // Width 0 makes Gallery.picture skip writing the file, so the store row points at nothing.
        Gallery.picture("deleted.png", 1L, 0, 0); // listed, but its file is gone
        CameraActivity camera = TestSupport.start(CameraActivity.class, intent).get();
        strip(camera).getChildAt(0).performClick();
        TestSupport.settle();
        // A missing file starts no activity, and the progress indicator is hidden again.
        assertNull(shadowOf(camera).peekNextStartedActivity());
        assertEquals(android.view.View.GONE, camera.findViewById(R.id.progress).getVisibility());

        for (int shot = 0; shot < 2; shot++) { // a cancelled edit leaves the user here, free to shoot again
            camera.findViewById(R.id.btCameraClick).performClick();
            TestSupport.await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult toEditor = shadowOf(camera).getNextStartedActivityForResult();
            assertEquals("2", toEditor.intent.getStringExtra("SUB_DIR"));
            // A cancelled result arrives with no data intent.
            shadowOf(camera).receiveResult(toEditor.intent, Activity.RESULT_CANCELED, null);
            assertFalse(camera.isFinishing());
        }
    }

    @Test
    public void flashButtonSetsTheCamerasFlash() throws Exception {
        TestSupport.grantAll();
        CameraActivity camera = TestSupport.start(CameraActivity.class, new Intent(TestSupport.app(), CameraActivity.class)).get();
        camera.findViewById(R.id.ibFlash).performClick(); // auto, then on
        Object device = ReflectionHelpers.getField(camera, "camera"); // the camera stand-in keeps the flash mode it runs with
        assertEquals(io.fotoapparat.l.b_2.ON, ReflectionHelpers.getField(device, "flash"));
    }

    /**
     * Reads the chat's rows through TestSteps.db, narrowing the contact id to int for the query.
     */
    private static List<ConversationEntity> messages(ContactEntity c) {
        return TestSteps.db(() -> TestSteps.dm().getConversationsByContactId((int) c.getContactId()));
    }
}
