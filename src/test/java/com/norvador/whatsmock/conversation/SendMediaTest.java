/*
 * Robolectric tests send pictures into a chat through its buttons and the keyboard, then check the
 * stored messages and their files. setUp grants permissions, calls galleryApp, maps the gif
 * extension and caches a 40 by 30 picture. pickAndCrop uses that picture to drive the attach
 * overlay, a chooser row, the picker request and the crop screen. Each pick then shows a sender
 * dialog, so every send ends with a tap on one of its buttons. Messages are read by index from 1,
 * after the leading entry at 0.
 */
package com.norvador.whatsmock.conversation;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.conversation.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.MimeTypeMap;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.utility_activities.CameraActivity;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.RichMediaEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Images and stickers through the camera button, the chooser and the crop screen; GIFs from the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class SendMediaTest {
    /**
     * The picture file used by every pick in a test. setUp rebuilds it before each test.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        galleryApp();
        // Registers gif with the shadow MIME map so a .gif lookup gives image/gif. The test later
        // requires the keyboard GIF's stored file name to end in .gif.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif");
        // A 40 by 30 PNG in the cache. Its bytes also serve as the keyboard's GIF content.
        photo = cachedPicture("photo.png", 40, 30);
    }

    /** The chooser row opens the picker; the gallery hands it the photo; the crop screen saves it. */
    private void pickAndCrop(ConversationActivity chat, int chooserRow) {
        chat.findViewById(R.id.btAttach).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlMediaChooserOverlay).getVisibility());
        chat.findViewById(chooserRow).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Both the image and the sticker chooser rows must start the picker with request code
        // 6003.
        assertEquals(6003, pick.requestCode);
        // pickPicture answers the request with the photo and gets past the crop screen. The caller
        // then answers the sender dialog.
        pickPicture(chat, pick, photo);
    }

    /**
     * Expects three sends stored in order: an image from me, a sticker from the friend, then a GIF
     * committed by the keyboard.
     */
    @Test
    public void sendsImageStickerAndKeyboardGif() throws Exception {
        ContactEntity anna = contact("Anna");
        ConversationActivity chat = open(anna);

        // The camera button only starts CameraActivity for a result. No result is returned, so it
        // adds no message to the count of 4 below.
        chat.findViewById(R.id.btMedia).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1002, camera.intent.getIntExtra("INTENT_TYPE", 0));
        assertEquals(6001, camera.requestCode);

        pickAndCrop(chat, R.id.rlChooseImage);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE); // from me
        pickAndCrop(chat, R.id.rlChooseSticker);
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // from my friend

        Uri gif = Uri.parse("content://com.example.keyboard/gif/1"); // what the keyboard offers
        // Serves the cached photo's bytes under the keyboard's URI so the chat can read the
        // committed content.
        shadowOf(TestSupport.app().getContentResolver()).registerInputStream(gif, new java.io.FileInputStream(photo));
        RichMediaEditText input = chat.findViewById(R.id.etMessage);
        EditorInfo info = new EditorInfo();
        // Commits the content through the editor's own input connection, the way a keyboard does,
        // declaring it as image/gif.
        InputConnection connection = input.onCreateInputConnection(info);
        InputConnectionCompat.commitContent(connection, info, new InputContentInfoCompat(gif,
                new ClipDescription("gif", new String[]{"image/gif"}), null), 0, null);
        // The sender dialog shows up only after work the test has to wait for, so the tap must not
        // come earlier.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Four entries: the leading one at 0, then the three sends in send order.
        TestSupport.await(() -> messages(anna).size() == 4);
        List<ConversationEntity> list = messages(anna);
        assertEquals(MessageType.IMAGE, list.get(1).getMessageType());
        assertEquals(Direction.OUTGOING, list.get(1).getDirection());
        assertEquals(MessageType.STICKER, list.get(2).getMessageType());
        assertEquals(Direction.INCOMING, list.get(2).getDirection());
        assertEquals(MessageType.GIF, list.get(3).getMessageType());
        assertTrue(list.get(3).getImageUrl().endsWith(".gif"));
        // Each picture's file in the contact's media directory must be non-empty, which shows its
        // bytes were copied.
        for (ConversationEntity e : list.subList(1, 4)) {
            assertTrue(new File(MediaFileManager.getInstance().getFilePath(e.getImageUrl(),
                    String.valueOf(anna.getContactId()), MediaFileManager.Directory.MEDIA, false)).length() > 0);
        }
        // Lets the list reload and lay out, so position 3 has a bound view.
        pass(300);
        View gifRow = ((RecyclerView) chat.findViewById(R.id.rvConversation)).findViewHolderForAdapterPosition(3).itemView;
        Rect picture = new Rect(), time = new Rect();
        gifRow.findViewById(R.id.rivImage).getGlobalVisibleRect(picture);
        gifRow.findViewById(R.id.tvTime).getGlobalVisibleRect(time);
        assertTrue(picture.contains(time.left, time.top)); // an uncaptioned picture's white time lies on it
    }

    @Test
    public void groupMediaFromMeIsOutgoing() {
        ContactEntity team = contact("Team", "Cara");
        ConversationActivity chat = open(team);
        pickAndCrop(chat, R.id.rlChooseImage);
        GroupMembersDialog dialog = (GroupMembersDialog) dialog(chat, GroupMembersDialog.class);
        clickRow(dialog.getView().findViewById(R.id.rvGroupMembers), "Me");
        TestSupport.await(() -> messages(team).size() == 2);
        assertEquals(Direction.OUTGOING, messages(team).get(1).getDirection());
    }

    @Test
    public void stickerPickerOpensOnceStorageIsGranted() throws Exception {
        shadowOf(TestSupport.app()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConversationActivity chat = open(contact("Anna"));
        chat.findViewById(R.id.btAttach).performClick();
        chat.findViewById(R.id.rlChooseSticker).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        TestSupport.grantAll();
        // Grants before replaying the result so any later permission check also passes. Each 0 is
        // PERMISSION_GRANTED, one for each of the two permissions.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.MediaType.STICKER, picker.intent.getSerializableExtra("IMAGE_TYPE"));
    }
}
