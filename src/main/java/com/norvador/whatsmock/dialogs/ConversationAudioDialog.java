/*
 * Creates or edits an audio or music message in a mock conversation. newInstance hands over the
 * contact, an existing entity (null to create one), a group member, a request code, an auto flag
 * and a SaveListener. onCreateView either makes a fresh entity with a 00:10 length or fills the
 * controls from the existing one through populate. For group contacts, direction changes drive
 * member selection through GroupMembersDialog and onMemberSelected. save checks those choices,
 * writes every control's value into the same entity and passes it to the listener. groupMemberId
 * is the state shared by populate, toggleGroupMember, onMemberSelected and save.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.AutoConversationEntity;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.utils.ToastUtils;

import java.util.Date;

public class ConversationAudioDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, GroupMembersDialog.GroupMemberSelectListener {

    private TextView titleView, groupMemberNameView, fromWhoView, okView;

    private RadioGroup fromGroup;
    private RadioButton outgoingButton, incomingButton, musicButton, audioButton, deliveredButton, seenButton;
    private EditText lengthInput;
    private Switch starredSwitch, deletedSwitch;
    private LinearLayout starredContainer;

    private GroupMemberEntity groupMember;
    private ConversationEntity conversation;
    private ContactEntity contact;
    private SaveListener saveListener;
    /**
     * 0 means no member has been chosen and -1 means outgoing cleared it. save rejects both for an
     * incoming group message.
     */
    private long groupMemberId = 0;
    /**
     * Auto mode creates an AutoConversationEntity, hides the direction and starred/deleted
     * controls, and always saves the message as incoming.
     */
    private boolean autoConversation;

    public static ConversationAudioDialog newInstance(ContactEntity contact, ConversationEntity conversation, GroupMemberEntity groupMember, int requestCode, boolean autoConversation, SaveListener saveListener) {
        ConversationAudioDialog conversationAudioDialog = new ConversationAudioDialog();
        conversationAudioDialog.setup(contact, conversation, groupMember, requestCode, autoConversation, saveListener);

        return conversationAudioDialog;
    }

    private void setup(ContactEntity contact, ConversationEntity conversation, GroupMemberEntity groupMember, int requestCode, boolean autoConversation, SaveListener saveListener) {
        this.contact = contact;
        this.conversation = conversation;
        this.groupMember = groupMember;
        this.requestCode = requestCode;
        this.autoConversation = autoConversation;
        this.saveListener = saveListener;
        // Clears the inherited cancelable flag together with the other setup values.
        cancelable = false;
    }

    private void bindViews(View rootView) {
        groupMemberNameView = rootView.findViewById(R.id.tvGroupMemberName);
        titleView = rootView.findViewById(R.id.tvTitle);
        okView = rootView.findViewById(R.id.tvOk);
        fromGroup = rootView.findViewById(R.id.rgFrom);
        outgoingButton = rootView.findViewById(R.id.rbOutgoing);
        incomingButton = rootView.findViewById(R.id.rbIncoming);
        musicButton = rootView.findViewById(R.id.rbMusic);
        audioButton = rootView.findViewById(R.id.rbAudio);
        deliveredButton = rootView.findViewById(R.id.rbDelivered);
        seenButton = rootView.findViewById(R.id.rbSeen);

        starredSwitch = rootView.findViewById(R.id.swStarred);
        deletedSwitch = rootView.findViewById(R.id.swDeleted);
        fromWhoView = rootView.findViewById(R.id.tvFromWho);
        starredContainer = rootView.findViewById(R.id.llStarredRemovedContainer);

        lengthInput = rootView.findViewById(R.id.etAudioLength);

        // Only OK is wired here. The member-name click is added in onCreateView, and only for
        // group contacts.
        okView.setOnClickListener(this);

        // In auto mode the direction group and the starred/deleted row are hidden. The from label
        // stays visible only when contact.isGroup() is true.
        if (autoConversation) {
            if (contact == null || !contact.isGroup()) {
                fromWhoView.setVisibility(View.GONE);
            }

            fromGroup.setVisibility(View.GONE);
            starredContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_conversation_audio, container, false);
        bindViews(rootView);

        // A null conversation means create mode. The entity type follows autoConversation.
        if (conversation == null) {
            if (autoConversation) {
                conversation = new AutoConversationEntity();
            } else {
                conversation = new ConversationEntity();
            }

            // With no contact, the reference id falls back to 0.
            conversation.setRefContactId(contact != null ? contact.getContactId() : 0);
            lengthInput.append("00:10");
        } else {
            populate();
        }

        // This runs after populate(), so the radio buttons restored there do not fire
        // onCheckedChanged and do not open the member picker. Member selection is wired up only
        // when contact.isGroup() is true.
        if (contact != null && contact.isGroup()) {
            fromGroup.setOnCheckedChangeListener(this);
            // Shows the member label when an edited message was restored as incoming.
            if (incomingButton.isChecked()) {
                groupMemberNameView.setVisibility(View.VISIBLE);
            }
            groupMemberNameView.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Auto mode forces incoming. For a group contact, the check-change listener is already
        // attached by now, so if incoming was not already checked this opens the member picker.
        if (autoConversation) {
            incomingButton.setChecked(true);
        }
    }

    private void populate() {
        titleView.setText(titleView.getContext().getString(R.string.edit_audio));

        // An empty stored length falls back to 00:10, the same default as create mode.
        if (!TextUtils.isEmpty(conversation.getMediaLength())) {
            lengthInput.append(conversation.getMediaLength());

            // A non-empty imageUrl locks the length field, so the stored length cannot be edited.
            if (!TextUtils.isEmpty(conversation.getImageUrl())) {
                lengthInput.setEnabled(false);
            }
        } else {
            lengthInput.append("00:10");
        }

        // Any direction other than INCOMING is shown as outgoing.
        if (conversation.getDirection() == ConversationEntity.Direction.INCOMING) {
            incomingButton.setChecked(true);
        } else {
            outgoingButton.setChecked(true);
        }

        // Carries the stored member id forward, so saving without re-picking keeps the same
        // member.
        groupMemberId = conversation.getGroupMemberId();

        // Audio Type
        if (conversation.getMessageType() == ConversationEntity.MessageType.AUDIO) {
            audioButton.setChecked(true);
        } else {
            musicButton.setChecked(true);
        }

        // Receipt Status
        if (conversation.getReceiptStatus() == ConversationEntity.ReceiptStatus.DELIVERED) {
            deliveredButton.setChecked(true);
        } else {
            seenButton.setChecked(true);
        }

        // The label comes from the groupMember passed to newInstance, not from a lookup of
        // groupMemberId.
        if (groupMember != null) {
            groupMemberNameView.setText(groupMember.getName());
            // The member's color value is used directly as the text colour.
            groupMemberNameView.setTextColor(groupMember.getColor());
        }
        starredSwitch.setChecked(conversation.isStarred());

        deletedSwitch.setChecked(conversation.isRemoved());

        okView.setText(okView.getContext().getString(R.string.update));
    }

    private void showGroupMemberPicker() {
        // The picker reports its choice back through onMemberSelected on this fragment.
        GroupMembersDialog groupMembersDialog = GroupMembersDialog.newInstance(1, conversation, false, this);
        groupMembersDialog.show(getFragmentManager(), GroupMembersDialog.class.getSimpleName());
    }

    /**
     * Only two values are possible here: AUDIO when its radio is checked, MUSIC otherwise.
     */
    private ConversationEntity.MessageType readMediaType() {
        if (audioButton.isChecked()) {
            return ConversationEntity.MessageType.AUDIO;
        } else {
            return ConversationEntity.MessageType.MUSIC;
        }
    }

    /**
     * DELIVERED when its radio is checked, SEEN otherwise, so the other receipt states cannot come
     * from this dialog.
     */
    private ConversationEntity.ReceiptStatus readStatus() {
        if (deliveredButton.isChecked()) {
            return ConversationEntity.ReceiptStatus.DELIVERED;
        } else {
            return ConversationEntity.ReceiptStatus.SEEN;
        }
    }

    private ConversationEntity.Direction readDirection() {
        if (incomingButton.isChecked()) {
            return ConversationEntity.Direction.INCOMING;
        } else {
            return ConversationEntity.Direction.OUTGOING;
        }
    }

    /**
     * Outgoing clears the member and marks it with -1, while incoming opens the picker. Nothing
     * happens unless contact.isGroup() is true.
     */
    private void toggleGroupMember() {
        if (contact != null && contact.isGroup()) {
            if (outgoingButton.isChecked()) {
                groupMemberNameView.setText("");
                groupMemberNameView.setVisibility(View.GONE);
                groupMemberId = -1;
            } else {
                showGroupMemberPicker();
            }
        }
    }

    /**
     * Checks the inputs and, if they pass, writes them into the entity and notifies the listener.
     * Returns false, keeping the dialog open, only when a group message is incoming without a
     * member. Example: incoming with groupMemberId 0 shows a toast and switches back to outgoing,
     * which through onCheckedChanged sets the id to -1 and hides the label.
     */
    private boolean save() {
        String mediaLength = "00:10";
        // An empty length field saves as 00:10.
        if (!TextUtils.isEmpty(lengthInput.getText())) {
            mediaLength = lengthInput.getText().toString();
        }

        if (contact != null && contact.isGroup() && incomingButton.isChecked()) {
            if (groupMemberId == -1 || groupMemberId == 0) {
                ToastUtils.showToast(getActivity(), outgoingButton.getContext().getString(R.string.group_member_not_selected));
                outgoingButton.setChecked(true);

                return false;
            }
        }

        conversation.setGroupMemberId(groupMemberId);
        if (autoConversation) {
            // In auto mode the direction radios are hidden, so the direction is fixed as incoming
            // whatever they hold.
            conversation.setDirection(ConversationEntity.Direction.INCOMING);
        } else {
            conversation.setDirection(readDirection());
        }
        conversation.setReceiptStatus(readStatus());
        conversation.setMessageType(readMediaType());
        conversation.setMediaLength(mediaLength);
        // The timestamp is reset to the current time on every save, including edits.
        conversation.setTimestamp(new Date(System.currentTimeMillis()));
        conversation.setStarred(starredSwitch.isChecked());
        conversation.setRemoved(deletedSwitch.isChecked());

        if (saveListener != null) {
            // The same entity instance passed in, or created in onCreateView, is mutated in place
            // and then handed over.
            saveListener.onSave(requestCode, conversation);
        }

        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        toggleGroupMember();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvOk:
                // An exception from save is printed, and the dialog stays open.
                try {
                    if (save()) {
                        dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            case R.id.tvGroupMemberName:
                // Tapping the member name re-opens the picker while incoming is checked.
                toggleGroupMember();
                break;
        }
    }

    @Override
    public void onMemberSelected(int requestCode, GroupMemberEntity groupMember, ConversationEntity conversation) {
        // A null member is ignored, so the previous id and name stay in place. The stored id comes
        // from getGroupMemberId().
        if (groupMember != null) {
            this.groupMemberId = groupMember.getGroupMemberId();
            groupMemberNameView.setText(groupMember.getName());
            groupMemberNameView.setTextColor(groupMember.getColor());
            groupMemberNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the request code from newInstance together with the filled entity.
     */
    public interface SaveListener {
        void onSave(int requestCode, ConversationEntity conversation);
    }
}
