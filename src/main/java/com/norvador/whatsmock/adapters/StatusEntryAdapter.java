/*
 * Shows the entries of one status as RecyclerView rows: the entry's image, its day and time, a
 * view count and a delete button. Each bound row tags its delete button and view-count text with
 * the StatusEntryEntity. Both share the click listener given to the constructor, so the handler
 * reads the tag to find the entry, while the whole row gets only the long-click listener. It
 * inflates the same row layout as the status list.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;

import java.util.List;

public class StatusEntryAdapter extends RecyclerView.Adapter<StatusEntryAdapter.StatusEntryViewHolder> {
    private List<StatusEntryEntity> entries;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * The seen-count text is made visible and clickable here, so a tap on it reaches the shared
     * click listener, just like the delete button.
     */
    static class StatusEntryViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView dateText, seenCountText;
        ImageView deleteButton;

        public StatusEntryViewHolder(@NonNull View view, final View.OnClickListener listener) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.civProfilePic);
            dateText = (TextView) view.findViewById(R.id.tvDate);
            seenCountText =  (TextView) view.findViewById(R.id.tvSeenCount);
            deleteButton = (ImageView) view.findViewById(R.id.ibDelete);
            deleteButton.setOnClickListener(listener);
            seenCountText.setVisibility(View.VISIBLE);
            seenCountText.setOnClickListener(listener);
        }
    }


    public StatusEntryAdapter(List<StatusEntryEntity> entries, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.entries = entries;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull StatusEntryViewHolder statusEntryViewHolder, int pos) {
        // Rows are reused, so the placeholder is set first and each field is overwritten. A
        // failure anywhere is printed and leaves the row partly bound.
        try {
            StatusEntryEntity entry = entries.get(pos);
            Context context = statusEntryViewHolder.itemView.getContext();
            statusEntryViewHolder.avatar.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            // set time
            if (entry.getTime() != null) {
                // The date reads as the day label, a space, then the time. A null time clears the
                // text, so a recycled row never shows an older entry's date.
                String day = CommonUtils.formatDayLabel(context, entry.getTime(), false);
                String time = CommonUtils.formatTime(context, entry.getTime());
                String formattedTime = day + " " + time;
                statusEntryViewHolder.dateText.setText(formattedTime);
            } else {
                statusEntryViewHolder.dateText.setText("");
            }
            // set image
            if (!TextUtils.isEmpty(entry.getImageUrl())) {
                // The image is looked up in the status directory with the entry's refStatusId
                // passed as text. An empty image name keeps the placeholder.
                MediaFileManager.loadImage(entry.getImageUrl(),
                        String.valueOf(entry.getRefStatusId()),
                        MediaFileManager.Directory.STATUS,
                        AvatarPlaceholder.getPlaceholderResource(context),
                        statusEntryViewHolder.avatar, true);
                statusEntryViewHolder.avatar.setBorderWidth(0);
            } else {
                // default
                statusEntryViewHolder.avatar.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            }
            // The view count is shown as a plain number, so 12 becomes "12".
            statusEntryViewHolder.seenCountText.setText(String.valueOf(entry.getViewCount()));
            statusEntryViewHolder.deleteButton.setTag(entry);
            statusEntryViewHolder.seenCountText.setTag(entry);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public StatusEntryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_status_entry_list_item, null);
        view.setOnLongClickListener(this.longClickListener);
        return new StatusEntryViewHolder(view, this.clickListener);

    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    /**
     * Empties and refills the list given to the constructor, and leaves it empty for a null
     * argument. The adapter is not notified, so the caller must refresh it.
     */
    public void setEntries(List<StatusEntryEntity> entries) {
        this.entries.clear();
        if (entries != null)
            this.entries.addAll(entries);
    }
}
