/*
 * Robolectric tests of audio messages: faked ones made through the audio dialog, and a voice note
 * recorded by holding the record button. fake clicks the outgoing send button with an empty input
 * to open ConversationAudioDialog, then picks direction and kind by radio button and sets the
 * length. touch sends one motion event at a fixed point and settles. After recording, the shadow
 * media player is told about the note's file so a tap on play can be checked by the pause icon.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.ConversationAudioDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.utils.MediaFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** The fake audio/music dialog, a voice note held on the record button, and playing it in the chat. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

    /**
     * Each event is new, at x 500 and y 10 with down time 0. How long the press lasts is set only
     * by the pass calls between the down and the up.
     */
    private static void touch(View button, int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 500, 10, 0));
        TestSupport.settle();
    }

    /** Fakes an audio message through the audio dialog: direction and kind are its radio buttons. */
    private static void fake(ConversationActivity chat, int from, int kind, String length) {
        chat.findViewById(R.id.ibSendOutGoing).performClick(); // empty input: the audio dialog
        TestSupport.settle();
        View dialog = dialog(chat, ConversationAudioDialog.class).getView();
        ((RadioButton) dialog.findViewById(from)).setChecked(true);
        ((RadioButton) dialog.findViewById(kind)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.etAudioLength)).setText(length);
        dialog.findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
    }

    /**
     * Fixes the screen at 411 by 891 dp so rows get real widths. Each music row must show a
     * visible play button, a seek bar with width and its length, and the voice note must show the
     * avatar.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void musicRowsShowPlayerAndLengthAndVoiceNotesTheirAvatar() {
        ContactEntity cleo = contact("Cleo");
        ConversationActivity chat = open(cleo);
        fake(chat, R.id.rbIncoming, R.id.rbMusic, "02:30");
        fake(chat, R.id.rbOutgoing, R.id.rbMusic, "03:10");
        fake(chat, R.id.rbIncoming, R.id.rbAudio, "00:07");
        TestSupport.await(() -> messages(cleo).size() == 4);
        // Waiting until the last length is on screen makes sure positions 1 to 3 are bound before
        // they are read.
        shown(chat, "00:07");
        RecyclerView rows = chat.findViewById(R.id.rvConversation);
        String[] lengths = {"02:30", "03:10"};
        for (int i = 1; i <= 2; i++) { // music: icon, play button, seek bar and length
            View music = rows.findViewHolderForAdapterPosition(i).itemView;
            Rect play = new Rect();
            assertTrue(music.findViewById(R.id.ibPlayAudio).getGlobalVisibleRect(play) && play.width() > 0);
            assertTrue(music.findViewById(R.id.sbAudio).getWidth() > 0);
            assertTrue(TestSupport.texts(music).contains(lengths[i - 1]));
        }
        assertTrue(rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.civAudioProfilePic).isShown());
    }

    @Test
    public void fakesMusicRecordsVoiceNoteAndPlaysIt() throws Exception {
        TestSupport.grantAll();
        ContactEntity cleo = contact("Cleo");
        ConversationActivity chat = open(cleo);

        fake(chat, R.id.rbIncoming, R.id.rbMusic, "02:30");
        TestSupport.await(() -> messages(cleo).size() == 2);

        View record = chat.findViewById(R.id.recordButton);
        touch(record, MotionEvent.ACTION_DOWN); // let go too soon: nothing is recorded
        pass(500);
        touch(record, MotionEvent.ACTION_UP);
        // Held 5.4 s in all: 1 s before the recorder starts and 4.4 s of recording. The stored
        // length is 00:04, with the fraction dropped.
        touch(record, MotionEvent.ACTION_DOWN);
        pass(1000); // the recorder starts 1 s after the press
        pass(4400);
        touch(record, MotionEvent.ACTION_UP);
        // The positive button of the sender dialog stores the note as outgoing.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> messages(cleo).size() == 3);

        List<ConversationEntity> list = messages(cleo);
        assertEquals(MessageType.MUSIC, list.get(1).getMessageType());
        assertEquals(Direction.INCOMING, list.get(1).getDirection());
        assertEquals("02:30", list.get(1).getMediaLength());
        ConversationEntity note = list.get(2);
        assertEquals(MessageType.AUDIO, note.getMessageType());
        assertEquals(Direction.OUTGOING, note.getDirection());
        assertEquals("00:04", note.getMediaLength());

        // Finds the note's file from its image URL in the contact's media directory, where the
        // recording is kept.
        String path = MediaFileManager.getInstance().getFilePath(note.getImageUrl(),
                String.valueOf(cleo.getContactId()), MediaFileManager.Directory.MEDIA, false);
        // Registers a 4000 ms duration for that file with the shadow media player so it can load
        // the file when play is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.app(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        shown(chat, "00:04");
        RecyclerView rows = chat.findViewById(R.id.rvConversation);
        ImageView play = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibPlayAudio);
        play.performClick();
        pass(100);
        // The play button's drawable must switch to the pause icon once playback starts.
        assertEquals(R.drawable.ic_pause_black_36px, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
