/*
 * Shows a chat conversation in a RecyclerView. getItemViewType maps each ConversationEntity to one
 * of four holder kinds: a text or media bubble, a voice or music clip, a sticker, or a date
 * separator. onBindViewHolder then fills that holder from the entity, the contact fields set by
 * bindContact and the optional group member map. Bubble drawables and colours are resolved from
 * the theme once, in the constructor. Voice playback is shared adapter state made of one
 * MediaPlayer, the playingPosition it belongs to and playingHolder, the holder that displays it.
 * AudioViewHolder.onClick, startAudio, the completion listener and onViewRecycled keep these three
 * in step, while AudioProgressUpdater redraws the playing seek bar every 100 ms.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction;
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType;
import com.norvador.whatsmock.room.entities.ConversationEntity.ReceiptStatus;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AudioSeekBar;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.ConversationRelativeLayout;
import com.norvador.whatsmock.views.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Set in the constructor to 5.0f scaled by EmojiUtils.scaleByDensity. Only non-GIF image loads
     * use it, as the RoundedCorners radius; GIF and sticker loads have no rounding.
     */
    private final int mediaCornerRadius;
    /**
     * Held by reference, not copied. Every position used by getItemViewType, binding, recycling
     * and the play button indexes into this list, so callers that change it must send the matching
     * RecyclerView notify calls.
     */
    private List<ConversationEntity> conversations;
    /**
     * Its String form is the directory key for MEDIA files of images, GIFs, stickers and reply
     * thumbnails. Audio files are keyed by the entity's getRefContactId instead.
     */
    private long contactId;
    private String contactName;
    /**
     * Holds the contact's getProfilePic() value. It is the PROFILE file key for incoming
     * voice-message avatars in one-to-one chats.
     */
    private String contactJid;
    /**
     * When true, names, colours and avatars of incoming rows come from groupMembers rather than
     * from the contact fields.
     */
    private boolean isGroup;
    /**
     * Keyed by member id. Bubbles and audio rows look it up with getGroupMemberId, and reply
     * headers look it up with getFromId.
     */
    private LongSparseArray<GroupMemberEntity> groupMembers;
    private AudioProgressUpdater progressUpdater;
    private MediaPlayer mediaPlayer;
    /**
     * Adapter position of the clip that owns mediaPlayer. It is set to -1 when playback completes.
     */
    private int playingPosition;
    /**
     * In sp. setMessageTextSize keeps timeTextSize two smaller, so a message size of 16 gives a
     * time size of 14.
     */
    private int messageTextSize = 16;
    private int timeTextSize = 14;
    /**
     * Filled by loadOwnName and passed to CommonUtils.buildConversationLabel for every text and
     * caption.
     */
    private String ownName = "";

    private int incomingBubbleBg;
    private int incomingBubbleExtBg;
    private int outgoingBubbleBg;
    private int outgoingBubbleExtBg;
    private int textColor;
    private int lightGreyColor;
    private int timeTextColor;
    /**
     * Computed when the field is initialised, as 70% of screen width; for example, a screen 1080
     * px wide gives 756. It is the square override size for every image and GIF load.
     */
    private int maxBubbleWidth = (int) (CommonUtils.getScreenWidth() * 0.7f);


    /**
     * The only holder that refreshAudioView and AudioProgressUpdater write to. It is null when no
     * bound holder is tied to the active clip.
     */
    private AudioViewHolder playingHolder;

    /**
     * Attached to every item view and to the clickable images inside holders, for all four holder
     * kinds.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Stores the data and listeners, then resolves each bubble drawable and colour from the
     * current theme. When a theme attribute is absent, a fixed resource is used instead. No shown
     * method changes these resolved values afterwards.
     */
    public ConversationAdapter(Context context, List<ConversationEntity> conversations, ContactEntity contact, LongSparseArray<GroupMemberEntity> groupMembers, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.conversations = conversations;
        bindContact(contact);
        this.groupMembers = groupMembers;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // A single Runnable instance is reused for every post, so removeCallbacks with this same
        // object cancels any pending progress tick.
        progressUpdater = new AudioProgressUpdater();
        loadOwnName(context);

        Resources.Theme theme = context.getTheme();

        TypedValue incomingBg = new TypedValue();
        // With resolveRefs set to true, a drawable attribute yields its drawable in resourceId.
        // For the colour attributes further down, the resolved ARGB value is read from data
        // instead.
        if (theme.resolveAttribute(R.attr.chatBubbleIncomingNormal, incomingBg, true)) {
            incomingBubbleBg = incomingBg.resourceId;
        } else {
            incomingBubbleBg = R.drawable.balloon_incoming_normal;
        }

        TypedValue incomingExtBg = new TypedValue();
        if (theme.resolveAttribute(R.attr.chatBubbleIncomingNormalExt, incomingExtBg, true)) {
            incomingBubbleExtBg = incomingExtBg.resourceId;
        } else {
            incomingBubbleExtBg = R.drawable.balloon_incoming_normal_ext;
        }

        TypedValue outgoingBg = new TypedValue();
        if (theme.resolveAttribute(R.attr.chatBubbleOutgoingNormal, outgoingBg, true)) {
            outgoingBubbleBg = outgoingBg.resourceId;
        } else {
            outgoingBubbleBg = R.drawable.balloon_outgoing_normal;
        }

        TypedValue outgoingExtBg = new TypedValue();
        if (theme.resolveAttribute(R.attr.chatBubbleOutgoingNormalExt, outgoingExtBg, true)) {
            outgoingBubbleExtBg = outgoingExtBg.resourceId;
        } else {
            outgoingBubbleExtBg = R.drawable.balloon_outgoing_normal_ext;
        }

        TypedValue outText = new TypedValue();
        if (theme.resolveAttribute(R.attr.conversationTextColor, outText, true)) {
            textColor = outText.data;
        } else {
            textColor = ContextCompat.getColor(context, R.color.black);
        }

        TypedValue status = new TypedValue();
        if (theme.resolveAttribute(R.attr.veryLightGreyColor, status, true)) {
            lightGreyColor = status.data;
        } else {
            lightGreyColor = ContextCompat.getColor(context, R.color.light_grey);
        }
        TypedValue timeTextColorAttr = new TypedValue();
        if (theme.resolveAttribute(R.attr.conversationTimeTextColor, timeTextColorAttr, true)) {
            timeTextColor = timeTextColorAttr.data;
        } else {
            timeTextColor = ContextCompat.getColor(context, R.color.conversation_time_color);
        }

        mediaCornerRadius = (int) EmojiUtils.scaleByDensity(context, 5.0f);
    }

    /**
     * Stops the player only if it is playing, but always releases it and clears the field. The
     * return value says whether it was playing. Each step has its own try, so a failing isPlaying
     * or stop still lets release run. startAudio uses the return value to turn a tap into a stop.
     */
    private boolean stopMediaPlayer() {
        boolean wasPlaying = false;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    wasPlaying = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        return wasPlaying;
    }

    /**
     * Copies the player's duration and current position into playingHolder's seek bar. While the
     * clip plays, it schedules the next progress tick after 100 ms and shows the pause icon.
     * Otherwise it cancels pending ticks and shows the play icon. Without both a holder and a
     * player it does nothing.
     */
    private void refreshAudioView() {
        try {
            if (playingHolder != null && mediaPlayer != null) {
                playingHolder.seekBar.setMaxTimeInMS(mediaPlayer.getDuration());
                playingHolder.seekBar.setCurrentTimeInMS(mediaPlayer.getCurrentPosition());
                if (isAudioPlaying()) {
                    playingHolder.seekBar.postDelayed(progressUpdater, 100);
                    playingHolder.playButton.setImageResource(R.drawable.ic_pause_black_36px);
                } else {
                    playingHolder.seekBar.removeCallbacks(progressUpdater);
                    playingHolder.playButton.setImageResource(R.drawable.inline_audio_play_normal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives taps on the GIF play button, because MessageViewHolder registers this adapter as
     * the listener of rlGifPlay. It flips the entity's flag and rebinds the row at the tagged
     * position. The rebind then switches between the still bitmap and the animated GIF.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlGifPlay) {
            Object object = v.getTag(R.id.conversation);
            // onBindViewHolder clears these tags on every message row and sets them again only on
            // GIF rows, so taps on an untagged holder fail this check and do nothing.
            if (object instanceof ConversationEntity) {
                ConversationEntity entity = (ConversationEntity) object;
                int position = (int) v.getTag(R.id.position);
                entity.setEncrypted(!entity.isEncrypted());
                notifyItemChanged(position);
            }
        }
    }

    /**
     * MediaPlayer.isPlaying can throw in some player states. This wrapper logs the exception and
     * reports false instead.
     */
    private boolean isAudioPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An audio holder recycled at playingPosition is reset and detached, so progress ticks stop
     * writing into a view that will be reused; the player itself keeps running. A message holder
     * has its GIF flag cleared, so a GIF shows its still frame again when it scrolls back into
     * view.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof AudioViewHolder) {
            // Compares positions rather than holder identity. A later bind at playingPosition
            // attaches whichever holder shows that row.
            if (playingPosition == holder.getAdapterPosition()) {
                resetAudioView(playingHolder);
                playingHolder = null;
            }
        } else if (holder instanceof MessageViewHolder) {
            try {
                // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, at recycle
                // time. The resulting index exception is caught and logged.
                conversations.get(holder.getAdapterPosition()).setEncrypted(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, 18 gives a time size of 16. The sizes are applied only during binding, so
     * already visible rows change only after they are rebound.
     */
    public void setMessageTextSize(int size) {
        messageTextSize = size;
        timeTextSize = messageTextSize - 2;
    }

    /**
     * Resets the visible clip and releases the player, but keeps playingPosition and
     * playingHolder. A later tap on the same row therefore takes the same-position branch of the
     * play button, and startAudio creates a new player from the start.
     */
    public void stopAudio() {
        if (playingHolder != null) {
            resetAudioView(playingHolder);
        }
        stopMediaPlayer();
    }

    public int getMessageTextSize() {
        return messageTextSize;
    }

    /**
     * Called from the constructor and callable again later. The new name reaches text rows only
     * when they are next bound.
     */
    public void loadOwnName(Context context) {
        ownName = CommonUtils.getSpaceString(context);
    }

    /**
     * A null contact leaves the previous values unchanged. isGroup and contactJid are taken from
     * isGroup() and getProfilePic() exactly as written, and the audio avatar load depends on
     * contactJid.
     */
    public void bindContact(ContactEntity c) {
        if (c != null) {
            contactId = c.getContactId();
            isGroup = c.isGroup();
            contactJid = c.getProfilePic();
            contactName = c.getDisplayName();
        }
    }

    /**
     * Maps each view type from getItemViewType to a layout and holder class. Each layout is
     * inflated with a null root, so the layout_* attributes of its XML root are not applied here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (viewType == Direction.INCOMING.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_incoming, null);
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            // The adapter itself is passed as the GIF listener, which sends rlGifPlay taps to this
            // class's onClick.
            return new MessageViewHolder(v, clickListener, this, longClickListener);
        } else if (viewType == Direction.OUTGOING.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_outgoing, null);
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            return new MessageViewHolder(v, clickListener, this, longClickListener);
        } else if (viewType == 51) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_incoming_audio, null);
            v.setOnLongClickListener(longClickListener);
            v.setOnClickListener(clickListener);
            // The holder wires its own play button to its own onClick. The listeners here cover
            // the rest of the row.
            return new AudioViewHolder(v, clickListener);
        } else if (viewType == 50) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_outgoing_audio, null);
            v.setOnLongClickListener(longClickListener);
            v.setOnClickListener(clickListener);
            return new AudioViewHolder(v, clickListener);
        } else if (viewType == 53) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sticker_incoming, null);
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            return new StickerViewHolder(v, clickListener, longClickListener);
        } else if (viewType == 52) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sticker_outgoing, null);
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            return new StickerViewHolder(v, clickListener, longClickListener);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_date, null);
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            return new DateViewHolder(v, clickListener);
        }
    }

    /**
     * The plain tick set applies to text, stickers and any message with text in getData().
     * Captionless media use the _media variants. A status not matched by the switch keeps the
     * unsent icon. For example, a captionless IMAGE that is DELIVERED gets
     * ic_message_delivered_media.
     */
    private int getStatusIcon(ConversationEntity message) {
        int icon;
        if (message.getMessageType() == MessageType.TEXT || message.getMessageType() == MessageType.STICKER || !TextUtils.isEmpty(message.getData())) {
            icon = R.drawable.ic_message_unsent;
        } else {
            icon = R.drawable.ic_message_unsent_onmedia;
        }
        switch (message.getReceiptStatus()) {
            case SENT:
                if (message.getMessageType() == MessageType.TEXT || message.getMessageType() == MessageType.STICKER || !TextUtils.isEmpty(message.getData())) {
                    icon = R.drawable.ic_message_sent;
                } else {
                    icon = R.drawable.ic_message_sent_media;
                }
                break;
            case DELIVERED:
                if (message.getMessageType() == MessageType.TEXT || message.getMessageType() == MessageType.STICKER || !TextUtils.isEmpty(message.getData())) {
                    icon = R.drawable.ic_message_delivered;
                } else {
                    icon = R.drawable.ic_message_delivered_media;
                }
                break;
            case SEEN:
                if (message.getMessageType() == MessageType.TEXT || message.getMessageType() == MessageType.STICKER || !TextUtils.isEmpty(message.getData())) {
                    icon = R.drawable.ic_message_seen;
                } else {
                    icon = R.drawable.ic_message_seen_media;
                }
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * The reply box background follows getDirection(), while the quoted name and border colour
     * follow getReplyMessageDirection(). The two fields are read independently. The dark backgrounds
     * are chosen when ChatSettingsStore2 reports isDarkMode for this context.
     */
    private void bindReply(ConversationEntity item, BaseMessageViewHolder vh) {
        Context context = vh.replyLayout.getContext();
        if (item.getDirection() == Direction.INCOMING) {
            if (ChatSettingsStore2.getInstance().isDarkMode(context)) {
                vh.replyMainContainer.setBackgroundResource(R.drawable.shape_reply_container_bg_white_dark);
            } else {
                vh.replyMainContainer.setBackgroundResource(R.drawable.shape_reply_container_bg_white);
            }
        } else if (item.getDirection() == Direction.OUTGOING) {
            if (ChatSettingsStore2.getInstance().isDarkMode(context)) {
                vh.replyMainContainer.setBackgroundResource(R.drawable.shape_reply_container_bg_green_dark);
            } else {
                vh.replyMainContainer.setBackgroundResource(R.drawable.shape_reply_container_bg_green);
            }
        }

        if (item.getReplyMessageDirection() == Direction.INCOMING) {
            int color = ContextCompat.getColor(context, R.color.purple_reply_border);
            String title = contactName;
            // In a group, the quoted member is looked up by getFromId(), and getColor()
            // supplies the name colour. If there is no member map or no match, the title stays
            // contactName with the purple border.
            if (isGroup) {
                if (groupMembers != null) {
                    GroupMemberEntity groupMemberEntity = groupMembers.get(item.getFromId());
                    if (groupMemberEntity != null) {
                        title = groupMemberEntity.getName();
                        color = groupMemberEntity.getColor();
                    }
                }
            } else if (item.isStatusReply()) {
                // One-to-one replies to a status append the single_dot and status strings to the
                // contact name, with spaces between them.
                title = title + " " + context.getString(R.string.single_dot) + " " + context.getString(R.string.status);
            }
            vh.replyLeftBorder.setBackgroundColor(color);
            vh.replyNameText.setTextColor(color);
            vh.replyNameText.setText(title);
        } else if (item.getReplyMessageDirection() == Direction.OUTGOING) {
            vh.replyLeftBorder.setBackgroundColor(ContextCompat.getColor(context, R.color.green_reply_border));
            vh.replyNameText.setTextColor(ContextCompat.getColor(context, R.color.green_reply_border));

            // A quoted outgoing message always reads as the you string with the green border, in
            // group and one-to-one chats alike.
            String title = context.getString(R.string.you);
            vh.replyNameText.setText(title);
        }

        // For IMAGE and VIDEO this starts as the reply caption and is replaced by a generated
        // label only when the caption is empty.
        String messageText = "";

        switch (item.getReplyType()){

            case TEXT:
                // INVISIBLE, unlike GONE, keeps the thumbnail's space in the layout, so text and
                // audio replies line up with media replies.
                vh.replyImage.setVisibility(View.INVISIBLE);
                vh.replyTypeIcon.setVisibility(View.GONE);
                vh.replyMessageText.setText(item.getReplyData());
                break;
            case IMAGE:
                vh.replyImage.setVisibility(View.VISIBLE);
                 messageText = item.getReplyData();
                if (!TextUtils.isEmpty(messageText)) {
                    vh.replyMessageText.setText(messageText);
                    vh.replyTypeIcon.setVisibility(View.GONE);
                } else {
                    messageText = context.getString(R.string.photo);
                    vh.replyMessageText.setText(messageText);
                    vh.replyTypeIcon.setImageResource(R.drawable.ic_camera_dim_green_24dp);
                    vh.replyTypeIcon.setVisibility(View.VISIBLE);
                }

                // The reply thumbnail is read from this contact's MEDIA directory by
                // getReplyImageUrl, with conversation_placeholder as the fallback.
                MediaFileManager.loadImage(item.getReplyImageUrl(), String.valueOf(contactId), MediaFileManager.Directory.MEDIA, R.drawable.conversation_placeholder, vh.replyImage, true);
                break;
            case VIDEO:
                vh.replyImage.setVisibility(View.VISIBLE);
                messageText = item.getReplyData();
                if (!TextUtils.isEmpty(messageText)) {
                    // A captioned video reply shows the caption with no type icon. The text itself
                    // is set once, after this if.
                    vh.replyTypeIcon.setVisibility(View.GONE);
                } else {
                    // Without a caption the label reads, for example, "Video (0:15)", with
                    // getReplyMediaLength() inside the parentheses.
                    messageText = String.format("%s (%s)", context.getString(R.string.video), item.getReplyMediaLength());
                    vh.replyTypeIcon.setImageResource(R.drawable.ic_videocam_black_24dp);
                    vh.replyTypeIcon.setVisibility(View.VISIBLE);
                }
                MediaFileManager.loadImage(item.getReplyImageUrl(), String.valueOf(contactId), MediaFileManager.Directory.MEDIA, R.drawable.conversation_placeholder, vh.replyImage, true);
                vh.replyMessageText.setText(messageText);
                break;
            case AUDIO:
            case MUSIC:
                vh.replyImage.setVisibility(View.INVISIBLE);
                // Audio and music share the voice-message label and mic icon. Their
                // getReplyMediaLength() goes in parentheses.
                messageText = String.format("%s (%s)", context.getString(R.string.voice_message),item.getReplyMediaLength());
                vh.replyMessageText.setText(messageText);
                vh.replyTypeIcon.setImageResource(R.drawable.ic_mic_black_24dp);
                vh.replyTypeIcon.setVisibility(View.VISIBLE);
                break;
            // Reply types not listed above change none of the reply views.
            default:
                break;
        }
    }

    // Audio (50/51) and sticker (52/53) messages get their own view types; deleted ones use the plain bubble
    @Override
    public int getItemViewType(int position) {
        if ((conversations.get(position).getMessageType() == MessageType.AUDIO || conversations.get(position).getMessageType() == MessageType.MUSIC || conversations.get(position).getMessageType() == MessageType.STICKER) && !conversations.get(position).isRemoved()) {
            // Only AUDIO, MUSIC and STICKER reach this test, so failing both checks means STICKER.
            // For example, an incoming sticker gives 53 and an outgoing music clip gives 50.
            if ((conversations.get(position).getMessageType() != MessageType.AUDIO && conversations.get(position).getMessageType() != MessageType.MUSIC)) {
                if (conversations.get(position).getDirection() == Direction.INCOMING) {
                    return 53;
                } else {
                    return 52;
                }
            } else {
                if (conversations.get(position).getDirection() == Direction.INCOMING) {
                    return 51;
                } else {
                    return 50;
                }
            }
        } else {
            // onCreateViewHolder compares this ordinal with the INCOMING and OUTGOING ordinals.
            // The values must stay distinct from 50 to 53, which holds while Direction has fewer
            // than 50 constants.
            return conversations.get(position).getDirection().ordinal();
        }
    }

    /**
     * Dispatches on the holder class. The whole bind sits in one try, so a failure logs and leaves
     * the row partly bound, and the tags after the try are still set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ConversationEntity item = conversations.get(position);
        try {
            Context context = holder.itemView.getContext();
            context.getTheme();
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder vh = (MessageViewHolder) holder;
                // Clears the GIF tags so that a recycled holder ignores play taps until a GIF row
                // tags it again.
                vh.gifPlayLayout.setTag(R.id.conversation, null);
                vh.gifPlayLayout.setTag(R.id.position, null);
                // Sizes are applied on every bind, because holders are reused and
                // setMessageTextSize may have changed them since.
                vh.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                vh.replyNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeTextSize);
                if (item.getDirection() == Direction.INCOMING) {
                    vh.memberName.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeTextSize);
                }

                if (item.getMessageType() == MessageType.IMAGE || item.getMessageType() == MessageType.VIDEO || item.getMessageType() == MessageType.GIF) {
                    vh.conversationContainer.setPercent(75);
                } else {
                    vh.conversationContainer.setPercent(85);
                }

                // Empty when the timestamp is null, as formatDate returns an empty string for a
                // null date.
                String time = formatDate(context, item.getTimestamp());

                if (item.isStarred()) {
                    setStarredText(context, time, vh.timeText);
                } else {
                    vh.timeText.setText(time);
                }
                vh.timeText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // Every media view is hidden first, so a recycled holder shows none of the
                // previous row's media. The branches below turn back on only what this row needs.
                if (vh.image != null) {
                    vh.image.setVisibility(View.GONE);
                }

                if (vh.watermarkText != null) {
                    vh.watermarkText.setVisibility(View.GONE);
                }

                if (vh.videoTimeText != null) {
                    vh.videoTimeText.setVisibility(View.GONE);
                }
                if (vh.videoPlayLayout != null) {
                    vh.videoPlayLayout.setVisibility(View.GONE);
                }

                if (vh.videoTimeOverlay != null) {
                    vh.videoTimeOverlay.setVisibility(View.GONE);
                }

                if (vh.gifPlayLayout != null) {
                    vh.gifPlayLayout.setVisibility(View.GONE);
                }

                if (item.isRemoved()) {
                    vh.messageText.setVisibility(View.VISIBLE);
                    vh.messageText.setTextColor(timeTextColor);
                    // The italic style is undone in the other branch, which recreates the typeface
                    // as NORMAL, so a reused holder does not keep it.
                    vh.messageText.setTypeface(vh.messageText.getTypeface(), Typeface.ITALIC);

                    String hiddenText;
                    if (item.getDirection() == Direction.INCOMING) {
                        hiddenText = context.getString(R.string.this_message_was_deleted);
                    } else {
                        hiddenText = context.getString(R.string.you_deleted_this_message);

                    }
                    // setBlockedText also forces 16 sp, overriding messageTextSize for this row
                    // until the next bind sets the size again.
                    setBlockedText(context, vh.messageText, hiddenText);
                    vh.replyButtonContainer.setVisibility(View.GONE);
                    if (vh.memberName != null) {
                        vh.memberName.setVisibility(View.GONE);
                    }

                    if (isGroup) {
                        if (groupMembers != null) {
                            // The group member is looked up by getGroupMemberId(). The name is shown
                            // only when isExtended() is false, and the same flag makes
                            // updateMarkedOverlay choose the Ext background.
                            GroupMemberEntity memberEntity = groupMembers.get(item.getGroupMemberId());
                            if (memberEntity != null && vh.memberName != null) {
                                vh.memberName.setText(memberEntity.getName());
                                vh.memberName.setTextColor(memberEntity.getColor());
                                if (!item.isExtended()) {
                                    vh.memberName.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        if (vh.memberName != null) {
                            vh.memberName.setVisibility(View.GONE);
                        }
                    }

                    if (vh.statusIcon != null) {
                        // INVISIBLE keeps the icon's space, so deleted outgoing rows keep the same
                        // bubble width.
                        vh.statusIcon.setVisibility(View.INVISIBLE);
                    }
                    updateMarkedOverlay(item, vh.conversationContainer, vh.extensionPadding);
                    // Media rows set the time to white, so deleted rows put the theme time colour
                    // back.
                    vh.timeText.setTextColor(timeTextColor);
                } else {

                    // Shown again for every live row. Incoming rows hide it once more further
                    // down.
                    if (vh.statusIcon != null) {
                        vh.statusIcon.setVisibility(View.VISIBLE);

                    }
                    // Text is cleared and hidden. Only bindMessageText shows it again, so
                    // captionless media carry no text.
                    vh.messageText.setText("");
                    vh.messageText.setTextColor(textColor);
                    vh.messageText.setTypeface(Typeface.create(vh.messageText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                    vh.messageText.setVisibility(View.GONE);
                    if (vh.memberName != null) {
                        vh.memberName.setVisibility(View.GONE);
                    }

                    switch (item.getMessageType()) {
                        case TEXT:
                            vh.messageText.setEmojiSize(EmojiUtils.getEmojiSize(context, item.getData()));
                            // Text rows clear padding that a media row may have left on the reused
                            // holder.
                            vh.timeText.setPadding(0, 0, 0, 0);
                            vh.statusIcon.setPadding(0, 0, 0, 2);
                            vh.replyButtonContainer.setVisibility(View.GONE);
                            bindMessageText(context, item, vh, time);
                            break;
                        case IMAGE:
                        case VIDEO:
                        case GIF:
                            vh.replyButtonContainer.setVisibility(View.VISIBLE);
                            // Captionless media pad the time 4 px from the bottom, plus 5 px on
                            // the right for incoming rows, and pad the status icon 6 px from the
                            // bottom.
                            if (TextUtils.isEmpty(item.getData())) {
                                if (item.getDirection() == Direction.INCOMING) {
                                    vh.timeText.setPadding(0, 0, 5, 4);
                                } else {
                                    vh.timeText.setPadding(0, 0, 0, 4);
                                }
                                vh.statusIcon.setPadding(0, 0, 0, 6);
                            }
                            // Must come before bindMessageText, which restores timeTextColor for
                            // captioned media. As a result, only captionless media keep white time
                            // text.
                            vh.timeText.setTextColor(ContextCompat.getColor(context, R.color.white));
                            if (!TextUtils.isEmpty(item.getData())) {
                                vh.messageText.setEmojiSize(EmojiUtils.getEmojiSize(context, item.getData()));
                                bindMessageText(context, item, vh, time);
                            }

                            if (item.getMessageType() == MessageType.IMAGE || item.getMessageType() == MessageType.VIDEO) {
                                vh.image.setVisibility(View.VISIBLE);
                                vh.watermarkText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(item.getImageUrl())) {
                                    // The file name comes from getImageUrl() and is stored under
                                    // this contact's MEDIA directory. An empty name or an
                                    // unresolved path shows the placeholder instead.
                                    String path = MediaFileManager.getInstance().getFilePath(item.getImageUrl(), String.valueOf(contactId), MediaFileManager.Directory.MEDIA, false);
                                    if (!TextUtils.isEmpty(path)) {
                                        // Bitmap load with rounded corners and a square override
                                        // of maxBubbleWidth. The cache strategy ALL keeps both the
                                        // source and the transformed result on disk.
                                        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                                        requestBuilder.load(new File(path));
                                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .apply(new RequestOptions().transform(new RoundedCorners(mediaCornerRadius))
                                                        .placeholder(R.drawable.conversation_placeholder).override(maxBubbleWidth, maxBubbleWidth))
                                                .into(vh.image);
                                    } else {
                                        vh.image.setImageResource(R.drawable.conversation_placeholder);
                                    }
                                } else {
                                    vh.image.setImageResource(R.drawable.conversation_placeholder);
                                }
                                if (item.getMessageType() == MessageType.VIDEO) {
                                    vh.videoPlayLayout.setVisibility(View.VISIBLE);
                                    vh.videoTimeOverlay.setVisibility(View.VISIBLE);
                                    vh.videoTimeText.setVisibility(View.VISIBLE);
                                    // The video length text comes from getMediaLength().
                                    vh.videoTimeText.setText(item.getMediaLength());
                                }
                            } else {
                                // GIF rows load the same file either as an animated GifDrawable or
                                // as a still bitmap, without rounded corners. The placeholder is
                                // shown only when the path is null.
                                String path = MediaFileManager.getInstance().getFilePath(item.getImageUrl(), String.valueOf(contactId), MediaFileManager.Directory.MEDIA, false);
                                vh.image.setVisibility(View.VISIBLE);
                                vh.watermarkText.setVisibility(View.VISIBLE);
                                if (path != null) {
                                    // isEncrypted is toggled by the GIF play button and selects the animated load
                                    if (item.isEncrypted()) {
                                        vh.gifPlayLayout.setVisibility(View.GONE);
                                        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
                                        requestBuilder.load(new File(path));
                                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .apply(new RequestOptions()
                                                        .placeholder(R.drawable.conversation_placeholder).override(maxBubbleWidth, maxBubbleWidth))
                                                .into(vh.image);
                                    } else {
                                        vh.gifPlayLayout.setVisibility(View.VISIBLE);
                                        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                                        requestBuilder.load(new File(path));
                                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .apply(new RequestOptions()
                                                        .placeholder(R.drawable.conversation_placeholder).override(maxBubbleWidth, maxBubbleWidth))
                                                .into(vh.image);
                                    }
                                } else {
                                    vh.image.setImageResource(R.drawable.conversation_placeholder);
                                }
                                // Links the play button to this entity and position for onClick.
                                // The tags are set even when the file is missing.
                                vh.gifPlayLayout.setTag(R.id.conversation, item);
                                vh.gifPlayLayout.setTag(R.id.position, position);
                            }
                            break;
                        case AUDIO:
                        case MUSIC:
                            vh.timeText.setPadding(0, 0, 0, 0);
                            vh.statusIcon.setPadding(0, 0, 0, 2);
                            break;
                        default:
                            break;
                    }
                    // Captionless images and videos are centred in the parent. All other rows,
                    // GIFs included, are centred only horizontally.
                    if ((item.getMessageType() == MessageType.VIDEO || item.getMessageType() == MessageType.IMAGE) && TextUtils.isEmpty(item.getData())) {
                        setCentered(vh.imageContainer, true);
                    } else {
                        setCentered(vh.imageContainer, false);
                    }

                    // Runs after the content branches, for every live row, so that the background
                    // always matches isExtended().
                    updateMarkedOverlay(item, vh.conversationContainer, vh.extensionPadding);
                    // Incoming bubbles never show a receipt icon. For group rows, the member name
                    // follows the same isExtended() rule as deleted messages.
                    if (item.getDirection() == Direction.INCOMING) {
                        vh.statusIcon.setVisibility(View.GONE);
                        if (isGroup && groupMembers != null) {
                            GroupMemberEntity memberEntity = groupMembers.get(item.getGroupMemberId());
                            if (memberEntity != null && vh.memberName != null) {
                                vh.memberName.setText(memberEntity.getName());
                                vh.memberName.setTextColor(memberEntity.getColor());
                                if (!item.isExtended()) {
                                    vh.memberName.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // Tint rules: a SEEN text message uses audio_payed, other SEEN messages
                        // use link_color, unseen text uses lightGreyColor and unseen media use
                        // white. For example, a DELIVERED IMAGE with a caption gets
                        // ic_message_delivered tinted white.
                        int iconId = getStatusIcon(item);
                        vh.statusIcon.setImageResource(iconId);
                        if (item.getReceiptStatus() == ReceiptStatus.SEEN) {
                            if (item.getMessageType() == MessageType.TEXT) {
                                EmojiUtils.tintImage(vh.statusIcon, ContextCompat.getColor(context, R.color.audio_payed));
                            } else {
                                EmojiUtils.tintImage(vh.statusIcon, ContextCompat.getColor(context, R.color.link_color));
                            }
                        } else {
                            if (item.getMessageType() == MessageType.TEXT) {
                                EmojiUtils.tintImage(vh.statusIcon, lightGreyColor);
                            } else {
                                EmojiUtils.tintImage(vh.statusIcon, Color.WHITE);
                            }
                        }
                    }
                }

                // isForwarded() (the unsaved selection flag) drives the selection overlay on every row type.
                if (item.isForwarded()) {
                    vh.markedOverlay.setVisibility(View.VISIBLE);
                } else {
                    vh.markedOverlay.setVisibility(View.GONE);
                }

                // Set on every message row, even when the image is hidden, so the image click
                // listener can find its entity and position.
                vh.image.setTag(R.id.conversation, item);
                vh.image.setTag(R.id.position, position);
            } else if (holder instanceof AudioViewHolder) {
                AudioViewHolder vh = (AudioViewHolder) holder;

                if (item.getDirection() == Direction.INCOMING) {
                    vh.memberName.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeTextSize);
                }

                vh.replyNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeTextSize);
                String time = formatDate(context, item.getTimestamp());
                vh.timeText.setText(time);
                vh.durationText.setText(item.getMediaLength());
                // Starts each clip at 0 with a 60000 ms maximum. For the playing row,
                // refreshAudioView below replaces both with the player's values.
                vh.seekBar.setCurrentTimeInMS(0);
                vh.seekBar.setMaxTimeInMS(60000);

                if (item.isForwarded()) {
                    vh.markedOverlay.setVisibility(View.VISIBLE);
                } else {
                    vh.markedOverlay.setVisibility(View.GONE);
                }

                updateMarkedOverlay(item, vh.conversationContainer, vh.extensionPadding);

                // Music rows hide the avatar and the voice duration and show groupProfileBg with
                // musicDurationText. durationText is filled anyway.
                if (item.getMessageType() == MessageType.MUSIC) {
                    vh.profileImage.setVisibility(View.INVISIBLE);
                    vh.durationText.setVisibility(View.INVISIBLE);
                    vh.groupProfileBg.setVisibility(View.VISIBLE);
                    vh.musicDurationText.setText(item.getMediaLength());
                } else {
                    vh.profileImage.setVisibility(View.VISIBLE);
                    vh.durationText.setVisibility(View.VISIBLE);
                    vh.groupProfileBg.setVisibility(View.GONE);
                }

                // Seen clips use the played mic and colour in both directions. Unseen incoming
                // clips use the new ones and unseen outgoing clips use the sent ones.
                if (item.getReceiptStatus() == ReceiptStatus.SEEN) {
                    vh.micIcon.setImageResource(R.drawable.mic_played);
                    vh.seekBar.setSeekColor(getColorCompat(context, R.color.audio_payed));
                } else if (item.getDirection() == Direction.INCOMING) {
                    vh.micIcon.setImageResource(R.drawable.mic_new);
                    vh.seekBar.setSeekColor(getColorCompat(context, R.color.audio_new));
                } else {
                    vh.micIcon.setImageResource(R.drawable.mic);
                    vh.seekBar.setSeekColor(getColorCompat(context, R.color.audio_sent));
                }

                // Avatar source: an incoming one-to-one clip uses contactJid, and an outgoing clip
                // uses the user's own picture from AppPreferences. Music rows load no avatar
                // because it is invisible.
                if (!isGroup) {
                    if (item.getDirection() == Direction.INCOMING) {
                        if (item.getMessageType() == MessageType.AUDIO) {
                            MediaFileManager.loadImage(contactJid, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(context), vh.profileImage, true);
                        }
                        if (vh.memberName != null) {
                            vh.memberName.setVisibility(View.GONE);
                        }
                    } else {
                        if (item.getMessageType() == MessageType.AUDIO) {
                            String userProfileUrl = AppPreferences.getInstance().getMyProfilePic();
                            MediaFileManager.loadImage(userProfileUrl, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(context), vh.profileImage, true);
                        }
                    }
                } else {
                    if (item.getDirection() == Direction.INCOMING) {
                        // The default avatar is set first, so a missing member or profile picture
                        // never leaves another row's picture in a recycled holder.
                        vh.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
                        // The same member is looked up twice by getGroupMemberId, once for the
                        // avatar and once for the name.
                        GroupMemberEntity memberEntity = groupMembers.get(item.getGroupMemberId());

                        if (memberEntity != null) {
                            String contactJid1 = memberEntity.getProfilePic();
                            if (contactJid1 != null) {
                                MediaFileManager.loadImage(contactJid1, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(context), vh.profileImage, true);
                            }
                        }
                        if (vh.memberName != null) {
                            GroupMemberEntity item1 = groupMembers.get(item.getGroupMemberId());
                            if (item1 != null) {
                                vh.memberName.setTextColor(item1.getColor());
                                vh.memberName.setText(item1.getName());
                                vh.memberName.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (item.getMessageType() == MessageType.AUDIO) {
                            String userProfileUrl = AppPreferences.getInstance().getMyProfilePic();
                            MediaFileManager.loadImage(userProfileUrl, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(context), vh.profileImage, true);
                        }
                    }
                }
                // A holder bound at playingPosition becomes playingHolder, so progress resumes on
                // whichever holder now shows the playing row. Every other audio row gets the
                // stopped look.
                if (position == playingPosition) {
                    playingHolder = vh;
                    refreshAudioView();
                } else {
                    resetAudioView(vh);
                }
            } else if (holder instanceof DateViewHolder) {
                DateViewHolder vh = (DateViewHolder) holder;

                vh.dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeTextSize);
                // Only the first row of the list shows the encryption notice above its date.
                if (position == 0) {
                    vh.encryptionContainer.setVisibility(View.VISIBLE);
                    showEncryptionNotice(vh.encryptionText);
                    vh.encryptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeTextSize);
                } else {
                    vh.encryptionContainer.setVisibility(View.GONE);
                }
                String date;
                // Rows with a timestamp show the day label in upper case. Rows without one fall
                // back to getData().
                if (item.getTimestamp() != null) {
                    // The no-argument toUpperCase uses the default locale.
                    date = CommonUtils.formatDayLabel(context, item.getTimestamp(), true).toUpperCase();
                } else {
                    date = item.getData();
                }

                vh.dateText.setText(date);
                if (item.isForwarded()) {
                    vh.markedOverlay.setVisibility(View.VISIBLE);
                } else {
                    vh.markedOverlay.setVisibility(View.GONE);
                }
            } else if (holder instanceof StickerViewHolder) {
                StickerViewHolder vh = (StickerViewHolder) holder;
                // A null path passes a null model to Glide. skipMemoryCache keeps sticker bitmaps
                // out of the memory cache, while the disk cache still stores them.
                String path = MediaFileManager.getInstance().getFilePath(item.getImageUrl(), String.valueOf(contactId), MediaFileManager.Directory.MEDIA, false);

                Glide.with(context).load(path != null ? new File(path) : null)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(new RequestOptions().skipMemoryCache(true).centerCrop())
                        .into(vh.stickerImage);

                String time = formatDate(context, item.getTimestamp());
                vh.timeText.setText(time);
                // The time strip under a sticker uses the Ext bubble drawable for its direction.
                if (item.getDirection() == Direction.INCOMING) {
                    vh.timeContainer.setBackgroundResource(incomingBubbleExtBg);
                } else {
                    vh.timeContainer.setBackgroundResource(outgoingBubbleExtBg);
                }

                if (item.isForwarded()) {
                    vh.markedOverlay.setVisibility(View.VISIBLE);
                } else {
                    vh.markedOverlay.setVisibility(View.GONE);
                }
                // Only outgoing stickers set a receipt icon, and no tint is applied to it here.
                if (item.getDirection() == Direction.OUTGOING) {
                    int iconId = getStatusIcon(item);
                    vh.statusIcon.setImageResource(iconId);
                }
                vh.stickerImage.setTag(R.id.conversation, item);
                vh.stickerImage.setTag(R.id.position, position);
            }

            // Only message and audio holders extend BaseMessageViewHolder, so stickers and dates
            // never show a reply preview. Deleted messages hide it even when isReplyMessage() is true.
            if (holder instanceof BaseMessageViewHolder) {
                BaseMessageViewHolder baseMessageViewHolder = (BaseMessageViewHolder) holder;
                if (item.isReplyMessage() && !item.isRemoved()) {
                    baseMessageViewHolder.replyLayout.setVisibility(View.VISIBLE);
                    bindReply(item, baseMessageViewHolder);
                } else {
                    baseMessageViewHolder.replyLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so listeners receive the entity and position even when binding
        // failed part way.
        holder.itemView.setTag(R.id.conversation, item);
        holder.itemView.setTag(R.id.position, position);
    }

    /**
     * Builds a lock icon span, a space and the job text from ProfileStore. Before Lollipop the
     * same text is built with setSpan, because the append overload that takes a span object needs
     * API 21. A failure is only logged and leaves the old text.
     */
    private void showEncryptionNotice(TextView textView) {
        String job = ProfileStore.getInstance().getJob(textView.getContext());
        if (textView != null) {
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.append(" ",
                            new ImageSpan(textView.getContext(), R.drawable.ic_lock_encryption, ImageSpan.ALIGN_BASELINE), 0)
                            .append(" ").append(job);
                } else {
                    builder.append(" ");
                    builder.setSpan(new ImageSpan(textView.getContext(), R.drawable.ic_lock_encryption, ImageSpan.ALIGN_BASELINE),
                            builder.length() - 1, builder.length(), 0);
                    builder.append(" ");
                    builder.append(job);
                }
                textView.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * This only swaps the bubble background. When isExtended() is true it uses the Ext drawable and
     * removes extensionPadding; otherwise it uses the normal drawable and keeps the padding.
     */
    private void updateMarkedOverlay(ConversationEntity item, RelativeLayout conversationContainer, View extensionPadding) {
        try {
            if (item.isExtended()) {
                extensionPadding.setVisibility(View.GONE);
                if (item.getDirection() == Direction.INCOMING) {
                    conversationContainer.setBackgroundResource(incomingBubbleExtBg);
                } else {
                    conversationContainer.setBackgroundResource(outgoingBubbleExtBg);
                }
            } else {
                extensionPadding.setVisibility(View.VISIBLE);
                if (item.getDirection() == Direction.INCOMING) {
                    conversationContainer.setBackgroundResource(incomingBubbleBg);
                } else {
                    conversationContainer.setBackgroundResource(outgoingBubbleBg);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the view's parent is a RelativeLayout. When centred is false it also
     * adds CENTER_HORIZONTAL, and that rule stays set when centring is switched back on later.
     */
    public static void setCentered(View view, boolean centered) {
        if (view == null || !(view.getParent() instanceof RelativeLayout)) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }

        if (centered) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    /**
     * Formats getData() with the direction, the starred flag and ownName. It then rewrites URL
     * spans only when the stored text is Spannable; a failure there leaves the text as set.
     */
    private void bindMessageText(Context context, ConversationEntity item, MessageViewHolder vh, String time) {
        vh.messageText.setVisibility(View.VISIBLE);
        String text = CommonUtils.buildConversationLabel(context, item.getData(), item.getDirection(), item.isStarred(), ownName);
        vh.messageText.setText(text);
        try {
            // getText() returns the TextView's own buffer, so replaceUrlSpans edits the displayed
            // text directly.
            if (vh.messageText.getText() instanceof Spannable) {
                CommonUtils.replaceUrlSpans((Spannable) vh.messageText.getText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vh.timeText.setTextColor(timeTextColor);
    }

    /**
     * Prefixes a star icon to the text, so a time such as 10:42 becomes the icon, a space and
     * 10:42. Before Lollipop, setSpan replaces the append overload that needs API 21. If building
     * fails, the plain text is shown.
     */
    public static void setStarredText(Context context, String string, TextView textView) {
        if (textView == null) {
            return;
        }
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.append(" ",
                        new ImageSpan(context, R.drawable.ic_starred_grey, ImageSpan.ALIGN_BASELINE), 0)
                        .append(" ").append(string);
            } else {
                builder.append(" ");
                builder.setSpan(new ImageSpan(context, R.drawable.ic_starred_grey, ImageSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), 0);
                builder.append(" ");
                builder.append(string);
            }
            textView.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(string);
        }
    }

    /**
     * Same layout as setStarredText but with the block icon, and it also fixes the size at 16 sp.
     * If building fails, the plain text is shown and the size is left unchanged.
     */
    public static void setBlockedText(Context context, TextView textView, String string) {
        if (textView == null) {
            return;
        }
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.append(" ",
                        new ImageSpan(context, R.drawable.ic_block_grey, ImageSpan.ALIGN_BASELINE), 0)
                        .append(" ").append(string);
            } else {
                builder.append(" ");
                builder.setSpan(new ImageSpan(context, R.drawable.ic_block_grey, ImageSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), 0);
                builder.append(" ");
                builder.append(string);
            }
            textView.setText(builder);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(string);
        }
    }

    /**
     * Context.getColor exists from API 23. Older devices fall back to Resources.getColor, which
     * ignores the theme.
     */
    private int getColorCompat(Context context, int redId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(redId);
        } else {
            return context.getResources().getColor(redId);
        }
    }

    private String formatDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return CommonUtils.formatTime(context, date);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return conversations != null ? conversations.size() : 0;
    }

    /**
     * If a player is already playing, this call only stops it and returns false, so a second tap
     * acts as stop. A paused player is not playing, so it is released and a new one is created,
     * and playback starts again from zero. The file is located by getImageUrl() with
     * String.valueOf(getRefContactId()) as the second key.
     */
    private boolean startAudio(Context context, ConversationEntity item) {
        try {
            if (!stopMediaPlayer()) {
                String filePath = MediaFileManager.getInstance().getFilePath(item.getImageUrl(), String.valueOf(item.getRefContactId()), MediaFileManager.Directory.MEDIA, false);
                if (!TextUtils.isEmpty(filePath)) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(context, Uri.parse(filePath));
                    // Playback begins only when onPrepared runs after prepareAsync. A true result
                    // therefore means preparation has started, not that sound is playing.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                mediaPlayer.start();
                                refreshAudioView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releases the player and resets the holder, then clears
                            // playingPosition and playingHolder so the next tap on any row starts
                            // a new clip.
                            stopMediaPlayer();
                            if (playingHolder != null) {
                                resetAudioView(playingHolder);
                            }

                            playingPosition = -1;
                            playingHolder = null;
                        }
                    });
                    mediaPlayer.prepareAsync();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels ticks posted on this holder's seek bar, sets progress to zero and shows the play
     * icon. It does not restore durationText.
     */
    private void resetAudioView(AudioViewHolder holder) {
        if (holder != null) {
            try {
                holder.seekBar.removeCallbacks(progressUpdater);
                holder.seekBar.setCurrentTimeInMS(0);
                holder.playButton.setImageResource(R.drawable.inline_audio_play_normal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the encryption notice gets a listener here. The row's own listeners are attached in
     * onCreateViewHolder.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        CustomTextView dateText;
        RelativeLayout markedOverlay;
        RelativeLayout encryptionContainer;
        TextView encryptionText;

        DateViewHolder(View v, View.OnClickListener clickListener) {
            super(v);
            dateText = (CustomTextView) v.findViewById(R.id.tvDate);
            markedOverlay = (RelativeLayout) v.findViewById(R.id.rlMarkedOverlay);
            encryptionContainer = (RelativeLayout) v.findViewById(R.id.rlEncryptionContainer);
            encryptionText = (TextView) v.findViewById(R.id.tvEncryption);
            encryptionText.setOnClickListener(clickListener);
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        ImageView stickerImage;
        RelativeLayout markedOverlay;
        LinearLayout timeContainer;
        ImageView statusIcon;

        StickerViewHolder(View v, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(v);
            timeText = (TextView) v.findViewById(R.id.tvTime);
            markedOverlay = (RelativeLayout) v.findViewById(R.id.rlMarkedOverlay);
            stickerImage = (ImageView) v.findViewById(R.id.ivSticker);
            statusIcon = (ImageView) v.findViewById(R.id.ivMessageStatus);
            timeContainer = (LinearLayout) v.findViewById(R.id.llTimeContainer);
            stickerImage.setOnClickListener(clickListener);
            stickerImage.setOnClickListener(clickListener);
            stickerImage.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * An inner, non-static class, so its onClick can read and change the adapter's player,
     * playingPosition and playingHolder.
     */
    class AudioViewHolder extends BaseMessageViewHolder implements View.OnClickListener {
        CircleImageView profileImage;
        TextView timeText;
        TextView durationText;
        TextView musicDurationText;

        TextView memberName;
        ImageView playButton;
        ImageView micIcon;
        AudioSeekBar seekBar;
        RelativeLayout conversationContainer;
        RelativeLayout markedOverlay;
        RelativeLayout extensionPadding;
        RelativeLayout groupProfileBg;

        AudioViewHolder(View v, View.OnClickListener clickListener) {
            super(v, clickListener, null);
            timeText = (TextView) v.findViewById(R.id.tvTime);
            memberName = (TextView) v.findViewById(R.id.tvGroupMemberName);
            durationText = (TextView) v.findViewById(R.id.tvAudioTime);
            musicDurationText = (TextView) v.findViewById(R.id.tvAudioTimeMusic);
            profileImage = (CircleImageView) v.findViewById(R.id.civAudioProfilePic);
            playButton = (ImageView) v.findViewById(R.id.ibPlayAudio);
            micIcon = (ImageView) v.findViewById(R.id.ivMic);
            seekBar = (AudioSeekBar) v.findViewById(R.id.sbAudio);
            markedOverlay = (RelativeLayout) v.findViewById(R.id.rlMarkedOverlay);
            conversationContainer = (RelativeLayout) v.findViewById(R.id.rlConversationContainer);
            extensionPadding = (RelativeLayout) v.findViewById(R.id.rlExtensionPadding);
            groupProfileBg = (RelativeLayout) v.findViewById(R.id.rlGroupProfileBG);

            playButton.setOnClickListener(this);
        }

        /**
         * Three cases. A tap on the playing row pauses it. A tap on the current row while it is
         * not playing starts it through startAudio, which begins a new player from zero. A tap on
         * another row resets the old holder, releases the player and claims playback for this row.
         * For example, tapping row 3 while row 1 plays resets row 1, sets playingPosition to 3 and
         * prepares a new player.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibPlayAudio) {
                boolean shouldStart = false;
                try {
                    if (getAdapterPosition() == playingPosition) {
                        if (isAudioPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            shouldStart = true;
                        }
                    } else {
                        if (mediaPlayer != null) {
                            if (playingHolder != null) {
                                resetAudioView(playingHolder);
                            }
                            stopMediaPlayer();
                        }
                        playingHolder = this;
                        playingPosition = getAdapterPosition();
                        shouldStart = true;
                    }

                    if (shouldStart) {
                        // The bounds check rejects a stale position such as NO_POSITION.
                        if (conversations != null && playingPosition >= 0 && playingPosition < conversations.size()) {
                            ConversationEntity item = conversations.get(playingPosition);
                            // A row without getImageUrl still becomes playingPosition but never
                            // gets a player.
                            if (!TextUtils.isEmpty(item.getImageUrl())) {
                                if (startAudio(v.getContext(), item)) {
                                    playingHolder = this;
                                }
                            }
                        }
                    }
                    // Refreshes the icons at once. Before onPrepared fires there is no playing
                    // player, so the play icon stays until onPrepared refreshes again.
                    refreshAudioView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the reply preview views inside rlReplyLayout. bindReply fills them, and
     * onBindViewHolder shows or hides replyLayout.
     */
    static class BaseMessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout replyLayout;
        RelativeLayout replyMainContainer;
        RelativeLayout replyLeftBorder;
        TextView replyNameText;
        TextView replyMessageText;
        ImageView replyImage;
        ImageView replyTypeIcon;


        BaseMessageViewHolder(View v, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(v);
            replyLayout = v.findViewById(R.id.rlReplyLayout);
            replyMainContainer = replyLayout.findViewById(R.id.rlReplyMainContainer);
            replyLeftBorder = replyLayout.findViewById(R.id.rlReplyLeftBorder);
            replyNameText = replyLayout.findViewById(R.id.tvReplyName);
            replyMessageText = replyLayout.findViewById(R.id.tvReplyMessage);
            replyImage = replyLayout.findViewById(R.id.ivReplyImage);
            replyTypeIcon = replyLayout.findViewById(R.id.ivReplyTypeIcon);
        }
    }

    /**
     * Adds the same bottom offset, in pixels, under every item, the last one included.
     */
    public static class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public BottomSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    static class MessageViewHolder extends BaseMessageViewHolder {
        CustomTextView messageText;
        TextView timeText;
        TextView memberName;
        TextView videoTimeText;
        ImageView statusIcon;
        ConversationRelativeLayout conversationContainer;
        RelativeLayout videoPlayLayout;
        View videoTimeOverlay;
        RelativeLayout imageContainer;
        RelativeLayout replyButtonContainer;
        View markedOverlay;
        View extensionPadding;
        ImageView image;
        TextView watermarkText;
        RelativeLayout gifPlayLayout;

        /**
         * gifClickListener is the adapter itself, which sends rlGifPlay taps to
         * ConversationAdapter.onClick.
         */
        MessageViewHolder(View v, View.OnClickListener clickListener, View.OnClickListener gifClickListener, View.OnLongClickListener longClickListener) {
            super(v, clickListener, longClickListener);
            messageText = (CustomTextView) v.findViewById(R.id.tvMessage);
            timeText = (TextView) v.findViewById(R.id.tvTime);
            memberName = (TextView) v.findViewById(R.id.tvGroupMemberName);
            videoTimeText = (TextView) v.findViewById(R.id.tvVideoPlayTime);
            statusIcon = (ImageView) v.findViewById(R.id.ivMessageStatus);
            conversationContainer = (ConversationRelativeLayout) v.findViewById(R.id.rlConversationContainer);
            videoPlayLayout = (RelativeLayout) v.findViewById(R.id.rlVideoPlay);
            imageContainer = (RelativeLayout) v.findViewById(R.id.rlImageContainer);
            replyButtonContainer = v.findViewById(R.id.rlReplyButtonContainer);
            RelativeLayout messageBubbleLayout = v.findViewById(R.id.layoutBubble);
            videoTimeOverlay = v.findViewById(R.id.rlVideoTimeOverlay);
            markedOverlay = v.findViewById(R.id.rlMarkedOverlay);
            extensionPadding = v.findViewById(R.id.rlExtensionPadding);
            image = (ImageView) v.findViewById(R.id.rivImage);
            watermarkText = (TextView) v.findViewById(R.id.tvWmark);
            gifPlayLayout = (RelativeLayout) v.findViewById(R.id.rlGifPlay);

            image.setOnClickListener(clickListener);
            image.setOnLongClickListener(longClickListener);

            // Every message image gets the same constant shared-element transition name.
            ViewCompat.setTransitionName(image, "transition_name_conversation_image");

            gifPlayLayout.setOnClickListener(gifClickListener);
        }
    }

    /**
     * While both playingHolder and mediaPlayer exist, it writes the player position to the seek
     * bar and the elapsed time to durationText, then posts itself again 100 ms later. It stops
     * when removeCallbacks runs or when either the holder or the player is gone.
     */
    private class AudioProgressUpdater implements Runnable {
        @Override
        public void run() {
            try {
                if (playingHolder != null && mediaPlayer != null) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                    playingHolder.seekBar.setCurrentTimeInMS(mCurrentPosition);

                    // Whole seconds formatted as mm:ss. For example, 75400 ms gives 75 seconds,
                    // which shows as 01:15.
                    int sec = mCurrentPosition / 1000;
                    String time = String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60);
                    playingHolder.durationText.setText(time);

                    playingHolder.seekBar.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
