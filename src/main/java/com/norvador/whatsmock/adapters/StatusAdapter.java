/*
 * Shows status updates, with one row per sender. A null entry in the list becomes a header row
 * that uses a different layout. The view type is 0 for a null entry and 1 otherwise, and
 * onCreateViewHolder uses that type to pick the layout. A header holder leaves its view fields
 * null, which is why binding checks them. A sender row shows the time of the last entry in its
 * list and a preview image from that entry. It also shows a split border with one segment per
 * entry and a seen count taken from Status.getPosition().
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.SplitBorderLayout;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    private List<Status> statuses;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public StatusAdapter(List<Status> statuses, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.statuses = statuses;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The int parameter is the view type from getItemViewType, not a position.
        View view = null;
        Context context = viewGroup.getContext();
        if (i == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.latout_textvie_viewed_status, null);
            try {
                // When isDarkMode returns true, the header background is made transparent. Failures
                // are logged and the header is still built.
                if (ChatSettingsStore2.getInstance().isDarkMode(context)) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The header is inflated without a parent, so it is given full-width, wrap-height
                // RecyclerView params here.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_status_row, null);
            // Only sender rows get the long-click listener. The click listener is attached inside
            // the holder.
            view.setOnLongClickListener(longClickListener);
        }
        return new StatusViewHolder(view, clickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is given only for a null entry at a valid position. For example, [null, A, B]
        // gives types 0, 1, 1.
        return statuses != null && statuses.size() > 0 &&
                position < statuses.size() &&
                statuses.get(position) == null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(StatusViewHolder statusViewHolder, int i) {
        try {
            Status status = statuses.get(i);
            Context context = statusViewHolder.itemView.getContext();
            if (status != null) {
                statusViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
                statusViewHolder.nameView.setText(status.getSender());
                if (status.getStatusEntries() != null && status.getStatusEntries().size() > 0) {
                    // The last entry in the list supplies the timestamp.
                    StatusEntryEntity statusEntry = status.getStatusEntries().get(status.getStatusEntries().size() - 1);
                    if (statusEntry != null && statusEntry.getTime() != null) {
                        // The text is the day label, a comma, then the formatted time.
                        String text = CommonUtils.formatDayLabel(statusViewHolder.lastMessageView.getContext(), statusEntry.getTime(), false) +
                                ", " + CommonUtils.formatTime(statusViewHolder.lastMessageView.getContext(), statusEntry.getTime());
                        statusViewHolder.lastMessageView.setText(text);
                    } else {
                        statusViewHolder.lastMessageView.setText("");
                    }
                } else {
                    statusViewHolder.lastMessageView.setText("");
                }

                // One border segment per entry. For example, 3 entries make 3 splits, with the
                // seen count set from getPosition().
                int totalSplits = 0;
                if (status.getStatusEntries() != null) {
                    totalSplits = status.getStatusEntries().size();
                }

                // With no entries, the border is hidden and its counts are reset so a reused
                // holder does not keep old segments.
                if (totalSplits == 0) {
                    statusViewHolder.borderLayout.setShowBorder(false);
                    statusViewHolder.borderLayout.setTotalSplits(0);
                    statusViewHolder.borderLayout.setSeen(0);
                } else {
                    statusViewHolder.borderLayout.setTotalSplits(totalSplits);
                    statusViewHolder.borderLayout.setShowBorder(true);
                    statusViewHolder.borderLayout.setSeen(status.getPosition());
                }

                List<StatusEntryEntity> statusEntryList = status.getStatusEntries();
                if (statusEntryList != null && statusEntryList.size() > 0) {
                    // If the sender has no entries, the placeholder set at the start of this bind
                    // stays.
                    StatusEntryEntity statusEntry = statusEntryList.get(statusEntryList.size() - 1);
                    if (statusEntry != null) {
                        String path = statusEntry.getImageUrl();
                        if (!TextUtils.isEmpty(path)) {
                            // The preview loads from the STATUS directory under the entry's status
                            // id, replacing the placeholder set at the start of this bind.
                            MediaFileManager.loadImage(path,
                                    String.valueOf(statusEntry.getRefStatusId()),
                                    MediaFileManager.Directory.STATUS,
                                    AvatarPlaceholder.getPlaceholderResource(context),
                                    statusViewHolder.profileImage, true);
                            statusViewHolder.profileImage.setBorderWidth(0);
                        } else {
                            statusViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
                        }

                    }
                }

            } else {
                // Header holders have no border layout, so their fields are null and are checked
                // before use.
                if (statusViewHolder.borderLayout != null) {
                    statusViewHolder.borderLayout.setTotalSplits(0);
                    statusViewHolder.borderLayout.setShowBorder(false);
                }
            }
            // For a header row the tag is null.
            statusViewHolder.itemView.setTag(status);
        } catch (Exception e) {
            // Any binding failure is only logged.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return statuses != null ? statuses.size() : 0;
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        SplitBorderLayout borderLayout;
        TextView nameView;
        TextView lastMessageView;
        View divider;

        StatusViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            // A header's root view is a TextView. The holder stops here, so every field stays null
            // and no click listener is set.
            if (itemView instanceof TextView) {
                return;
            }

            profileImage = itemView.findViewById(R.id.civProfilePic);
            borderLayout = itemView.findViewById(R.id.rlProfilePicContainer);
            nameView = itemView.findViewById(R.id.tvName);
            lastMessageView = itemView.findViewById(R.id.tvLastMessage);
            divider = itemView.findViewById(R.id.viewDivider);
            // The add button in the shared row layout is always hidden in this list.
            itemView.findViewById(R.id.ivAddButton).setVisibility(View.GONE);
            itemView.setOnClickListener(listener);
            try {
                // When isDarkMode returns true, the divider is dimmed to 20% opacity.
                if (ChatSettingsStore2.getInstance().isDarkMode(itemView.getContext())) {
                    divider.setAlpha(0.2f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateStatuses(List<Status> statuses) {
        // The existing list is cleared first, so a null argument leaves the list empty instead of
        // unchanged. No notify call is made here.
        this.statuses.clear();
        if (statuses != null) {
            this.statuses.addAll(statuses);
        }
    }
}
