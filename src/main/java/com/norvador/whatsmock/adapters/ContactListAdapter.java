/*
 * Shows a list of contacts, one row each, with the display name and a round profile picture. A
 * profile picture is loaded only when the contact has one; otherwise the avatar placeholder stays.
 * The click and long-click listeners come from the caller, and every row shares them. Each bound
 * row stores its ContactEntity as the view tag, which is how a shared listener finds the contact
 * that was tapped. The caller owns the backing list, and updateContacts refills it in place.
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

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {
    private List<ContactEntity> contacts;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ContactListAdapter(List<ContactEntity> contacts, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.contacts = contacts;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The item is inflated with no parent, and both listeners go on the whole row. Rows share
        // one listener instance, so it tells rows apart only through the tag set in
        // onBindViewHolder.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_contacts_list_item, null);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        try {
            Context context = contactViewHolder.itemView.getContext();
            ContactEntity contactEntity = contacts.get(i);
            contactViewHolder.nameView.setText(contactEntity.getDisplayName());
            // Holders are reused, so the border is set again on each bind. It is 2 around the
            // placeholder and drops to 0 once a profile picture load has been requested.
            contactViewHolder.profileImage.setBorderWidth(2);
            contactViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            if (!TextUtils.isEmpty(contactEntity.getProfilePic())) {
                // A non-empty getProfilePic() value is passed as the profile image name. The
                // placeholder set above stays until the load replaces it.
                MediaFileManager.loadImage(contactEntity.getProfilePic(),
                        null,
                        MediaFileManager.Directory.PROFILE,
                        AvatarPlaceholder.getPlaceholderResource(context),
                        contactViewHolder.profileImage, true);
                contactViewHolder.profileImage.setBorderWidth(0);
            } else {
                contactViewHolder.profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            }
            // The tag is what the shared click and long-click listeners read to know which contact
            // the row shows.
            contactViewHolder.itemView.setTag(contactEntity);
        } catch (Exception e) {
            // Any failure while binding is only logged. The row keeps whatever had been set before
            // the exception.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called against a null
        // list.
        return contacts != null ? contacts.size() : 0;
    }

    /**
     * The same list object is kept and its contents are replaced, and a null argument leaves the
     * rows as they were. No notify call is made here, so the RecyclerView shows the new rows only
     * after the caller signals a change.
     */
    public void updateContacts(List<ContactEntity> contacts) {
        if (contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        CustomTextView nameView;
        CircleImageView profileImage;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            profileImage = itemView.findViewById(R.id.civProfilePic);
            // This adapter always shows the call icon and hides the message area of the shared row
            // layout.
            itemView.findViewById(R.id.ivCall).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.tvMessageContainer).setVisibility(View.GONE);
        }
    }
}
