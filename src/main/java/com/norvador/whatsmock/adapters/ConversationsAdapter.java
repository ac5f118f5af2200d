/*
 * Renders the chat list: each ChatInfo becomes a row with the contact's name, a last-message
 * preview, a relative timestamp, an unread badge and an avatar. Colours are chosen once in the
 * constructor from the dark-mode setting and the theme. onBindViewHolder and its two helpers then
 * use them: updateMediaPreview replaces the preview with an icon and label for non-text messages,
 * and updateDeliveryIcon shows a receipt tick on outgoing ones. A typing presence overrides the
 * whole preview line. The adapter reads the caller's list directly, and updateConversations
 * refills it in place.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.models.ChatInfo;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.List;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ConversationViewHolder> {
    /**
     * Held by reference; getItemCount treats null as zero rows, and updateConversations clears and
     * refills this same list.
     */
    private List<ChatInfo> conversations;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * These are ARGB colour ints, except gifBackgroundRes, which is a drawable resource ID. All
     * are set once in the constructor and are not refreshed if the theme or dark-mode setting
     * later changes.
     */
    private int textColor, onlineColor, iconColor, playedAudioColor, newAudioColor, gifBackgroundRes, highlightColor;

    public ConversationsAdapter(Context context, List<ChatInfo> conversations,
                                View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.conversations = conversations;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        // When isGroup(context) is true, the dark_mode_ colours and the dark GIF background are
        // used. Otherwise the light ones are used.
        if(ChatSettingsStore2.getInstance().isDarkMode(context)){
            // Dark mode, as reported by ChatSettingsStore2, selects the dark_mode_ colours and the
            // dark GIF background. Text and icons share one grey in either mode.
            onlineColor = ContextCompat.getColor(context, R.color.dark_mode_green);
            textColor = ContextCompat.getColor(context, R.color.dark_mode_light_grey);
            iconColor = ContextCompat.getColor(context, R.color.dark_mode_light_grey);
            gifBackgroundRes = R.drawable.shape_round_corner_gif_icon_bg_dark;
        }else{
            onlineColor = ContextCompat.getColor(context, R.color.bright_green);
            textColor = ContextCompat.getColor(context, R.color.light_grey);
            iconColor = ContextCompat.getColor(context, R.color.light_grey);
            gifBackgroundRes = R.drawable.shape_round_corner_gif_icon_bg;
        }

        // The audio tints do not depend on dark mode. updateDeliveryIcon looks up the same
        // audio_payed colour for a SEEN tick.
        playedAudioColor = ContextCompat.getColor(context, R.color.audio_payed);
        newAudioColor = ContextCompat.getColor(context, R.color.audio_new);

        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // The highlight for SENT and DELIVERED ticks comes from the theme's veryLightGreyColor
        // attribute, following references. If the attribute is unresolved, it falls back to
        // light_grey.
        boolean resolved = theme.resolveAttribute(R.attr.veryLightGreyColor, typedValue, true);

        if (resolved) {
            highlightColor = typedValue.data;
        } else {
            highlightColor = ContextCompat.getColor(context, R.color.light_grey);
        }
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder viewHolder, int pos) {
        // Exceptions are printed and swallowed, so a failed bind leaves the recycled row as it
        // was.
        try {
            Context context = viewHolder.itemView.getContext();
            ChatInfo conversation = conversations.get(pos);
            ContactEntity contact = conversation.getContact();
            viewHolder.nameView.setText(contact.getDisplayName());
            String lastMessage = conversations.get(pos).getPreview();
            // An empty or null preview is replaced with the localised today string.
            if(TextUtils.isEmpty(lastMessage)){
                lastMessage = viewHolder.nameView.getContext().getString(R.string.today);
            }

            // Typing presence takes over the preview line. It shows the typing text in onlineColor
            // and hides the media, GIF and receipt icons, regardless of message type or direction.
            if(conversation.getPresence() != null && conversation.getPresence() == ContactEntity.PresenceStatus.TYPING) {
                viewHolder.lastMessageView.setText(viewHolder.lastMessageView.getContext().getString(R.string.typing));
                viewHolder.lastMessageView.setTextColor(onlineColor);
                viewHolder.mediaIcon.setVisibility(View.GONE);
                viewHolder.gifLayout.setVisibility(View.GONE);
                viewHolder.statusIcon.setVisibility(View.GONE);
            } else{
                // The colour is reset here because a recycled row may still carry onlineColor from
                // a typing state. The media and GIF views are hidden before updateMediaPreview, so
                // only the current message type can show one.
                viewHolder.lastMessageView.setTextColor(textColor);
                viewHolder.lastMessageView.setText(lastMessage);
                viewHolder.mediaIcon.setVisibility(View.GONE);
                viewHolder.gifLayout.setVisibility(View.GONE);
                // TEXT and a null type keep the plain preview text; every other type lets
                // updateMediaPreview replace it.
                if(conversation.getMessageType() != null && conversation.getMessageType() != ConversationEntity.MessageType.TEXT) {
                    updateMediaPreview(conversation, viewHolder);
                }

                // The receipt icon is shown only for outgoing messages with a non-null status; for
                // incoming rows it stays hidden.
                viewHolder.statusIcon.setVisibility(View.GONE);
                if(conversation.getDirection() == ConversationEntity.Direction.OUTGOING){
                    ConversationEntity.ReceiptStatus status = conversation.getStatus();
                    if(status != null){
                        updateDeliveryIcon(status, viewHolder.statusIcon);
                    }
                }
            }

            viewHolder.timeView.setText(
                    CommonUtils.formatRelativeDate(context, conversation.getTimestamp(context)));

            // A positive unread count shows the badge, e.g. 3 shows "3", and turns the time
            // onlineColor. Zero or less hides the badge and restores textColor.
            if(contact.getUnreadCount() > 0){
                viewHolder.unreadCountView.setVisibility(View.VISIBLE);
                viewHolder.unreadCountView.setText(String.valueOf(contact.getUnreadCount()));
                viewHolder.timeView.setTextColor(onlineColor);
            }else{
                viewHolder.unreadCountView.setVisibility(View.GONE);
                viewHolder.timeView.setTextColor(textColor);
            }

            // getProfilePic() is used as the image name. An empty value keeps the placeholder.
            viewHolder.profileView.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            // Avatars in this list get no border: the holder sets border width 0 once, and binding
            // does not change it.
            if(!TextUtils.isEmpty(contact.getProfilePic())) {
                MediaFileManager.loadImage(contact.getProfilePic(), null, MediaFileManager.Directory.PROFILE,
                        AvatarPlaceholder.getPlaceholderResource(context), viewHolder.profileView, true);
            }else{
                viewHolder.profileView.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            }

            // The conversation is tagged under R.id.contact on both the row and the avatar,
            // because the same click listener is attached to both and must find the conversation
            // from either view.
            viewHolder.itemView.setTag(R.id.contact, conversation);
            viewHolder.profileView.setTag(R.id.contact, conversation);

            // Only the last row, e.g. pos 9 of 10, shows the bottom space and fills tapAndHoldView
            // with ProfileStore.getHobby(context). Other rows hide the space and leave that text
            // untouched.
            if(pos == conversations.size() - 1){
                viewHolder.bottomPadding.setVisibility(View.VISIBLE);
                viewHolder.tapAndHoldView.setText(ProfileStore.getInstance().getHobby(context));
            }else{
                viewHolder.bottomPadding.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Reuses the contacts row layout and inflates it with no parent, so the root's layout_
        // attributes are not applied.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_contacts_list_item, null);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        ConversationViewHolder viewHolder = new ConversationViewHolder(itemView, clickListener);
        return viewHolder;
    }

    /**
     * Static, so it cannot read the adapter's colour fields; all styling at bind time stays in the
     * adapter.
     */
    static class ConversationViewHolder extends RecyclerView.ViewHolder {
        CustomTextView nameView, lastMessageView, timeView;
        CircleImageView profileView;
        RelativeLayout bottomPadding;
        RelativeLayout gifLayout;
        View gifBackground;
        TextView unreadCountView, tapAndHoldView;
        ImageView statusIcon, mediaIcon;
        View divider;

        public ConversationViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            nameView = (CustomTextView)itemView.findViewById(R.id.tvName);
            lastMessageView = (CustomTextView) itemView.findViewById(R.id.tvLastMessage);
            timeView = (CustomTextView) itemView.findViewById(R.id.tvTime);
            profileView = (CircleImageView)itemView.findViewById(R.id.civProfilePic);
            statusIcon = (ImageView)itemView.findViewById(R.id.ibDeliveryStatus);
            mediaIcon = (ImageView)itemView.findViewById(R.id.ibMedia);
            gifLayout = (RelativeLayout)itemView.findViewById(R.id.rlGif);
            gifBackground = itemView.findViewById(R.id.gifBg);
            bottomPadding = (RelativeLayout)itemView.findViewById(R.id.rlDummyBottom);
            unreadCountView = (TextView)itemView.findViewById(R.id.tvUnreadCount);
            tapAndHoldView = (TextView)itemView.findViewById(R.id.tvTapAndHold);
            divider = itemView.findViewById(R.id.viewDivider);
            // The avatar gets the row's click listener too, so taps on the avatar reach the same
            // handler as taps on the row.
            profileView.setOnClickListener(clickListener);
            profileView.setBorderWidth(0);
            // Every row's avatar gets the same transition name, which shared-element transitions
            // use to match views across screens.
            ViewCompat.setTransitionName(profileView, "transition_name_profile");
            try {
                ChatSettingsStore2 chatSettingsStore2 = ChatSettingsStore2.getInstance();
                // When isDarkMode is true, the media icon is tinted dark_mode_light_grey and the
                // divider is drawn at 20% opacity.
                if (chatSettingsStore2.isDarkMode(itemView.getContext())) {
                    int color = ContextCompat.getColor(itemView.getContext(), R.color.dark_mode_light_grey);
                    EmojiUtils.tintImage(mediaIcon, color);
                    divider.setAlpha(0.2f);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Swaps the preview line for an icon and label that match the message type. It returns early
     * when the media icon view is missing or the type is null. The icon is made visible first; GIF
     * then hides it again and shows the GIF badge instead.
     */
    private void updateMediaPreview(ChatInfo conversation, ConversationViewHolder viewHolder) {
        if (viewHolder.mediaIcon == null || conversation.getMessageType() == null) return;

        ImageView imageView = viewHolder.mediaIcon;
        RelativeLayout gifLayout = viewHolder.gifLayout;
        View gifBackground = viewHolder.gifBackground;

        imageView.setVisibility(View.VISIBLE);

        Context context = viewHolder.lastMessageView.getContext();
        switch (conversation.getMessageType()) {
            case MUSIC:
                imageView.setImageResource(R.drawable.ic_headset_black_20dp);
                EmojiUtils.tintImage(imageView, iconColor);
                viewHolder.lastMessageView.setText(context.getString(R.string.audio));
                break;
            // The mic tint follows the receipt: SENT gets iconColor, DELIVERED gets newAudioColor
            // and SEEN gets playedAudioColor. A null status keeps the mic with iconColor.
            case AUDIO:
                imageView.setImageResource(R.drawable.ic_mic_black_20dp);
                EmojiUtils.tintImage(imageView, iconColor);
                if(conversation.getStatus() != null){
                    switch (conversation.getStatus()) {
                        case SENT:
                            imageView.setImageResource(R.drawable.ic_mic_black_20dp);
                            EmojiUtils.tintImage(imageView, iconColor);
                            break;
                        case DELIVERED:
                            imageView.setImageResource(R.drawable.ic_mic_black_20dp);
                            EmojiUtils.tintImage(imageView, newAudioColor);
                            break;
                        case SEEN:
                            imageView.setImageResource(R.drawable.ic_mic_black_20dp);
                            EmojiUtils.tintImage(imageView, playedAudioColor);
                            break;
                    }
                }
                // AUDIO previews use the conversation's getDisplayName() as the label, not a fixed
                // string.
                viewHolder.lastMessageView.setText(conversation.getDisplayName());
                break;
            case VIDEO:
                imageView.setImageResource(R.drawable.ic_videocam_black_20dp);
                EmojiUtils.tintImage(imageView, iconColor);
                viewHolder.lastMessageView.setText(context.getString(R.string.video));
                break;
            case IMAGE:
                imageView.setImageResource(R.drawable.ic_photo_camera_black_20dp);
                EmojiUtils.tintImage(imageView, iconColor);
                viewHolder.lastMessageView.setText(context.getString(R.string.photo));
                break;
            case GIF:
                // GIF uses its own badge layout, with the dark or light background chosen in the
                // constructor.
                imageView.setVisibility(View.GONE);
                gifLayout.setVisibility(View.VISIBLE);
                gifBackground.setBackgroundResource(gifBackgroundRes);
                viewHolder.lastMessageView.setText(context.getString(R.string.gif));
                break;
            case STICKER:
                imageView.setImageResource(R.drawable.ic_sticker_icon);
                EmojiUtils.tintImage(imageView, iconColor);
                viewHolder.lastMessageView.setText(context.getString(R.string.sticker));
                break;
        }
    }

    /**
     * Shows one tick icon per receipt state and tints it: SEEN uses the audio_payed colour, while
     * SENT and DELIVERED use highlightColor from the theme. A null status or view returns without
     * changes, leaving the icon as the caller set it.
     */
    private void updateDeliveryIcon(ConversationEntity.ReceiptStatus status, ImageView statusIcon) {
        if (status == null || statusIcon == null) return;

        statusIcon.setVisibility(View.VISIBLE);
        switch (status) {
            case SENT:
                statusIcon.setImageResource(R.drawable.ic_message_sent);
                break;
            case DELIVERED:
                statusIcon.setImageResource(R.drawable.ic_message_delivered);
                break;
            case SEEN:
                statusIcon.setImageResource(R.drawable.ic_message_seen);
                break;
        }

        if (status == ConversationEntity.ReceiptStatus.SEEN) {
            EmojiUtils.tintImage(statusIcon, ContextCompat.getColor(statusIcon.getContext(), R.color.audio_payed));
        } else {
            EmojiUtils.tintImage(statusIcon, highlightColor);
        }
    }

    @Override
    public int getItemCount() {
        return conversations != null ? conversations.size() : 0;
    }

    /**
     * Replaces the held list's contents in place and ignores null. The adapter must be notified
     * afterwards for the rows to change, and the argument must be a different list from the held
     * one, because clear runs before addAll.
     */
    public void updateConversations(List<ChatInfo> conversations) {
        if (conversations != null) {
            this.conversations.clear();
            this.conversations.addAll(conversations);
        }
    }
}
