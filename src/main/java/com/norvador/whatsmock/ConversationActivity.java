/*
 * Runs the chat screen for one contact or group. The contact comes from the launching intent, and
 * the message list is observed from the database and refilled in place. The user adds text, media,
 * voice, dividers and calls as either side, or selects messages to edit, delete, forward or reply
 * to. Each send goes through sendMessage and persistAndDisplay; a later list refresh then
 * schedules a one-second save that stamps queued outgoing messages with the configured receipt
 * status. In real mode, outgoing messages also pull scripted replies, which are played from queues
 * on handlers behind typing or recording status delays. Group chats build the message list only
 * after the first member update.
 */
package com.norvador.whatsmock;

import android.app.TimePickerDialog;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.collection.LongSparseArray;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.ConversationAdapter;
import com.norvador.whatsmock.analytics.AnalyticsTracker;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.ConversationDatePicker;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.dialogs.ConversationAudioDialog;
import com.norvador.whatsmock.dialogs.ConversationStatusDialog;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.dialogs.SafeTimePickerDialog;
import com.norvador.whatsmock.dialogs.TermsDialog;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.events.TriggerNotifier;
import com.norvador.whatsmock.models.ChatMessage;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity;
import com.norvador.whatsmock.room.entities.AutoConversationEntity;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.utils.ShareUtils;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;
import com.norvador.whatsmock.views.RichMediaEditText;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Implements the dialog, picker, tutorial and call callbacks, so each helper screen hands its
 * result straight back here. Results come in three ways: onActivityResult for started activities,
 * the listener methods near the end for dialogs, and onRequestPermissionsResult for permission
 * prompts.
 */
