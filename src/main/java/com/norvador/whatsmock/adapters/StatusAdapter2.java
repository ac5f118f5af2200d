/*
 * Shows a list of Status items as RecyclerView rows. Each row has an avatar, a title line, a count
 * of added entries drawn as a split border, and a delete button. onCreateViewHolder inflates the
 * row and wires the shared click and long-click listeners. onBindViewHolder fills the row from the
 * Status at that position and stores that Status as the tag of the row and of the delete button,
 * so the listeners can tell which status was tapped. setStatuses refills, in place, the list
 * object that was passed to the constructor.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.SplitBorderLayout;

import java.io.File;
import java.util.List;

/**
 * Lists statuses. A status with a null refContactId is treated as the user's own ("My status"). Any other
 * status shows its sender and can be deleted.
 */
public class StatusAdapter2 extends RecyclerView.Adapter<StatusAdapter2.StatusViewHolder> {
    /**
     * Held by reference. setStatuses calls clear and addAll on this same object, so it must be
     * non-null and mutable by then, and the caller's list changes with it.
     */
    private List<Status> statuses;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Caches the row's views. One click listener serves both the whole row and the delete button.
     * The count text is made visible once here, since binding only changes its text.
     */
    class StatusViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        SplitBorderLayout splitBorder;
        TextView dateText, statusCountText;
        ImageView deleteButton;
        RelativeLayout dummyBottom;

        public StatusViewHolder(@NonNull View view, final View.OnClickListener listener) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.civProfilePic);
            splitBorder = (SplitBorderLayout) view.findViewById(R.id.rlProfilePicContainer);
            dateText = (TextView) view.findViewById(R.id.tvDate);
            statusCountText =  (TextView) view.findViewById(R.id.tvStatusCount);
            deleteButton = (ImageView) view.findViewById(R.id.ibDelete);
            dummyBottom = (RelativeLayout) view.findViewById(R.id.rlDummyBottom);
            deleteButton.setOnClickListener(listener);
           view.setOnClickListener(listener);
            statusCountText.setVisibility(View.VISIBLE);
        }
    }


    public StatusAdapter2(List<Status> statuses, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.statuses = statuses;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder statusEntryViewHolder, int pos) {
        // Holders are reused for other positions, so every field is rewritten on each bind. The
        // placeholder avatar is set first, so a recycled row never keeps an earlier picture when
        // no image applies. Any exception is caught and printed, which leaves the row only as far
        // bound as it got.
        try {
            Status status = statuses.get(pos);
            Context context = statusEntryViewHolder.itemView.getContext();
            statusEntryViewHolder.avatar.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            String text = null;
            // refContactId stays null when the status or its entity is null, so such rows take the
            // own-status branch below.
            Long refContactId = null;

            if (status != null) {
                if (status.getStatusEntity() != null) {
                    // A non-null refContactId marks another contact's status. Its avatar is loaded from the
                    // status text as a profile image name.
                    refContactId = status.getStatusEntity().getRefContactId();
                    if (refContactId != null) {
                        text = status.getProfilePic();
                        if (!TextUtils.isEmpty(text)) {
                            MediaFileManager.loadImage(text, null,
                                    MediaFileManager.Directory.PROFILE,
                                    AvatarPlaceholder.getPlaceholderResource(context),
                                    statusEntryViewHolder.avatar
                                    , true);
                            statusEntryViewHolder.avatar.setBorderWidth(0);
                        } else {
                            // default
                            statusEntryViewHolder.avatar.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
                        }
                    } else {
                        // profile pic
                        if (PermissionManager.getInstance().hasStorageAccess(context)) {
                            // The own avatar is drawn only when storage access is granted, the
                            // stored profile image name resolves to a non-empty path, and that
                            // file exists with more than 50 bytes. Otherwise the placeholder set
                            // at the top stays. The file is decoded sampled down toward 150 by
                            // 150.
                            String myProfilePic = MediaFileManager.getInstance().getFilePath(AppPreferences.getInstance().getMyProfilePic(), null, MediaFileManager.Directory.PROFILE, false);
                            if (!TextUtils.isEmpty(myProfilePic)) {
                                File myProfilePicFile = new File(myProfilePic);
                                if (myProfilePicFile.exists() && myProfilePicFile.length() > 50) {
                                    statusEntryViewHolder.avatar.setImageBitmap(MediaFileManager.decodeFileSampled(myProfilePic, 150, 150));
                                }
                            }
                        }
                    }
                }

                // A null refContactId hides the delete button, so the own status row offers no delete.
                if (refContactId == null) {
                    // my status
                    statusEntryViewHolder.dateText.setText(context.getString(R.string.my_status));
                    statusEntryViewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    // another status
                    if (status.getSender() != null) {
                        // A sender S gives the title "S (" plus the status string plus ")". A null
                        // sender blanks the title so a recycled row shows no old name.
                        String formattedTime = status.getSender() + " (" + context.getString(R.string.status) + ")";
                        statusEntryViewHolder.dateText.setText(formattedTime);
                    } else {
                        statusEntryViewHolder.dateText.setText("");
                    }
                    statusEntryViewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
                // status count
                int count = status.getStatusEntries() == null ? 0 : status.getStatusEntries().size();
                // A null entries list counts as zero, which hides the border and resets its splits
                // and seen value. With, say, 3 entries, the text reads "3 " plus the status_added
                // string, the border is split into 3 parts, and status.getPosition() is passed as
                // the seen value.
                if (count == 0) {
                    // no status
                    statusEntryViewHolder.statusCountText.setText(R.string.no_status_added);
                    statusEntryViewHolder.splitBorder.setShowBorder(false);
                    statusEntryViewHolder.splitBorder.setTotalSplits(0);
                    statusEntryViewHolder.splitBorder.setSeen(0);
                } else {
                    // status are added already
                    String t = count + " " + context.getString(R.string.status_added);
                    statusEntryViewHolder.statusCountText.setText(t);
                    statusEntryViewHolder.splitBorder.setTotalSplits(count);
                    statusEntryViewHolder.splitBorder.setShowBorder(true);
                    statusEntryViewHolder.splitBorder.setSeen(status.getPosition());
                }
            } else {
                // A null Status only clears the title and hides the border, and the tags set below
                // become null.
                statusEntryViewHolder.dateText.setText("");
                statusEntryViewHolder.splitBorder.setTotalSplits(0);
                statusEntryViewHolder.splitBorder.setShowBorder(false);
            }
            // The click listeners read these tags to learn which Status was tapped.
            statusEntryViewHolder.deleteButton.setTag(status);
            statusEntryViewHolder.itemView.setTag(status);

            // The spacer under the row is shown only at the last position, for example position 4
            // of a 5-item list, and hidden on every other row.
            if (pos == statuses.size() - 1)
                statusEntryViewHolder.dummyBottom.setVisibility(View.VISIBLE);
            else
                statusEntryViewHolder.dummyBottom.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // The long-click listener goes on the row here, while the click listener is attached
        // inside the holder.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_status_entry_list_item, null);
        view.setOnLongClickListener(this.longClickListener);
        return new StatusViewHolder(view, this.clickListener);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return statuses != null ? statuses.size() : 0;
    }

    /**
     * Empties and refills the list given to the constructor. A null argument leaves it empty. The
     * adapter is not notified here, so the caller has to trigger the refresh.
     */
    public void setStatuses(List<Status> statuses) {
        this.statuses.clear();
        if (statuses != null)
            this.statuses.addAll(statuses);
    }
}
