/*
 * Screen for creating a new mock contact or editing one passed in under the "CONTACT" extra, with
 * name, about text, phone, profile picture and a presence status. onCreate binds the views, fills
 * them from the contact if one was given, and may start a first-run tutorial that first points at
 * the picture and then at the save button. Picked pictures arrive through onActivityResult, and
 * currentImageName and previousImageName track them so that files no longer used are deleted.
 * saveContact writes the form into the database, either as an insert or as an update, and returns
 * the entity to the caller as the activity result.
 */
package com.norvador.whatsmock;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.norvador.whatsmock.analytics.AnalyticsTracker;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.SafeTimePickerDialog;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.AdGate;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomEditText;
import com.norvador.whatsmock.views.CustomTextView;
import com.vanniktech.emoji.EmojiPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Add new dummy contact
 */

public class AddContactActivity extends AdBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener, TutorialHelper.TutorialListener {
    private CustomEditText nameInput;

    private CustomEditText phoneInput;

    private CustomEditText aboutInput;

    private CustomTextView aboutDateView;

    private CustomTextView timeView;

    private TextView saveView;

    private TextView createUserView;

    private CircleImageView profileImageView;

    private Calendar calendar;

    /**
     * Used both to parse a stored last-seen time and to show the picked time, so the stored string
     * and the label share one form, such as "09:00".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Formats today's date for the about line, such as "March 5"; month names follow the device
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d", Locale.getDefault());


    private RadioButton hideLastSeenButton;

    private RadioButton onlineButton;

    private RadioButton typingButton;

    private RadioButton timeButton;

    private RadioButton customButton;

    private RelativeLayout timeContainer;

    private RelativeLayout customContainer;

    private CustomEditText customStatusInput;

    private RadioGroup lastSeenGroup;

    /**
     * Contact being edited, or null when a new one is created; it decides between edit mode and
     * create mode, insert or update, and whether going back asks to save.
     */
    private ContactEntity contact;

    /**
     * File name of the picture shown now; it is what gets saved with the contact.
     */
    private String currentImageName;

    /**
     * Last picture picked during this visit, kept so it can be deleted when another pick replaces
     * it.
     */
    private String previousImageName;

    private ImageView emojiButton;

    private EmojiPopup emojiPopup;

    private ViewGroup rootView;

    /**
     * True until the tutorial has been finished once; while true, the save tap skips the ad and
     * the back key moves the tutorial on.
     */
    private boolean showShowcase;

    /**
     * Makes sure the interstitial check runs at most once per screen instance.
     */
    private boolean adShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tutorial is shown only while the preference flag keyed by this class's simple name
        // is still unset.
        super.onCreate(savedInstanceState);
        // Show showcase introducing the user to layout.
        showShowcase = !PreferenceHelper.getFlag(getApplicationContext(), AddContactActivity.class.getSimpleName());

