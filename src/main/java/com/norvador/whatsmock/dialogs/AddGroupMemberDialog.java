/*
 * Creates or edits a group member with a name, color, admin flag and profile image, and hands the
 * result back through MemberSaveListener. The newInstance variant that takes a member switches to
 * edit mode: onCreateView fills the fields from that member, and saving later updates the same
 * object. Picking an image first checks storage access. It asks for access under request code 5001
 * and, once access exists, opens the picker under 6004, whose result sets the image name. OK
 * validates the name, builds the member from the fields and dismisses only on success.
 */
package com.norvador.whatsmock.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CustomEditText;
import com.vanniktech.emoji.EmojiPopup;

/**
 * Adds or edits a group member. The member's color field stores the chosen color, and profilePic
 * stores the profile image name.
 */
public class AddGroupMemberDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomEditText nameInput;
    private TextView colorText, okButton;
    private RelativeLayout colorContainer;
    /**
     * New members start red, and edit mode overwrites this with the member's color.
     */
    private int selectedColor = Color.RED;
    private ViewGroup rootView;
    private ImageView emojiButton, profilePic;
    private EmojiPopup emojiPopup;
    private MemberSaveListener memberListener;
    private GroupMemberEntity member;
    /**
     * True only when a non-null member was passed in. It is handed to the listener so the listener
     * can tell an update from an addition.
     */
    private boolean editing;
    private CheckBox adminCheckBox;
    /**
     * Profile image name saved into the member. It stays null until the edited member's value or a
     * picker result sets it.
     */
    private String imagePath = null;

    public interface MemberSaveListener {
        void onMemberSaved(int requestCode, GroupMemberEntity member, boolean editMode);
    }

    /**
     * Used for new members, so member stays null and editing stays false.
     */
    private void init(int requestCode, MemberSaveListener memberListener) {
        this.requestCode = requestCode;
        this.memberListener = memberListener;
        this.restored = false;
    }

    public static AddGroupMemberDialog newInstance(int requestCode, MemberSaveListener memberListener) {
        AddGroupMemberDialog dialog = new AddGroupMemberDialog();
        dialog.init(requestCode, memberListener);
        return dialog;
    }

    public static AddGroupMemberDialog newInstance(int requestCode, GroupMemberEntity member, MemberSaveListener memberListener) {
        AddGroupMemberDialog dialog = new AddGroupMemberDialog();
        dialog.init(requestCode, member, memberListener);
        return dialog;
    }

    /**
     * A null member makes this behave like the two-argument form.
     */
    private void init(int requestCode, GroupMemberEntity member, MemberSaveListener memberListener) {
        this.requestCode = requestCode;
        this.memberListener = memberListener;
        this.restored = false;
        if (member != null) editing = true;
        this.member = member;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_group_member, container, false);
        bindViews(view);
        // Fields are filled only when editing, after bindViews has created the views.
        if (member != null) populateFields();
        return view;
    }

    private void bindViews(View view) {
        this.nameInput = (CustomEditText) view.findViewById(R.id.etMemberName);
        this.colorContainer = (RelativeLayout) view.findViewById(R.id.rlColor);
        this.rootView = (ViewGroup) view.findViewById(R.id.rootView);
        this.emojiButton = (ImageView) view.findViewById(R.id.ibEmojiButton);
        this.colorText = (TextView) view.findViewById(R.id.tvColor);
        this.okButton = (TextView) view.findViewById(R.id.tvOk);
        this.profilePic = (ImageView) view.findViewById(R.id.civProfilePic);
        this.adminCheckBox = (CheckBox) view.findViewById(R.id.cbAdmin);

        emojiButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        view.findViewById(R.id.rlColorContainer).setOnClickListener(this);
        view.findViewById(R.id.rlPicContainer).setOnClickListener(this);

        view.findViewById(R.id.tvSelectFromContact).setOnClickListener(this);

        setupEmojiPopup();

    }

    /**
     * Creates the emoji popup once; hides the emoji button if that fails.
     */
    private void setupEmojiPopup() {
        try {
            if (emojiPopup == null)
                emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(nameInput);

        } catch (Exception e) {
            e.printStackTrace();
            if (emojiButton != null) emojiButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only with a non-null member. The name is appended to the empty input and the button
     * text becomes Update. The stored image name is kept in imagePath, so saving without a new
     * pick keeps the old picture.
     */
    private void populateFields() {
        this.okButton.setText(okButton.getContext().getString(R.string.update));
        if (!TextUtils.isEmpty(this.member.getName()))
            nameInput.append(this.member.getName());
        // The color holds a color int. It is copied into selectedColor so that saving without
        // picking keeps it.
        colorContainer.setBackgroundColor(this.member.getColor());
        colorText.setTextColor(this.member.getColor());
        adminCheckBox.setChecked(this.member.isAdmin());
        selectedColor = this.member.getColor();
        imagePath = this.member.getProfilePic();
        MediaFileManager.loadImage(imagePath, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(getContext()), profilePic, true);
    }

    @Override
    public void onClick(View view) {
        // Each view wired in bindViews arrives here by its id. The emoji case retries creating the
        // popup first, in case that failed during bindViews.
        switch (view.getId()) {
            case R.id.ibEmojiButton:
                setupEmojiPopup();
                EmojiUtils.toggleEmojiKeyboard(getActivity(), emojiPopup, rootView, nameInput);
                break;
            case R.id.rlColorContainer:
                showColorPicker();
                break;
            case R.id.rlPicContainer:
                requestImagePick(true);
                break;
            case R.id.tvSelectFromContact:
                // Choosing from contacts leaves this dialog: it opens the chooser and dismisses
                // without saving anything.
                ActivityNavigator.openContactsChooser(getActivity());
                dismiss();
                break;
            case R.id.tvOk:
                // When the name is empty, saving fails and the dialog stays open with the keyboard
                // as it was.
                if (saveMember()) {
                    CommonUtils.hideKeyboard(getActivity(), nameInput);
                    dismiss();
                }
                break;

        }
    }


    private void showColorPicker() {
        // Needs both an attached context and an activity; without them no picker opens.
        if (getContext() == null || getActivity() == null) return;

        com.thebluealliance.spectrum.SpectrumDialog.Builder colorPicker = new com.thebluealliance.spectrum.SpectrumDialog.Builder(getActivity());
        colorPicker.setColors(R.array.picker_colors);
        colorPicker.setPositiveButtonText(getContext().getString(R.string.okay));
        colorPicker.setTitle(getContext().getString(R.string.pick_a_color));
        // The picker does not close on a tap. A color applies only when the positive button
        // confirms it, which arrives as positiveResult true.
        colorPicker.setDismissOnColorSelected(false);
        colorPicker.setOnColorSelectedListener(new com.thebluealliance.spectrum.SpectrumDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(boolean positiveResult, int color) {
                if (positiveResult) {
                    selectedColor = color;
                    colorContainer.setBackgroundColor(color);
                    colorText.setTextColor(color);
                }
            }
        });
        colorPicker.build().show(getFragmentManager(), com.thebluealliance.spectrum.SpectrumDialog.class.getSimpleName());

    }

    /**
     * Returns false and shows a toast when the name is empty. In edit mode the passed-in entity is
     * changed in place, so the caller's object already holds the new values when onMemberSaved
     * runs. Returns true even with no listener.
     */
    private boolean saveMember() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            Logger.showToast(getActivity(), getContext().getString(R.string.enter_member_name));
            return false;
        }
        GroupMemberEntity member = this.member == null ? new GroupMemberEntity() : this.member;
        member.setName(nameInput.getText().toString());
        member.setColor(this.selectedColor);
        member.setProfilePic(imagePath);
        member.setAdmin(adminCheckBox.isChecked());
        if (this.memberListener != null)
            memberListener.onMemberSaved(this.requestCode, member, editing);
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the 6004 picker is used. A missing IMAGE_NAME extra leaves
        // imageName null, which also sets imagePath back to null.
        if (requestCode == 6004) {
            if (resultCode == Activity.RESULT_OK) {
                String imageName = null;
                if (data != null) {
                    if (data.hasExtra("IMAGE_NAME"))
                        imageName = data.getStringExtra("IMAGE_NAME");
                }
                MediaFileManager.loadImage(imageName, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(getContext()), profilePic, true);
                imagePath = imageName;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the grant result, the pick is retried with showRequest false. That opens the
        // picker only if access now exists and never asks again, so a refusal ends the flow.
        if (requestCode == 5001)
            requestImagePick(false);
    }

    private void requestImagePick(boolean showRequest) {
        if (PermissionManager.getInstance().hasStorageAccess(getContext())) {
            // The picker is opened for this fragment, so its result comes back to onActivityResult
            // with code 6004.
            ActivityNavigator.openProfileImagePickerForFragment(getActivity(), this, 6004);
        } else if (showRequest) {
            PermissionManager.getInstance().requestWriteStoragePermissions(getActivity(), "Permission Required", 5001);
        }
    }
}
