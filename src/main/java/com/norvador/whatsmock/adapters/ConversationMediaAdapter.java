/*
 * Shows a horizontal strip of a chat's media, using one thumbnail cell per ConversationEntity. For
 * entities with a non-negative id, the cell loads the image file from this chat's media folder
 * with Glide and adds a duration overlay for videos. An entity with a negative id shows an arrow
 * cell instead. The thumbnail, not the row, receives the caller's click listener, and each
 * thumbnail carries its entity under the R.id.conversation tag key. The first and last cells get
 * extra edge padding so the strip does not touch the screen sides.
 */
package com.norvador.whatsmock.adapters;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class ConversationMediaAdapter extends RecyclerView.Adapter<ConversationMediaAdapter.ConversationMediaViewHolder> {
    private List<ConversationEntity> conversations;
    private View.OnClickListener clickListener;
    /**
     * Holds the contact id, which is turned into a string and used as the chat folder name when
     * media paths are resolved.
     */
    private long chatId;

    public ConversationMediaAdapter(List<ConversationEntity> conversations, ContactEntity contact, View.OnClickListener clickListener) {
        this.conversations = conversations;
        this.chatId = contact.getContactId();
        this.clickListener = clickListener;
    }

    class ConversationMediaViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout videoOverlay;
        TextView videoTime;
        RelativeLayout imageContainer;
        RelativeLayout arrowContainer;

        public ConversationMediaViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            videoTime = itemView.findViewById(R.id.tvVideoTime);
            videoOverlay = itemView.findViewById(R.id.rlVideoTimeOverlay);
            imageContainer = itemView.findViewById(R.id.rlImageContainer);
            arrowContainer = itemView.findViewById(R.id.rlArrowContainer);
            thumbnail.setOnClickListener(clickListener);
            // Every thumbnail is given the same shared-element transition name.
            ViewCompat.setTransitionName(thumbnail, "transition_name_conversation_image");
        }
    }

    @Override
    public ConversationMediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_conversation_media, null);
        return new ConversationMediaViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ConversationMediaViewHolder conversationMediaViewHolder, int i) {
        ConversationEntity conversationEntity = conversations.get(i);
        try {
            // Padding is first reset to zero because a recycled holder may still carry edge
            // padding from an earlier position. With 5 items, position 0 gets about 15dp on the
            // left, position 4 gets 15dp on the right, and the rest get none. With a single item,
            // only the left padding is applied, because the first branch wins.
            conversationMediaViewHolder.itemView.setPadding(0, 0, 0, 0);
            if (i == 0) {
                conversationMediaViewHolder.itemView.setPadding((int) EmojiUtils.scaleByDensity(conversationMediaViewHolder.itemView.getContext(), 15.0F), 0, 0, 0);
            } else if (i == conversations.size() - 1) {
                conversationMediaViewHolder.itemView.setPadding(0, 0, (int) EmojiUtils.scaleByDensity(conversationMediaViewHolder.itemView.getContext(), 15.0F), 0);
            }
            // A non-negative id means a media cell. A negative id swaps in the arrow container.
            // The image container is made INVISIBLE rather than GONE, so it still takes up its
            // space.
            if (conversationEntity.getConversationId() >= 0) {
                conversationMediaViewHolder.arrowContainer.setVisibility(View.INVISIBLE);
                conversationMediaViewHolder.imageContainer.setVisibility(View.VISIBLE);
                // Context.getColor exists only from API 23 (M). Older devices use the Resources
                // call instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    conversationMediaViewHolder.thumbnail.setBackgroundColor(conversationMediaViewHolder.thumbnail.getContext().getColor(R.color.gallery_thumb_bg));
                } else {
                    conversationMediaViewHolder.thumbnail.setBackgroundColor(conversationMediaViewHolder.thumbnail.getContext().getResources().getColor(R.color.gallery_thumb_bg));
                }
                // Clearing first cancels any load still pending for a recycled ImageView, so an
                // earlier item's image cannot land in this cell. If no path is found below, the
                // cell stays cleared and shows only the background colour.
                Glide.with(conversationMediaViewHolder.thumbnail.getContext()).clear(conversationMediaViewHolder.thumbnail);
                if (!TextUtils.isEmpty(conversationEntity.getImageUrl())) {
                    // The imageUrl is the media file name, resolved under this chat's folder.
                    String mediaPath = MediaFileManager.getInstance().getFilePath(conversationEntity.getImageUrl(),
                            String.valueOf(chatId), MediaFileManager.Directory.MEDIA, false);
                    if (!TextUtils.isEmpty(mediaPath)) {
                        Glide.with(conversationMediaViewHolder.thumbnail.getContext())
                                .load(new File(mediaPath))
                                .apply(new RequestOptions()
                                        .skipMemoryCache(true).centerCrop())
                                .into(conversationMediaViewHolder.thumbnail);
                    }
                }

                // The overlay is set in both branches so that a reused holder does not keep a
                // video's duration on an image.
                if (conversationEntity.getMessageType() == ConversationEntity.MessageType.VIDEO) {
                    conversationMediaViewHolder.videoOverlay.setVisibility(View.VISIBLE);
                    conversationMediaViewHolder.videoTime.setText(conversationEntity.getMediaLength());
                } else {
                    conversationMediaViewHolder.videoOverlay.setVisibility(View.GONE);
                }
            } else {
                conversationMediaViewHolder.arrowContainer.setVisibility(View.VISIBLE);
                conversationMediaViewHolder.imageContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here. Any other exception leaves this method.
            e.printStackTrace();
        }

        // The tag goes on the thumbnail under a key because the click listener is attached to the
        // thumbnail. The tag is set even after a caught resource error.
        conversationMediaViewHolder.thumbnail.setTag(R.id.conversation, conversationEntity);
    }

    @Override
    public int getItemCount() {
        return conversations != null ? conversations.size() : 0;
    }
}
