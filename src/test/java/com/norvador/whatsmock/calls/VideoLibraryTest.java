/*
 * Drives the video-call library end to end: a contact's chat opens it through an explanation
 * dialog, videos come back from a stubbed gallery query, and the test checks the stored rows, the
 * contact's chosen video and the screen's result intent. Gallery answers each media-store query
 * with a one-row cursor whose path comes from the URI's last segment, and pickVideo writes that
 * file first. libraryRows and videoOf read the database directly, and each await polls them until
 * they match. Order matters: the tutorial is dismissed before adding, and the list is measured and
 * laid out before its rows are clicked.
 */
package com.norvador.whatsmock.calls;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.calls.CallUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.VideoCallLibraryActivity;
import com.norvador.whatsmock.dialogs.TermsDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The video-call library: add gallery videos, pick one for a contact, delete. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    /** The host's media store (the gallery), as far as the library asks it: a video's file path. */
    public static class Gallery extends TestSteps.MediaStoreStandIn {
        /**
         * Projection, selection and sort are ignored; for a URI ending in 3 the single DATA cell
         * is <filesDir>/clip3.mp4, the same path pickVideo writes for n = 3.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{new File(getContext().getFilesDir(), "clip" + uri.getLastPathSegment() + ".mp4").getPath()});
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        // Installs Gallery so the library's path lookups for picked URIs reach the query above.
        mediaStore(Gallery.class);
    }

    /** The library's add button, then the gallery answers with video number n. */
    static void pickVideo(Activity library, int n, int resultCode) throws Exception {
        // The file is written even for a canceled pick, so only the result code keeps video 2 out
        // of the library.
        File clip = new File(library.getFilesDir(), "clip" + n + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        // The add button must start a chooser; that chooser intent is then handed back with the
        // gallery's answer.
        library.findViewById(R.id.ibVideoLibrary).performClick();
        Intent chooser = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The number n becomes the last path segment, which Gallery turns back into clipn.mp4.
        Uri video = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(n));
        shadowOf(library).receiveResult(chooser, resultCode, new Intent().setData(video));
        TestSupport.settle();
    }

    /**
     * The prefix filter keeps only rows under this test's files directory, and ordering by id
     * gives insertion order, so picks 1, 3 read "[dir/clip1.mp4|Video, dir/clip3.mp4|Video]".
     */
    static String libraryRows(String dir) {
        return rows("SELECT videoUri, videoName FROM video_call_library WHERE videoUri LIKE '" + dir + "%' ORDER BY videoLibraryId").toString();
    }

    /**
     * Holds the library id chosen for the contact, and -1 once that video is gone.
     */
    static long videoOf(ContactEntity c) {
        return Long.parseLong(rows("SELECT videoCallVideoId FROM contact WHERE contactId = " + c.getContactId()).get(0));
    }

    @Test
    public void videosAreAddedPickedForAContactAndDeleted() throws Exception {
        ContactEntity anna = contact("Anna");
        Intent chat = new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", anna);
        ConversationActivity conversation = TestSupport.start(ConversationActivity.class, chat).get();
        // Without a chosen video the video button explains the library and opens it.
        conversation.findViewById(R.id.ibVideo).performClick();
        TestSupport.settle();
        DialogFragment explain = (DialogFragment) conversation.getSupportFragmentManager().findFragmentByTag(TermsDialog.class.getSimpleName());
        explain.getDialog().findViewById(R.id.tvPositive).performClick();
        Intent open = shadowOf(conversation).getNextStartedActivity();
        VideoCallLibraryActivity library = TestSupport.start(VideoCallLibraryActivity.class, open).get();
        // First run: the library's own tutorial.
        DialogFragment tutorial = (DialogFragment) library.getSupportFragmentManager().findFragmentByTag(TermsDialog.class.getSimpleName());
        // The tutorial has to be dismissed before the add button is used.
        tutorial.getDialog().findViewById(R.id.tvPositive).performClick();
        TestSupport.settle();

        String dir = library.getFilesDir().getPath();
        pickVideo(library, 1, Activity.RESULT_OK);
        pickVideo(library, 2, Activity.RESULT_CANCELED);
        pickVideo(library, 3, Activity.RESULT_OK);
        // Two rows only: the canceled pick of clip2 is never stored.
        TestSupport.await(() -> libraryRows(dir).equals("[" + dir + "/clip1.mp4|Video, " + dir + "/clip3.mp4|Video]"));
        RecyclerView list = library.findViewById(R.id.rvVideos);
        TestSupport.await(() -> TestSupport.texts(list).contains("Video"));
        assertEquals(View.GONE, library.findViewById(R.id.ivNoVideos).getVisibility());
        // A newly added video is chosen for the contact at once.
        long first = Long.parseLong(rows("SELECT min(videoLibraryId) FROM video_call_library WHERE videoUri LIKE '" + dir + "%'").get(0));
        // With clip1 at id first, clip3 as the latest addition is expected at first + 1 and is
        // what the contact now holds.
        TestSupport.await(() -> videoOf(anna) == first + 1);

        // Tapping the older row chooses it; the screen answers with that video.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without measure and layout the RecyclerView has no children to click; child 1 is the
        // older clip1, child 0 the newer clip3.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        TestSupport.await(() -> videoOf(anna) == first);
        // The result intent carries the chosen video as the VIDEO_ENTITY parcelable.
        Intent result = shadowOf(library).getResultIntent();
        VideoCallLibraryEntity chosen = result.getParcelableExtra("VIDEO_ENTITY");
        assertEquals(dir + "/clip1.mp4", chosen.getVideoUri());
        TestSupport.settle();
        // Laid out again after settling so the rebound rows show the new check mark.
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ivChecked).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ivChecked).getVisibility());

        // Deleting the other video leaves the choice; deleting the chosen one clears it.
        list.getChildAt(0).findViewById(R.id.ibDelete).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> libraryRows(dir).equals("[" + dir + "/clip1.mp4|Video]"));
        assertEquals(first, videoOf(anna));
        TestSupport.settle();
        list.layout(0, 0, 1080, 1920);
        // After the first delete the only row, child 0, is clip1, the chosen video.
        list.getChildAt(0).findViewById(R.id.ibDelete).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> libraryRows(dir).equals("[]"));
        TestSupport.await(() -> videoOf(anna) == -1);
        // Once the chosen video is deleted the result no longer carries VIDEO_ENTITY.
        assertFalse(shadowOf(library).getResultIntent().hasExtra("VIDEO_ENTITY"));
    }
}
