/*
 * Exercises EditStatusActivity, opened from MainActivity's tab at index 2, with
 * StatusSteps.Gallery registered through mediaStore before each test. The editor is a two-page
 * ViewPager. On page 0 fabSupport opens a contact list; on page 1 it opens a menu of entry kinds.
 * The helpers therefore rely on the editor being on the right page when they click. Activities
 * that create entries are started by hand from the intents the editor records, and their results
 * are handed back with receiveResult. The tests then wait on database rows read through
 * StatusSteps.
 */
package com.norvador.whatsmock.status;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.status.StatusSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvador.whatsmock.EditStatusActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.StatusTextActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.ContactListDialog;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity.EntryType;
import com.norvador.whatsmock.utility_activities.CameraActivity;
import com.norvador.whatsmock.utility_activities.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The status editor: a contact's status, photo/video/text entries, delete, seen count. */
@RunWith(RobolectricTestRunner.class)
public class StatusEditorTest {
    /**
     * Set by openEditor; every helper below clicks through it, so openEditor must run first in
     * each test.
     */
    private EditStatusActivity edit;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        mediaStore(Gallery.class);
    }

    private EditStatusActivity openEditor() {
        MainActivity main = mainOnTab(2);
        main.findViewById(R.id.fabSupport).performClick();
        // The tab's fab starts the editor for result; that recorded intent is used to start the
        // editor.
        return edit = TestSupport.start(EditStatusActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).get();
    }

    private void addStatusOf(String name) {
        edit.findViewById(R.id.fabSupport).performClick(); // page 0: choose a contact
        TestSupport.settle();
        // The contact is chosen by clicking the row with that name in the ContactListDialog's
        // list.
        clickRow(dialog(edit, ContactListDialog.class).getDialog().findViewById(R.id.rvContact), name);
    }

    private void menu(int item) {
        // Only valid on page 1, where fabSupport opens the menu and the item id picks the entry
        // kind.
        edit.findViewById(R.id.fabSupport).performClick(); // page 1: the menu of entry kinds
        edit.findViewById(item).performClick();
        TestSupport.settle();
    }

    private RecyclerView entryList() {
        return laidOut(edit.findViewById(R.id.rvStatusEntry));
    }

    @Test
    public void addsContactStatusWithPhotoVideoAndTextEntries() {
        // Only Anna's contact id is kept; it is used below to find her status.
        long anna = contact("Anna").getContactId();
        contact("Ben");
        openEditor();
        addStatusOf("Anna");
        addStatusOf("Ben");
        // Three rows: the own status, which has a null contact, plus Anna's and Ben's.
        TestSupport.await(() -> contactStatuses().size() == 3);
        clickRow(edit.findViewById(R.id.rvStatus), "Anna (Status)");
        // Clicking a status row moves the pager to page 1, which shows that status's entries.
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.vpStatusViewPager)).getCurrentItem());
        // Anna's status is looked up by her contact id, and its status id keys all entry reads
        // below.
        long statusId = db(() -> dm().getStatusById(anna).getStatusEntity().getStatusId());

        // Text: an empty status is refused, then a text with a new background colour is kept.
        menu(R.id.fabCreateTextStatus);
        Intent toText = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The status id travels to the text screen under the extra name STATUS_ENTRY_ID.
        assertEquals(statusId, toText.getLongExtra("STATUS_ENTRY_ID", -1));
        StatusTextActivity text = TestSupport.start(StatusTextActivity.class, toText).get();
        text.findViewById(R.id.fabSend).performClick();
        // Sending with no text shows this toast and keeps nothing.
        assertEquals(text.getString(R.string.status_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) text.findViewById(R.id.etStatusText)).setText("Off to the sea");
        // The font and background colour are changed before sending; the colour is read
        // afterwards, so the later check compares the exact stored value whatever it is.
        text.findViewById(R.id.ibChangeFont).performClick();
        text.findViewById(R.id.ibChangeBGColor).performClick();
        int colour = ((ColorDrawable) text.findViewById(R.id.rlRoot).getBackground()).getColor();
        text.findViewById(R.id.fabSend).performClick();
        TestSupport.await(() -> entries(statusId).size() == 1);

        // Photo: the camera takes it, the photo editor adds a caption and saves it.
        menu(R.id.fabCreateImageStatus);
        ShadowActivity.IntentForResult toCamera = shadowOf(edit).getNextStartedActivityForResult();
        // The camera receives the status id as a string in SUB_DIR.
        assertEquals(String.valueOf(statusId), toCamera.intent.getStringExtra("SUB_DIR"));
        CameraActivity camera = TestSupport.start(CameraActivity.class, toCamera.intent).get();
        camera.findViewById(R.id.btCameraClick).performClick();
        // The shutter does not start the photo editor at once, so the test waits until the camera
        // has started it for result.
        TestSupport.await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toEditor = shadowOf(camera).getNextStartedActivityForResult();
        PhotoEditorActivity editor = TestSupport.start(PhotoEditorActivity.class, toEditor.intent).get();
        ((EditText) editor.findViewById(R.id.etCaption)).setText("Beach");
        editor.findViewById(R.id.fabSend).performClick();
        // Advances the main looper by 1100 ms before waiting for the editor to finish.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        TestSupport.await(editor::isFinishing);
        // Results travel back innermost first: the editor's to the camera, then the camera's to
        // the status editor.
        shadowOf(camera).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(edit).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TestSupport.await(() -> entries(statusId).size() == 2);

        // Video: picked in the gallery, captioned in the dialog.
        menu(R.id.fabCreateVideoStatus);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The video pick is a request with code 5016.
        assertEquals(5016, pick.requestCode);
        // Gallery answers any URI whose path contains "video" with CLIP and 45000, so media id 7
        // is not looked at.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        TestSupport.settle();
        // The caption is typed into the dialog's field etAppName.
        DialogFragment caption = dialog(edit, EditTextDialog.class);
        ((EditText) caption.getDialog().findViewById(R.id.etAppName)).setText("Waves");
        caption.getDialog().findViewById(R.id.tvOk).performClick();
        TestSupport.await(() -> entries(statusId).size() == 3);

        // Rows come back in entry-id order, so the order is text, photo, video, as they were
        // added.
        List<StatusEntryEntity> list = entries(statusId);
        assertEquals(EntryType.TEXT, list.get(0).getType());
        assertEquals("Off to the sea", list.get(0).getData());
        assertEquals(colour, list.get(0).getBgColor());
        assertEquals(EntryType.IMAGE, list.get(1).getType());
        assertEquals("Beach", list.get(1).getData());
        assertEquals(EntryType.VIDEO, list.get(2).getType());
        assertEquals("Waves", list.get(2).getData());
        assertEquals(CLIP, list.get(2).getVideoUri());
        assertEquals(45000, list.get(2).getVideoDuration());
        // The pager's header counts the three entries.
        TestSupport.await(() -> TestSupport.texts(edit.findViewById(R.id.vpStatusViewPager)).contains("3 Status added"));

        // Seen count of the photo, then delete the text entry.
        entryList().getChildAt(1).findViewById(R.id.tvSeenCount).performClick();
        TestSupport.settle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("42");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Child 0 is the text entry; after it is deleted the photo moves to index 0, which is why
        // get(0) must hold 42.
        entryList().getChildAt(0).findViewById(R.id.ibDelete).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> entries(statusId).size() == 2 && entries(statusId).get(0).getViewCount() == 42);
        // (?s) lets . span newlines, so the list text must contain a "42" line and end with "0",
        // the photo's count followed by the video's.
        TestSupport.await(() -> TestSupport.texts(entryList()).matches("(?s).*\n42\n.*\n0\n"));
    }

    @Test
    public void clearsShownEntriesOneStatusOrAllStatuses() {
        // Seeds the own status and statuses for Anna (two entries), Ben and Cara (one each); the
        // own status gets one entry "Me 0".
        long own = ownStatusId();
        long anna = status(contact("Anna").getContactId(), "Anna", false, false);
        long benId = contact("Ben").getContactId();
        long ben = status(benId, "Ben", false);
        status(contact("Cara").getContactId(), "Cara", false);
        status(null, "Me", false);
        openEditor();
        clickRow(edit.findViewById(R.id.rvStatus), "Anna (Status)");
        // Delete on page 1 clears only the shown status's entries; Ben's entry must remain.
        edit.findViewById(R.id.ibDelete).performClick(); // page 1: the shown status's entries
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> entries(anna).isEmpty());
        assertEquals(1, entries(ben).size());

        edit.findViewById(R.id.rlMyFriendsStatus).performClick(); // back to page 0: one status by its row
        TestSupport.settle();
        // A row's own delete button removes that status and its entries.
        row(edit.findViewById(R.id.rvStatus), "Ben (Status)").findViewById(R.id.ibDelete).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> !contactStatuses().contains(benId));
        assertTrue(entries(ben).isEmpty());

        // Delete on page 0 removes every contact's status; the own status row stays, but its
        // entries are cleared too.
        edit.findViewById(R.id.ibDelete).performClick(); // page 0: every contact's status
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> contactStatuses().size() == 1 && entries(own).isEmpty());
        // The one remaining row has a null contact, meaning it is the own status.
        assertNull(contactStatuses().get(0));
    }

    @Test
    public void textStatusNeedsItsStatusAndEmptySeenCountKeepsCount() {
        // Without a status id extra the text screen finishes at once.
        StatusTextActivity text = TestSupport.start(StatusTextActivity.class, new Intent(TestSupport.app(), StatusTextActivity.class)).get();
        assertTrue(text.isFinishing());

        long own = ownStatusId();
        StatusEntryEntity seen = text("Hi", false);
        seen.setViewCount(7);
        // The own status gets a text entry whose seen count is 7.
        status(null, "Me", seen);
        openEditor();
        edit.findViewById(R.id.rlMyStatus).performClick(); // page 1 shows the own status
        TestSupport.await(() -> entryList().getChildCount() == 1);
        entryList().getChildAt(0).findViewById(R.id.tvSeenCount).performClick();
        TestSupport.settle();
        // Confirming an empty seen count must leave the stored 7 unchanged.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, entries(own).get(0).getViewCount());
    }
}
