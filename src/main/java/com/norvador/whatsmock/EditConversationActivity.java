/*
 * Edits a single chat message and shows a live preview of it before writing it back to the
 * database. onCreate reads the message, its previous and next neighbours, and the group and auto
 * flags from the intent. It then runs bindViews and populateViews in that order. A posted runnable
 * picks the visible bubble into currentView, and every update* method renders into that view and
 * does nothing while it is still null. Radio groups, switches and text watchers re-run those
 * updates on every change. saveConversation copies the form back into the entity, commits any
 * pending picked image and recomputes the extended flags of the message and its next neighbour.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.norvador.whatsmock.adapters.ConversationAdapter;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.dialogs.GroupMembersDialog;
import com.norvador.whatsmock.dialogs.SafeTimePickerDialog;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.AutoConversationEntity;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.AdGate;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.CustomEditText;
import com.norvador.whatsmock.views.CustomTextView;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Edit Conversation Activity class
 */
public class EditConversationActivity extends AdBaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener,
        RadioGroup.OnCheckedChangeListener, GroupMembersDialog.GroupMemberSelectListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The message being edited and its neighbours in the chat. The neighbours are only used on
     * save, to recompute the extended flag by comparing directions, and the next one is saved
     * along with the edited message.
     */
    private ConversationEntity conversation, previousConversation, nextConversation;
    /**
     * isGroup turns on member picking and groupMemberId handling. isAutoConversation hides the
     * direction, time, status and starred controls and sends the save to the auto-conversation
     * store.
     */
    private boolean isGroup, isAutoConversation;
    /**
     * The sender of an incoming group message, taken from the intent or the member picker. While
     * it is null, saving leaves the stored groupMemberId as it was.
     */
    private GroupMemberEntity groupMember;

    /**
     * Holds the edited timestamp. It starts at the message's timestamp, or at the current time
     * when that is null, and only its hour and minute are changed, by onTimeSet.
     */
    private Calendar calendar;
    private View incomingView, outgoingView;
    /**
     * The bubble that is currently visible, either incomingView or outgoingView. It stays null
     * until updateBubbleVisibility first runs from the posted runnable, which is why each update
     * method checks it before use.
     */
    private View currentView;
    private RadioButton incomingRadio, outgoingRadio, waitingRadio, sentRadio, deliveredRadio, seenRadio, imageRadio, videoRadio;
    private CustomEditText messageEditText, playTimeEditText;
    private TextView editTimeText, incomingGroupMemberName, selectedGroupMemberName;
    private View videoLengthContainer, starredRemovedContainer;
    private RadioGroup fromGroup, statusGroup, mediaTypeGroup;
    private Switch starredSwitch, deletedSwitch;
    private ImageView emojiButton, incomingImage, outgoingImage;
    private EmojiPopup emojiPopup;
    private RelativeLayout messageContainer, timeContainer, mediaContainer;
    private ViewGroup rootView;
    /**
     * Theme colours resolved in populateViews. The normal label uses textColor, while the deleted
     * placeholder reuses timeTextColor.
     */
    private int textColor, timeTextColor;
    /**
     * Name of a newly picked media file that has not been saved yet. It lives in the
     * conversation's media subfolder and is deleted on back or when another pick replaces it; on
     * save it becomes the imageUrl, but only for IMAGE and VIDEO.
     */
    private String pendingImageName;
    /**
     * Set on the first save tap and never cleared, so only that first tap consults AdGate.
     */
    private boolean saveInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_conversation);
        // Each flag stays false and each entity stays null when its extra is absent.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONVERSATION")) {
                conversation = intent.getParcelableExtra("CONVERSATION");
            }
            if (intent.hasExtra("PREV_CONVERSATION")) {
                previousConversation = intent.getParcelableExtra("PREV_CONVERSATION");
            }
            if (intent.hasExtra("NEXT_CONVERSATION")) {
                nextConversation = intent.getParcelableExtra("NEXT_CONVERSATION");
            }
            if (intent.hasExtra("IS_GROUP")) {
                isGroup = intent.getBooleanExtra("IS_GROUP", false);
            }
            if (intent.hasExtra("IS_AUTO_CONVERSATION")) {
                isAutoConversation = intent.getBooleanExtra("IS_AUTO_CONVERSATION", false);
            }
            // A group member is read only for group chats, so for one-to-one chats groupMember
            // stays null and updateGroupMemberName does nothing.
            if (isGroup && intent.hasExtra("GROUP_MEMBER")) {
                groupMember = intent.getParcelableExtra("GROUP_MEMBER");
            }
        }

        // With no message there is nothing to bind or save. Returning here keeps bindViews and
        // populateViews from reading a null conversation.
        if (conversation == null) {
            Logger.passThrough(getApplicationContext(), "Cannot edit empty conversationEntity...");
            finish();
            return;
        }

        // populateViews reads the fields that bindViews fills, so this order is required.
        bindViews();
        populateViews();
    }

    /**
     * Bind views
     */
    private void bindViews() {
        incomingView = findViewById(R.id.viewIncoming);
        outgoingView = findViewById(R.id.viewOutgoing);
        incomingRadio = (RadioButton) findViewById(R.id.rbIncoming);
        outgoingRadio = (RadioButton) findViewById(R.id.rbOutgoing);
        waitingRadio = (RadioButton) findViewById(R.id.rbWaiting);
        sentRadio = (RadioButton) findViewById(R.id.rbSent);
        deliveredRadio = (RadioButton) findViewById(R.id.rbDelivered);
        seenRadio = (RadioButton) findViewById(R.id.rbSeen);
        imageRadio = (RadioButton) findViewById(R.id.rbImage);
        videoRadio = (RadioButton) findViewById(R.id.rbVideo);
        messageEditText = (CustomEditText) findViewById(R.id.etMessage);
        playTimeEditText = (CustomEditText) findViewById(R.id.etPlayTime);
        editTimeText = (TextView) findViewById(R.id.tvEditTime);
        messageContainer = (RelativeLayout) findViewById(R.id.rlMessageContainer);
        mediaContainer = (RelativeLayout) findViewById(R.id.rlMediaContainer);
        rootView = (ViewGroup) findViewById(R.id.rootView);
        videoLengthContainer = findViewById(R.id.llVideoLengthContainer);
        emojiButton = (ImageView) findViewById(R.id.ibEmojiButton);
        starredSwitch = (Switch) findViewById(R.id.swStarred);
        deletedSwitch = (Switch) findViewById(R.id.swDeleted);
        selectedGroupMemberName = (TextView) findViewById(R.id.tvSelectedGroupMemberName);
        // Looked up inside incomingView because both bubbles use the same child ids, such as
        // tvMessage, tvTime and rivImage.
        incomingGroupMemberName = (TextView) incomingView.findViewById(R.id.tvGroupMemberName);
        fromGroup = (RadioGroup) findViewById(R.id.rgFrom);
        statusGroup = (RadioGroup) findViewById(R.id.rgStatus);
        mediaTypeGroup = (RadioGroup) findViewById(R.id.rgMediaType);
        timeContainer = (RelativeLayout) findViewById(R.id.rlTimeContainer);
        starredRemovedContainer = findViewById(R.id.cvStarredRemovedContainer);
        findViewById(R.id.btChangeTime).setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibSave).setOnClickListener(this);
        selectedGroupMemberName.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        // The emoji popup attaches to the root layout and types into the message field. It is
        // shown and hidden from the emoji button in onClick.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(messageEditText);

        // Auto conversations have no editable direction, time, starred or removed state. For
        // groups the status row becomes INVISIBLE, which keeps its layout space, while otherwise
        // it is GONE.
        if (isAutoConversation) {
            incomingRadio.setVisibility(View.GONE);
            outgoingRadio.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);
            statusGroup.setVisibility(isGroup ? View.INVISIBLE : View.GONE);
            starredRemovedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Populate view
     */
    private void populateViews() {
        // Each theme attribute that the theme defines overrides the bundled default drawable or
        // colour. For colours, value.data is the resolved colour int.
        Resources.Theme theme = this.getTheme();
        TypedValue value = new TypedValue();
        int resourceId = R.drawable.balloon_incoming_normal;
        if (theme.resolveAttribute(R.attr.chatBubbleIncomingNormal, value, true)) {
            resourceId = value.resourceId;
        }

        value = new TypedValue();
        int resourceId1 = R.drawable.balloon_outgoing_normal;
        if (theme.resolveAttribute(R.attr.chatBubbleOutgoingNormal, value, true)) {
            resourceId1 = value.resourceId;
        }

        value = new TypedValue();
        if (theme.resolveAttribute(R.attr.conversationTextColor, value, true)) {
            textColor = value.data;
        } else {
            textColor = ContextCompat.getColor(getApplicationContext(), R.color.black);
        }

        value = new TypedValue();
        if (theme.resolveAttribute(R.attr.conversationTimeTextColor, value, true)) {
            timeTextColor = value.data;
        } else {
            timeTextColor = ContextCompat.getColor(getApplicationContext(), R.color.conversation_time_color);
        }

        // The same bubble drawables and colours are applied to both previews, so switching
        // direction only swaps their visibility.
        incomingView.findViewById(R.id.rlConversationContainer).setBackgroundResource(resourceId);
        ((TextView) incomingView.findViewById(R.id.tvMessage)).setTextColor(textColor);
        ((TextView) incomingView.findViewById(R.id.tvTime)).setTextColor(timeTextColor);

        outgoingView.findViewById(R.id.rlConversationContainer).setBackgroundResource(resourceId1);
        ((TextView) outgoingView.findViewById(R.id.tvMessage)).setTextColor(textColor);
        ((TextView) outgoingView.findViewById(R.id.tvTime)).setTextColor(timeTextColor);

        // If the message has no timestamp, the preview and the saved value use the time this
        // screen opened.
        calendar = Calendar.getInstance();
        if (conversation.getTimestamp() != null) {
            calendar.setTime(conversation.getTimestamp());
        }
        // editTimeText is the single source of the preview time string: updateTimeText copies it
        // into the bubble and onTimeSet rewrites it.
        editTimeText.setText(CommonUtils.formatTime(getApplicationContext(), calendar.getTime()));
        if (!TextUtils.isEmpty(conversation.getData())) {
            messageEditText.append(conversation.getData());
        }
        // Only image and video previews are made tappable to open the media picker; GIF, sticker
        // and text bubbles get no click handler here.
        if (conversation.getMessageType() == MessageType.VIDEO) {
            incomingView.findViewById(R.id.rivImage).setOnClickListener(this);
            outgoingView.findViewById(R.id.rivImage).setOnClickListener(this);
            // These radios are checked before the group listeners are attached at the end of this
            // method, so restoring the state does not fire onCheckedChanged or open the member
            // picker.
            videoRadio.setChecked(true);
            if (conversation.getMediaLength() != null) {
                playTimeEditText.setText(conversation.getMediaLength());
            }
        } else if (conversation.getMessageType() == MessageType.IMAGE) {
            incomingView.findViewById(R.id.rivImage).setOnClickListener(this);
            outgoingView.findViewById(R.id.rivImage).setOnClickListener(this);
            imageRadio.setChecked(true);
        }

        // For an auto conversation the direction radios are hidden, but one of them is still
        // checked here, and getSenderType reads it on save.
        switch (conversation.getDirection()) {
            case INCOMING:
                incomingRadio.setChecked(true);
                break;
            case OUTGOING:
                outgoingRadio.setChecked(true);
                break;
        }

        switch (conversation.getReceiptStatus()) {
            case WAITING:
                waitingRadio.setChecked(true);
                break;
            case SENT:
                sentRadio.setChecked(true);
                break;
            case DELIVERED:
                deliveredRadio.setChecked(true);
                break;
            case SEEN:
                seenRadio.setChecked(true);
                break;
        }

        // Posted so the first render runs after this method returns and the views are attached.
        // updateBubbleVisibility also assigns currentView, which the calls after it depend on. The
        // media container is shown only for image and video messages.
        incomingView.post(new Runnable() {
            @Override
            public void run() {
                updateBubbleVisibility();
                updateMessageStatusIcon();
                updateTimeText();
                updateMessageText();
                if (conversation.getMessageType() == MessageType.VIDEO || conversation.getMessageType() == MessageType.IMAGE) {
                    updateVideoViews();
                    mediaContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Listeners are attached only after the initial state is set; see the note on the radios
        // above.
        fromGroup.setOnCheckedChangeListener(this);
        statusGroup.setOnCheckedChangeListener(this);
        mediaTypeGroup.setOnCheckedChangeListener(this);
        // Every edit to the message re-renders the preview label, including its emoji size and the
        // caption layout for media.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateMessageText();
            }
        });
        // A change to the play time, typed or set from the video duration query, is mirrored into
        // the video overlay of the visible bubble.
        playTimeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateVideoViews();
            }
        });
        // The switches are also restored before their listener is set, for the same reason as the
        // radios.
        starredSwitch.setChecked(conversation.isStarred());
        deletedSwitch.setChecked(conversation.isRemoved());
        starredSwitch.setOnCheckedChangeListener(this);
        deletedSwitch.setOnCheckedChangeListener(this);
        // Runs synchronously, before the posted runnable, so incomingImage and outgoingImage are
        // already assigned for media messages when updateVideoViews first runs.
        updateMediaViews();
    }

    /**
     * Updates media images
     */
    private void updateMediaViews() {

        // IMAGE and VIDEO hide the text label, show the image and the reply button container in
        // both bubbles, and load the stored file. GIF and STICKER also hide the whole message
        // input, because they carry no caption. TEXT matches no case, so the image fields stay
        // null.
        switch (conversation.getMessageType()) {
            case IMAGE:
            case VIDEO:
                ((TextView) incomingView.findViewById(R.id.tvMessage)).setVisibility(View.GONE);
                ((TextView) outgoingView.findViewById(R.id.tvMessage)).setVisibility(View.GONE);
                incomingImage = (ImageView) incomingView.findViewById(R.id.rivImage);
                outgoingImage = (ImageView) outgoingView.findViewById(R.id.rivImage);
                incomingImage.setVisibility(View.VISIBLE);
                outgoingImage.setVisibility(View.VISIBLE);
                incomingView.findViewById(R.id.rlReplyButtonContainer).setVisibility(View.VISIBLE);
                outgoingView.findViewById(R.id.rlReplyButtonContainer).setVisibility(View.VISIBLE);
                loadImage(conversation.getImageUrl());
                break;
            case GIF:
            case STICKER:
                ((TextView) incomingView.findViewById(R.id.tvMessage)).setVisibility(View.GONE);
                ((TextView) outgoingView.findViewById(R.id.tvMessage)).setVisibility(View.GONE);
                messageContainer.setVisibility(View.GONE);
                incomingImage = (ImageView) incomingView.findViewById(R.id.rivImage);
                outgoingImage = (ImageView) outgoingView.findViewById(R.id.rivImage);
                incomingImage.setVisibility(View.VISIBLE);
                outgoingImage.setVisibility(View.VISIBLE);
                loadImage(conversation.getImageUrl());
                break;
        }
    }

    /**
     * Shows incoming message if incoming is selected and else shows
     * outgoing message.
     */
    private void updateBubbleVisibility() {
        // Exactly one bubble is shown. Because each bubble keeps its own text, time, icon and
        // media views, every part is re-rendered into the newly chosen currentView.
        if (incomingRadio.isChecked()) {
            incomingView.setVisibility(View.VISIBLE);
            outgoingView.setVisibility(View.INVISIBLE);
            currentView = incomingView;
        } else {
            incomingView.setVisibility(View.INVISIBLE);
            outgoingView.setVisibility(View.VISIBLE);
            currentView = outgoingView;
        }
        updateMessageText();
        updateTimeText();
        updateMessageStatusIcon();
        updateVideoViews();
        updateGroupMemberName();
    }

    /**
     * Updates the group member name if a member is selected
     */
    private void updateGroupMemberName() {
        // Nothing changes while no member is chosen. A deleted message hides only the bubble's
        // name label and leaves the selector label as it was. An outgoing message clears and hides
        // both labels.
        if (groupMember != null) {
            if (deletedSwitch.isChecked()) {
                incomingGroupMemberName.setVisibility(View.GONE);
            } else {
                if (incomingRadio.isChecked()) {
                    incomingGroupMemberName.setText(groupMember.getName());
                    selectedGroupMemberName.setText(groupMember.getName());

                    // The member's color value is used as the name colour. Members added from
                    // contacts get a random colour.
                    incomingGroupMemberName.setTextColor(groupMember.getColor());
                    selectedGroupMemberName.setTextColor(groupMember.getColor());

                    incomingGroupMemberName.setVisibility(View.VISIBLE);
                    selectedGroupMemberName.setVisibility(View.VISIBLE);
                } else {
                    incomingGroupMemberName.setText("");
                    selectedGroupMemberName.setText("");

                    incomingGroupMemberName.setVisibility(View.GONE);
                    selectedGroupMemberName.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Updated play time button
     */
    private void updateVideoViews() {
        // The play time, play icon and overlay are looked up in the visible bubble only, while the
        // images and the reply container are switched in both bubbles.
        if (currentView != null) {
            TextView playTimeText = (TextView) currentView.findViewById(R.id.tvVideoPlayTime);
            RelativeLayout playIcon = (RelativeLayout) currentView.findViewById(R.id.rlVideoPlay);
            View timeOverlayview = currentView.findViewById(R.id.rlVideoTimeOverlay);

            // A deleted message shows no media at all. The null checks cover TEXT messages, for
            // which updateMediaViews never assigned the images.
            if (deletedSwitch.isChecked()) {
                incomingView.findViewById(R.id.rlReplyButtonContainer).setVisibility(View.GONE);
                outgoingView.findViewById(R.id.rlReplyButtonContainer).setVisibility(View.GONE);
                if (incomingImage != null) {
                    incomingImage.setVisibility(View.GONE);
                }
                if (outgoingImage != null) {
                    outgoingImage.setVisibility(View.GONE);
                }
                playTimeText.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                timeOverlayview.setVisibility(View.GONE);
                videoLengthContainer.setVisibility(View.GONE);

            } else {
                // After a message is undeleted, the media views are restored according to its
                // stored type. GIF and sticker get no reply container.
                if (conversation.getMessageType() == MessageType.IMAGE
                        || conversation.getMessageType() == MessageType.VIDEO) {
                    if (incomingImage != null) {
                        incomingImage.setVisibility(View.VISIBLE);
                    }
                    if (outgoingImage != null) {
                        outgoingImage.setVisibility(View.VISIBLE);
                    }
                    incomingView.findViewById(R.id.rlReplyButtonContainer).setVisibility(View.VISIBLE);
                    outgoingView.findViewById(R.id.rlReplyButtonContainer).setVisibility(View.VISIBLE);
                }

                if (conversation.getMessageType() == MessageType.GIF
                        || conversation.getMessageType() == MessageType.STICKER) {
                    if (incomingImage != null) {
                        incomingImage.setVisibility(View.VISIBLE);
                    }
                    if (outgoingImage != null) {
                        outgoingImage.setVisibility(View.VISIBLE);
                    }
                }

                // When neither media radio is checked, as for text, the video views keep whatever
                // visibility they already had.
                if (imageRadio.isChecked()) {
                    playTimeText.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    timeOverlayview.setVisibility(View.GONE);
                    videoLengthContainer.setVisibility(View.GONE);
                } else if (videoRadio.isChecked()) {
                    playTimeText.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    timeOverlayview.setVisibility(View.VISIBLE);
                    videoLengthContainer.setVisibility(View.VISIBLE);
                    playTimeText.setText(playTimeEditText.getText());
                }
            }
        }
    }

    /**
     * Updates message text
     */
    private void updateMessageText() {
        // message stays null for empty input and is used only to size the emojis. The displayed
        // string comes from getMessageText, which adds direction and starred formatting.
        String message = null;
        if (!TextUtils.isEmpty(messageEditText.getText())) {
            message = messageEditText.getText().toString();
        }

        if (currentView != null) {
            final CustomTextView messageText = (CustomTextView) currentView.findViewById(R.id.tvMessage);
            // The deleted state hides the input and shows an italic placeholder in the time
            // colour, worded by bubble direction.
            if (deletedSwitch.isChecked()) {
                messageEditText.setVisibility(View.GONE);
                messageText.setTypeface(messageText.getTypeface(), Typeface.ITALIC);
                messageText.setTextColor(timeTextColor);
                messageText.setVisibility(View.VISIBLE);
                showDeletedPlaceholder(messageText);
            } else {
                // Builds a NORMAL typeface to undo the italic left by an earlier deleted state.
                messageText.setTypeface(Typeface.create(messageText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                messageText.setTextColor(textColor);
                messageEditText.setVisibility(View.VISIBLE);
                // A text message always shows its label, even when empty. A media message shows a
                // caption only when one is typed, and the image container is centred when there is
                // no caption.
                if (conversation.getMessageType() == MessageType.TEXT) {
                    String text = getMessageText();
                    messageText.setEmojiSize(EmojiUtils.getEmojiSize(getApplicationContext(), message));
                    messageText.setText(text);
                } else {
                    RelativeLayout imageContainer = (RelativeLayout) currentView.findViewById(R.id.rlImageContainer);
                    if (messageEditText.getText().length() > 0) {
                        String text = getMessageText();
                        messageText.setEmojiSize(EmojiUtils.getEmojiSize(getApplicationContext(), message));
                        messageText.setText(text);
                        messageText.setVisibility(View.VISIBLE);
                        ConversationAdapter.setCentered(imageContainer, false);
                    } else {
                        messageText.setVisibility(View.GONE);
                        messageText.setText("");
                        ConversationAdapter.setCentered(imageContainer, true);
                    }
                }
            }
        }
    }

    /**
     * Updated message status icon
     */
    private void updateMessageStatusIcon() {
        if (currentView != null) {
            // Only the outgoing bubble has a receipt icon, so it is taken from outgoingView
            // whatever currentView is. If no status radio is checked, the icon keeps its previous
            // image.
            ImageView statusIcon = (ImageView) outgoingView.findViewById(R.id.ivMessageStatus);
            if (deletedSwitch.isChecked()) {
                statusIcon.setVisibility(View.INVISIBLE);
            } else {
                statusIcon.setVisibility(View.VISIBLE);
                if (waitingRadio.isChecked()) {
                    statusIcon.setImageResource(R.drawable.ic_message_unsent);
                } else if (sentRadio.isChecked()) {
                    statusIcon.setImageResource(R.drawable.ic_message_sent);
                } else if (deliveredRadio.isChecked()) {
                    statusIcon.setImageResource(R.drawable.ic_message_delivered);
                } else if (seenRadio.isChecked()) {
                    statusIcon.setImageResource(R.drawable.ic_message_seen);
                }
            }
        }
    }

    /**
     * Updates conversationEntity time text
     */
    private void updateTimeText() {
        // Any exception while rendering the time is printed and ignored, so the preview stays
        // usable.
        try {
            if (currentView != null) {
                TextView timeText = (TextView) currentView.findViewById(R.id.tvTime);
                applyText(editTimeText.getText().toString(), timeText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks listener for views.
     *
     * @param v Clicked view
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every click action, including opening dialogs and the
        // picker.
        CommonUtils.hideKeyboard(EditConversationActivity.this, v);
        switch (v.getId()) {
            case R.id.tvSelectedGroupMemberName:
                // The member picker only applies to incoming messages in a group; a tap in any
                // other state does nothing.
                if (isGroup && incomingRadio.isChecked()) {
                    showGroupMemberPicker();
                }
                break;
            case R.id.ibDelete:
                showDeleteDialog();
                break;
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibSave:
                // The first save attempt may show an ad instead of saving; later attempts save directly
                boolean adShown = false;
                if (!saveInProgress) {
                    saveInProgress = true;
                    adShown = AdGate.INSTANCE.isInterstitialAllowed(this, false);
                }
                if (!adShown) {
                    saveConversation();
                }
                break;
            case R.id.btChangeTime:
                // The picker opens in 24-hour mode, starting at the current hour and minute of
                // calendar.
                SafeTimePickerDialog timePickerDialog = new SafeTimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
                break;
            // Both bubble images share this id; either one opens the picker on the conversation's
            // media subfolder.
            case R.id.rivImage:
                ActivityNavigator.openMediaPicker(EditConversationActivity.this, createMediaBundle());
                break;
            case R.id.ibEmojiButton:
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, messageEditText);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1004, the picker is reopened only if storage access is now granted. For
        // 6003, a picked image is handled. For 6016, the returned contacts become new group
        // members.
        if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK && PermissionManager.getInstance().hasStorageAccess(getApplicationContext())) {
                ActivityNavigator.openMediaPicker(EditConversationActivity.this, createMediaBundle());
            }
        } else if (requestCode == 6003) {
            if (resultCode == Activity.RESULT_OK) {
                handleImageResult(data);
            }

        } else if (requestCode == 6016) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Each contact becomes a member with a random name colour and a link to the
                // contact it came from, owned by this conversation's refContactId. The new members
                // are saved, but none of them is selected as groupMember.
                ArrayList<ContactEntity> contacts = data.getParcelableArrayListExtra("CONTACTS");
                if (contacts != null) {
                    ArrayList<GroupMemberEntity> groupMembers = new ArrayList<>();
                    GroupMemberEntity member;
                    for (ContactEntity contact : contacts) {
                        member = new GroupMemberEntity();
                        member.setName(contact.getDisplayName());
                        member.setProfilePic(contact.getProfilePic());
                        member.setColor(CommonUtils.randomColor());
                        member.setMemberFromContactId(contact.getContactId());
                        member.setContactId(conversation.getRefContactId());
                        groupMembers.add(member);
                    }

                    addGroupMembers(groupMembers);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A picked file that was never saved would otherwise stay in the media subfolder; saving
        // has already replaced the stored file by the time finish runs.
        if (pendingImageName != null) {
            MediaFileManager.getInstance().deleteFileInSubfolder(pendingImageName, String.valueOf(conversation.getRefContactId()), MediaFileManager.Directory.MEDIA);
        }
        super.onBackPressed();
    }

    /**
     * Selects time.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute change; the date and seconds keep their earlier values. For
        // example, 09:15:30 with a pick of 14:05 becomes 14:05:30 on the same day.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        editTimeText.setText(CommonUtils.formatTime(getApplicationContext(), calendar.getTime()));
        updateTimeText();
    }

    /**
     * Applies the time text, marked as starred when the starred switch is on
     */
    private void applyText(String message, TextView timeText) {
        // The starred form of the time goes through ConversationAdapter.setStarredText, so it
        // looks the same as in the chat list.
        if (starredSwitch.isChecked()) {
            ConversationAdapter.setStarredText(getApplicationContext(), message, timeText);
        } else {
            timeText.setText(message);
        }
    }

    /**
     * Loads image
     */
    private void loadImage(String subTitle) {
        // Resolves the name inside the conversation's media subfolder. An empty path leaves both
        // images unchanged, and a file that fails isValidImage puts the placeholder into both
        // bubbles.
        String imagePath = MediaFileManager.getInstance().getFilePath(subTitle, String.valueOf(conversation.getRefContactId()), MediaFileManager.Directory.MEDIA, false);
        if (!TextUtils.isEmpty(imagePath)) {
            if (!MediaFileManager.isValidImage(incomingImage, imagePath)) {
                incomingImage.setImageResource(R.drawable.conversation_placeholder);
                outgoingImage.setImageResource(R.drawable.conversation_placeholder);
                return;
            }

            // The same file is loaded into both bubbles with the memory cache skipped and a center
            // crop. Any failure is printed and swallowed.
            try {
                com.bumptech.glide.Glide.with(incomingImage.getContext()).load(new File(imagePath)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).placeholder(R.drawable.conversation_placeholder).centerCrop()).into(incomingImage);
                MediaFileManager.isValidImage(outgoingImage, imagePath);
                com.bumptech.glide.Glide.with(outgoingImage.getContext()).load(new File(imagePath)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).placeholder(R.drawable.conversation_placeholder).centerCrop()).into(outgoingImage);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves conversation.
     */
    private void saveConversation() {
        // An empty text message is not saved; it goes through refreshAdState, the same path the
        // delete confirmation takes, and the screen closes.
        if (conversation.getMessageType() == MessageType.TEXT && TextUtils.isEmpty(messageEditText.getText().toString())) {
            refreshAdState();
            return;
        }

        // The form values replace the entity's fields. getMediaType reads the old type to keep GIF
        // and sticker, so setMessageType must come after that read.
        conversation.setData(messageEditText.getText().toString());
        conversation.setReceiptStatus(getMessageStatus());
        conversation.setDirection(getSenderType());
        conversation.setTimestamp(calendar.getTime());
        conversation.setMessageType(getMediaType());

        // The play time is stored only for video. Switching to image keeps the earlier mediaLength
        // value.
        if (conversation.getMessageType() == MessageType.VIDEO) {
            conversation.setMediaLength(playTimeEditText.getText().toString());
        }

        // A new picture replaces the stored one only for IMAGE and VIDEO. The old file is deleted
        // from the conversation's media subfolder before the imageUrl is switched to the pending
        // name, so only the chosen file is left on disk.
        if ((conversation.getMessageType() == MessageType.VIDEO || conversation.getMessageType() == MessageType.IMAGE)) {
            if (pendingImageName != null) {
                MediaFileManager.getInstance().deleteFileInSubfolder(conversation.getImageUrl(),
                        String.valueOf(conversation.getRefContactId()), MediaFileManager.Directory.MEDIA);
                conversation.setImageUrl(pendingImageName);
            }
        }

        // For incoming group messages, the selected member's group id is stored in groupMemberId.
        // Outgoing ones get -1. An incoming message with no member selected keeps its previous
        // value.
        if (isGroup) {
            if (conversation.getDirection() == Direction.INCOMING) {
                if (groupMember != null) {
                    conversation.setGroupMemberId(groupMember.getGroupMemberId());
                }
            } else {
                conversation.setGroupMemberId(-1);
            }
        }

        conversation.setStarred(starredSwitch.isChecked());
        conversation.setRemoved(deletedSwitch.isChecked());

        // A message is extended when it has the same direction as the one before it. For example,
        // if the previous message is outgoing and this one is set to outgoing, this one becomes
        // extended; if the next message is incoming, it becomes not extended. The next message is
        // saved too because its flag depends on this message, while the previous one's flag does
        // not.
        if (!isAutoConversation) {
            ArrayList<ConversationEntity> conversations = new ArrayList<>();

            if (previousConversation != null) {
                if (conversation.getDirection() == previousConversation.getDirection()) {
                    conversation.setExtended(true);
                } else {
                    conversation.setExtended(false);
                }
            }

            if (nextConversation != null) {
                if (conversation.getDirection() == nextConversation.getDirection()) {
                    nextConversation.setExtended(true);
                } else {
                    nextConversation.setExtended(false);
                }
                conversations.add(nextConversation);
            }

            conversations.add(conversation);
            // The result is set before finish, so the caller receives RESULT_OK after the
            // conversations are queued for the database.
            setResult(RESULT_OK);
            DatabaseActions.enqueueConversations(getApplicationContext(), conversations);
        } else {
            // An auto conversation is saved only when the entity really is an
            // AutoConversationEntity; otherwise the screen finishes with no result set.
            if (conversation instanceof AutoConversationEntity) {
                ArrayList<AutoConversationEntity> autoConversations = new ArrayList<>();
                autoConversations.add((AutoConversationEntity) conversation);
                setResult(RESULT_OK);
                DatabaseActions.AutoConversationActions.replaceAutoConversations(getApplicationContext(), autoConversations);
            }
        }

        finish();
    }

    /**
     * Passes only the unmodified message to DatabaseActions.startConversations and closes the
     * screen. It is used both for empty text on save and for the confirmed delete.
     */
    private void refreshAdState() {
        ArrayList<ConversationEntity> conversations = new ArrayList<>();
        conversations.add(conversation);
        DatabaseActions.startConversations(getApplicationContext(), conversations);
        finish();
    }

    /**
     * Returns message type.
     *
     * @return Message type
     */
    private MessageType getMediaType() {
        // GIF and sticker messages keep their type whatever the radios show. Otherwise the media
        // radio decides, and TEXT is the result when neither is checked.
        if (conversation.getMessageType() == MessageType.GIF || conversation.getMessageType() == MessageType.STICKER) {
            return conversation.getMessageType();
        } else if (imageRadio.isChecked()) {
            return MessageType.IMAGE;
        } else if (videoRadio.isChecked()) {
            return MessageType.VIDEO;
        } else {
            return MessageType.TEXT;
        }
    }

    /**
     * Returns message status.
     *
     * @return Message status
     */
    private ConversationEntity.ReceiptStatus getMessageStatus() {
        // SEEN is the fallback when no other status radio is checked, including when the status
        // row is hidden for auto conversations.
        if (waitingRadio.isChecked()) {
            return ConversationEntity.ReceiptStatus.WAITING;
        } else if (sentRadio.isChecked()) {
            return ConversationEntity.ReceiptStatus.SENT;
        } else if (deliveredRadio.isChecked()) {
            return ConversationEntity.ReceiptStatus.DELIVERED;
        } else {
            return ConversationEntity.ReceiptStatus.SEEN;
        }
    }

    /**
     * Creates bundle for the media picker
     *
     * @return media picker bundle
     */
    private Bundle createMediaBundle() {
        // The picker receives the conversation's refContactId as SUB_DIR, the same subfolder that
        // loadImage and the file deletions use.
        Bundle bundle = new Bundle();
        bundle.putString("SUB_DIR", String.valueOf(conversation.getRefContactId()));
        return bundle;
    }

    /**
     * Returns message owner.
     *
     * @return Message owner
     */
    private ConversationEntity.Direction getSenderType() {
        // Any state other than incoming checked counts as outgoing.
        if (incomingRadio.isChecked()) {
            return ConversationEntity.Direction.INCOMING;
        } else {
            return ConversationEntity.Direction.OUTGOING;
        }
    }

    /**
     * Returns message text
     *
     * @return Message text
     */
    private String getMessageText() {
        // The label is built from the raw input, the chosen direction, the starred flag and a
        // spacing string from CommonUtils, and that label is what the preview bubble shows.
        Direction direction = Direction.INCOMING;
        if (outgoingRadio.isChecked()) {
            direction = Direction.OUTGOING;
        }
        String plainText = messageEditText.getText() != null ? messageEditText.getText().toString() : "";
        return plainText = CommonUtils.buildConversationLabel(getApplicationContext(), plainText, direction, starredSwitch.isChecked(), CommonUtils.getSpaceString(getApplicationContext()));
    }

    private void showGroupMemberPicker() {
        // The dialog cannot be dismissed by back or outside touches. The choice comes back through
        // onMemberSelected.
        GroupMembersDialog membersDialog = GroupMembersDialog.newInstance(1, conversation, false, this);
        membersDialog.setCancelable(false);
        membersDialog.show(getSupportFragmentManager(), GroupMembersDialog.class.getSimpleName());
    }

    private void showDeleteDialog() {
        // Yes runs refreshAdState and closes the screen; No only dismisses the dialog.
        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder(EditConversationActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.remove_conversation);
        builder.setMessage(R.string.are_you_sure);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshAdState();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void handleImageResult(Intent data) {
        // The new image is previewed at once. The previous pending file, never the stored
        // imageUrl, is deleted, so at most one unsaved pick stays on disk.
        String imageName = data.getStringExtra("IMAGE_NAME");
        if (imageName != null) {
            loadImage(imageName);
            if (pendingImageName != null) {
                MediaFileManager.getInstance().deleteFileInSubfolder(pendingImageName, String.valueOf(conversation.getRefContactId()), MediaFileManager.Directory.MEDIA);
            }
            pendingImageName = imageName;
        }
    }

    /**
     * The wording depends on which bubble is visible: incoming uses the received-deleted text and
     * outgoing uses the own-deleted text.
     */
    private void showDeletedPlaceholder(TextView textView) {
        String placeholder;
        if (currentView == incomingView) {
            placeholder = getString(R.string.this_message_was_deleted);
        } else {
            placeholder = getString(R.string.you_deleted_this_message);
        }
        ConversationAdapter.setBlockedText(getApplicationContext(), textView, placeholder);
    }

    /**
     * Notifies group member selection
     */
    @Override
    public void onMemberSelected(int viewType, GroupMemberEntity groupMember, ConversationEntity message) {
        // Replaces the selection and refreshes both name labels; saving copies this member's
        // groupMemberId.
        this.groupMember = groupMember;
        updateGroupMemberName();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Starred changes both the time text and the label formatting. Deleted re-renders the
        // whole bubble, including media, icon and member name.
        switch (buttonView.getId()) {
            case R.id.swStarred:
                updateTimeText();
                updateMessageText();
                break;
            case R.id.swDeleted:
                updateBubbleVisibility();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every switch to incoming in a group reopens the member picker, after the bubble has
        // already been swapped.
        if (group == fromGroup) {
            updateBubbleVisibility();
            if (isGroup) {
                if (incomingRadio.isChecked()) {
                    showGroupMemberPicker();
                }
            }
        } else if (group == statusGroup) {
            updateMessageStatusIcon();
        } else if (group == mediaTypeGroup) {
            // If the message has a video URI, its MediaStore duration, in milliseconds, is
            // formatted into the play time field, whose watcher then refreshes the overlay. A
            // failed query leaves the duration at 0.
            String mediaUrl = conversation.getVideoUri();
            if (mediaUrl != null) {
                try {
                    String[] proj = {
                            MediaStore.Video.Media.DURATION
                    };
                    Cursor cursor = getContentResolver().query(Uri.parse(mediaUrl), proj, null, null, null);
                    long duration = 0;
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            duration = cursor.getLong(cursor.getColumnIndex(proj[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                    playTimeEditText.setText(EmojiUtils.formatDurationMmSs(duration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a video URI, the radio change only refreshes the overlay; the play time
                // field keeps its text.
                updateVideoViews();
            }
        }
    }

    /**
     * A null list is ignored. The members are only saved, and the current groupMember selection
     * stays as it was.
     */
    public void addGroupMembers(ArrayList<GroupMemberEntity> groupMembers) {
        if (groupMembers != null) {
            DatabaseActions.GroupMemberActions.saveGroupMembers(getApplicationContext(), groupMembers);
        }
    }
}
