/*
 * Lists group participants with name, avatar and an admin label, plus a made-up last-seen line.
 * The last-seen line is chosen at random on every bind: about one row in six shows the online
 * text, and the rest show a minute count. The caller's listener goes on each row, and each row is
 * tagged with its GroupMemberEntity. The list is supplied by reference through setMembers.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;

import java.util.List;
import java.util.Random;

public class GroupParticipantAdapter extends RecyclerView.Adapter<GroupParticipantAdapter.GroupParticipantViewHolder> {
    private List<GroupMemberEntity> members;
    private View.OnClickListener clickListener;
    /**
     * One generator is shared by all binds, so a row's last-seen text usually changes when the row
     * is bound again, such as on scroll.
     */
    private Random random = new Random();

    public GroupParticipantAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public GroupParticipantViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_group_participant_list_item, viewGroup, false);
        view.setOnClickListener(clickListener);
        return new GroupParticipantViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(GroupParticipantViewHolder groupParticipantViewHolder, int i) {
        Context context = groupParticipantViewHolder.itemView.getContext();
        // A position past the list binds nothing.
        if (i < members.size()) {
            GroupMemberEntity entity = members.get(i);
            groupParticipantViewHolder.nameView.setText(entity.getName());
            // Both branches set visibility so a reused holder does not keep an earlier row's admin
            // label.
            if (entity.isAdmin()) {
                groupParticipantViewHolder.adminLabel.setVisibility(View.VISIBLE);
            } else {
                groupParticipantViewHolder.adminLabel.setVisibility(View.GONE);
            }
            groupParticipantViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));

            String profilePic = entity.getProfilePic();
            if (profilePic != null) {
                MediaFileManager.loadImage(profilePic, null,
                        MediaFileManager.Directory.PROFILE,
                        AvatarPlaceholder.getPlaceholderResource(context),
                        groupParticipantViewHolder.profileImage, true);
            }

            // The modulo keeps the number in 0–59. Multiples of 6 (0, 6, …, 54), which are 10 of
            // the 60 values, give the online text. For example, 7 gives "7 " followed by the
            // minutes-ago string.
            int num = Math.abs(this.random.nextInt()) % 60;
            String about;
            if (num % 6 == 0) {
                about = groupParticipantViewHolder.nameView.getContext().getString(R.string.online);
            } else {
                about = num + " " + groupParticipantViewHolder.nameView.getContext().getString(R.string.minutes_ago);
            }

            // The tag lets the shared row listener find the participant.
            groupParticipantViewHolder.itemView.setTag(entity);
            groupParticipantViewHolder.aboutView.setText(about);
        }
    }

    @Override
    public int getItemCount() {
        return members != null ? members.size() : 0;
    }

    /**
     * Stores the caller's list by reference. No notify call is made here.
     */
    public void setMembers(List<GroupMemberEntity> members) {
        this.members = members;
    }


    class GroupParticipantViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView aboutView;
        TextView adminLabel;
        ImageView profileImage;

        public GroupParticipantViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            aboutView = itemView.findViewById(R.id.tvAbout);
            adminLabel = itemView.findViewById(R.id.tvGroupAdmin);
            profileImage = itemView.findViewById(R.id.civProfilePic);
        }
    }
}
