/*
 * Binds ContactEntity records to contact rows: a name, a lowercase group or mobile label, an
 * avatar, and a highlighted background for favourites. The highlight colour is read once from the
 * theme in the constructor. Rows share the listeners passed in and carry the contact and its
 * position as tags for those listeners to read. updateContacts refills the held list in place.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    private List<ContactEntity> contacts;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Background for favourite rows, resolved once from the theme's listItemSelectedBG attribute
     * when the adapter is built.
     */
    private int selectedColor;

    public ContactsAdapter(Context context, List<ContactEntity> contacts, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.contacts = contacts;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        try {
            Resources.Theme theme = context.getTheme();
            TypedValue typedValue = new TypedValue();
            // Passing true follows resource references, so typedValue.data holds the attribute's
            // final value.
            boolean resolved = theme.resolveAttribute(R.attr.listItemSelectedBG, typedValue, true);
            if (resolved) {
                selectedColor = typedValue.data;
            }else{
                selectedColor = R.color.item_selected_white;
            }

        }catch (Exception e){
            selectedColor = R.color.item_selected_white;
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int pos) {
        // Exceptions are printed and swallowed, leaving the row with its previous binding.
        try {
            Context context = viewHolder.itemView.getContext();
            ContactEntity contact = contacts.get(pos);
            viewHolder.nameView.setText(contact.getDisplayName());


            // A single space is written first and the label is appended to it, so the text reads
            // e.g. " mobile".
            viewHolder.lastMessageView.setText(" ");
            // isGroup() picks the "group" label and otherwise "mobile". toLowerCase() uses the
            // default locale.
            if(contact.isGroup()){
                viewHolder.lastMessageView.append(context.getString(R.string.group).toLowerCase());
            }else{
                viewHolder.lastMessageView.append(context.getString(R.string.mobile).toLowerCase());
            }
            // The placeholder gets a border of 2, which is removed once a profile picture is
            // loaded.
            viewHolder.profileView.setBorderWidth(2);
            viewHolder.profileView.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));

            // getProfilePic() is used as the profile image name. When it is empty, the placeholder
            // stays.
            if(!TextUtils.isEmpty(contact.getProfilePic())) {
                MediaFileManager.loadImage(contact.getProfilePic(), null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(context),  viewHolder.profileView, true);
                viewHolder.profileView.setBorderWidth(0);
            }else{
                viewHolder.profileView.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            }

            // Both branches set a background, so a recycled row does not keep an earlier favourite
            // highlight.
            if(contact.isFavorite()) {
                viewHolder.itemView.setBackgroundColor(selectedColor);
            }else{
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Two tags are set: the default tag holds the contact and R.id.position holds its
            // index, both for the shared listeners.
            viewHolder.itemView.setTag(contact);
            viewHolder.itemView.setTag(R.id.position, pos);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not applied.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_contacts_list_item, null);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        ContactViewHolder viewHolder = new ContactViewHolder(itemView);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        CustomTextView nameView;
        TextView lastMessageView;
        CircleImageView profileView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (CustomTextView)itemView.findViewById(R.id.tvName);
            lastMessageView = (TextView) itemView.findViewById(R.id.tvLastMessage);
            profileView = (CircleImageView)itemView.findViewById(R.id.civProfilePic);
        }
    }

    /**
     * Replaces the held list's contents in place and ignores null. The adapter must be notified
     * afterwards for rows to change, and the argument must be a different list from the held one,
     * since clear runs first.
     */
    public void updateContacts(List<ContactEntity> contacts) {
        if (contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }
    }
}
