/*
 * Lists group members with name, name colour and avatar. When the adapter is editable, it also
 * shows edit and delete buttons for each member. A single caller listener is attached to the row
 * and to both buttons, and all three views are tagged with the same GroupMemberEntity so the
 * listener can act on the right member. The member list is either given by reference through
 * setMembers or rebuilt through setMembersWithEntity, which places the current user first.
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

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.GroupMemberViewHolder> {
    private List<GroupMemberEntity> members;
    private View.OnClickListener clickListener;
    /**
     * Fixed at construction. When true, onBindViewHolder shows the edit and delete buttons.
     */
    private boolean editable;

    public GroupMemberAdapter(boolean editable, View.OnClickListener clickListener) {
        this.editable = editable;
        this.clickListener = clickListener;
    }

    @Override
    public GroupMemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attach false keeps the layout params from the
        // RecyclerView without adding the view twice.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_group_member_list_item, viewGroup, false);
        view.setOnClickListener(clickListener);
        // The same listener handles row, edit and delete clicks. It can only tell them apart by
        // the clicked view and read the member from that view's tag.
        return new GroupMemberViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(GroupMemberViewHolder groupMemberViewHolder, int i) {
        // A position past the end of the list binds nothing and leaves the holder as it was.
        if (i < members.size()) {
            GroupMemberEntity entity = members.get(i);
            Context context = groupMemberViewHolder.itemView.getContext();
            groupMemberViewHolder.nameView.setText(entity.getName());
            // getColor() is used directly as the name's text colour int.
            groupMemberViewHolder.nameView.setTextColor(entity.getColor());
            groupMemberViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));

            String profilePic = entity.getProfilePic();
            // Only null skips the load. An empty string is still passed to loadImage.
            if (profilePic != null) {
                MediaFileManager.loadImage(profilePic, null,
                        MediaFileManager.Directory.PROFILE,
                        AvatarPlaceholder.getPlaceholderResource(context),
                        groupMemberViewHolder.profileImage, true);
            }

            groupMemberViewHolder.itemView.setTag(entity);
            // When editable, the edit and delete buttons both carry the entity, so a click on
            // either one reaches the shared listener with the member attached.
            if (editable) {
                groupMemberViewHolder.editButtonContainer.setVisibility(View.VISIBLE);
                groupMemberViewHolder.editButton.setTag(entity);
                groupMemberViewHolder.deleteButton.setTag(entity);
            }
        }
    }


    @Override
    public int getItemCount() {
        return members != null ? members.size() : 0;
    }

    /**
     * Builds the adapter's own list: the current user, if any, goes at position 0, followed by the
     * given members. members must not be null, since addAll would throw. If setMembers handed over
     * a caller's list earlier, that list is the one that gets cleared and refilled here.
     */
    public void setMembersWithEntity(GroupMemberEntity currentUser, List<GroupMemberEntity> members) {
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.clear();
        if (currentUser != null) {
            this.members.add(currentUser);
        }
        this.members.addAll(members);
    }

    /**
     * Keeps the caller's list by reference. Later changes to it show up in the rows.
     */
    public void setMembers(List<GroupMemberEntity> members) {
        this.members = members;
    }


    class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView nameView;
        ViewGroup editButtonContainer;
        ImageView editButton;
        ImageView deleteButton;

        public GroupMemberViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.ivProfileImage);
            nameView = itemView.findViewById(R.id.tvMemberName);
            editButtonContainer = itemView.findViewById(R.id.llEditButtonContainer);
            editButton = itemView.findViewById(R.id.ibEditMember);
            deleteButton = itemView.findViewById(R.id.ibDeleteMember);
            editButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
        }
    }
}
