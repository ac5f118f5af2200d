/*
 * A Robolectric test sends a video picked from the gallery and checks the stored message. The
 * nested provider replaces the media store and answers every query with one row: the clip's path
 * and a duration of 75000 ms. The chat turns that duration into the stored length 01:15, since 75
 * s is 1 min 15 s. mediaStore installs the provider before the chat opens.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A video picked from the gallery is sent with its path and length. */
@RunWith(RobolectricTestRunner.class)
public class SendVideoTest {
    /**
     * The path the provider returns. The test expects it stored unchanged as the video URI.
     */
    static final String CLIP = "/sdcard/DCIM/clip.mp4";

    /** The device's media store, holding one video of 75 s. */
    public static class MediaStoreProvider extends TestSteps.MediaStoreStandIn {
        /**
         * Ignores the URI, projection, selection, arguments and order, so any lookup gets this one
         * row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            cursor.addRow(new Object[]{CLIP, 75000L});
            return cursor;
        }
    }

    @Test
    public void sendsPickedVideoWithItsLength() throws Exception {
        TestSupport.grantAll();
        mediaStore(MediaStoreProvider.class);
        ContactEntity ben = contact("Ben");
        ConversationActivity chat = open(ben);

        chat.findViewById(R.id.btAttach).performClick();
        chat.findViewById(R.id.rlChooseVideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The chooser wraps an ACTION_PICK intent under EXTRA_INTENT and is started with request
        // code 100.
        assertEquals(100, pick.requestCode);
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());

        // A RESULT_OK with no data must add nothing. The later count of 2 bears this out.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, null); // nothing picked
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        TestSupport.settle();
        // The negative button of the sender dialog makes the video incoming.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);

        // Two entries: the leading one and the video.
        TestSupport.await(() -> messages(ben).size() == 2);
        ConversationEntity video = messages(ben).get(1);
        assertEquals(MessageType.VIDEO, video.getMessageType());
        assertEquals(Direction.INCOMING, video.getDirection());
        assertEquals(CLIP, video.getVideoUri());
        assertEquals("01:15", video.getMediaLength());
    }
}