        setContentView(R.layout.activity_add_contact);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) {
                contact = intent.getParcelableExtra("CONTACT");
            }
        }
        // Views must be bound before populateFields and the defaults below write into them.
        bindViews();
        if (contact != null) {
            populateFields();
        } else {
            nameInput.append("User");
        }

        // The about date is always today, also when editing, because populateFields never sets it.
        aboutDateView.setText(dateFormat.format(new Date(System.currentTimeMillis())));

        // populateFields sets calendar only for a LAST_SEEN contact; in every other case the time
        // picker starts at 09:00.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
            timeView.setText("09:00");
        }

        if (showShowcase) {
            showProfilePicker();
        }
    }

    private void bindViews() {

        // Bind edittext fields
        nameInput = (CustomEditText) findViewById(R.id.etName);
        aboutInput = (CustomEditText) findViewById(R.id.etAbout);
        phoneInput = (CustomEditText) findViewById(R.id.etPhone);
        customStatusInput = (CustomEditText) findViewById(R.id.etCustom);

        aboutDateView = (CustomTextView) findViewById(R.id.tvAboutDate);
        timeView = (CustomTextView) findViewById(R.id.tvTime);

        // Bind Clickable
        findViewById(R.id.rlAddImage).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);


        saveView = (TextView) findViewById(R.id.tvSave);
        saveView.setOnClickListener(this);
        createUserView = (TextView) findViewById(R.id.tvCreateUser);


        profileImageView = (CircleImageView) findViewById(R.id.civProfilePic);
        profileImageView.setOnClickListener(this);

        // Bind radio button groups
        hideLastSeenButton = findViewById(R.id.rbHideLastSeen);
        lastSeenGroup = findViewById(R.id.rgLastSeen);
        lastSeenGroup.setOnCheckedChangeListener(this);
        onlineButton = findViewById(R.id.rbOnline);
        typingButton = findViewById(R.id.rbTyping);
        timeButton = findViewById(R.id.rbTime);
        customButton = findViewById(R.id.rbCustom);

        timeContainer = findViewById(R.id.rlTimeContainer);
        customContainer = findViewById(R.id.rlCustomContainer);

        findViewById(R.id.btEditTime).setOnClickListener(this);

        // Set up emoji functionality.
        rootView = findViewById(R.id.rootView);
        emojiButton = findViewById(R.id.ibEmojiButton);
        emojiButton.setOnClickListener(this);
        // The emoji popup is tied to the name field, so emoji picked there go into the name.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(nameInput);
    }

    /**
     * Copies the contact into the form and switches the heading to edit mode; an empty stored name
     * falls back to "User".
     */
    private void populateFields() {
        createUserView.setText(getString(R.string.edit_contact));

        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            nameInput.append(contact.getDisplayName());
        } else {
            nameInput.append("User");
        }

        aboutInput.setText(contact.getAbout());
        phoneInput.setText(contact.getPhoneNumber());
        currentImageName = contact.getProfilePic();
        MediaFileManager.loadImage(currentImageName, null, MediaFileManager.Directory.PROFILE,
                AvatarPlaceholder.getPlaceholderResource(getApplicationContext()), profileImageView, true);

        if (contact.getPresence() == ContactEntity.PresenceStatus.LAST_SEEN) {
            calendar = Calendar.getInstance();
            try {
                // Parsing "HH:mm" yields only hour and minute, so calendar's date is meaningless
                // and only those two fields are read later; if parsing fails, 09:00 is used.
                calendar.setTime(timeFormat.parse(contact.getLastSeenTime()));
                timeView.setText(timeFormat.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 0);
                timeView.setText("09:00");
            }
        } else if (contact.getPresence() == ContactEntity.PresenceStatus.CUSTOM) {
            customStatusInput.setText(contact.getLastSeenTime());
        }

        // The listener is detached so that checking the stored status does not run
        // onCheckedChanged and move the tutorial on; the containers are then updated by hand and
        // the listener is put back.
        lastSeenGroup.setOnCheckedChangeListener(null);

        switch (contact.getPresence()) {
            case NONE: {
                hideLastSeenButton.setChecked(true);
                break;
            }
            case ONLINE: {
                onlineButton.setChecked(true);
                break;
            }
            case TYPING: {
                typingButton.setChecked(true);
                break;
            }
            case LAST_SEEN: {
                timeButton.setChecked(true);
                break;
            }
            case CUSTOM: {
                customButton.setChecked(true);
                break;
            }
        }

        updateContainerVisibility(lastSeenGroup.getCheckedRadioButtonId());
        lastSeenGroup.setOnCheckedChangeListener(this);
    }



    /**
     * Points the tutorial at the profile picture; post runs it later on the main thread, after
     * onCreate has returned.
     */
    private void showProfilePicker() {
        try {
            profileImageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (profileImageView != null) {
                            TutorialHelper.getInstance().showTarget(AddContactActivity.this,
                                    profileImageView, getString(R.string.add_image), "",
                                    true, false, false, AddContactActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a dialog asking user whether to save changes to the edited contact or not.
     */
    private void showUnsavedChangesDialog() {
        // Shown only when going back from edit mode: "yes" leaves only if the save succeeds (the
        // name is not empty), "no" leaves without saving.
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
        builder.setTitle(R.string.save_changes);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (saveContact()) {
                    finish();
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        builder.show();
    }


    /**
     * Save the dummy contact and return it as the activity result.
     */
    private boolean saveContact() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            Logger.showToast(getApplicationContext(), getString(R.string.username_required));
            return false;
        }

        String oldImageName = null;
        ContactEntity currentContact = contact;
        ContactEntity newEntity;

        if (currentContact != null) {
            // In edit mode the passed-in entity is changed in place, and its old picture name is
            // kept so a replaced file can be deleted below.
            newEntity = currentContact;
            oldImageName = currentContact.getProfilePic();
        } else {
            newEntity = new ContactEntity();
        }

        newEntity.setLastUpdated(System.currentTimeMillis());
        newEntity.setDisplayName(nameInput.getText().toString());
        // Empty about and phone fields are stored as "" and never as null.
        newEntity.setAbout(!TextUtils.isEmpty(aboutInput.getText()) ? aboutInput.getText().toString() : "");
        newEntity.setPhoneNumber(!TextUtils.isEmpty(phoneInput.getText()) ? phoneInput.getText().toString() : "");
        newEntity.setAboutDate(aboutDateView.getText().toString());

        ContactEntity.PresenceStatus presenceStatus = refreshAdState();

        // lastSeenTime holds the clock text for LAST_SEEN and the typed text for CUSTOM; for other
        // statuses an edited contact keeps its earlier value.
        if (presenceStatus == ContactEntity.PresenceStatus.LAST_SEEN) {
            newEntity.setLastSeenTime(timeView.getText().toString());
        } else if (presenceStatus == ContactEntity.PresenceStatus.CUSTOM) {
            newEntity.setLastSeenTime(customStatusInput.getText().toString());
        }


        newEntity.setPresence(presenceStatus);
        newEntity.setProfilePic(currentImageName);

        if (currentContact == null) {
            DatabaseActions.saveContact(getApplicationContext(), newEntity);
        } else {
            DatabaseActions.updateContact(getApplicationContext(), newEntity);
        }

        // Delete previous file, if current contact has new picture than last saved contact
        if (oldImageName != null && !oldImageName.equals(currentImageName)) {
            MediaFileManager.getInstance().deleteFile(oldImageName, MediaFileManager.Directory.PROFILE);
        }

        Intent intent = new Intent();
        intent.putExtra("CONTACT", newEntity);
        setResult(RESULT_OK, intent);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 6004 is the request code pickImage passes to the picker.
        if (requestCode == 6004) {
            if (resultCode == RESULT_OK) {
                String imageName = null;

                if (data != null && data.hasExtra("IMAGE_NAME")) {
                    imageName = data.getStringExtra("IMAGE_NAME");
                }

                // A result without "IMAGE_NAME" gives a null name, which shows the placeholder and
                // clears the current picture.
                MediaFileManager.loadImage(imageName, null,
                        MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(getApplicationContext()),
                        profileImageView, true);

                currentImageName = imageName;

                // Picks replace each other within one visit: after picking x and then y, x is
                // deleted; the contact's saved picture is not deleted here, only in saveContact.
                if (previousImageName != null) {
                    // Since we have created new image, old image should be deleted.
                    MediaFileManager.getInstance().deleteFile(previousImageName, MediaFileManager.Directory.PROFILE);
                }

                previousImageName = imageName;

            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // During the tutorial, back does not leave: it points at the save button, marks the
            // tutorial as done and stays on screen.
            if (showShowcase) {
                showShowcaseDelayed(0);
                if (showShowcase) {
                    PreferenceHelper.setFlag(getApplicationContext(), AddContactActivity.class.getSimpleName(), true);
                    showShowcase = false;
                }
                return;
            }

            if (contact != null) {
                showUnsavedChangesDialog();
                return;
            }
            // Delete image created, if no contact is generated
            if (currentImageName != null && (contact == null || contact.getProfilePic() == null ||
                    !contact.getProfilePic().equals(currentImageName))) {
                MediaFileManager.getInstance().deleteFile(currentImageName, MediaFileManager.Directory.PROFILE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Still runs after a caught exception, so the screen closes anyway.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 5001 matches the storage request in pickImage; passing false opens the picker only
            // if access was granted and never asks again, so a denial ends here.
            case 5001:
                pickImage(false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateContainerVisibility(checkedId);
        // Picking a presence status is the tutorial step before the save button.
        if (showShowcase) {
            showShowcaseDelayed(0);
        }
    }

    @Override
    public void onClick(View view) {
        CommonUtils.hideKeyboard(this, view);
        boolean adDisplayed;
        switch (view.getId()) {
            case R.id.ibEmojiButton: {
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, nameInput);
                break;
            }
            case R.id.btEditTime:
                // The dialog opens at calendar's current hour and minute in 24-hour form; the
                // choice comes back through onTimeSet.
                SafeTimePickerDialog dialog = new SafeTimePickerDialog(this, this,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
                break;

            case R.id.rlAddImage:
            case R.id.civProfilePic:
                pickImage(true);
                break;

            case R.id.tvSave: {
                adDisplayed = false;
                // The ad is tried only on the first save tap and never during the tutorial; if it
                // is allowed, this tap does not save, and the next tap saves because adShown is
                // then true.
                if (!showShowcase && !adShown) {
                    adShown = true;
                    adDisplayed = AdGate.INSTANCE.isInterstitialAllowed(this, false);
                }

                // If no AD displayed, save current contact.
                if (!adDisplayed) {
                    if (saveContact()) {
                        // The first save during the tutorial marks it as done and sends the
                        // first-contact analytics event.
                        if (showShowcase) {
                            PreferenceHelper.setFlag(getApplicationContext(), AddContactActivity.class.getSimpleName(), true);
                            AnalyticsTracker.sendFirstContactEvent(false);
                        }
                        finish();
                        break;
                    }
                }
                break;
            }
            case R.id.ibBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Update visibility of the containers, if presence status RadioButton has been chosen.
     * @param checkedRadioId    Currently chosen radio button id.
     */
    private void updateContainerVisibility(int checkedRadioId) {
        customContainer.setVisibility(View.GONE);
        timeContainer.setVisibility(View.GONE);

        switch (checkedRadioId) {
            case R.id.rbTime:
                timeContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.rbCustom:
                customContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; for example 14 and 5 show "14:05".
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        timeView.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * A delay of 0 still posts to the queue, so the target is shown after the current event has
     * finished.
     */
    private void showShowcaseDelayed(long delay) {
        try {
            saveView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (saveView != null) {
                            TutorialHelper.getInstance().showTarget(AddContactActivity.this, saveView,
                                    getString(R.string.showcase_title_save_conversation),
                                    "", true, true,
                                    false, AddContactActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetClick(View view) {
        try {
            if (view == profileImageView) {
                profileImageView.performClick();
            } else if (view == saveView) {
                saveView.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetLongClick(View view) {

    }

    @Override
    public void onOuterCircleClick(View view) {

    }

    @Override
    public void onTargetCancel(View view) {

    }

    /**
     * Functionality for picking profile picture
     * @param fromUser whether the storage permission should be requested if it isn't granted yet.
     */
    private void pickImage(boolean fromUser) {
        if (PermissionManager.getInstance().hasStorageAccess(getApplicationContext())) {
            ActivityNavigator.openProfileImagePicker(this, 6004);
        } else if (fromUser) {
            PermissionManager.getInstance().requestWriteStoragePermissions(this,
                    "Permission Required",
                    5001);
        }
    }

    /**
     * Determine presence status chosen by the user
     * @return selected presence status
     */
    private ContactEntity.PresenceStatus refreshAdState() {
        ContactEntity.PresenceStatus status = ContactEntity.PresenceStatus.NONE;

        if (onlineButton.isChecked()) {
            status = ContactEntity.PresenceStatus.ONLINE;
        } else if (typingButton.isChecked()) {
            status = ContactEntity.PresenceStatus.TYPING;
        } else if (timeButton.isChecked()) {
            status = ContactEntity.PresenceStatus.LAST_SEEN;
        } else if (customButton.isChecked()) {
            status = ContactEntity.PresenceStatus.CUSTOM;
        }
        return status;
    }


}
