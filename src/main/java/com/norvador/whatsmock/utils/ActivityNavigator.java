package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norvador.whatsmock.AddDescriptionActivity;
import com.norvador.whatsmock.AutoConversationActivity;
import com.norvador.whatsmock.CallActivity;
import com.norvador.whatsmock.ContactListActivity;
import com.norvador.whatsmock.ContactProfileImageActivity;
import com.norvador.whatsmock.ContactsChooserActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.EditStatusActivity;
import com.norvador.whatsmock.FontSettingsActivity;
import com.norvador.whatsmock.LoadDataActivity;
import com.norvador.whatsmock.ProfileActivity;
import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.ReceiveVideoCallActivity;
import com.norvador.whatsmock.SplashScreenActivity;
import com.norvador.whatsmock.UIEditorActivity;
import com.norvador.whatsmock.VideoCallActivity;
import com.norvador.whatsmock.VideoCallLibraryActivity;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utility_activities.CameraActivity;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utility_activities.PhotoEditorActivity;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;

/**
 * Starts the app's screens. Screens whose result a caller reads are started for the request code
 * that caller checks in onActivityResult.
 */
public class ActivityNavigator {

    /** Media picker results (IMAGE_NAME, IMAGE_CAPTION, IMAGE_TYPE, IS_WALLPAPER). */
    private static final int REQUEST_MEDIA_PICKER = 6003;
    /** ContactProfileImageActivity answers 1234 chat, 1235 call, 1236 video, 1237 info. */
    private static final int REQUEST_CONTACT_PROFILE = 6013;
    /** Auto conversation edits; the chat asks to enable real mode afterwards. */
    private static final int REQUEST_AUTO_CONVERSATION = 6014;
    /** UI editor; a successful result reloads the edited labels. */
    private static final int REQUEST_UI_EDITOR = 6015;
    /** Contacts chooser result carries "CONTACTS". */
    private static final int REQUEST_CONTACTS_CHOOSER = 6016;
    /** Video call library result carries "VIDEO_ENTITY". */
    private static final int REQUEST_VIDEO_LIBRARY = 6018;
    /** Font settings; the settings screen rereads the size on return. */
    private static final int REQUEST_FONT_SETTINGS = 6020;

