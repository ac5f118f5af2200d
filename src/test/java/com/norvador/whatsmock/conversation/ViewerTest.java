/*
 * A Robolectric test of the full-screen viewers in real mode. ForwardTest.image stores two media
 * rows, and the second is turned into a video. The list is measured and laid out by hand so its
 * children can be clicked. Each click must start exactly one viewer, which the test then starts
 * itself to check zoom, the sender's name, starring, forwarding and, for video, playback and the
 * length written back. starred reads the stored star flag by conversation id.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;
import com.norvador.whatsmock.ContactForwardListActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.FullScreenImageActivity;
import com.norvador.whatsmock.FullScreenVideoActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

/** In real mode a tap on chat media opens the full-screen image or video viewer: zoom, play, star, forward. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    /**
     * Throws when no message has the id, so a missing message fails the check instead of reading
     * as not starred.
     */
    private static boolean starred(ContactEntity c, long id) {
        for (ConversationEntity e : messages(c)) if (e.getConversationId() == id) return e.isStarred();
        throw new AssertionError("no message " + id);
    }

    @Test
    public void viewersShowStarAndForwardMedia() throws Exception {
        ContactEntity lea = contact("Lea");
        ConversationEntity photo = ForwardTest.image(lea, "sunset.jpg");
        ConversationEntity clip = ForwardTest.image(lea, "clip_thumb.jpg");
        // ForwardTest.image stored the clip as an image. Here it becomes a video with a file path
        // and is updated in place.
        clip.setMessageType(MessageType.VIDEO);
        clip.setVideoUri("/storage/movies/clip.mp4");
        db(() -> {
            dm().updateConversation(clip);
            return null;
        });
        ChatSettingsStore2.getInstance().setRealMode(TestSupport.app(), true); // real mode
        ConversationActivity chat = open(lea);
        RecyclerView rows = chat.findViewById(R.id.rvConversation);
        // Three items, so children 1 and 2 are the image and the video.
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 3);
        // Measures and lays out the list at 1080 by 1920 so that getChildAt returns bound rows.
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);

        // The image opens the image viewer, zoomable, with the sender's name.
        rows.getChildAt(1).findViewById(R.id.rivImage).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), intent.getComponent().getClassName());
        // The image click must start exactly one activity.
        assertNull(shadowOf(chat).getNextStartedActivity());
        FullScreenImageActivity image = TestSupport.start(FullScreenImageActivity.class, intent).get();
        assertTrue(((ZoomageView) image.findViewById(R.id.ivImage)).isZoomable());
        assertEquals("Lea", ((TextView) image.findViewById(R.id.tvContactName)).getText().toString());
        image.findViewById(R.id.ibStar).performClick();
        TestSupport.await(() -> starred(lea, photo.getConversationId()));
        image.findViewById(R.id.ibForward).performClick();
        Intent forward = shadowOf(image).getNextStartedActivity();
        assertEquals(ContactForwardListActivity.class.getName(), forward.getComponent().getClassName());
        ArrayList<ConversationEntity> sent = forward.getParcelableArrayListExtra("FORWARD_MESSAGES");
        assertEquals(1, sent.size());
        assertEquals("sunset.jpg", sent.get(0).getImageUrl());

        // The video opens only the video viewer, which plays it and fills in its length.
        rows.getChildAt(2).findViewById(R.id.rivImage).performClick();
        intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(chat).getNextStartedActivity()); // and no image viewer
        FullScreenVideoActivity video = TestSupport.start(FullScreenVideoActivity.class, intent).get();
        VideoView player = video.findViewById(R.id.vvVideo);
        ShadowVideoView shadow = shadowOf(player);
        assertEquals("/storage/movies/clip.mp4", shadow.getVideoPath());
        // 125000 ms is 2 min 5 s, which the viewer shows as 02:05.
        shadow.setDuration(125000);
        shadow.getOnPreparedListener().onPrepared(null); // the player finished preparing the file
        TestSupport.settle();
        // Once preparing ends, playback is expected to start.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals("02:05", ((TextView) video.findViewById(R.id.tvDuration)).getText().toString());
        video.findViewById(R.id.ibStar).performClick();
        TestSupport.await(() -> starred(lea, clip.getConversationId()));
        // The viewer writes the length it learned back to the stored message.
        for (ConversationEntity e : messages(lea)) if (e.getConversationId() == clip.getConversationId()) assertEquals("02:05", e.getMediaLength());

        // A viewer opened with nothing to show closes at once.
        assertTrue(TestSupport.start(FullScreenVideoActivity.class, new Intent(TestSupport.app(), FullScreenVideoActivity.class)).get().isFinishing());
    }
}