public class ConversationActivity extends AdBaseActivity implements View.OnClickListener,
        View.OnLongClickListener, TimePickerDialog.OnTimeSetListener, ConversationStatusDialog.StatusListener,
        GroupMembersDialog.GroupMemberSelectListener,
        ConversationAudioDialog.SaveListener, ConversationDatePicker.ConversationDateListener,
        Observer, TutorialHelper.TutorialListener, EditTextDialog.Listener, CallReceiveDialog.ScheduleListener, MediaFileManager.SaveBitmapTask.SaveCallback, TermsDialog.TermsResultListener {

    /**
     * Header views, filled by updateHeader from the contact; for groups, statusText instead shows
     * the member names built in updateGroupMembers.
     */
    private CircleImageView profileImage;
    private CustomTextView nameText;
    private CustomTextView statusText;

    private RecyclerView conversationList;
    private RichMediaEditText messageInput;

    /**
     * The incoming button sends typed text as the other side and is shown only while the field has
     * text, real mode is off and ChatSettingsStore2.isDisabled is false.
     */
    private ImageButton sendIncomingButton;
    private ImageButton sendOutgoingButton;
    private ImageView attachButton;
    private ImageView mediaButton;
    private ImageView moreButton;
    private ImageView emojiButton;
    private ImageView replyButton;

    /**
     * The progress layout covers the list until the first database emission arrives. The edit
     * toolbar with its count text is visible exactly while selectedConversations is non-empty.
     */
    private RelativeLayout progressLayout;
    private RelativeLayout editToolBar;
    private CustomTextView markCountText;
    private ImageView wallpaperView;
    private LinearLayout sendContainer;

    private RelativeLayout rootLayout;
    private View dummyDateContainer;
    private RelativeLayout scrollToBottomView;
    private RelativeLayout mediaChooserOverlay;

    /**
     * Reply bar views, filled by showReplyPreview and hidden again by hideReply.
     */
    private RelativeLayout replyContainer;
    private RelativeLayout replyBorder;
    private TextView replyNameText;
    private TextView replyMessageText;
    private ImageView replyImage;
    private ImageView replyTypeIcon;

    /**
     * Read from ChatSettingsStore2 at creation and on each resume, and flipped by the options
     * menu. It decides whether taps open editors or full-screen viewers, who sends picked media,
     * and whether scripted and automatic replies run.
     */
    private boolean realMode;
    /**
     * Each flag is the inverse of a stored preference flag, so its hint is offered only until that
     * flag has been written once.
     */
    private boolean showWelcomeHint;
    private boolean showAutoTutorial;
    /**
     * Video chosen for the video-call button. While it is null the button shows the library
     * prompt, unless the OpenVideoLibrary flag has been set through onChoice.
     */
    private VideoCallLibraryEntity videoCallEntity;

    private ContactEntity contact;
    private ConversationAdapter adapter;

    /**
     * Current selection. Selected entities are also marked with setForwarded(true), which
     * toggleSelection reads back; any non-empty selection turns single taps into select toggles.
     */
    private List<ConversationEntity> selectedConversations;
    /**
     * Message list, refilled in place by the database observer; when it is empty,
     * ensureDateDivider adds and persists a date divider.
     */
    private List<ConversationEntity> conversations;
    /**
     * Group members keyed by group member id. It stays null in one-to-one chats, so each lookup
     * either checks for null or catches the failure.
     */
    private LongSparseArray<GroupMemberEntity> groupMembers;
    /**
     * Plain automatic replies for this contact, rebuilt on each query change and walked in order
     * through autoIndex; guarded by locking on the list itself.
     */
    private final List<ConversationEntity> autoConversations = new ArrayList<>();
    /**
     * Scripted replies waiting for their trigger. scheduleAdvancedSend reads the last element and
     * advancedSendTask removes it, so this list is consumed from the end.
     */
    private final List<AdvancedAutoConversationEntity> pendingAdvanced = new ArrayList<>();
    /**
     * Scripted replies whose trigger has fired and that now wait out their typing delay; entries
     * are appended at the end and sent from the front.
     */
    private final List<AdvancedAutoConversationEntity> readyAdvanced = new ArrayList<>();
    /**
     * Positions of outgoing messages sent since the last save pass. pendingSaveTask stamps them
     * and the next refresh that sees indexesDirty clears them.
     */
    private final List<Integer> pendingIndexes = new ArrayList<>();

    /**
     * When true, the next non-send refresh scrolls to the end. Sends and editor callbacks set it,
     * the list observer clears it after one use, and clearSelection passes its current value on.
     */
    private boolean firstLoad = true;
    /**
     * Set by pendingSaveTask once queued statuses have been written, so the following refresh
     * applies them to the visible rows and starts the automatic-reply delay.
     */
    private boolean indexesDirty;
    /**
     * Makes the scripted-reply observer drop exactly one emission after sendAdvancedEntity deletes
     * the reply it is sending, instead of clearing both queues and restarting the schedule.
     */
    private boolean ignoreNextUpdate;
    /**
     * The first member label waits 3000 ms so the tap-for-group-info text shown by setupGroupInfo
     * stays readable; the label callback then sets this to 0 for later updates.
     */
    private int groupInfoDelay = 3000;
    /**
     * Set by sendMessage so that the next refresh notifies one inserted row at the end, scrolls
     * there and debounces the status save.
     */
    private boolean scrollToEnd = false;
    /**
     * Set when the message editor returns OK; the next list emission then calls saveConversations
     * once and clears it.
     */
    private boolean pendingSave;
    /**
     * Theme background drawable, picked from dark mode in onCreate and used both as the default
     * wallpaper and as the placeholder while a custom wallpaper loads.
     */
    private int wallpaperRes;

    private MediaRecorder recorder;
    private RecordView recordView;
    private RecordButton recordButton;

    /**
     * Name of the voice file being recorded. startRecording creates it, stopRecordingAndSend sends
     * it, and a cancelled gesture deletes the file and nulls the name.
     */
    private String pendingAudioFile;
    private EmojiPopup emojiPopup;
    /**
     * Message being replied to. persistAndDisplay copies it onto the next persisted entity and
     * then hides the bar, which also sets this back to null.
     */
    private ChatMessage replyTo = null;

    /**
     * All three handlers are created on first use. saveHandler runs pendingSaveTask, typingHandler
     * runs autoSendTask and recordHandler runs recordTask; each cancel method removes every post
     * on its own handler.
     */
    private Handler saveHandler;
    private Handler typingHandler;
    private Handler recordHandler;

    /**
     * Stamps each queued outgoing message with the receipt status read from ChatSettingsStore2 and
     * writes them all in one batch. An index past the list end is skipped, e.g. a queued 7 with a
     * 6-row list. The queue is left intact here: the refresh that sees indexesDirty reapplies the
     * same status to those rows and only then clears it.
     */
    private Runnable pendingSaveTask = new Runnable() {
        @Override
        public void run() {
            synchronized (pendingIndexes) {
                try {
                    if (pendingIndexes.size() > 0) {
                        ArrayList<ConversationEntity> list = new ArrayList<>();
                        for (int i : pendingIndexes) {
                            if (i < conversations.size()) {
                                ConversationEntity e = conversations.get(i);
                                e.setReceiptStatus(ChatSettingsStore2.getInstance().getState(getApplicationContext()));
                                list.add(e);
                            }
                        }
                        // Set whenever the queue had entries, even if every one of them was
                        // skipped, so the next refresh still starts the automatic-reply delay.
                        indexesDirty = true;
                        DatabaseActions.enqueueConversations(getApplicationContext(), list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Position of the next automatic reply; currentAutoConversation resets it to 0 whenever it
     * falls outside the list.
     */
    private int autoIndex = 0;
    /**
     * Sends the current automatic reply as a new message and moves autoIndex on. A reply that is
     * updated in the database here has its index decreased first, so the net move is zero and the
     * same position is read next time. A text reply left in place advances the index by one, e.g.
     * from 2 to 3, which wraps back to 0 on a three-item list.
     */
    private Runnable autoSendTask = new Runnable() {
        @Override
        public void run() {
            synchronized (autoConversations) {
                try {
                    if (autoConversations.size() > 0) {
                        ConversationEntity e = currentAutoConversation();
                        if (e != null) {
                            switch (e.getMessageType()) {
                                case TEXT:
                                    if (!ChatSettingsStore2.getInstance().isShowAvatar(getApplicationContext())) {
                                        DatabaseActions.AutoConversationActions.updateAutoConversationById(
                                                getApplicationContext(), e.getAutoId());
                                        autoIndex--;
                                    }
                                    break;
                                case GIF:
                                case IMAGE:
                                case AUDIO:
                                case MUSIC:
                                case VIDEO:
                                case STICKER:
                                    DatabaseActions.AutoConversationActions.updateAutoConversationById(
                                            getApplicationContext(), e.getAutoId());
                                    autoIndex--;
                                    break;
                            }
                            // Stamped with the send time and flagged against the last message
                            // before it goes through the same send path as typed messages.
                            e.setTimestamp(new Date(System.currentTimeMillis()));
                            setSameSenderFlag(e);
                            sendMessage(e);
                            // Sending replaces the typing or recording text in the header with
                            // online.
                            statusText.setText(getString(R.string.online));
                            autoIndex++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs every scripted-reply step. postCallback removes a runnable before posting it again, so
     * each of the three runnables has at most one pending run on this handler, and onDestroy
     * clears them all.
     */
    private Handler advancedHandlerInstance = new Handler();
    /**
     * Fires once the trigger time plus extra delay of the last pending scripted reply has passed.
     * It moves that reply to readyAdvanced and starts its typing delay.
     */
    private Runnable advancedSendTask = new Runnable() {
        @Override
        public void run() {
            synchronized (pendingAdvanced) {
                if (pendingAdvanced.size() > 0) {
                    AdvancedAutoConversationEntity e = pendingAdvanced.remove(pendingAdvanced.size() - 1);
                    synchronized (readyAdvanced) {
                        readyAdvanced.add(e);
                    }
                    scheduleAdvancedTyping();
                }
            }
        }
    };

    /**
     * Fires after the typing delay and sends the oldest ready reply, which in turn schedules the
     * next pending one.
     */
    private Runnable advancedNextTask = new Runnable() {
        @Override
        public void run() {
            sendNextAdvanced();
        }
    };

    /**
     * Posted one second after a record gesture starts, so a press that ends sooner and cancels the
     * record tasks never opens the microphone.
     */
    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            startRecording();
        }
    };


    /**
     * Releases any earlier recorder, then records AMR narrowband audio into a 3GPP file with a
     * random name in this contact's media folder. The MediaRecorder calls follow the order that
     * class requires: source, output format, output file, encoder, then prepare and start. If
     * prepare or start throws, the recorder is released and nulled, so stopRecordingAndSend later
     * sends nothing.
     */
    private void startRecording() {
        try {
            stopRecorder();
            pendingAudioFile = UUID.randomUUID().toString() + ".3gp";
            String path = MediaFileManager.getInstance().getFilePath(pendingAudioFile, String.valueOf(contact.getContactId()),
                    MediaFileManager.Directory.MEDIA, true);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(path);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                stopRecorder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounces the status save: each call removes any earlier posted save, so pendingSaveTask
     * runs once, 1000 ms after the latest call.
     */
    private void scheduleSave() {
        try {
            cancelSaveTask();
            if (saveHandler == null) {
                saveHandler = new Handler();
            }
            saveHandler.postDelayed(pendingSaveTask, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any audio playing in the list. It runs at the start of each tap and long press, when a
     * recording starts, and on pause.
     */
    private void cancelPending() {
        if (adapter != null) {
            adapter.stopAudio();
        }
    }

    private void cancelTyping() {
        if (typingHandler != null) {
            typingHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelRecordTasks() {
        if (recordHandler != null) {
            recordHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelSaveTask() {
        try {
            if (saveHandler != null) {
                saveHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the contact with a fresh last-updated time; persistAndDisplay calls this after each
     * message it stores.
     */
    private void saveContact() {
        try {
            contact.setLastUpdated(System.currentTimeMillis());
            DatabaseActions.updateContact(getApplicationContext(), contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole list, the contact and the member map to DatabaseActions.markMessagesRead. It
     * runs after deletes, after edits on the next emission, and after audio-dialog saves of
     * existing messages.
     */
    private void saveConversations() {
        DatabaseActions.markMessagesRead(getApplicationContext(), conversations, contact, groupMembers);
    }

    /**
     * The input hint shows ProfileStore's timezone text and is reread after the screen that
     * returns code 6015.
     */
    private void refreshHint() {
        messageInput.setHint(ProfileStore.getInstance().getTimezone(getApplicationContext()));
    }

    /**
     * Redraws the name, status line, avatar and wallpaper from contact, then the input hint, and
     * then every row if the configured message font size changed. It runs at creation and again
     * whenever the contact or the settings come back changed.
     */
    private void updateHeader() {
        nameText.setText(contact.getDisplayName());
        String statusString = contact.getStatusText(getApplicationContext());
        // The status line appears only when presence is not NONE and the status text is non-empty;
        // otherwise it is cleared and collapsed.
        if (contact.getPresence() != ContactEntity.PresenceStatus.NONE && !TextUtils.isEmpty(statusString)) {
            statusText.setText(statusString);
            statusText.setVisibility(View.VISIBLE);
            statusText.setSelected(true);
        } else {
            statusText.setText("");
            statusText.setVisibility(View.GONE);
        }
        MediaFileManager.loadImage(contact.getProfilePic(), null, MediaFileManager.Directory.PROFILE,
                AvatarPlaceholder.getPlaceholderResource(getApplicationContext()), profileImage, true);
        // The theme default is set first, so a missing or failing custom image still leaves a
        // background.
        wallpaperView.setImageResource(wallpaperRes);
        // A per-contact wallpaper takes precedence; without one, loadWallpaper tries the shared
        // wallpaper.png.
        if (!TextUtils.isEmpty(contact.getWallpaper())) {
            MediaFileManager.loadImage(contact.getWallpaper(), String.valueOf(contact.getContactId()),
                    MediaFileManager.Directory.MEDIA, wallpaperRes, wallpaperView, false);
        } else {
            loadWallpaper();
        }
        refreshHint();
        if (adapter != null) {
            // Compared with the adapter's size so rows are only redrawn when the font setting
            // actually changed, e.g. after the settings screen.
            int size = AppPreferences.getInstance().getMsgFontSize();
            if (size != adapter.getMessageTextSize()) {
                adapter.setMessageTextSize(size);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void openVoiceCall() {
        Bundle bundle = new Bundle();
        bundle.putLong("CONTACT_ID", contact.getContactId());
        ActivityNavigator.openCall(this, bundle);
    }

    /**
     * Routes results by request code; every branch acts only on RESULT_OK. Codes 6001 and 6003
     * carry picked media or, with IS_WALLPAPER set, a new wallpaper; 100 is the system video
     * picker; 6005 an edited contact; 6018 the chosen call video; 6011 an edited message; 6007 the
     * settings screen; 6016 contacts to add as group members.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6003 || requestCode == 6001) {
            if (resultCode == RESULT_OK) {
                // A missing intent counts as a media result, and handleImageResult then returns at
                // once.
                boolean isWallpaper = data != null && data.getBooleanExtra("IS_WALLPAPER", false);
                if (!isWallpaper) {
                    handleImageResult(data);
                } else {
                    applyWallpaperFromIntent(data);
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                try {
                    // Caught here because handleVideoResult's cursor and file steps can throw on
                    // providers that lack the expected columns.
                    handleVideoResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 6005) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("CONTACT")) {
                    ContactEntity c = data.getParcelableExtra("CONTACT");
                    if (c != null) {
                        // The returned contact replaces the current one and the adapter is rebound
                        // to it. This refresh scrolls to the end, and firstLoad is cleared so the
                        // next database emission does not scroll again.
                        this.contact = c;
                        updateHeader();
                        if (adapter != null) {
                            adapter.bindContact(contact);
                            firstLoad = false;
                            refreshConversations(true);
                        }
                    }
                }
            }
        } else if (requestCode == 6018) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("VIDEO_ENTITY")) {
                    // The chosen video is kept in memory and its id set on contact; the contact is
                    // not written to the database in this branch.
                    VideoCallLibraryEntity entity = data.getParcelableExtra("VIDEO_ENTITY");
                    if (entity != null) {
                        videoCallEntity = entity;
                        contact.setVideoCallVideoId(entity.getLibraryId());
                    }
                } else {
                    // Without VIDEO_ENTITY the choice is cleared and -1 is stored, the same value
                    // onCreate treats as no call video.
                    videoCallEntity = null;
                    contact.setVideoCallVideoId(-1L);
                }
            }
        } else if (requestCode == 6011) {
            if (resultCode == RESULT_OK) {
                // Saving is deferred to the next list emission, which calls saveConversations and
                // clears this flag.
                pendingSave = true;
            }
        } else if (requestCode == 6007) {
            if (resultCode == RESULT_OK) {
                if (adapter != null) {
                    // The settings screen can change the user's own name, the header and the font
                    // size, so all three are reloaded and the rows redrawn without scrolling.
                    adapter.loadOwnName(getApplicationContext());
                }
                updateHeader();
                refreshConversations(false);
            }
        } else if (requestCode == 6014 || requestCode == 6019) {
            if (resultCode == RESULT_OK) {
                // Offers to switch real mode on, but only when it is currently off.
                promptEnableRealMode();
            }
        } else if (requestCode == 6015) {
            if (resultCode == RESULT_OK) {
                // Redraws only the first row and the hint, the two places that show profile text.
                refreshHint();
                try {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        adapter.notifyItemChanged(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 6016) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactEntity> list = data.getParcelableArrayListExtra("CONTACTS");
                    if (list != null) {
                        // Each picked contact becomes a member of this group with a random color,
                        // keeping its display name, picture and source contact id.
                        ArrayList<GroupMemberEntity> members = new ArrayList<>();
                        for (ContactEntity ce : list) {
                            GroupMemberEntity m = new GroupMemberEntity();
                            m.setName(ce.getDisplayName());
                            m.setProfilePic(ce.getProfilePic());
                            m.setColor(CommonUtils.randomColor());
                            m.setMemberFromContactId(ce.getContactId());
                            m.setContactId(contact.getContactId());
                            members.add(m);
                        }
                        saveGroupMembers(members);
                    }
                }
            }
        }
    }

    /**
     * Back closes the innermost open layer first, in this order: the selection toolbar, the emoji
     * popup and the attach overlay. Only when none of them is open does the screen close, and any
     * exception also falls back to the default back action.
     */
    @Override
    public void onBackPressed() {
        try {
            if (editToolBar.getVisibility() == View.VISIBLE) {
                clearSelection();
            } else if (emojiPopup.isShowing()) {
                EmojiUtils.updateEmojiButtonIcon(emojiButton, emojiPopup, rootLayout, messageInput, true);
            } else if (mediaChooserOverlay.getVisibility() == View.VISIBLE) {
                mediaChooserOverlay.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * Single dispatcher for every clickable view, including list rows, which the adapter tags with
     * their entity under R.id.conversation and their position under R.id.position. Each tap first
     * stops list audio; most also close the emoji popup and the keyboard before the switch runs.
     */
    @Override
    public void onClick(View v) {

        cancelPending();
        // Send, scroll and reply keep the keyboard and emoji state. Back and the profile picture
        // also skip this while emojiPopup.isShowing() holds, so onBackPressed still reaches its own emoji
        // branch instead of leaving the screen.
        if (v.getId() != R.id.ibSendOutGoing &&
                v.getId() != R.id.ibSendIncoming &&
                v.getId() != R.id.rlScrollToBottom &&
                v.getId() != R.id.emojiButton &&
                v.getId() != R.id.ibReply &&
                !((v.getId() == R.id.ibBack || v.getId() == R.id.civProfilePic) && emojiPopup.isShowing())) {
            EmojiUtils.updateEmojiButtonIcon(emojiButton, emojiPopup, rootLayout, messageInput, true);
            CommonUtils.hideKeyboard(this, v);
        }
        switch (v.getId()) {
            case R.id.civProfilePic:
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibMore:
                showOptionsMenu(v);
                break;
            case R.id.rlScrollToBottom:
                try {
                    // Scrolls to the last item the layout manager reports; the scroll listener
                    // then hides this button.
                    conversationList.scrollToPosition(conversationList.getLayoutManager().getItemCount() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ibSendOutGoing:
                // With an empty field the outgoing button acts as the microphone entry and opens
                // the audio dialog, which does nothing in real mode.
                if (TextUtils.isEmpty(messageInput.getText())) {
                    showAudioDialog(null);
                } else {
                    // The field is cleared only after sendText has copied its text into the new
                    // entity.
                    sendText(messageInput.getText().toString(), true);
                    messageInput.setText("");
                }
                break;
            case R.id.ibSendIncoming:
                // Sends the same text as the other side; in a group, sendText first asks which
                // member sent it.
                if (!TextUtils.isEmpty(messageInput.getText())) {
                    sendText(messageInput.getText().toString(), false);
                    messageInput.setText("");
                }
                break;
            case R.id.rlChooseImage:
                // Each chooser item starts its picker, or requests its permission, and then closes
                // the overlay.
                openGallery(true);
                mediaChooserOverlay.setVisibility(View.GONE);
                break;
            case R.id.rlChooseVideo:
                pickVideo(true);
                mediaChooserOverlay.setVisibility(View.GONE);
                break;
            case R.id.rlChooseSticker:
                openStickerPicker(true);
                mediaChooserOverlay.setVisibility(View.GONE);
                break;
            case R.id.btAttach:
                mediaChooserOverlay.setVisibility(View.VISIBLE);
                break;
            case R.id.btMedia:
                openImagePicker(true);
                break;
            case R.id.rlProfilePicContainer:
            case R.id.rlNameInnerContainer:
                openContactProfile(contact);
                break;
            case R.id.emojiButton:
                EmojiUtils.updateEmojiButtonIcon(emojiButton, emojiPopup, rootLayout, messageInput, false);
                break;
            case R.id.ibCall:
                // Call and video buttons do nothing in group chats.
                if (contact.isGroup()) return;
                openVoiceCall();
                break;
            case R.id.ibVideo:
                if (contact.isGroup()) return;
                boolean open = AppPreferences.getInstance().isFlagSet("OpenVideoLibrary");
                // Without a chosen video, the prompt explains the library, unless its
                // do-not-show-again flag was stored through onChoice.
                if (videoCallEntity == null && !open) {
                    showVideoCallDialog();
                } else {
                    openVideoLibrary(true);
                }
                break;
            // Media taps. While something is selected they toggle selection; otherwise real mode
            // opens a full-screen viewer and edit mode opens the message editor.
            case R.id.rivImage:
            case R.id.ivSticker:
                try {
                    if (v.getTag(R.id.conversation) instanceof ConversationEntity) {
                        ConversationEntity e = (ConversationEntity) v.getTag(R.id.conversation);
                        int position = (int) v.getTag(R.id.position);
                        if (!toggleSelection(e, false)) {
                            if (realMode) {
                                // A video with a stored URI plays in the video screen; any other
                                // media, including a video without a URI, opens in the image
                                // screen.
                                if (e.getMessageType() == ConversationEntity.MessageType.VIDEO
                                        && !TextUtils.isEmpty(e.getVideoUri())) {
                                    Intent i = new Intent(this, FullScreenVideoActivity.class);
                                    i.putExtra("CONTACT", contact);
                                    i.putExtra("CONVERSATION", e);
                                    startActivity(i);
                                } else {
                                Intent intent = new Intent(this, FullScreenImageActivity.class);
                                intent.putExtra("CONTACT", contact);
                                intent.putExtra("CONVERSATION", e);
                                if (contact.isGroup()) {
                                    try {
                                        // In groups the sender's name is passed along; a missing
                                        // member is caught and the image opens without it.
                                        intent.putExtra("GROUP_MEMBER", groupMembers.get(e.getGroupMemberId()).getName());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // GIFs open without a shared-element transition; other media
                                // animate from the tapped view and return under code 6013.
                                if (e.getMessageType() == ConversationEntity.MessageType.GIF) {
                                    startActivity(intent);
                                } else {
                                    startActivityForResult(intent, 6013, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, ViewCompat.getTransitionName(v)).toBundle());
                                }
                                }
                            } else {
                                openEditConversation(e);
                            }
                        } else {
                            adapter.notifyItemChanged(position);
                            updateEditToolbar();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Divider rows. The first row is the leading date header: it opens the date editor
            // only while nothing is selected and never joins a selection. Other dividers open the
            // date editor when they carry a timestamp and the text editor when it is null, which
            // is how onSubmitted stores text dividers.
            case R.id.rlConversationDateRoot:
                try {
                    if (v.getTag(R.id.conversation) instanceof ConversationEntity) {
                        ConversationEntity e = (ConversationEntity) v.getTag(R.id.conversation);
                        int position = (int) v.getTag(R.id.position);
                        if (position == 0) {
                            if (selectedConversations.size() == 0) {
                                showTimeEditDialog(e);
                            }
                        } else {
                            if (!toggleSelection(e, false)) {
                                if (e.getTimestamp() != null) {
                                    showTimeEditDialog(e);
                                } else {
                                    showTextDividerDialog(e);
                                }
                            } else {
                                adapter.notifyItemChanged(position);
                                updateEditToolbar();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Plain row taps: audio and music open the audio dialog, other messages open the
            // editor outside real mode, and in real mode nothing happens for them.
            case R.id.rlRoot:
                try {
                    if (v.getTag(R.id.conversation) instanceof ConversationEntity) {
                        ConversationEntity e = (ConversationEntity) v.getTag(R.id.conversation);
                        int position = (int) v.getTag(R.id.position);
                        if (!toggleSelection(e, false)) {
                            if (e.getMessageType() == ConversationEntity.MessageType.AUDIO || e.getMessageType() == ConversationEntity.MessageType.MUSIC) {
                                showAudioDialog(e);
                            } else if (!realMode) {
                                openEditConversation(e);
                            }
                        } else {
                            adapter.notifyItemChanged(position);
                            updateEditToolbar();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rlMediaChooserOverlay:
                mediaChooserOverlay.setVisibility(View.GONE);
                break;
            case R.id.ibEditBack:
                clearSelection();
                break;
            case R.id.ibDelete:
                // The delete dialog reads the selection size for its plural message.
                showDeleteDialog();
                break;
            case R.id.ibForward:
                forwardSelected();
                break;
            case R.id.ibReply:
                showReplyPreview();
                break;
            // Both buttons only close the dialog; neither has an action of its own.
            case R.id.tvEncryption:
                try {
                    AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
                    builder.setMessage(R.string.encryption_dialog);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setNeutralButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rlReplyClose:
                hideReply();
                break;
            // Edit menu for the current selection. Delivery status opens dialog type 2, which
            // onStatusChanged applies to every selected message; the time option starts the picker
            // at the last selected message's time.
            case R.id.ibEdit:
                MenuBuilder menuBuilder = new MenuBuilder(this);
                MenuInflater inflater = new MenuInflater(this);
                inflater.inflate(R.menu.edit_conversation_menu, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, v);
                optionsMenu.setForceShowIcon(true);
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.optEditDeliveryStatus:
                                ConversationStatusDialog.newInstance(2, ConversationActivity.this, true)
                                        .show(getSupportFragmentManager(), ConversationStatusDialog.class.getSimpleName());
                                break;
                            case R.id.optEditTime:
                                Calendar mcurrentTime = Calendar.getInstance();
                                try {
                                    // A null timestamp on the last selected message makes setTime
                                    // throw; the exception is caught and the picker starts at the
                                    // current time instead.
                                    if (selectedConversations.size() > 0) {
                                        mcurrentTime.setTime(selectedConversations.get(selectedConversations.size() - 1).getTimestamp());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                                int minute = mcurrentTime.get(Calendar.MINUTE);
                                new SafeTimePickerDialog(ConversationActivity.this, ConversationActivity.this, hour, minute
                                        , true).show();
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });
                optionsMenu.show();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a CONTACT extra; without one the activity finishes before any view is bound. A
     * CONVERSATION extra may seed the list that setupMessageList hands to the adapter. Groups
     * defer the message list until members load. Afterwards the unread count is cleared, the
     * watermark dialog or the first-run date-divider tutorial is shown, and the screen subscribes
     * to TriggerNotifier, which onDestroy undoes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        ChatSettingsStore2 chatSettingsStore2 = ChatSettingsStore2.getInstance();
        if (chatSettingsStore2.isDarkMode(getApplicationContext())) {
            wallpaperRes = R.drawable.background_dark;
        } else {
            wallpaperRes = R.drawable.background;
        }
        // Each tutorial is shown only while its stored flag is unset.
        showWelcomeHint = !PreferenceHelper.getFlag(getApplicationContext(), ConversationActivity.class.getSimpleName());
        showAutoTutorial = !PreferenceHelper.getFlag(getApplicationContext(), "TUTORIAL_CHECKOUT_AUTO_CONVERSATION");
        realMode = chatSettingsStore2.isRealMode(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) {
                contact = intent.getParcelableExtra("CONTACT");
            }
            if (intent.hasExtra("CONVERSATION")) {
                conversations = intent.getParcelableArrayListExtra("CONVERSATION");
            }
        }
        if (contact == null) {
            finish();
        } else {
            selectedConversations = new ArrayList<>();
            bindViews();
            updateHeader();
            setupRichContent();
            // -1 means no call video; any other id is looked up once through observeVideoCall.
            if (contact.getVideoCallVideoId() != -1) {
                observeVideoCall(contact.getVideoCallVideoId());
            }
            if (contact.isGroup()) {
                setupGroupInfo();
            } else {
                setupMessageList();
            }
            // Opening the chat writes an unread count of 0 for this contact.
            if (contact.getUnreadCount() > 0) {
                setUnreadCount(0);
            }
            // The watermark dialog shows once; in that case the date-divider tutorial waits for
            // the dialog's OK button instead of starting now.
            if (AppPreferences.getInstance().isShowWmDialog()) {
                showWatermarkDialog();
                AppPreferences.getInstance().setShowWmDialog(false);
            } else if (showWelcomeHint) {
                showDateDividerTutorial();
            }
            TriggerNotifier.getInstance().addObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        TriggerNotifier.getInstance().deleteObserver(this);
        // Stops a pending status save and scheduled advanced replies from running after the
        // screen is gone.
        cancelSaveTask();
        advancedHandlerInstance.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A long press toggles the tapped message in the selection even when nothing is selected yet,
     * except for a divider in the first row. The toolbar is redrawn only at counts 0 and 1, where
     * it must appear or disappear; at other counts toggleSelection has already written the count.
     * Returning true consumes the press so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            cancelPending();
            ConversationEntity e = (ConversationEntity) v.getTag(R.id.conversation);
            int position = (int) v.getTag(R.id.position);
            if ((position != 0 || e.getDirection() != ConversationEntity.Direction.DIVIDER) && e != null) {
                toggleSelection(e, true);
                adapter.notifyItemChanged(position);
                if (selectedConversations.size() == 0 || selectedConversations.size() == 1) {
                    updateEditToolbar();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops playback and drops any queued record start and automatic-reply send. The status save
     * and the scripted-reply handler keep running until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelPending();
        cancelRecordTasks();
        cancelTyping();
    }

    /**
     * Each code retries the action that asked for permission, passing false so that a permission
     * that is still denied does not request again and loop. Grant results are not read here,
     * because each retried action checks the permission itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5004:
                captureScreenshot(false, 5004, true);
                break;
            case 5005:
                shareScreen(false, 5005);
                break;
            case 5003:
                openImagePicker(false);
                break;
            case 5002:
                openGallery(false);
                break;
            case 5013:
                openStickerPicker(false);
                break;
            case 5006:
                changeWallpaper(false);
                break;
            case 5014:
                pickVideo(false);
                break;
            case 5012:
                openVideoLibrary(false);
                break;
            // After the audio permission prompt, storage write access is requested next if it is
            // still missing, since startVoiceRecording needs both.
            case 6012:
                if (!PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext())) {
                    PermissionManager.getInstance().requestWriteStoragePermissions(this, "", 0);
                }
                break;
            case 50017:
                showReceiveVideoCall(false);
                break;
            default:
                break;
        }
    }

    /**
     * Rereads real mode, which other screens can change through ChatSettingsStore2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        realMode = ChatSettingsStore2.getInstance().isRealMode(getApplicationContext());
    }

    /**
     * Tutorial callbacks: dismissing or tapping outside the receive-message highlight moves focus
     * to the input field.
     */
    @Override
    public void onTargetCancel(View v) {
        try {
            if (v == sendIncomingButton) {
                messageInput.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetClick(View v) {
        try {
            if (v == dummyDateContainer) {
                RecyclerView.ViewHolder holder = conversationList.findViewHolderForAdapterPosition(0);
                if (holder instanceof ConversationAdapter.DateViewHolder) {
                    holder.itemView.performClick();
                }
            } else if (v == sendIncomingButton) {
                messageInput.requestFocus();
            } else if (v == moreButton) {
                moreButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetLongClick(View v) {

    }

    /**
     * Applies the picked hour and minute to each selected message that has a timestamp and is not
     * a divider. The base is the current date and time, so the old date is replaced as well:
     * picking 09:30 at 17:12:45 gives 09:30:45 today. All selected entities are then written, and
     * the selection list is emptied.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        try {
            for (ConversationEntity e : selectedConversations) {
                if (e.getTimestamp() != null && e.getDirection() != ConversationEntity.Direction.DIVIDER) {
                    e.setTimestamp(calendar.getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArrayList<ConversationEntity> list = new ArrayList<>(selectedConversations);
            DatabaseActions.enqueueConversations(getApplicationContext(), list);
            selectedConversations.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateEditToolbar();
    }

    /**
     * TriggerNotifier broadcasts redraw the list without scrolling.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof TriggerNotifier) {
            refreshConversations(false);
        }
    }

    /**
     * Loads the scripted replies for this contact filtered by the current second of the day, taken
     * once when the query is built. Each emission, apart from the one that ignoreNextUpdate skips,
     * empties both queues and reschedules from scratch with first set to true, so time triggers
     * that are already past are dropped.
     */
    private void observeAdvancedAutoConversations() {
        DatabaseActions.AdvancedAutoConversationActions.getAdvancedAutoConversationsByPair(contact.getContactId(),
                CommonUtils.getSecondsOfDay(Calendar.getInstance()), getApplicationContext()).observe(this,
                new androidx.lifecycle.Observer<List<AdvancedAutoConversationEntity>>() {
                    @Override
                    public void onChanged(List<AdvancedAutoConversationEntity> advancedAutoConversationEntities) {
                        if (ignoreNextUpdate) {
                            ignoreNextUpdate = false;
                            return;
                        }
                        synchronized (readyAdvanced) {
                            readyAdvanced.clear();
                        }
                        synchronized (pendingAdvanced) {
                            pendingAdvanced.clear();
                            if (advancedAutoConversationEntities != null && advancedAutoConversationEntities.size() != 0) {
                                pendingAdvanced.addAll(advancedAutoConversationEntities);
                                scheduleAdvancedSend(true);
                            }
                        }
                    }
                });
    }

    /**
     * Keeps autoConversations equal to the latest query result converted to message entities.
     * autoIndex is not reset here; currentAutoConversation wraps it when it no longer fits.
     */
    private void observeAutoConversations() {
        DatabaseActions.AutoConversationActions.getAutoConversations(contact.getContactId(), getApplicationContext()).observe(this,
                new androidx.lifecycle.Observer<List<AutoConversationEntity>>() {
                    @Override
                    public void onChanged(List<AutoConversationEntity> autoConversationEntities) {
                        synchronized (autoConversations) {
                            autoConversations.clear();
                            if (autoConversationEntities != null && autoConversationEntities.size() != 0) {
                                for (AutoConversationEntity e : autoConversationEntities) {
                                    autoConversations.add(new ConversationEntity(e));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Asks for a new unread count. The six-character limit keeps an all-digit entry within int
     * range, at most 999999; an empty field leaves the count unchanged.
     */
    private void showUnreadCountDialog() {
        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.set_unread_count));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(input.getText())) {
                    setUnreadCount(Integer.parseInt(input.getText().toString()));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Deletes every message except the first entry, the row that first-position taps treat as the
     * date header, by filling the selection and reusing deleteSelected.
     */
    private void showDeleteAllDialog() {
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.are_you_sure);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedConversations.clear();
                selectedConversations.addAll(conversations);
                if (selectedConversations.size() > 0) {
                    selectedConversations.remove(0);
                }
                deleteSelected();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Offers three choices for the selection. Mark deleted keeps the rows and writes them with the
     * removed flag; delete removes the rows and their media; no does nothing. Tapping outside
     * cannot dismiss the dialog.
     */
    private void showDeleteDialog() {
        int count = selectedConversations.size();
        String message = getResources().getQuantityString(R.plurals.delete_message, count, count);

        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.mark_deleted, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<ConversationEntity> list = new ArrayList<>();
                for (ConversationEntity e : selectedConversations) {
                    e.setRemoved(true);
                    list.add(e);
                }
                DatabaseActions.enqueueConversations(getApplicationContext(), list);
            }
        });
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Asks to turn real mode on and stores the answer; it does nothing when real mode is already
     * on.
     */
    private void promptEnableRealMode() {
        if (!realMode) {
            try {
                AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
                builder.setMessage(R.string.prompt_enable_real_mode);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realMode = true;
                        ChatSettingsStore2.getInstance().setRealMode(getApplicationContext(), true);
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs both audio and storage write permission. With both, the send bar gives way to the
     * record view and the recorder starts one second later. Missing audio permission hides the
     * record view and requests it under code 6012, whose result then asks for storage.
     */
    private void startVoiceRecording() {
        if (PermissionManager.getInstance().hasRecordAudioPermission(getApplicationContext())) {
            if (PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext())) {
                setSendContainerVisible(false);
                emojiButton.setVisibility(View.INVISIBLE);
                scheduleRecordTask();
            } else {
                PermissionManager.getInstance().requestWriteStoragePermissions(this, "", 0);
            }
        } else {
            recordView.setVisibility(View.INVISIBLE);
            PermissionManager.getInstance().requestAudioPermission(this, "", 6012);
        }
    }

    /**
     * Stops and releases the recorder, each in its own try, so a stop failure on a recorder that
     * never started still releases it; the field is then nulled.
     */
    private void stopRecorder() {
        MediaRecorder recorder = this.recorder;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.recorder = null;
        }
    }

    private void hideReply() {
        replyContainer.setVisibility(View.GONE);
        replyTo = null;
    }

    /**
     * Builds the reply bar from the first selected message. Incoming messages get the contact's
     * name, or in groups the member's name and color; outgoing ones get You in green. Dividers
     * return before anything is shown. The message type picks the preview text, thumbnail and
     * icon, and replyTo keeps a copy for the next send.
     */
    private void showReplyPreview() {
        if (selectedConversations.size() > 0) {
            ConversationEntity e = selectedConversations.get(0);
            int color;
            String name;
            if (e.getDirection() == ConversationEntity.Direction.INCOMING) {
                color = ContextCompat.getColor(getApplicationContext(), R.color.purple_reply_border);
                name = contact.getDisplayName();
                if (contact.isGroup() && groupMembers != null) {
                    GroupMemberEntity member = groupMembers.get(e.getGroupMemberId());
                    if (member != null) {
                        name = member.getName();
                        color = member.getColor();
                    }
                }
                replyBorder.setBackgroundColor(color);
                replyNameText.setTextColor(color);
                replyNameText.setText(name);
            } else if (e.getDirection() == ConversationEntity.Direction.OUTGOING) {
                color = ContextCompat.getColor(getApplicationContext(), R.color.green_reply_border);
                replyBorder.setBackgroundColor(color);
                replyNameText.setTextColor(color);
                replyNameText.setText(getString(R.string.you));
            } else {
                return;
            }

            switch (e.getMessageType()) {
                case TEXT:
                    // Text previews hide the thumbnail with INVISIBLE rather than GONE, so the
                    // text keeps its position.
                    replyMessageText.setText(e.getData());
                    replyImage.setVisibility(View.INVISIBLE);
                    replyTypeIcon.setVisibility(View.GONE);
                    break;
                case IMAGE:
                    replyImage.setVisibility(View.VISIBLE);
                    String text = e.getData();
                    if (!TextUtils.isEmpty(text)) {
                        replyMessageText.setText(text);
                        replyTypeIcon.setVisibility(View.GONE);
                    } else {
                        replyMessageText.setText(getString(R.string.photo));
                        replyTypeIcon.setImageResource(R.drawable.ic_camera_dim_green_24dp);
                        replyTypeIcon.setVisibility(View.VISIBLE);
                    }
                    MediaFileManager.loadImage(e.getImageUrl(), String.valueOf(contact.getContactId()),
                            MediaFileManager.Directory.MEDIA, R.drawable.conversation_placeholder, replyImage, true);
                    break;
                case VIDEO:
                    replyImage.setVisibility(View.VISIBLE);
                    String text2 = e.getData();
                    if (!TextUtils.isEmpty(text2)) {
                        replyTypeIcon.setVisibility(View.GONE);
                    } else {
                        // A video without a caption reads Video followed by its stored media
                        // length in brackets, e.g. Video (01:23).
                        text2 = String.format("%s (%s)", getString(R.string.video), e.getMediaLength());
                        replyTypeIcon.setImageResource(R.drawable.ic_videocam_black_24dp);
                        replyTypeIcon.setVisibility(View.VISIBLE);
                    }
                    MediaFileManager.loadImage(e.getImageUrl(), String.valueOf(contact.getContactId()),
                            MediaFileManager.Directory.MEDIA, R.drawable.conversation_placeholder, replyImage, true);
                    replyMessageText.setText(text2);
                    break;
                case AUDIO:
                case MUSIC:
                    replyImage.setVisibility(View.INVISIBLE);
                    // Audio and music share the voice-message label and microphone icon, with the
                    // stored length in brackets.
                    String audioText = String.format("%s (%s)", getString(R.string.voice_message), e.getMediaLength());
                    replyMessageText.setText(audioText);
                    replyTypeIcon.setImageResource(R.drawable.ic_mic_black_24dp);
                    replyTypeIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            replyTo = new ChatMessage(e);
            replyContainer.setVisibility(View.VISIBLE);
            messageInput.requestFocus();
        }
    }

    /**
     * Sends the oldest ready reply, then schedules the next pending one, so scripted replies go
     * out one at a time. A failing send is caught and scheduling still continues.
     */
    private void sendNextAdvanced() {
        if (readyAdvanced.size() == 0) {
            return;
        }
        try {
            AdvancedAutoConversationEntity e = null;
            synchronized (readyAdvanced) {
                e = readyAdvanced.remove(0);
            }
            if (e != null) {
                sendAdvancedEntity(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        scheduleAdvancedSend(false);
    }

    private void markTutorialSeen() {
        PreferenceHelper.setFlag(getApplicationContext(), "TUTORIAL_CHECKOUT_AUTO_CONVERSATION", true);
        showAutoTutorial = false;
    }

    /**
     * Shows the shared wallpaper.png only with storage permission and only when the file exists
     * and is longer than 50 bytes; otherwise the current image stays. Throwable is caught, so
     * decoding errors as well as exceptions are absorbed here.
     */
    private void loadWallpaper() {
        try {
            if (PermissionManager.getInstance().hasStoragePermissions(getApplicationContext())) {
                String path = MediaFileManager.getInstance().getFilePath("wallpaper.png", null,
                        MediaFileManager.Directory.MEDIA, false);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 50) {
                        // Clearing first resets the view's stored URI, so setImageURI reloads the
                        // file even when the path is unchanged.
                        wallpaperView.setImageBitmap(null);
                        wallpaperView.setImageURI(Uri.parse(path));
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Deletes the contact's own wallpaper file and clears it in the database, then shows the theme
     * default, which the shared wallpaper replaces if one exists.
     */
    private void resetWallpaper() {
        String wallpaper = contact.getWallpaper();
        if (!TextUtils.isEmpty(wallpaper)) {
            MediaFileManager.getInstance().deleteFileInSubfolder(wallpaper, String.valueOf(contact.getContactId()),
                    MediaFileManager.Directory.MEDIA);
            contact.setWallpaper(null);
            DatabaseActions.updateContact(getApplicationContext(), contact);
        }
        wallpaperView.setImageResource(wallpaperRes);
        loadWallpaper();
    }

    /**
     * Creates the adapter and subscribes to this contact's messages, then to both kinds of
     * automatic replies. Each emission refills conversations in place, scrolls to the end on the
     * first load, adds a date divider to an empty chat, hides the spinner and drops any selection
     * held from the previous result.
     */
    private void setupMessageList() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        adapter = new ConversationAdapter(this, conversations, contact, groupMembers, this, this);
        adapter.setMessageTextSize(AppPreferences.getInstance().getMsgFontSize());
        conversationList.setAdapter(adapter);

        LiveData<List<ConversationEntity>> liveData = DatabaseActions.getConversations(contact.getContactId(), getApplicationContext());
        liveData.observe(this, new androidx.lifecycle.Observer<List<ConversationEntity>>() {
            @Override
            public void onChanged(List<ConversationEntity> conversationEntities) {
                if (conversationEntities != null) {
                    conversations.clear();
                    conversations.addAll(conversationEntities);
                    // The first emission, or the first after a send that set firstLoad, scrolls to
                    // the end; later ones keep the position.
                    refreshConversations(firstLoad);
                    firstLoad = false;
                }
                if (conversations.size() == 0) {
                    // An empty chat gets a persisted date divider, so the first-row date header
                    // always exists.
                    ensureDateDivider();
                }
                // Posted so it runs after the refresh that refreshConversations queued on the main
                // thread.
                progressLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressLayout.setVisibility(View.GONE);
                            if (editToolBar.getVisibility() == View.VISIBLE) {
                                clearSelection();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Deferred save requested by the message editor result, done once the edited row
                // is in the list.
                if (pendingSave) {
                    pendingSave = false;
                    saveConversations();
                }
            }
        });

        observeAutoConversations();
        observeAdvancedAutoConversations();

    }

    /**
     * Shows the group-info prompt, creates the member map and observes the members. Each update
     * fills the map, and the first one also creates the message list.
     */
    private void setupGroupInfo() {
        statusText.setText(R.string.tap_here_for_group_info);
        statusText.setVisibility(View.VISIBLE);
        groupMembers = new LongSparseArray<>();
        LiveData<List<GroupMemberEntity>> live = DatabaseActions.GroupMemberActions.getGroupMembers(getApplicationContext(), contact.getContactId());
        live.observe(this, new androidx.lifecycle.Observer<List<GroupMemberEntity>>() {
            @Override
            public void onChanged(List<GroupMemberEntity> groupMemberEntities) {
                updateGroupMembers(groupMemberEntities);
            }
        });
    }

    /**
     * Wires the record gesture. Start checks permissions and arms the delayed recorder; cancel
     * discards the file; a press under a second only disarms; finish sends the clip; a plain click
     * opens the audio dialog. Listening is on in real mode or when audio is enabled.
     */
    private void setupRecordView() {

        recordView = findViewById(R.id.recordView);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setRecordView(recordView);
        recordView.setCancelBounds(50.0F);
        recordView.setOnRecordListener(new com.devlomi.record_view.OnRecordListener() {
            @Override
            public void onStart() {
                startVoiceRecording();
                cancelPending();
            }

            @Override
            public void onCancel() {
                // A cancelled gesture stops any running recorder and deletes its partial file, so
                // no orphan audio stays in the contact's folder.
                setSendContainerVisible(true);
                cancelRecordTasks();
                stopRecorder();
                if (pendingAudioFile != null) {
                    MediaFileManager.getInstance().deleteFileInSubfolder(pendingAudioFile,
                            String.valueOf(contact.getContactId()), MediaFileManager.Directory.MEDIA);
                    pendingAudioFile = null;
                }
            }

            @Override
            public void onLessThanSecond() {
                setSendContainerVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                // Removing the queued recordTask keeps a recorder from starting after the short
                // press has ended.
                cancelRecordTasks();
            }

            @Override
            public void onFinish(long recordTime) {
                setSendContainerVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                cancelRecordTasks();
                stopRecordingAndSend(recordTime);
            }
        });

        recordButton.setOnRecordClickListener(new com.devlomi.record_view.OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                setSendContainerVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                showAudioDialog(null);
                cancelRecordTasks();
            }
        });

        recordView.setOnBasketAnimationEndListener(new com.devlomi.record_view.OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                emojiButton.setVisibility(View.VISIBLE);
            }
        });
        boolean enabled = realMode
                || ChatSettingsStore2.getInstance().isAudioEnabled(getApplicationContext());
        setRecordEnabled(enabled);
    }

    /**
     * Accepts images sent from the keyboard. Without storage permission it only requests it and
     * drops the content; otherwise the stream is copied to a file named with the extension of its
     * first MIME type, and gif files become GIF messages while anything else becomes a sticker.
     */
    private void setupRichContent() {
        messageInput.setOnRichContentListener(new RichMediaEditText.RichContentListener() {
            @Override
            public void onContentReceived(Uri uri, ClipDescription description) {
                if (description.getMimeTypeCount() > 0) {
                    if (!PermissionManager.getInstance().hasStoragePermissions(getApplicationContext())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PermissionManager.getInstance().requestStoragePermissions(ConversationActivity.this, "", 1234);
                            }
                        });
                    } else {
                        String mime = description.getMimeType(0);
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                        // The copy runs on the listener's thread; only the send and the failure
                        // toast are moved to the UI thread.
                        String savedPath = saveUriToFile(uri, extension);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (savedPath != null) {
                                    if ("gif".equalsIgnoreCase(extension)) {
                                        sendMediaMessage(savedPath, null, null,
                                                MediaPickerActivity.MediaType.GIF, null);
                                    } else {
                                        sendMediaMessage(savedPath, null, null,
                                                MediaPickerActivity.MediaType.STICKER, null);
                                    }
                                } else {
                                    Logger.showToast(getApplicationContext(),
                                            getString(R.string.unable_to_open_the_image));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Points at the more button to advertise automatic replies; the flag is stored right away so
     * later sends do not show it again.
     */
    private void showCheckoutHint() {
        try {
            TutorialHelper.getInstance().showTargetWithRadius(this, moreButton,
                    getString(R.string.checkout_auto_reply), "", true, true, false, 30, this);
            markTutorialSeen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDateDividerTutorial() {
        try {
            TutorialHelper.getInstance().showTarget(this, dummyDateContainer,
                    getString(R.string.showcase_title_conversation_edit_date_divider), "", true, false, true, this);
            PreferenceHelper.setFlag(getApplicationContext(), ConversationActivity.class.getSimpleName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the toolbar with the selection count while anything is selected, and hides it
     * otherwise.
     */
    private void updateEditToolbar() {
        if (selectedConversations.size() > 0) {
            markCountText.setText(String.valueOf(selectedConversations.size()));
            editToolBar.setVisibility(View.VISIBLE);
        } else {
            editToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Prompt with request code 501, whose buttons come back through onChoice.
     */
    private void showVideoCallDialog() {
        TermsDialog dialog = TermsDialog.newInstance(501, getString(R.string.video_call),
                getString(R.string.open_video_library_to_add_video), this);
        dialog.setPositiveText(getString(R.string.open_library));
        dialog.setNeutralText(getString(R.string.dont_show_again));
        dialog.show(getSupportFragmentManager(), TermsDialog.class.getSimpleName());
    }

    /**
     * Cannot be dismissed by tapping outside; its OK button starts the date-divider tutorial when
     * that is still pending.
     */
    private void showWatermarkDialog() {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
            builder.setMessage(R.string.wmark);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (showWelcomeHint) {
                        showDateDividerTutorial();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Real mode only. It shows typing, recording or online for the newest ready reply and sends
     * after its typing duration in seconds, e.g. 4 gives 4000 ms. Outside real mode the reply
     * stays in readyAdvanced and the chain stops until the queues are rebuilt.
     */
    private void scheduleAdvancedTyping() {
        if (realMode) {
            if (readyAdvanced.size() == 0) {
                return;
            }
            AdvancedAutoConversationEntity e = readyAdvanced.get(readyAdvanced.size() - 1);
            long delay = 0;
            if (e != null) {
                delay = e.getTypingDuration() * 1000L;
                statusText.setVisibility(View.VISIBLE);
                if (e.getMessageType() == ConversationEntity.MessageType.TEXT) {
                    statusText.setText(getString(R.string.typing));
                } else if (e.getMessageType() == ConversationEntity.MessageType.AUDIO) {
                    statusText.setText(getString(R.string.recording_audio));
                } else {
                    statusText.setText(getString(R.string.online));
                }
                postCallback(advancedNextTask, delay);
            } else {
                scheduleAdvancedSend(false);
            }
        }
    }

    /**
     * Real mode only. It shows a status for the current automatic reply and posts autoSendTask
     * after a delay that depends on the type: text scales with its length, audio uses its parsed
     * duration, and anything else waits 2000 ms. An empty list does nothing.
     */
    private void scheduleTypingIndicator() {
        if (realMode) {
            if (autoConversations.size() == 0) {
                return;
            }
            if (typingHandler == null) {
                typingHandler = new Handler();
            }
            ConversationEntity e = currentAutoConversation();
            if (e != null) {
                long delay = 0;
                statusText.setVisibility(View.VISIBLE);
                if (e.getMessageType() == ConversationEntity.MessageType.TEXT) {
                    statusText.setText(getString(R.string.typing));
                    if (TextUtils.isEmpty(e.getData())) {
                        delay = 2000;
                    } else {
                        // Typing time grows with the text length, between 2 and 6 seconds
                        delay = e.getData().length() * 100L;
                        // For example, 35 characters give 3500 ms, 10 characters are raised to
                        // 2000 ms, and 80 characters are capped at 6000 ms.
                        if (delay < 2000) {
                            delay = 2000;
                        } else if (delay > 6000) {
                            delay = 6000;
                        }
                    }
                } else if (e.getMessageType() == ConversationEntity.MessageType.AUDIO) {
                    statusText.setText(getString(R.string.recording_audio));
                    // parseDuration is used directly as milliseconds; a negative value falls back
                    // to two seconds.
                    delay = e.parseDuration();
                    if (delay < 0) {
                        delay = 2000;
                    }
                } else {
                    statusText.setText(getString(R.string.online));
                    delay = 2000;
                }
                typingHandler.postDelayed(autoSendTask, delay);
            }
        }
    }

    /**
     * Arms the recorder one second ahead, first removing any earlier pending start.
     */
    private void scheduleRecordTask() {
        if (recordHandler == null) {
            recordHandler = new Handler();
        }
        cancelRecordTasks();
        recordHandler.postDelayed(recordTask, 1000);
    }

    /**
     * Adds a TODAY divider stamped with the current time when the list is empty. It is stored
     * through persistAndDisplay, and the local list holds it until the next emission replaces it.
     */
    private void ensureDateDivider() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        if (conversations.size() == 0) {
            ConversationEntity e = createConversationEntity();
            e.setData(getString(R.string.today).toUpperCase());
            e.setTimestamp(new Date(System.currentTimeMillis()));
            e.setDirection(ConversationEntity.Direction.DIVIDER);
            conversations.add(e);
            persistAndDisplay(e);
        }
    }

    /**
     * Unmarks every selected entity, empties the selection, hides the toolbar and redraws; it is
     * called by back, the toolbar's back button and each new list emission.
     */
    private void clearSelection() {
        try {
            for (ConversationEntity e : selectedConversations) {
                e.setForwarded(false);
            }
            selectedConversations.clear();
            updateEditToolbar();
            refreshConversations(firstLoad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the selected messages from the local list and passes them to
     * DatabaseActions.startConversations, then saves the remaining list, redraws and clears the
     * selection. Image, video, GIF, sticker and audio messages also have their media files
     * deleted; other types keep theirs.
     */
    private void deleteSelected() {
        ArrayList<ConversationEntity> mediaForDeletion = new ArrayList<>();
        for (ConversationEntity e : selectedConversations) {
            conversations.remove(e);
            if (e.getMessageType() == ConversationEntity.MessageType.IMAGE ||
                    e.getMessageType() == ConversationEntity.MessageType.VIDEO ||
                    e.getMessageType() == ConversationEntity.MessageType.GIF ||
                    e.getMessageType() == ConversationEntity.MessageType.STICKER ||
                    e.getMessageType() == ConversationEntity.MessageType.AUDIO) {
                mediaForDeletion.add(e);
            }
        }

        ArrayList<ConversationEntity> deleted = new ArrayList<>(selectedConversations);
        DatabaseActions.startConversations(getApplicationContext(), deleted);
        saveConversations();
        adapter.notifyDataSetChanged();

        selectedConversations.clear();
        updateEditToolbar();
        MediaFileManager.deleteConversationMedia(mediaForDeletion, contact.getContactId());
    }

    /**
     * Opens the forward screen with only the incoming and outgoing messages from the selection, so
     * dividers are left out; the selection itself is kept.
     */
    private void forwardSelected() {
        if (selectedConversations.size() > 0) {
            ArrayList<ConversationEntity> list = new ArrayList<>();
            for (ConversationEntity e : selectedConversations) {
                if (e != null && (e.getDirection() == ConversationEntity.Direction.INCOMING
                        || e.getDirection() == ConversationEntity.Direction.OUTGOING)) {
                    list.add(e);
                }
            }
            Intent forwardIntent = new Intent(this, ContactForwardListActivity.class);
            forwardIntent.putExtra("FORWARD_MESSAGES", list);
            startActivity(forwardIntent);
        }
    }

    /**
     * Every picker gets the contact id as SUB_DIR, so media is stored in a folder per contact.
     */
    private Bundle baseBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("SUB_DIR", String.valueOf(contact.getContactId()));
        return bundle;
    }

    /**
     * Returns the reply at autoIndex, first resetting the index to 0 when it is negative or past
     * the end, e.g. 3 on a three-item list. An empty list makes get throw, which is caught, and
     * the method returns null.
     */
    private ConversationEntity currentAutoConversation() {
        synchronized (autoConversations) {
            try {
                if (autoIndex >= autoConversations.size() || autoIndex < 0) {
                    autoIndex = 0;
                }
                return autoConversations.get(autoIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Bundle wallpaperBundle() {
        Bundle data = baseBundle();
        data.putBoolean("IS_WALLPAPER", true);
        return data;
    }

    /**
     * Looks up every view, sets up the record gesture, list decoration, layout manager and
     * listeners, and builds the emoji popup. It must run before updateHeader and the list setup,
     * which use these fields.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.rootView);
        nameText = findViewById(R.id.tvName);
        statusText = findViewById(R.id.tvOnlineStatus);
        profileImage = findViewById(R.id.civProfilePic);

        conversationList = findViewById(R.id.rvConversation);
        messageInput = findViewById(R.id.etMessage);
        sendIncomingButton = findViewById(R.id.ibSendIncoming);
        sendOutgoingButton = findViewById(R.id.ibSendOutGoing);

        editToolBar = findViewById(R.id.rlEditToolBar);
        markCountText = findViewById(R.id.tvMarkCount);

        wallpaperView = findViewById(R.id.ivWallpaper);
        progressLayout = findViewById(R.id.rlProgress);
        attachButton = findViewById(R.id.btAttach);
        mediaButton = findViewById(R.id.btMedia);
        replyButton = findViewById(R.id.ibReply);
        sendContainer = findViewById(R.id.llSendContainer);
        dummyDateContainer = findViewById(R.id.rlDummyDateContainerForTutorial);
        scrollToBottomView = findViewById(R.id.rlScrollToBottom);
        moreButton = findViewById(R.id.ibMore);
        mediaChooserOverlay = findViewById(R.id.rlMediaChooserOverlay);

        replyContainer = findViewById(R.id.rlReplyContainer);
        RelativeLayout replyLayout = findViewById(R.id.rlReplyLayout);
        // Reply bar children are looked up inside the reply layout, whose close button is made
        // visible and routed to onClick.
        replyBorder = replyLayout.findViewById(R.id.rlReplyLeftBorder);
        replyNameText = replyLayout.findViewById(R.id.tvReplyName);
        replyMessageText = replyLayout.findViewById(R.id.tvReplyMessage);
        replyImage = replyLayout.findViewById(R.id.ivReplyImage);
        replyTypeIcon = replyLayout.findViewById(R.id.ivReplyTypeIcon);
        RelativeLayout close = replyLayout.findViewById(R.id.rlReplyClose);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(this);

        setupRecordView();

        // Negative bottom spacing of three dp plus one pixel, e.g. -5 px at two pixels per dp.
        int n = CommonUtils.dpToPx(1, getApplicationContext());
        ConversationAdapter.BottomSpacingDecoration decoration = new ConversationAdapter.BottomSpacingDecoration(-(n * 3) + 1);
        conversationList.addItemDecoration(decoration);

        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        conversationList.setLayoutManager(layoutManager);

        conversationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                int childCount = layoutManager.getChildCount();
                // With no children laid out yet, the button keeps whatever state it had.
                if (childCount > 0) {
                    // Hide the scroll-to-bottom button once the last item is on screen
                    if (firstVisibleItemPosition + childCount >= itemCount) {
                        scrollToBottomView.setVisibility(View.GONE);
                    } else {
                        scrollToBottomView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text in the field swaps the attach, camera and record controls for the send
                // arrow. The first such change also schedules the receive-message tutorial, but
                // only while that tutorial is pending and the incoming button is shown.
                if (!TextUtils.isEmpty(s)) {
                    attachButton.setVisibility(View.GONE);
                    mediaButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    if (!ChatSettingsStore2.getInstance().isDisabled(getApplicationContext()) && !realMode) {
                        sendIncomingButton.setVisibility(View.VISIBLE);
                        if (showWelcomeHint) {
                            showWelcomeHint = false;
                            showSetupHint(400);
                        }
                    } else {
                        sendIncomingButton.setVisibility(View.GONE);
                    }
                    sendOutgoingButton.setImageResource(R.drawable.input_send);
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    sendIncomingButton.setVisibility(View.GONE);
                    attachButton.setVisibility(View.VISIBLE);
                    mediaButton.setVisibility(View.VISIBLE);
                    sendOutgoingButton.setImageResource(R.drawable.ic_mic_black_24dp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendOutgoingButton.setOnClickListener(this);
        scrollToBottomView.setOnClickListener(this);
        sendIncomingButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        emojiButton = findViewById(R.id.emojiButton);

        findViewById(R.id.ibBack).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        mediaChooserOverlay.setOnClickListener(this);
        findViewById(R.id.ibEditBack).setOnClickListener(this);
        findViewById(R.id.ibEdit).setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);
        findViewById(R.id.ibForward).setOnClickListener(this);
        findViewById(R.id.rlProfilePicContainer).setOnClickListener(this);
        findViewById(R.id.rlNameInnerContainer).setOnClickListener(this);

        findViewById(R.id.rlChooseVideo).setOnClickListener(this);
        findViewById(R.id.rlChooseImage).setOnClickListener(this);
        findViewById(R.id.rlChooseSticker).setOnClickListener(this);
        mediaButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);

        emojiButton.setOnClickListener(this);
        findViewById(R.id.ibCall).setOnClickListener(this);
        findViewById(R.id.ibVideo).setOnClickListener(this);

        // Built last, after rootLayout and messageInput are bound, because the popup attaches to
        // both.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootLayout).build(messageInput);
    }

    /**
     * New message for this contact in WAITING status; callers set the direction, data and time.
     */
    public ConversationEntity createConversationEntity() {
        ConversationEntity e = new ConversationEntity();
        e.setRefContactId(contact.getContactId());
        e.setReceiptStatus(ConversationEntity.ReceiptStatus.WAITING);
        return e;
    }

    /**
     * Outside real mode only. It opens the audio editor for a new message when given null, or for
     * an existing one, passing the member when the chat is a group.
     */
    private void showAudioDialog(ConversationEntity conversation) {
        if (!realMode) {
            GroupMemberEntity member = null;
            if (conversation != null) {
                try {
                    if (groupMembers != null) {
                        member = groupMembers.get(conversation.getGroupMemberId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ConversationAudioDialog.newInstance(contact, conversation, member, 1, false, this)
                    .show(getSupportFragmentManager(), ConversationAudioDialog.class.getSimpleName());
        }
    }

    /**
     * Opens the camera screen for code 6001, or requests camera access under 5003 when asked to.
     */
    private void openImagePicker(final boolean ensureExternal) {
        if (PermissionManager.getInstance().hasCaptureAccess(getApplicationContext(), true)) {
            Bundle data = baseBundle();
            data.putInt("INTENT_TYPE", 1002);
            ActivityNavigator.openCamera(this, data, 6001);
        } else {
            if (ensureExternal) {
                PermissionManager.getInstance().requestCameraPermission(this, "Permission Required", 5003);
            }
        }
    }

    /**
     * Opens the media picker in gallery mode, or requests storage access under 5002 when asked to.
     */
    private void openGallery(final boolean ensureExternal) {
        if (PermissionManager.getInstance().hasStoragePermissions(getApplicationContext())) {
            Bundle data = baseBundle();
            data.putInt("INTENT_TYPE", 1003);
            ActivityNavigator.openMediaPicker(this, data);
        } else {
            if (ensureExternal) {
                PermissionManager.getInstance().requestStoragePermissions(this, "Permission Required", 5002);
            }
        }
    }

    /**
     * Posts the refresh to the list so it runs after pending layout work, then takes one of three
     * paths. After a send it notifies the last row as inserted, scrolls there and debounces the
     * status save. After that save it reapplies the status to the queued rows, clears the queue
     * and starts the automatic-reply delay. Otherwise it redraws every row and optionally scrolls
     * to the end.
     */
    private void refreshConversations(final boolean scrollToBottom) {
        if (adapter != null) {
            ViewGroup group = conversationList;
            if (group != null) {
                group.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (scrollToEnd) {
                                if (conversations != null && conversations.size() > 0) {
                                    adapter.notifyItemInserted(conversations.size() - 1);
                                    conversationList.scrollToPosition(conversations.size() - 1);
                                }
                                scheduleSave();
                                scrollToEnd = false;
                            } else if (indexesDirty) {
                                // Apply the saved status to the queued outgoing messages
                                try {
                                    for (int index : pendingIndexes) {
                                        if (index < conversations.size()) {
                                            conversations.get(index).setReceiptStatus(
                                                    ChatSettingsStore2.getInstance().getState(getApplicationContext()));
                                            adapter.notifyItemChanged(index);
                                        }
                                    }
                                    indexesDirty = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    pendingIndexes.clear();
                                }
                                scheduleTypingIndicator();
                            } else {
                                adapter.notifyDataSetChanged();
                                if (scrollToBottom) {
                                    conversationList.scrollToPosition(conversations.size() - 1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the incoming video-call scheduler when camera access is granted, or requests it under
     * 50017 when asked to.
     */
    private void showReceiveVideoCall(boolean ensure) {
        try {
            if (PermissionManager.getInstance().hasCameraPermission(getApplicationContext())) {
                CallReceiveDialog dialog = CallReceiveDialog.newInstance(contact.getContactId(), ReceiveCallEntity.CallType.VIDEO, this);
                dialog.show(getSupportFragmentManager(), CallReceiveDialog.class.getSimpleName());
            } else {
                if (ensure) {
                    PermissionManager.getInstance().requestCameraPermission(this, "Permission Required", 50017);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules advancedSendTask for the last pending scripted reply. With first set, time
     * triggers already in the past are removed and the next one is tried recursively; otherwise
     * they are clamped to now. Other trigger types are clamped at zero. The reply's extra delay,
     * in seconds, is always added.
     */
    private void scheduleAdvancedSend(final boolean first) {
        if (pendingAdvanced.size() > 0) {
            AdvancedAutoConversationEntity e = pendingAdvanced.get(pendingAdvanced.size() - 1);
            long delay = 0;
            long time = CommonUtils.getSecondsOfDay(Calendar.getInstance());
            // Both values are seconds of the day, e.g. a trigger of 36000 at 35990 gives 10.
            delay = e.getTriggerTime() - time;
            if (e.getTriggerType() == AdvancedAutoConversationEntity.TriggerType.TIME) {
                if (delay < 0) {
                    if (first) {
                        // Skip replies whose time has already passed
                        pendingAdvanced.remove(pendingAdvanced.size() - 1);
                        scheduleAdvancedSend(true);
                        return;
                    } else {
                        delay = 0;
                    }
                }
                // Time triggers within two seconds wait 2000 ms, and larger gaps are converted to
                // milliseconds, e.g. 10 becomes 10000, to which a three-second extra delay then
                // adds 3000.
                if (delay <= 2) {
                    delay = 2000;
                } else {
                    delay *= 1000L;
                }
            } else {
                if (delay < 0) {
                    delay = 0;
                }
            }
            delay += e.getDelay() * 1000L;
            postCallback(advancedSendTask, delay);
        }
    }

    /**
     * Turns the record gesture on or off without changing the button's visibility.
     */
    private void setRecordEnabled(boolean enabled) {
        recordButton.setListenForRecord(enabled);
    }


    /**
     * While the send bar is hidden, the record view takes a bubble background that matches the
     * theme; when the bar returns, the record view is made transparent.
     */
    private void setSendContainerVisible(boolean visible) {
        sendContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            recordView.setBackgroundColor(0);
        } else if (ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
            recordView.setBackgroundResource(R.drawable.shape_send_message_dark);
        } else {
            recordView.setBackgroundResource(R.drawable.shape_send_message);
        }
        recordView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the video-call screen with the chosen video, which may be null, or requests camera
     * access under 5012 when asked to.
     */
    private void openVideoLibrary(boolean ensurePermission) {
        if (PermissionManager.getInstance().hasCaptureAccess(getApplicationContext(), true)) {
            Bundle bundle = new Bundle();
            bundle.putLong("CONTACT_ID", contact.getContactId());
            bundle.putParcelable("VIDEO_ENTITY", videoCallEntity);
            ActivityNavigator.openVideoCall(this, bundle);
        } else {
            if (ensurePermission) {
                PermissionManager.getInstance().requestCameraPermission(this, "Permission Required", 5012);
            }
        }
    }

    /**
     * Shows the receive-message target after the given delay. The tutorial flag is stored
     * immediately, before the target appears.
     */
    private void showSetupHint(long delay) {
        try {
            sendIncomingButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        TutorialHelper.getInstance().showTarget(ConversationActivity.this, sendIncomingButton,
                                getString(R.string.showcase_title_conversation_receive_message), "", true, false,
                                false, ConversationActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
            PreferenceHelper.setFlag(getApplicationContext(), ConversationActivity.class.getSimpleName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits an existing text divider or, when given null, starts a new one. The entity rides on
     * the dialog tag and comes back as the param of onSubmitted.
     */
    private void showTextDividerDialog(ConversationEntity e) {
        String currentText = e != null ? e.getData() : "";
        EditTextDialog dialog = EditTextDialog.newInstance(
                1, getString(R.string.add_text_divider), currentText, "", null, true, this);
        dialog.setTag(e);
        dialog.show(getSupportFragmentManager(), EditTextDialog.class.getSimpleName());
    }

    /**
     * Starts the system video picker for code 100, or requests storage access under 5014 when
     * asked to.
     */
    private void pickVideo(final boolean ensureExternal) {
        if (PermissionManager.getInstance().hasStoragePermissions(getApplicationContext())) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } else {
            if (ensureExternal) {
                PermissionManager.getInstance().requestStoragePermissions(this, "Permission Required", 5014);
            }
        }
    }

    /**
     * Stores a message and side effects. In real mode, an outgoing message first starts a lookup
     * of scripted replies by its text or media type. A pending reply is copied onto the entity and
     * its bar hidden, then the message is stored and the contact touched. The checkout hint is
     * shown while it is still pending.
     */
    private void persistAndDisplay(ConversationEntity e) {
        if (realMode && e.getDirection() == ConversationEntity.Direction.OUTGOING) {
            switch (e.getMessageType()) {
                case TEXT:
                    observeAutoReplies(e.getData());
                    break;
                case AUDIO:
                    observeAdvancedByType(AdvancedAutoConversationEntity.TriggerType.AUDIO);
                    break;
                case MUSIC:
                    observeAdvancedByType(AdvancedAutoConversationEntity.TriggerType.MUSIC);
                    break;
                case VIDEO:
                    observeAdvancedByType(AdvancedAutoConversationEntity.TriggerType.VIDEO);
                    break;
                case IMAGE:
                    observeAdvancedByType(AdvancedAutoConversationEntity.TriggerType.IMAGE);
                    break;
                default:
                    break;
            }
        }
        if (replyTo != null) {
            e.copyFromTemplate(replyTo);
            hideReply();
        }
        DatabaseActions.startConversation(getApplicationContext(), e);
        saveContact();
        if (showAutoTutorial) {
            showCheckoutHint();
        }
    }

    /**
     * One-shot lookup: the observer removes itself after the first value.
     */
    private void observeVideoCall(long videoCallId) {
        LiveData<VideoCallLibraryEntity> liveData = DatabaseActions.VideoCallLibraryActions.getVideoCallById(getApplicationContext(), videoCallId);
        liveData.observe(this, new androidx.lifecycle.Observer<VideoCallLibraryEntity>() {
            @Override
            public void onChanged(VideoCallLibraryEntity videoCallLibraryEntity) {
                videoCallEntity = videoCallLibraryEntity;
                liveData.removeObserver(this);
            }
        });
    }

    /**
     * Lets the user pick the sender for a group message; the choice returns through
     * onMemberSelected.
     */
    private void showMessageEditor(ConversationEntity e) {
        GroupMembersDialog dialog = GroupMembersDialog.newInstance(
                1, e, true, this);
        dialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
    }

    /**
     * Opens the date editor at the message's time, or at the current time when it has none; the
     * result returns through onDateSelected.
     */
    private void showTimeEditDialog(ConversationEntity e) {
        Date conversationTime = e.getTimestamp();
        if (conversationTime == null) {
            conversationTime = new Date(System.currentTimeMillis());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(conversationTime);
        ConversationDatePicker datePicker = new ConversationDatePicker(this, calendar, e, this);
        datePicker.show();
    }

    /**
     * Marks a message as extended when it continues a run from the same side as the last message
     * in the list. In groups, an incoming message also needs the same member, and a different
     * member leaves the flag as it was. An empty list leaves the flag unchanged.
     */
    private void setSameSenderFlag(ConversationEntity e) {
        if (conversations.size() > 0) {
            ConversationEntity last = conversations.get(conversations.size() - 1);
            if (contact.isGroup()) {
                if (e.getDirection() == last.getDirection()) {
                    if (e.getDirection() == ConversationEntity.Direction.OUTGOING ||
                            e.getGroupMemberId() == last.getGroupMemberId()) {
                        e.setExtended(true);
                    }
                } else {
                    e.setExtended(false);
                }
            } else {
                if (e.getDirection() == last.getDirection()) {
                    e.setExtended(true);
                } else {
                    e.setExtended(false);
                }
            }
        }
    }

    /**
     * Adds each member to the map, replacing any with the same id, and shows up to ten names as
     * the status line after groupInfoDelay. The first update then creates the message list; later
     * ones only redraw its rows.
     */
    private void updateGroupMembers(final List<GroupMemberEntity> entities) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (entities != null) {
                    StringBuilder names = new StringBuilder();
                    final int max = 10;
                    int index = max;
                    for (GroupMemberEntity m : entities) {
                        groupMembers.put(m.getGroupMemberId(), m);
                        if (index > 0) {
                            names.append(m.getName()).append(", ");
                            index--;
                        }
                    }
                    // Drops the trailing comma and space, e.g. "A, B, " becomes "A, B".
                    final String text = names.length() > 0 ? names.substring(0, names.length() - 2) : "";
                    statusText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (statusText != null) {
                                    statusText.setText(text);
                                    if (!TextUtils.isEmpty(text)) {
                                        statusText.setVisibility(View.VISIBLE);
                                    } else {
                                        statusText.setVisibility(View.GONE);
                                    }
                                }
                                groupInfoDelay = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, groupInfoDelay);
                }
                // The message list is built once, on the first member update, so the adapter gets
                // a filled member map.
                if (adapter == null) {
                    setupMessageList();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the media picker limited to stickers, or requests storage access under 5013 when asked
     * to.
     */
    private void openStickerPicker(final boolean ensureExternal) {
        if (PermissionManager.getInstance().hasStoragePermissions(getApplicationContext())) {
            Bundle data = baseBundle();
            data.putInt("INTENT_TYPE", 1003);
            data.putSerializable("IMAGE_TYPE", MediaPickerActivity.MediaType.STICKER);
            ActivityNavigator.openMediaPicker(this, data);
        } else {
            if (ensureExternal) {
                PermissionManager.getInstance().requestStoragePermissions(this, "Permission Required", 5013);
            }
        }
    }

    /**
     * Every new message goes through here. scrollToEnd makes the next refresh treat it as an
     * insert, and an outgoing message queues the index it will take at the end of the list for the
     * status save, e.g. 5 when the list has five rows.
     */
    private void sendMessage(final ConversationEntity e) {
        try {
            scrollToEnd = true;
            if (e.getDirection() == ConversationEntity.Direction.OUTGOING) {
                queueIndex(conversations.size());
            }
            persistAndDisplay(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the contact with the given unread count.
     */
    private void setUnreadCount(int unreadCount) {
        contact.setUnreadCount(unreadCount);
        DatabaseActions.updateContact(getApplicationContext(), contact);
    }

    /**
     * One-shot lookup of scripted replies matched by the sent text. Matches join pendingAdvanced
     * and scheduling continues with first set to false, so past-due time triggers fire after the
     * two-second minimum instead of being dropped.
     */
    private void observeAutoReplies(String msg) {
        final LiveData<List<AdvancedAutoConversationEntity>> liveData = DatabaseActions.AdvancedAutoConversationActions.getAdvancedAutoConversationsByName(contact.getContactId(), msg, getApplicationContext());
        liveData.observe(this, new androidx.lifecycle.Observer<List<AdvancedAutoConversationEntity>>() {
            @Override
            public void onChanged(List<AdvancedAutoConversationEntity> advancedAutoConversationEntities) {
                liveData.removeObserver(this);
                synchronized (pendingAdvanced) {
                    if (advancedAutoConversationEntities != null && advancedAutoConversationEntities.size() != 0) {
                        pendingAdvanced.addAll(advancedAutoConversationEntities);
                        scheduleAdvancedSend(false);
                    }
                }
            }
        });
    }

    /**
     * Opens the message editor with the neighbouring messages when they exist, and in groups with
     * the incoming sender. Its result returns under code 6011.
     */
    private void openEditConversation(ConversationEntity e) {
        int index = conversations.indexOf(e);
        Intent i = new Intent(this, EditConversationActivity.class);
        i.putExtra("CONVERSATION", e);
        if (index > 0) {
            i.putExtra("PREV_CONVERSATION", conversations.get(index - 1));
        }
        if (index < conversations.size() - 1) {
            i.putExtra("NEXT_CONVERSATION", conversations.get(index + 1));
        }
        if (contact.isGroup()) {
            i.putExtra("IS_GROUP", true);
            if (e.getDirection() == ConversationEntity.Direction.INCOMING) {
                GroupMemberEntity m = null;
                try {
                    m = groupMembers.get(e.getGroupMemberId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (m != null) {
                    i.putExtra("GROUP_MEMBER", m);
                }
            }
        }
        startActivityForResult(i, 6011);
    }

    /**
     * Opens the media picker in wallpaper mode, or requests storage access under 5006 when asked
     * to.
     */
    private void changeWallpaper(boolean ensureExternalPermission) {
        if (PermissionManager.getInstance().hasStoragePermissions(getApplicationContext())) {
            ActivityNavigator.openMediaPicker(this, wallpaperBundle());
        } else {
            if (ensureExternalPermission) {
                PermissionManager.getInstance().requestStoragePermissions(this, "Permission Required",
                        5006);
            }
        }
    }

    /**
     * Replaces the contact's wallpaper with the returned image, deleting the previous file first
     * so old wallpapers do not pile up in the folder; a missing IMAGE_NAME changes nothing.
     */
    private void applyWallpaperFromIntent(Intent data) {
        String mediaUrl = data.getStringExtra("IMAGE_NAME");
        if (mediaUrl != null) {
            if (!TextUtils.isEmpty(contact.getWallpaper())) {
                MediaFileManager.getInstance().deleteFileInSubfolder(contact.getWallpaper(), String.valueOf(contact.getContactId()),
                        MediaFileManager.Directory.MEDIA);
            }
            contact.setWallpaper(mediaUrl);
            MediaFileManager.loadImage(mediaUrl, String.valueOf(contact.getContactId()), MediaFileManager.Directory.MEDIA,
                    wallpaperRes, wallpaperView, false);
            DatabaseActions.updateContact(getApplicationContext(), contact);
        }
    }

    /**
     * Guarded by the same lock as pendingSaveTask, which reads the list on the main thread as
     * well.
     */
    private void queueIndex(int position) {
        synchronized (pendingIndexes) {
            pendingIndexes.add(position);
        }
    }

    /**
     * Turns a scripted reply into a message and sends it. Media replies are always deleted from
     * the database, and text replies only when isShowAvatar is false; each deletion sets
     * ignoreNextUpdate first so the pair observer keeps the queues.
     */
    private void sendAdvancedEntity(AdvancedAutoConversationEntity e) {
        ConversationEntity message = new ConversationEntity(e);
        switch (message.getMessageType()) {
            case TEXT:
                if (!ChatSettingsStore2.getInstance().isShowAvatar(getApplicationContext())) {
                    ignoreNextUpdate = true;
                    DatabaseActions.AdvancedAutoConversationActions.deleteAdvancedAutoConversationById(getApplicationContext(), message.getAutoId());
                }
                break;
            case GIF:
            case IMAGE:
            case AUDIO:
            case MUSIC:
            case VIDEO:
            case STICKER:
                ignoreNextUpdate = true;
                DatabaseActions.AdvancedAutoConversationActions.deleteAdvancedAutoConversationById(getApplicationContext(), message.getAutoId());
                break;
        }
        message.setTimestamp(new Date(System.currentTimeMillis()));
        setSameSenderFlag(message);
        sendMessage(message);
        statusText.setText(getString(R.string.online));
    }

    /**
     * The generated name is for the saved thumbnail and becomes the message's media name. The real
     * file path, or the URI text when the DATA column is empty, goes into videoUri. MediaStore
     * gives the duration in milliseconds, shown as mm:ss.
     */
    private void handleVideoResult(Intent data) {
        if (data == null) {
            return;
        }
        Uri selectedVideoUri = data.getData();
        if (selectedVideoUri == null) {
            return;
        }

        String mediaUrl = CommonUtils.generateImageFileName();
        String filePath = getFilePath(selectedVideoUri);
        String path = filePath == null ? selectedVideoUri.toString() : filePath;

        String[] projection = {MediaStore.Video.VideoColumns.DURATION};
        long duration = 0;
        // A missing or unreadable duration column leaves the duration at 0.
        Cursor cursor = getContentResolver().query(selectedVideoUri, projection, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                duration = cursor.getLong(cursor.getColumnIndex(projection[0]));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // The thumbnail is built from filePath, not from the URI text fallback.
        Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        String subDir = String.valueOf(contact.getContactId());
        MediaFileManager manager = MediaFileManager.getInstance();
        // The save reports to onFileSaved, which does nothing, so the message is sent without
        // waiting for that callback.
        manager.saveBitmapNamed(thumbBitmap, subDir, mediaUrl, MediaFileManager.Directory.MEDIA, this);
        sendMediaMessage(mediaUrl, null, path, MediaPickerActivity.MediaType.VIDEO,
                EmojiUtils.formatDurationMmSs(duration));
    }

    /**
     * Sends picked media only when both its stored name and its type are present, with the caption
     * as message text.
     */
    private void handleImageResult(Intent data) {
        if (data == null) {
            return;
        }
        String mediaUrl = data.getStringExtra("IMAGE_NAME");
        String text = data.getStringExtra("IMAGE_CAPTION");
        MediaPickerActivity.MediaType mediaType = (MediaPickerActivity.MediaType) data.getSerializableExtra("IMAGE_TYPE");
        if (mediaUrl != null && mediaType != null) {
            sendMediaMessage(mediaUrl, text, null, mediaType, null);
        }
    }

    private void openContactProfile(ContactEntity e) {
        ActivityNavigator.openProfile(this, e);
    }

    /**
     * Removes only the given runnable, leaving the other scripted-reply steps queued.
     */
    private void cancelCallback(Runnable r) {
        advancedHandlerInstance.removeCallbacks(r);
    }

    /**
     * Cancelling before posting keeps at most one pending run of each runnable.
     */
    private void postCallback(Runnable r, long delay) {
        cancelCallback(r);
        advancedHandlerInstance.postDelayed(r, delay);
    }

    /**
     * Writes the contact together with the given members; null does nothing.
     */
    public void saveGroupMembers(ArrayList<GroupMemberEntity> groupMembers) {
        if (groupMembers != null) {
            DatabaseActions.saveContact(getApplicationContext(), contact, groupMembers);
        }
    }

    /**
     * Opens the contact or group editor, chosen by isGroup; the result returns under code 6005.
     */
    private void openContactEditor(ContactEntity e) {
        Intent i;
        if (!e.isGroup()) {
            i = new Intent(this, AddContactActivity.class);
            i.putExtra("CONTACT", e);
        } else {
            i = new Intent(this, AddGroupActivity.class);
            i.putExtra("CONTACT", e);
        }
        startActivityForResult(i, 6005);
    }

    /**
     * Copies the content at the URI into this contact's media folder with the given extension and
     * returns what MediaFileManager returns. A null URI or an IOException gives null, and
     * try-with-resources closes the stream on both paths.
     */
    private String saveUriToFile(Uri uri, String ext) {
        if (uri == null) return null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return MediaFileManager.getInstance().saveStreamWithExtension(in, String.valueOf(contact.getContactId()),
                    MediaFileManager.Directory.MEDIA, ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stops the recorder and sends the file as audio. One second is subtracted from the reported
     * time, so 65400 ms gives 64 s, shown as 01:04, and anything under two seconds shows 00:00. If
     * stop throws, nothing is sent; the recorder is released in finally either way.
     */
    private void stopRecordingAndSend(long recordTime) {
        try {
            if (recorder != null) {
                recorder.stop();
                if (pendingAudioFile != null) {
                    long seconds = (recordTime / 1000L) - 1;
                    String text;
                    if (seconds > 0) {
                        long minutes = seconds / 60L;
                        long secs = seconds % 60L;
                        text = String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
                    } else {
                        text = "00:00";
                    }
                    sendMediaMessage(pendingAudioFile, null, null, MediaPickerActivity.MediaType.AUDIO, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Tapping outside the receive-message highlight moves focus to the input, as onTargetCancel
     * does.
     */
    @Override
    public void onOuterCircleClick(View v) {
        try {
            if (v == sendIncomingButton) {
                messageInput.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot lookup of scripted replies triggered by a media type. Matches are scheduled with
     * first set to false, like observeAutoReplies.
     */
    private void observeAdvancedByType(AdvancedAutoConversationEntity.TriggerType type) {
        LiveData<List<AdvancedAutoConversationEntity>> liveData =
                DatabaseActions.AdvancedAutoConversationActions.getAdvancedAutoConversationsByType(
                        contact.getContactId(), type, getApplicationContext());
        liveData.observe(this, new androidx.lifecycle.Observer<List<AdvancedAutoConversationEntity>>() {
            @Override
            public void onChanged(List<AdvancedAutoConversationEntity> advancedAutoConversationEntities) {
                liveData.removeObserver(this);
                synchronized (pendingAdvanced) {
                    if (advancedAutoConversationEntities != null && advancedAutoConversationEntities.size() != 0) {
                        pendingAdvanced.addAll(advancedAutoConversationEntities);
                        scheduleAdvancedSend(false);
                    }
                }
            }
        });
    }

    /**
     * Builds the overflow menu. Dark mode tints the titles instead of forcing icons, and the
     * auto-conversation item is titled in red. Items are hidden or checked from the current
     * settings: no call item in groups, no auto conversation unless isAlwaysOn holds, and no audio
     * switch in real mode.
     */
    private void showOptionsMenu(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.conversation_options_menu, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        if (ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
            EmojiUtils.tintMenuTitles(getApplicationContext(), menuBuilder);
        } else {
            optionsMenu.setForceShowIcon(true);
        }
        try {
            MenuItem item = menuBuilder.findItem(R.id.optAutoConversation);
            SpannableString title = new SpannableString(getString(R.string.auto_conversation));
            title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
            item.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contact.isGroup()) {
            menuBuilder.findItem(R.id.optCall).setVisible(false);
        }
        menuBuilder.findItem(R.id.optRealMode).setChecked(ChatSettingsStore2.getInstance().isRealMode(getApplicationContext()));
        menuBuilder.findItem(R.id.optEnableAudio).setChecked(
                ChatSettingsStore2.getInstance().isAudioEnabled(getApplicationContext()));
        if (!ChatSettingsStore2.getInstance().isAlwaysOn(getApplicationContext())) {
            menuBuilder.findItem(R.id.optAutoConversation).setVisible(false);
        }
        if (realMode) {
            menuBuilder.findItem(R.id.optEnableAudio).setVisible(false);
        }
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.optShareScreen:
                        shareScreen(true, 5005);
                        break;
                    case R.id.optTakeSnapshot:
                        captureScreenshot(true, 5004, true);
                        break;
                    case R.id.optEditContact:
                        openContactEditor(contact);
                        break;
                    case R.id.optUiEditor:
                        ActivityNavigator.openUIEditor(ConversationActivity.this, 1);
                        break;
                    case R.id.optAddDateDivider:
                        // A new date divider is not stored yet; it is persisted only after the
                        // date editor returns it through onDateSelected.
                        ConversationEntity entity = createConversationEntity();
                        entity.setTimestamp(new Date(System.currentTimeMillis()));
                        entity.setData(null);
                        entity.setDirection(ConversationEntity.Direction.DIVIDER);
                        showTimeEditDialog(entity);
                        break;
                    case R.id.optAutoConversation:
                        if (showAutoTutorial) {
                            markTutorialSeen();
                        }
                        ActivityNavigator.openAddAutoConversation(ConversationActivity.this, contact);
                        break;
                    case R.id.optAddTextDivider:
                        showTextDividerDialog(null);
                        break;
                    case R.id.optChangeWallpaper:
                        changeWallpaper(true);
                        break;
                    case R.id.optDefaultWallpaper:
                        resetWallpaper();
                        break;
                    case R.id.optSetUnreadCount:
                        showUnreadCountDialog();
                        break;
                    case R.id.optDeleteAll:
                        showDeleteAllDialog();
                        break;
                    case R.id.optRealMode:
                        // Toggling real mode on also forces audio on and enables the record
                        // gesture; turning it off leaves audio as it was.
                        ChatSettingsStore2 store2 = ChatSettingsStore2.getInstance();
                        realMode = !store2.isRealMode(getApplicationContext());
                        store2.setRealMode(getApplicationContext(), realMode);
                        if (realMode) {
                            store2.setAudioEnabled(getApplicationContext(), true);
                            setRecordEnabled(true);
                        }
                        break;
                    case R.id.optEnableAudio:
                        ChatSettingsStore2 audioSettings = ChatSettingsStore2.getInstance();
                        // The audio switch works only outside real mode, matching its hidden state
                        // in the menu.
                        if (!realMode) {
                            boolean isEnabled = !audioSettings.isAudioEnabled(getApplicationContext());
                            audioSettings.setAudioEnabled(getApplicationContext(), isEnabled);
                            setRecordEnabled(isEnabled);
                        }
                        break;
                    case R.id.optReceiveCall:
                        try {
                            CallReceiveDialog.newInstance(
                                    contact.getContactId(), ReceiveCallEntity.CallType.AUDIO, ConversationActivity.this)
                                    .show(getSupportFragmentManager(), CallReceiveDialog.class.getSimpleName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.optReceiveVideoCall:
                        showReceiveVideoCall(true);
                        break;
                    case R.id.optVideoLibrary:
                        ActivityNavigator.openVideoCallLibrary(ConversationActivity.this, contact);
                        break;
                    case R.id.optSettings:
                        Intent i = new Intent(ConversationActivity.this, SettingsActivity.class);
                        startActivityForResult(i, 6007);
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        optionsMenu.show();
    }

    /**
     * Takes a screenshot without a toast and opens the share screen when a path came back.
     */
    private void shareScreen(boolean showPermission, int reqCode) {
        String path = captureScreenshot(showPermission, reqCode, false);
        if (!TextUtils.isEmpty(path)) {
            ShareActivity.start(this, path, AnalyticsTracker.ShareScreen.CONVERSATION.getValue());
        }
    }

    /**
     * Returns the saved screenshot path, or null when it failed or storage access is missing; in
     * the latter case permission is requested under reqCode if showPermission is set.
     */
    private String captureScreenshot(boolean showPermission, final int reqCode, boolean showMessage) {
        if (PermissionManager.getInstance().hasStoragePermissions(getApplicationContext())) {
            String path = ShareUtils.takeScreenshot(this);
            if (!TextUtils.isEmpty(path)) {
                if (showMessage) {
                    Logger.showToast(getApplicationContext(), getString(R.string.screenshot_saved) + ": " + path);
                }
                return path;
            }
            if (showMessage) {
                Logger.showToast(getApplicationContext(), getString(R.string.screenshot_failed));
            }
        } else {
            if (showPermission) {
                PermissionManager.getInstance().requestStoragePermissions(this, "Permission Required",
                        reqCode);
            }
        }
        return null;
    }

    /**
     * Creates a text message after making sure the date divider exists. The user's own messages
     * and one-to-one messages are sent at once with member id -1; an incoming group message first
     * asks which member sent it.
     */
    private void sendText(String msg, boolean fromMe) {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        firstLoad = true;
        ensureDateDivider();
        ConversationEntity e = createConversationEntity();
        e.setData(msg);
        e.setTimestamp(new Date(System.currentTimeMillis()));
        e.setDirection(fromMe ? ConversationEntity.Direction.OUTGOING : ConversationEntity.Direction.INCOMING);
        if (fromMe || !contact.isGroup()) {
            e.setGroupMemberId(-1L);
            setSameSenderFlag(e);
            sendMessage(e);
        } else {
            GroupMembersDialog dialog = GroupMembersDialog.newInstance(
                    1, e, false, this);
            dialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
        }
    }

    /**
     * Toggles the message in the selection and returns whether it did, so callers treat false as a
     * normal tap. An unmarked message is added only when a selection already exists or the press
     * was long. The reply button is shown only when exactly one message is selected.
     */
    private boolean toggleSelection(ConversationEntity e, boolean longPress) {
        boolean selectable = false;
        int current = conversations.indexOf(e);
        if (current >= 0) e = conversations.get(current); // the list's current copy
        if (e != null) {
            if (e.isForwarded()) {
                e.setForwarded(false);
                selectedConversations.remove(e);
                selectable = true;
            } else {
                if (selectedConversations.size() != 0 || longPress) {
                    e.setForwarded(true);
                    if (!selectedConversations.contains(e)) {
                        selectedConversations.add(e);
                    }
                    selectable = true;
                }
            }
            if (selectedConversations.size() == 1) {
                replyButton.setVisibility(View.VISIBLE);
            } else {
                replyButton.setVisibility(View.GONE);
            }
            markCountText.setText(String.valueOf(selectedConversations.size()));
        }
        return selectable;
    }

    /**
     * Status dialog type 2 comes from the edit menu: every selected message gets the status, is
     * written, and the selection ends.
     */
    @Override
    public void onStatusChanged(final int type, final ConversationEntity.ReceiptStatus status) {

        if (type == 2) {
            for (ConversationEntity e : selectedConversations) {
                e.setReceiptStatus(status);
            }
            ArrayList<ConversationEntity> entities = new ArrayList<>();
            entities.addAll(selectedConversations);
            DatabaseActions.enqueueConversations(getApplicationContext(), entities);
            selectedConversations.clear();
            updateEditToolbar();
        }
    }

    /**
     * Reads the file path of a picked video from the DATA column. An empty cursor or a missing
     * column throws, and onActivityResult catches it around handleVideoResult; a null cursor gives
     * null.
     */
    private String getFilePath(Uri uri) {
        String[] filePathColumn = { MediaStore.Video.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0]));
                return filePath;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Creates a media message after making sure the date divider exists. In one-to-one chats, edit
     * mode asks who sent it and real mode sends it as the user's own. In groups, real mode sends
     * it as the user's own without the grouping flag, and edit mode opens the member picker.
     */
    private void sendMediaMessage(String mediaUrl, String msg, String path,
                                  MediaPickerActivity.MediaType type, String meta) {
        firstLoad = true;
        ensureDateDivider();
        final ConversationEntity e = createConversationEntity();
        e.setMessageType(ConversationEntity.MessageType.fromPickerType(type));
        e.setImageUrl(mediaUrl);
        e.setVideoUri(path);
        e.setData(msg);
        e.setMediaLength(meta);
        e.setTimestamp(new Date(System.currentTimeMillis()));
        if (!contact.isGroup()) {
            if (!realMode) {
                AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
                builder.setTitle(getString(R.string.from_who));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.my_friend), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        e.setDirection(ConversationEntity.Direction.INCOMING);
                        setSameSenderFlag(e);
                        sendMessage(e);
                    }
                });
                builder.setPositiveButton(getString(R.string.me), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        e.setDirection(ConversationEntity.Direction.OUTGOING);
                        setSameSenderFlag(e);
                        sendMessage(e);
                    }
                });
                builder.show();
            } else {
                e.setDirection(ConversationEntity.Direction.OUTGOING);
                setSameSenderFlag(e);
                sendMessage(e);
            }
        } else {
            if (realMode) {
                e.setDirection(ConversationEntity.Direction.OUTGOING);
                sendMessage(e);
            } else {
                showMessageEditor(e);
            }
        }
    }

    /**
     * Conversation id 0 marks a divider not yet stored, which is inserted; others are updated in
     * place.
     */
    @Override
    public void onDateSelected(ConversationEntity e) {
        if (e != null) {
            if (e.getConversationId() == 0) {
                firstLoad = true;
                persistAndDisplay(e);
            } else {
                ArrayList<ConversationEntity> list = new ArrayList<>();
                list.add(e);
                DatabaseActions.enqueueConversations(getApplicationContext(), list);
            }
        }
    }

    /**
     * Member id -1 stands for the user, making the message outgoing; any other member makes it
     * incoming from that member.
     */
    @Override
    public void onMemberSelected(int type, GroupMemberEntity member, ConversationEntity e) {
        if (member != null) {
            if (member.getGroupMemberId() == -1) {
                e.setDirection(ConversationEntity.Direction.OUTGOING);
            } else {
                e.setDirection(ConversationEntity.Direction.INCOMING);
                e.setGroupMemberId(member.getGroupMemberId());
            }
            setSameSenderFlag(e);
            firstLoad = true;
            sendMessage(e);
        }
    }

    /**
     * Audio dialog result: a new message, with id 0, is sent like any other, while an existing one
     * saves the list and is stored again.
     */
    @Override
    public void onSave(int type, ConversationEntity e) {
        if (e != null) {
            firstLoad = true;
            ensureDateDivider();
            if (e.getConversationId() == 0) {
                setSameSenderFlag(e);
                sendMessage(e);
            } else {
                saveConversations();
                persistAndDisplay(e);
            }
        }
    }

    /**
     * Only an immediate call opens the incoming-call screen, chosen by call type; scheduled calls
     * need nothing here.
     */
    @Override
    public void onScheduled(long contactId, ReceiveCallEntity.CallType type, boolean immediate) {
        if (immediate) {
            try {
                Bundle bundle = new Bundle();
                bundle.putLong("CONTACT_ID", contactId);
                switch (type) {
                    case AUDIO:
                        ActivityNavigator.openReceiveCall(this, bundle);
                        break;
                    case VIDEO:
                        ActivityNavigator.openReceiveVideoCall(this, bundle);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the video-library prompt, code 501: choice 201 opens the library and 203 stores the
     * flag that the video button checks.
     */
    @Override
    public void onChoice(int requestCode, int which) {
        if (requestCode == 501) {
            if (which == 201) {
                ActivityNavigator.openVideoCallLibrary(ConversationActivity.this, contact);
            } else if (which == 203) {
                AppPreferences.getInstance().setBooleanFlag("OpenVideoLibrary", true);
            }
        }
    }

    /**
     * Code 99 stores the text through setJob and redraws the first row. Any other code sets the
     * text of a divider: the tagged entity when present, otherwise a new divider with a null
     * timestamp. New dividers are sent, and existing ones are updated; empty text does nothing.
     */
    @Override
    public void onSubmitted(int requestCode, String text, Object param) {
        if (requestCode == 99) {
            if (!TextUtils.isEmpty(text)) {
                ProfileStore.getInstance().setJob(getApplicationContext(), text);
                try {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        adapter.notifyItemChanged(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            ConversationEntity e = null;
            if (param instanceof ConversationEntity) {
                e = (ConversationEntity) param;
                e.setData(text);
            } else {
                e = createConversationEntity();
                e.setDirection(ConversationEntity.Direction.DIVIDER);
                e.setTimestamp((Date) null);
                e.setData(text);
            }
            if (e.getConversationId() == 0) {
                firstLoad = true;
                sendMessage(e);
            } else {
                ArrayList<ConversationEntity> list = new ArrayList<>();
                list.add(e);
                DatabaseActions.enqueueConversations(getApplicationContext(), list);
            }
        }
    }

    @Override
    public void onCancelled(int requestCode) {

    }

    /**
     * Thumbnail saves need no follow-up, because the video message is sent before this callback.
     */
    @Override
    public void onFileSaved(String uri) {

    }
}
