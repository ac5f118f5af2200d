/*
 * A compact contact list. Each row shows a name and a round avatar, and the profile picture is
 * loaded when one is set. The caller's click listener is shared by all rows, and each row is
 * tagged with its ContactEntity so the listener can find the contact. The caller owns the backing
 * list, and updateContacts refills it in place.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.List;

public class SmallContactListAdapter extends RecyclerView.Adapter<SmallContactListAdapter.SmallContactViewHolder> {
    private List<ContactEntity> contacts;
    private View.OnClickListener clickListener;

    public SmallContactListAdapter(List<ContactEntity> contacts, View.OnClickListener clickListener) {
        this.contacts = contacts;
        this.clickListener = clickListener;
    }

    @Override
    public SmallContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent. The listener goes on the whole row.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_contacts_list_item_small, null);
        view.setOnClickListener(clickListener);
        return new SmallContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SmallContactViewHolder smallContactViewHolder, int i) {
        try {
            Context context = smallContactViewHolder.itemView.getContext();
            ContactEntity contactEntity = contacts.get(i);
            smallContactViewHolder.nameView.setText(contactEntity.getDisplayName());
            // The border is 2 around the placeholder and drops to 0 once a picture load is
            // requested. It is reset on each bind because holders are reused.
            smallContactViewHolder.profileImage.setBorderWidth(2);
            smallContactViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            // A non-empty getProfilePic() value is used as the profile image name under the PROFILE
            // directory.
            if (!TextUtils.isEmpty(contactEntity.getProfilePic())) {
                MediaFileManager.loadImage(contactEntity.getProfilePic(),
                        null,
                        MediaFileManager.Directory.PROFILE,
                        AvatarPlaceholder.getPlaceholderResource(context),
                        smallContactViewHolder.profileImage, true);
                smallContactViewHolder.profileImage.setBorderWidth(0);
            } else {
                smallContactViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            }
            // The shared listener reads this tag to know which contact was tapped.
            smallContactViewHolder.itemView.setTag(contactEntity);
        } catch (Exception e) {
            // Any binding failure is only logged, and the row keeps what was set before it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never reads a null list.
        return contacts != null ? contacts.size() : 0;
    }

    /**
     * Refills the existing list object and ignores null. The RecyclerView picks up the change only
     * after the caller notifies it.
     */
    public void updateContacts(List<ContactEntity> contacts) {
        if (contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }
    }

    class SmallContactViewHolder extends RecyclerView.ViewHolder {
        CustomTextView nameView;
        CircleImageView profileImage;

        public SmallContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            profileImage = itemView.findViewById(R.id.civProfilePic);
        }
    }
}