    private static Intent withExtras(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** Outgoing voice call; extras carry CONTACT_ID. */
    public static void openCall(Activity activity, Bundle extras) {
        if (activity == null) return;
        activity.startActivity(withExtras(activity, CallActivity.class, extras));
    }

    /** Outgoing video call; extras carry CONTACT_ID and VIDEO_ENTITY. */
    public static void openVideoCall(Activity activity, Bundle extras) {
        if (activity == null) return;
        activity.startActivity(withExtras(activity, VideoCallActivity.class, extras));
    }

    /** Incoming voice call screen; extras carry CONTACT_ID (and SCHEDULE_CODE when scheduled). */
    public static void openReceiveCall(Activity activity, Bundle extras) {
        if (activity == null) return;
        activity.startActivity(withExtras(activity, ReceiveCallActivity.class, extras));
    }

    /** Incoming video call screen; extras carry CONTACT_ID (and SCHEDULE_CODE when scheduled). */
    public static void openReceiveVideoCall(Activity activity, Bundle extras) {
        if (activity == null) return;
        activity.startActivity(withExtras(activity, ReceiveVideoCallActivity.class, extras));
    }

    /** Camera capture; the result is passed on from the photo editor. */
    public static void openCamera(Activity activity, Bundle extras, int requestCode) {
        if (activity == null) return;
        activity.startActivityForResult(withExtras(activity, CameraActivity.class, extras), requestCode);
    }

    /** Photo editor for SELECTED_IMAGE_PATH; the extras (SUB_DIR, IMAGE_TYPE) are forwarded. */
    public static void openPhotoEditor(Activity activity, Bundle extras, int requestCode) {
        if (activity == null) return;
        activity.startActivityForResult(withExtras(activity, PhotoEditorActivity.class, extras), requestCode);
    }

    /** Media picker answering request 6003. */
    public static void openMediaPicker(Activity activity, Bundle extras) {
        startMediaPicker(activity, extras, REQUEST_MEDIA_PICKER);
    }

    public static void startMediaPicker(Activity activity, Bundle extras, int requestCode) {
        if (activity == null) return;
        activity.startActivityForResult(withExtras(activity, MediaPickerActivity.class, extras), requestCode);
    }

    public static void openProfileImagePicker(Activity activity, int requestCode) {
        if (activity == null) return;
        activity.startActivityForResult(new Intent(activity, ProfileImagePickerActivity.class), requestCode);
    }

    /** The result goes to the fragment's onActivityResult. */
    public static void openProfileImagePickerForFragment(Activity activity, Fragment fragment, int requestCode) {
        if (activity == null || fragment == null) return;
        fragment.startActivityForResult(new Intent(activity, ProfileImagePickerActivity.class), requestCode);
    }

    /** The picked contacts come back under "CONTACTS" for request 6016. */
    public static void openContactsChooser(Activity activity) {
        if (activity == null) return;
        activity.startActivityForResult(new Intent(activity, ContactsChooserActivity.class), REQUEST_CONTACTS_CHOOSER);
    }

    public static void openConversation(Activity activity, ContactEntity contact) {
        if (activity == null || contact == null) return;
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("CONTACT", contact);
        activity.startActivity(intent);
    }

    public static void openProfile(Activity activity, ContactEntity contact) {
        if (activity == null || contact == null) return;
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("CONTACT", contact);
        activity.startActivity(intent);
    }

    /** The contact's photo with chat, call, video and info actions, answered as 6013 results. */
    public static void openContactProfile(Activity activity, ContactEntity contact) {
        if (activity == null || contact == null) return;
        Intent intent = new Intent(activity, ContactProfileImageActivity.class);
        intent.putExtra("CONTACT", contact);
        activity.startActivityForResult(intent, REQUEST_CONTACT_PROFILE);
    }

    /** Text editor for AddDescriptionActivity; the text comes back under "DESCRIPTION". */
    public static void openTextEditor(Activity activity, String text, String title, String hint, String details, int requestCode) {
        if (activity == null) return;
        Intent intent = new Intent(activity, AddDescriptionActivity.class);
        intent.putExtra("DESCRIPTION", text);
        intent.putExtra("DESCRIPTION_TITLE", title);
        intent.putExtra("DESCRIPTION_HINT", hint);
        intent.putExtra("DESCRIPTION_DETAILS", details);
        activity.startActivityForResult(intent, requestCode);
    }

    /** UI editor opened at the given page, answering request 6015. */
    public static void openUIEditor(Activity activity, int page) {
        if (activity == null) return;
        Intent intent = new Intent(activity, UIEditorActivity.class);
        intent.putExtra("WHATSMOCK_EDITOR_PAGE", page);
        activity.startActivityForResult(intent, REQUEST_UI_EDITOR);
    }

    /** The contact's auto replies, answering request 6014. */
    public static void openAddAutoConversation(Activity activity, ContactEntity contact) {
        if (activity == null || contact == null) return;
        Intent intent = new Intent(activity, AutoConversationActivity.class);
        intent.putExtra("CONTACT", contact);
        activity.startActivityForResult(intent, REQUEST_AUTO_CONVERSATION);
    }

    /** The chosen video comes back under "VIDEO_ENTITY" for request 6018. */
    public static void openVideoCallLibrary(Activity activity, ContactEntity contact) {
        if (activity == null) return;
        Intent intent = new Intent(activity, VideoCallLibraryActivity.class);
        if (contact != null) {
            intent.putExtra("CONTACT", contact);
        }
        activity.startActivityForResult(intent, REQUEST_VIDEO_LIBRARY);
    }

    public static void openContactList(Activity activity, Bundle extras) {
        if (activity == null) return;
        activity.startActivity(withExtras(activity, ContactListActivity.class, extras));
    }

    public static void openEditStatus(Activity activity, Bundle extras) {
        if (activity == null) return;
        activity.startActivity(withExtras(activity, EditStatusActivity.class, extras));
    }

    public static void openFontSettings(Activity activity) {
        if (activity == null) return;
        activity.startActivityForResult(new Intent(activity, FontSettingsActivity.class), REQUEST_FONT_SETTINGS);
    }

    public static void openLoadData(Activity activity) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, LoadDataActivity.class));
    }

    /** With splashScreenBg the splash screen offers to change its background. */
    public static void openSplashScreen(Activity activity, boolean splashScreenBg) {
        if (activity == null) return;
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        intent.putExtra("SPLASH_SCREEN_BG", splashScreenBg);
        activity.startActivity(intent);
    }
}
