/*
 * Offers actions for one group member: message, view, toggle admin and remove. newInstance stores
 * the member and a GroupMemberOptionsListener, and onCreate looks up the member's linked contact
 * once. onCreateView binds the buttons and fills their labels from the member's name. onClick runs
 * the chosen action and reports it to the listener with the member and the contact, which may
 * still be null. It then always dismisses the dialog.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

public class GroupMemberOptionsDialog extends BaseDialogFragment implements View.OnClickListener{
    private GroupMemberEntity member;
    /**
     * Filled asynchronously by onCreate; stays null when the member has no linked contact (-1) or
     * when a button is pressed before the lookup delivers.
     */
    private ContactEntity contact;
    private GroupMemberOptionsListener listener;
    private TextView messageButton, viewButton, makeAdminButton, removeButton, verifyButton;
    private void init(GroupMemberEntity member, GroupMemberOptionsListener listener){
        this.member = member;
        this.listener = listener;
        this.useDefaultStyle = false;
    }
    /**
     * Each label resource has its "$1" placeholder replaced by the member's name. The admin button
     * text changes only when the member is already admin; otherwise the layout's own text stays.
     * Any failure, such as a null name, is caught and may leave the labels partly set.
     */
    private void updateLabels(){
        try{
            String groupName = member.getName();
            String messageLabel = getString(R.string.message_x).replace("$1", groupName);
            messageButton.setText(messageLabel);
            String viewLabel = getString(R.string.view).replace("$1", groupName);
            viewButton.setText(viewLabel);
            String removeLabel = getString(R.string.remove).replace("$1", groupName);
            removeButton.setText(removeLabel);

            if(member.isAdmin()){
                makeAdminButton.setText(getString(R.string.dismiss_as_admin));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.tvMakeAdmin:
                    // The flag is flipped on the in-memory member before it is saved, so the
                    // listener receives the new admin state.
                    member.setAdmin(!member.isAdmin());
                    DatabaseActions.GroupMemberActions.updateGroupMember(getContext(), member);
                    if(listener != null)
                        listener.onToggleAdmin(member, contact);
                    break;
                case R.id.tvMessage:
                    if(listener != null)
                        listener.onMessage(member, contact);
                    break;
                case R.id.tvRemove:
                    // Both follow-up deletes are passed member.getGroupMemberId(), not the member's
                    // contact id.
                    DatabaseActions.GroupMemberActions.deleteGroupMember(getActivity(), member);
                    DatabaseActions.deleteByContactId(getContext(), member.getGroupMemberId());
                    DatabaseActions.AutoConversationActions.deleteAutoConversationById(getContext(), member.getGroupMemberId());

                    if(listener != null)
                        listener.onRemove(member, contact);
                    break;
                case R.id.tvView:
                    if(listener != null)
                        listener.onView(member, contact);
                    break;
                default:
                    break;

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after every branch, including tvVerify (which falls to default) and after a caught
        // exception, so each click closes the dialog.
        this.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // member is read here before any view exists, so newInstance must have set it; a null
            // member throws, the exception is caught, and contact stays null.
            long contactId = member.getMemberFromContactId();
            if(contactId != -1){
                LiveData<ContactEntity> contactLiveData = DatabaseActions.getContact(getContext(), contactId);
                // The observer removes itself after the first value, so a later change to the
                // contact is not picked up by this dialog.
                contactLiveData.observe(this, new Observer<ContactEntity>() {
                    @Override
                    public void onChanged(ContactEntity resultContact) {
                        try{
                            contact = resultContact;

                            // Only the first result is needed
                            contactLiveData.removeObserver(this);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_grroup_member_options, container, false);

        // Dismissal is requested, but the view is still built and returned; updateLabels catches
        // the failure from the null member.
        if(member == null) // we need to have member of this option
            this.dismiss();

        bindViews(rootView);
        updateLabels();
        return rootView;
    }
    public static GroupMemberOptionsDialog newInstance(GroupMemberEntity groupMemberEntity, GroupMemberOptionsListener listener){
        GroupMemberOptionsDialog fragment = new GroupMemberOptionsDialog();
        fragment.init(groupMemberEntity, listener);
        return fragment;
    }
    /**
     * All five buttons route to onClick, so each id must exist in the layout or the
     * setOnClickListener calls throw.
     */
    private void bindViews(View view){
        this.messageButton = (TextView)view.findViewById(R.id.tvMessage);
        this.viewButton = (TextView)view.findViewById(R.id.tvView);
        this.makeAdminButton = (TextView)view.findViewById(R.id.tvMakeAdmin);
        this.removeButton = (TextView)view.findViewById(R.id.tvRemove);
        this.verifyButton = (TextView)view.findViewById(R.id.tvVerify);

        this.messageButton.setOnClickListener(this);
        this.viewButton.setOnClickListener(this);
        this.makeAdminButton.setOnClickListener(this);
        this.removeButton.setOnClickListener(this);
        this.verifyButton.setOnClickListener(this);


    }
    /**
     * Each callback gets the member as edited by this dialog and its contact, which may be null.
     */
    public interface GroupMemberOptionsListener{
        void onToggleAdmin(GroupMemberEntity member, ContactEntity groupMemberContact);
        void onMessage(GroupMemberEntity member, ContactEntity groupMemberContact);
        void onRemove(GroupMemberEntity member, ContactEntity groupMemberContact);
        void onView(GroupMemberEntity member, ContactEntity groupMemberContact);
    }
}
