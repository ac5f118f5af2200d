/*
 * Puts PhotoEditorActivity through its tools, each time over a shot taken on CameraActivity for a
 * status, so the saved file lands in STATUS under sub-directory 3. Added texts and stickers become
 * children of parent_image_rl, and the tests count those children around each action to check undo
 * and clear-all. The brush is driven by touch events dispatched directly to the drawing view. Both
 * saving tests go through fabSend followed by a looper idle, and then read name, type and caption
 * from the result intent.
 */
package com.norvador.whatsmock.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utility_activities.CameraActivity;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utility_activities.PhotoEditorActivity;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The photo editor over a camera shot: text in a colour, brush, eraser, undo, clear, stickers, caption. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /** The status editor's way in: a shot from the camera screen, to be kept in STATUS/&lt;status id&gt;. */
    private static PhotoEditorActivity editorOverCameraShot() throws Exception {
        TestSupport.grantAll();
        Intent intent = new Intent(TestSupport.app(), CameraActivity.class);
        // SUB_DIR 3 and IMAGE_TYPE STATUS are what later place the saved JPEG under STATUS/3.
        intent.putExtra("SUB_DIR", "3");
        intent.putExtra("IMAGE_TYPE", MediaFileManager.Directory.STATUS);
        CameraActivity camera = TestSupport.start(CameraActivity.class, intent).get();
        camera.findViewById(R.id.btCameraClick).performClick();
        // Here the camera starts the editor as a plain started activity, so the test waits on that
        // queue.
        TestSupport.await(() -> shadowOf(camera).peekNextStartedActivity() != null);
        return TestSupport.start(PhotoEditorActivity.class, shadowOf(camera).getNextStartedActivity()).get();
    }

    /**
     * Sends one gesture: down, one move at the midpoint, then up, 10 ms apart. For example,
     * (10,10) to (200,200) passes through (105,105).
     */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void editsAndSavesTheShot() throws Exception {
        PhotoEditorActivity editor = editorOverCameraShot();
        ViewGroup picture = editor.findViewById(R.id.parent_image_rl);
        // Counts the children the picture already has, so later counts are taken relative to this
        // base.
        int base = picture.getChildCount();
        TextView undo = editor.findViewById(R.id.tvUndo);

        // a text, in the second colour of the palette
        editor.findViewById(R.id.ibAddText).performClick();
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        View text = popup.getContentView();
        ((EditText) text.findViewById(R.id.add_text_edit_text)).setText("Sunny day");
        RecyclerView colours = text.findViewById(R.id.add_text_color_picker_recycler_view);
        // Lays the palette out so that its child at index 1 exists.
        Gallery.layout(colours);
        colours.getChildAt(1).performClick();
        text.findViewById(R.id.add_text_done_tv).performClick();
        assertFalse(popup.isShowing());
        TextView added = (TextView) picture.getChildAt(base);
        assertEquals("Sunny day", added.getText().toString());
        // The palette's second entry shows as blue_color_picker.
        assertEquals(editor.getResources().getColor(R.color.blue_color_picker), added.getCurrentTextColor());
        // Undo becomes visible after the first edit.
        assertEquals(View.VISIBLE, undo.getVisibility());

        // two brush strokes, one with the eraser; undo takes back the last stroke, not the text
        editor.findViewById(R.id.ibPencil).performClick();
        View brush = editor.findViewById(R.id.drawing_view);
        assertEquals(View.VISIBLE, brush.getVisibility());
        stroke(brush, 10, 10, 200, 200);
        // The eraser is switched on between the two strokes, so the second stroke erases.
        editor.findViewById(R.id.erase_drawing_tv).performClick();
        stroke(brush, 10, 200, 200, 10);
        editor.findViewById(R.id.done_drawing_tv).performClick();
        // Done leaves drawing mode, and the send button shows again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fabSend).getVisibility());
        undo.performClick();
        // After undo the text still stands, one child above base.
        assertEquals(base + 1, picture.getChildCount());

        // a sticker from the sliding panel
        editor.findViewById(R.id.ibAddEmogi).performClick();
        RecyclerView stickers = editor.findViewById(R.id.fragment_main_photo_edit_image_rv);
        Gallery.layout(stickers);
        // The panel must offer at least five stickers.
        assertTrue(stickers.getAdapter().getItemCount() >= 5);
        stickers.getChildAt(0).findViewById(R.id.fragment_photo_edit_image_iv).performClick();
        // A sticker is appended as an ImageView after every other child.
        assertTrue(picture.getChildAt(picture.getChildCount() - 1) instanceof ImageView);
        int withSticker = picture.getChildCount();
        undo.performClick();
        // Undo removes the sticker, taking the count back by one.
        assertEquals(withSticker - 1, picture.getChildCount());

        // clear all, then a last text with no colour picked (white) and a caption
        editor.findViewById(R.id.ibClearAll).performClick();
        // Clear all returns to the base children and hides undo.
        assertEquals(base, picture.getChildCount());
        assertEquals(View.GONE, undo.getVisibility());
        editor.findViewById(R.id.ibAddText).performClick();
        View last = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        ((EditText) last.findViewById(R.id.add_text_edit_text)).setText("Hi");
        // No colour is picked before done, so the text keeps the default white.
        last.findViewById(R.id.add_text_done_tv).performClick();
        ((EditText) editor.findViewById(R.id.etCaption)).setText("At the beach");
        editor.findViewById(R.id.fabSend).performClick();
        // Idles 1100 ms so the delayed save can finish before finishing is awaited.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        TestSupport.await(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("At the beach", result.getStringExtra("IMAGE_CAPTION"));
        assertEquals(MediaPickerActivity.MediaType.IMAGE, result.getSerializableExtra("IMAGE_TYPE"));
        // The path is rebuilt from IMAGE_NAME with sub-directory "3" under STATUS.
        File saved = new File(MediaFileManager.getInstance().getFilePath(result.getStringExtra("IMAGE_NAME"), "3", MediaFileManager.Directory.STATUS, false));
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(saved); // a real JPEG, read outside Android
        // ImageIO.read returns null when no reader decodes the file, so a non-null image proves a
        // real image format.
        assertNotNull(image);
        // The saved picture is bounded to 1024 px on each side.
        assertTrue(image.getWidth() > 0 && image.getWidth() <= 1024 && image.getHeight() <= 1024);
    }

    @Test
    public void drawingModeShowsTheColoursEraseAndDone() throws Exception {
        PhotoEditorActivity editor = editorOverCameraShot();
        editor.findViewById(R.id.ibPencil).performClick();
        // isShown requires the view and all its ancestors to be visible, so each control is truly
        // on screen in drawing mode.
        assertTrue(editor.findViewById(R.id.drawing_view_color_picker_recycler_view).isShown());
        assertTrue(editor.findViewById(R.id.erase_drawing_tv).isShown());
        assertTrue(editor.findViewById(R.id.done_drawing_tv).isShown());
    }

    @Test
    public void tappedTextReopensAndEmptyCaptionIsLeftOut() throws Exception {
        PhotoEditorActivity editor = editorOverCameraShot();
        editor.findViewById(R.id.ibAddText).performClick();
        View popup = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.add_text_edit_text)).setText("Hello");
        RecyclerView colours = popup.findViewById(R.id.add_text_color_picker_recycler_view);
        Gallery.layout(colours);
        // The palette's sixth entry shows as red_color_picker.
        colours.getChildAt(5).performClick();
        popup.findViewById(R.id.add_text_done_tv).performClick();
        ViewGroup picture = editor.findViewById(R.id.parent_image_rl);
        picture.getChildAt(picture.getChildCount() - 1).performClick(); // tap the text to change it

        EditText again = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.add_text_edit_text);
        assertEquals("Hello", again.getText().toString());
        // The reopened popup carries over both the text and its colour.
        assertEquals(editor.getResources().getColor(R.color.red_color_picker), again.getCurrentTextColor());

        // Back first closes the sticker panel, and only then the screen
        editor.findViewById(R.id.ibAddEmogi).performClick();
        // With the sticker panel open, back only closes the panel, and the screen stays.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.etCaption)).setText("");
        editor.findViewById(R.id.fabSend).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        TestSupport.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // An empty caption leaves the IMAGE_CAPTION extra out entirely instead of sending an empty
        // string.
        assertFalse(shadowOf(editor).getResultIntent().hasExtra("IMAGE_CAPTION"));
    }
}
