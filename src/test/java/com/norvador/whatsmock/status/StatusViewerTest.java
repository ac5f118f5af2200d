/*
 * Robolectric tests that drive StatusViewActivity through its progress timing, taps, opening rules
 * and each reply path. setUp grants permissions, prepares the media store and gallery app, and
 * caches a picture for picture replies. Helpers open the viewer with its three extras, read its
 * progress view and shown text, and walk the reply chooser. Each test builds contacts and
 * statuses, then checks the stored chat rows, seen flags and status list. Replies are saved out of
 * step with the clicks, so the tests wait on row counts before reading them.
 */
package com.norvador.whatsmock.status;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.status.StatusSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.StatusViewActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.ContactPickerDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity.EntryType;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.StatusProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The status viewer: progress, tap to skip, and replies that land in the chat. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewerTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        mediaStore(Gallery.class);
        galleryApp();
        // A 40 by 30 picture, handed back to the picker when the viewer asks for an image reply.
        photo = cachedPicture("photo.png", 40, 30);
    }

    /**
     * Builds the intent with the extras the viewer reads (status id, how many entries were already
     * viewed, and whether the status is the user's own), then returns the started activity.
     */
    private static StatusViewActivity open(long statusId, int viewed, boolean mine) {
        return TestSupport.start(StatusViewActivity.class, new Intent(TestSupport.app(), StatusViewActivity.class)
                .putExtra("STATUS_ID", statusId).putExtra("STATUS_VIEWED_COUNT", viewed).putExtra("IS_MY_STATUS", mine)).get();
    }

    private static StatusProgressView progress(StatusViewActivity viewer) {
        return viewer.findViewById(R.id.statusProgress);
    }

    private static String shown(StatusViewActivity viewer) {
        return TestSupport.texts(viewer.findViewById(R.id.rlImageTextContainer));
    }

    /**
     * The clicks go in the order the panel needs: open the reply bar, open the attach chooser,
     * then pick the given row.
     */
    private static void reply(StatusViewActivity viewer, int chooserRow) {
        viewer.findViewById(R.id.tvReply).performClick();
        viewer.findViewById(R.id.btAttach).performClick();
        viewer.findViewById(chooserRow).performClick();
    }

    @Test
    public void showsEntriesInTurnAndSavesRepliesIntoTheChat() throws Exception {
        long annaId = contact("Anna").getContactId();
        long anna = status(annaId, "", text("Good morning", false), media(EntryType.IMAGE, "Beach", 0));
        // Writes a real JPEG at the path resolved for shot.jpg under Anna's status id, so the
        // image entry has a file to show; the final checks find it under Anna's contact id in the
        // MEDIA directory.
        String shot = MediaFileManager.getInstance().getFilePath("shot.jpg", String.valueOf(anna), MediaFileManager.Directory.STATUS, true);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = mainOnTab(2);
        RecyclerView tab = main.findViewById(R.id.rvStatusList);
        row(tab, "Anna").performClick();
        // Robolectric only records the started intent, so the viewer is launched here from that
        // intent.
        StatusViewActivity viewer = TestSupport.start(StatusViewActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).get();
        assertFalse(viewer.findViewById(R.id.llSendContainer).isShown()); // opens closed: "Reply", no reply input

        // The text entry on its colour; after 4 s of frames the photo follows.
        assertTrue(shown(viewer).contains("Good morning"));
        assertEquals(0xff336699, ((ColorDrawable) viewer.findViewById(R.id.rlRoot).getBackground()).getColor());
        int frames = framesUntilNext(progress(viewer));
        // The check counts each frame as 30 ms, so only 134 frames (4020 ms) pass: 133 gives 3990
        // and 135 gives 4050.
        assertTrue(String.valueOf(frames), frames * 30 >= 4000 && frames * 30 <= 4030);
        assertEquals("Beach", TestSupport.texts(viewer.findViewById(R.id.tvCaption)).trim());
        View area = viewer.findViewById(R.id.rlImageTextContainer);
        tap(area, 10); // left edge: back
        assertTrue(shown(viewer).contains("Good morning"));
        tap(area, 300); // elsewhere: forward
        assertEquals(2, progress(viewer).getCurrent());

        press(viewer, viewer.findViewById(R.id.tvReply), 0); // "Reply" takes a finger's tap under the closed reply panel
        assertTrue(viewer.findViewById(R.id.llSendContainer).isShown());
        viewer.findViewById(R.id.ibSendOutGoing).performClick(); // nothing typed: nothing sent
        ((EditText) viewer.findViewById(R.id.etMessage)).setText("Nice!");
        viewer.findViewById(R.id.ibSendOutGoing).performClick();
        // Waiting on the count, rather than asserting at once, makes each later reply start only
        // after this one is stored.
        TestSupport.await(() -> replies(annaId).size() == 1);

        viewer.findViewById(R.id.tvReply).performClick();
        View record = viewer.findViewById(R.id.recordButton);
        // The press at x 500 keeps the finger on the button. After the recorder's one-second start
        // it runs about 3.4 s, which the chat later shows as 00:03.
        touch(record, MotionEvent.ACTION_DOWN, 500);
        pass(1000); // the recorder starts 1 s after the press
        pass(3400);
        touch(record, MotionEvent.ACTION_UP, 500);
        TestSupport.await(() -> replies(annaId).size() == 2);

        // The image picker is started for a result; pickPicture answers it with the cached photo.
        reply(viewer, R.id.rlChooseImage);
        ShadowActivity.IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
        pickPicture(viewer, pick, photo);
        TestSupport.await(() -> replies(annaId).size() == 3);

        reply(viewer, R.id.rlChooseVideo);
        pick = shadowOf(viewer).getNextStartedActivityForResult();
        // This reply is later checked for StatusSteps.CLIP as its uri and 00:45 as its length.
        shadowOf(viewer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        TestSupport.await(() -> replies(annaId).size() == 4);

        tap(area, 300); // past the last entry: the viewer closes
        assertTrue(viewer.isFinishing());

        List<ConversationEntity> chat = replies(annaId);
        MessageType[] types = {MessageType.TEXT, MessageType.AUDIO, MessageType.IMAGE, MessageType.VIDEO};
        // Every reply was sent while the photo entry showed, so each one quotes that entry's
        // caption, type and file name.
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], chat.get(i).getMessageType());
            assertEquals(Direction.OUTGOING, chat.get(i).getDirection());
            assertEquals(Direction.INCOMING, chat.get(i).getReplyMessageDirection()); // the quoted entry is Anna's
            assertEquals("Beach", chat.get(i).getReplyData());
            assertEquals(MessageType.IMAGE, chat.get(i).getReplyType());
            assertEquals("shot.jpg", chat.get(i).getReplyImageUrl());
        }
        assertEquals("Nice!", chat.get(0).getData());
        assertEquals("00:03", chat.get(1).getMediaLength());
        assertEquals(StatusSteps.CLIP, chat.get(3).getVideoUri());
        assertEquals("00:45", chat.get(3).getMediaLength());
        assertTrue(new File(MediaFileManager.getInstance().getFilePath("shot.jpg", String.valueOf(annaId), MediaFileManager.Directory.MEDIA, false)).exists());
        for (StatusEntryEntity e : entries(anna)) assertTrue(e.isSeen());
        // Once every entry is seen, Anna's row moves under the "Viewed updates" heading.
        TestSupport.await(() -> TestSupport.texts(laidOut(tab)).startsWith("Viewed updates\nAnna"));
        Intent toChat = new Intent(TestSupport.app(), ConversationActivity.class);
        // Anna is the only stored contact here, so the first contact opens her chat.
        toChat.putExtra("CONTACT", db(() -> dm().getAllContacts()).get(0));
        ConversationActivity conversation = TestSupport.start(ConversationActivity.class, toChat).get();
        // The quoted block shows Anna's name with "Status", the caption and the latest reply's
        // length.
        TestSupport.await(() -> TestSupport.texts(conversation.getWindow().getDecorView()).contains("Anna • Status\nBeach\n00:45"));
    }

    @Test
    public void showsVideoUpTo30sUnknownVideo8sAndPhoto4s() {
        long id = status(contact("Dan").getContactId(), "", media(EntryType.VIDEO, "Long", 45000), media(EntryType.VIDEO, "New", 0), media(EntryType.IMAGE, "Pic", 0));
        StatusViewActivity viewer = open(id, 0, false);
        // The 45 s video is capped at 30 s, the zero-length video gets 8 s and the photo 4 s. For
        // 8000 only 267 frames (8010 ms) pass; for 30000, 1000 or 1001 frames pass.
        int[] expected = {30000, 8000, 4000};
        for (int ms : expected) {
            int frames = framesUntilNext(progress(viewer));
            assertTrue(ms + ": " + frames, frames * 30 >= ms && frames * 30 <= ms + 30);
        }
        // When the third entry's time runs out, the viewer has no entry left and finishes.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void startsAfterViewedEntriesAndClosesWithoutStatus() {
        long id = status(contact("Eve").getContactId(), "Eve", true, false);
        // A viewed count of 1 skips the first entry, so the viewer opens on the second.
        assertTrue(shown(open(id, 1, false)).contains("Eve 1"));
        StatusViewActivity all = open(id, 2, false); // all viewed: the first comes again
        framesUntilNext(progress(all));
        assertTrue(shown(all).contains("Eve 0"));

        // Id -1 matches no status, so the viewer finishes while it starts.
        assertTrue(open(-1, 0, false).isFinishing());
        assertTrue(open(status(contact("Fay").getContactId(), ""), 0, false).isFinishing()); // no entries
    }

    @Test
    public void fingerTapsSkipGoBackAndClose() {
        long id = status(contact("Gus").getContactId(), "", text("One", false), text("Two", false));
        StatusViewActivity viewer = open(id, 0, false);
        // Taps are sent at half the window height, with only x choosing between going back and
        // going forward.
        float middle = viewer.getWindow().getDecorView().getHeight() / 2f;
        press(viewer, 300, middle, 0);
        assertTrue(shown(viewer).contains("Two"));
        press(viewer, 10, middle, 0); // the left edge goes back
        assertTrue(shown(viewer).contains("One"));
        // If the progress had stayed paused after the back tap, the next entry would not come
        // within the frame limit.
        assertTrue(framesUntilNext(progress(viewer)) < 5000); // the progress runs on, not left paused
        press(viewer, 300, middle, 0); // past the last entry
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void ownStatusReplyComesFromPickedContact() {
        long own = ownStatusId();
        long ben = contact("Ben").getContactId();
        StatusEntryEntity entry = text("My day", false);
        entry.setViewCount(12);
        // With a null contact the entry joins the user's own status, whose id ownStatusId gave.
        status(null, "", entry);
        StatusViewActivity viewer = open(own, 0, true);
        assertEquals("12", TestSupport.texts(viewer.findViewById(R.id.tvSeenCount)).trim());
        // On the user's own status the seen count shows instead of the reply button.
        assertFalse(viewer.findViewById(R.id.tvReply).isShown());

        pass(1000); // the first visit's hint rings the seen count; its target takes the tap
        press(viewer, viewer.findViewById(R.id.tvSeenCount), 0);
        // Cancelling the picker sends nothing; the second press on the seen count opens the picker
        // again.
        dialog(viewer, ContactPickerDialog.class).getDialog().findViewById(R.id.tvCancel).performClick();
        TestSupport.settle();
        press(viewer, viewer.findViewById(R.id.tvSeenCount), 0);
        clickRow(dialog(viewer, ContactPickerDialog.class).getDialog().findViewById(R.id.rvContact), "Ben");
        assertTrue(viewer.findViewById(R.id.etMessage).isShown());
        ((EditText) viewer.findViewById(R.id.etMessage)).setText("Looks great");
        press(viewer, viewer.findViewById(R.id.ibSendOutGoing), 0);
        TestSupport.await(() -> replies(ben).size() == 1);
        ConversationEntity reply = replies(ben).get(0);
        assertEquals("Looks great", reply.getData());
        // The reply is stored in Ben's chat as incoming, from Ben, and quotes the user's own entry
        // as outgoing.
        assertEquals(Direction.INCOMING, reply.getDirection());
        assertEquals(Direction.OUTGOING, reply.getReplyMessageDirection());
        assertEquals("My day", reply.getReplyData());
    }
}
