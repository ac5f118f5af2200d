/*
 * Builds the editor's settings screen: every row of the layout goes to one click handler, which
 * covers the user's own profile picture, renaming the app through a text dialog, sharing, rating,
 * a confirmed wipe of contacts, status entries and media folders, and links to other screens. A
 * profile pick runs through requestProfileImage, which either starts the picker with request code
 * 6004 or asks for storage permissions with 5001. onActivityResult and onRequestPermissionsResult
 * then continue that flow. Between onAttach and onDetach the fragment observes the shared
 * TriggerNotifier, and each notification reloads the stored profile picture into the avatar.
 */
package com.norvador.whatsmock.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norvador.whatsmock.AdBaseActivity;
import com.norvador.whatsmock.AppInfoActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.SettingsActivity;
import com.norvador.whatsmock.analytics.AnalyticsTracker;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.events.RefreshNotifier;
import com.norvador.whatsmock.events.TriggerNotifier;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.ShareUtils;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class SettingsFragment extends BaseEditorFragment implements View.OnClickListener, EditTextDialog.Listener, Observer {

    /**
     * Avatar for the user's own profile picture; loadProfileImage fills it from a file or falls
     * back to the placeholder.
     */
    private CircleImageView avatarView;
    /**
     * Arrow that toggles the collapsible apps section; its rotation mirrors whether
     * ourAppsContainer is visible.
     */
    private ImageView expandArrow;
    private LinearLayout ourAppsContainer;
    private TextView appNameView;

    /**
     * The title travels in the arguments Bundle under "FRAGMENT_TITLE" because arguments survive
     * fragment re-creation, while constructor parameters do not.
     */
    public static Fragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TITLE", title);
        Fragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The arrow turns 180 degrees when expanded and back to 0 when collapsed, so it always points
     * the way the next tap will move the section.
     */
    private void setOurAppsExpanded(boolean expanded) {
        if (expanded) {
            ourAppsContainer.setVisibility(View.VISIBLE);
            expandArrow.setRotation(180f);
        } else {
            ourAppsContainer.setVisibility(View.GONE);
            expandArrow.setRotation(0f);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick that returns data is handled. The picker reports the chosen file
        // name back under the same "IMAGE_NAME" key that requestProfileImage used to start it.
        if (requestCode == 6004 && data!=null && resultCode == Activity.RESULT_OK) {
            try {
                String fileName = data.getStringExtra("IMAGE_NAME");
                if (fileName != null) {
                  loadProfileImage(fileName);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Paired with deleteObserver in onDetach, so update can only run while the fragment is
        // attached.
        TriggerNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivOurAppExpand:
                // Toggles by saving the opposite of the current visibility and then reading the
                // store back, so the screen always shows what was saved. If the section is
                // visible, false is saved and it collapses.
                ChatSettingsStore2.getInstance().setOurAppsShown(getContext(), ourAppsContainer.getVisibility() != View.VISIBLE);
                setOurAppsExpanded(ChatSettingsStore2.getInstance().isOurAppsShown(getContext()));
                break;

            case R.id.rlEditImage:
            case R.id.squareView:
                // Passing true lets requestProfileImage ask for storage permission when access is
                // missing.
                requestProfileImage(true);
                break;

            case R.id.llWhatsappShare:
                ShareUtils.openWhatsApp(getActivity(), "com.whatsapp");
                AnalyticsTracker.sendAppShareEvent(AnalyticsTracker.SharePlatform.WHATSAPP);
                break;

            case R.id.llShare:
                ShareUtils.shareApp(getActivity());
                AnalyticsTracker.sendAppShareEvent(AnalyticsTracker.SharePlatform.SHARE_INTENT);
                break;

            // The wipe runs only after the user confirms. The negative button does nothing, and
            // because the dialog is cancelable a back press also leaves the data untouched.
            case  R.id.llClearAll:
                if (getActivity() != null) {
                    AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getActivity());
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is checked again because the dialog can be answered
                            // after the fragment has lost its activity. The application context is
                            // used for the database calls.
                            if (getActivity() != null) {
                                DatabaseActions.clearContacts(getActivity().getApplicationContext());
                                DatabaseActions.StatusActions.clearStatusEntries(getActivity().getApplicationContext());
                                MediaFileManager.clearDirectoriesAsync(false);
                            }
                        }
                    });

                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setMessage(getString(R.string.are_you_sure));
                    builder.setTitle(getString(R.string.delete_all_conversation));
                    builder.setCancelable(true);
                    builder.show();
                }
                break;

            case  R.id.llSettings:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
                break;

            case  R.id.llAppInfo:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), AppInfoActivity.class));
                }
                break;

            case  R.id.llAppName:
            case R.id.tvAppName:
                // The fallback stays empty if the string lookup throws, so the dialog still opens
                // with no default name.
                String defaultName = "";
                try {
                    defaultName = getString(R.string.whatsmock);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses request code 1 with this fragment as listener, so the entered text comes
                // back through onSubmitted or onCancelled.
                EditTextDialog.newInstance(1, "", "", defaultName, null, true, this).show(getFragmentManager(), EditTextDialog.class.getSimpleName());
                break;

            case  R.id.llRate:
                ShareUtils.openPlayStore(getActivity());
                AnalyticsTracker.sendRateEvent(SettingsFragment.class.getSimpleName());
                break;

            case R.id.rlFunsta:
                ShareUtils.openPlayStoreById(getContext(), "com.tellavio.instafake.funsta");
                AnalyticsTracker.sendSponsoredInstallsEvent(getString(R.string.funsta), AnalyticsTracker.AnalyticsAction.CLICK);
                break;

            case R.id.rlFakenger:
                ShareUtils.openPlayStoreById(getContext(), "com.tellavio.fakechat.fakenger");
                AnalyticsTracker.sendSponsoredInstallsEvent(getString(R.string.fakenger), AnalyticsTracker.AnalyticsAction.CLICK);
                break;

            case R.id.rlTeleFun:
                ShareUtils.openPlayStoreById(getContext(), "com.tellavio.fakechat.telefun");
                AnalyticsTracker.sendSponsoredInstallsEvent(getString(R.string.telefun), AnalyticsTracker.AnalyticsAction.CLICK);
                break;

            case R.id.rlInstaDownloader:
                ShareUtils.openPlayStoreById(getContext(), "com.tellavio.utility.instadownloader");
                AnalyticsTracker.sendSponsoredInstallsEvent(getString(R.string.insta_downloader), AnalyticsTracker.AnalyticsAction.CLICK);
                break;

            case R.id.rlWowber:
                ShareUtils.openPlayStoreById(getContext(), "com.tellavio.fakechat.wowber");
                AnalyticsTracker.sendSponsoredInstallsEvent(getString(R.string.wowber), AnalyticsTracker.AnalyticsAction.CLICK);
                break;

            case  R.id.llFollowTwitter:
                CommonUtils.openUrl(getActivity(), "https://twitter.com/example_dev");
                AnalyticsTracker.sendFollowEvent(AnalyticsTracker.SocialPlatform.TWITTER);
                break;

            case  R.id.llFollowInstagram:
                CommonUtils.openUrl(getActivity(), "https://www.instagram.com/example_dev/");
                AnalyticsTracker.sendFollowEvent(AnalyticsTracker.SocialPlatform.INSTAGRAM);
                break;

            case R.id.llGetPro:
                // The upgrade screen opens only when the host is an AdBaseActivity. In any other
                // host the tap does nothing.
                if (getActivity() instanceof AdBaseActivity) {
                    ((AdBaseActivity)getActivity()).showProUpgrade(false);
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout_ attributes on the root element
        // of fragment_settings are not applied against the container.
        View rootView = inflater.inflate(R.layout.fragment_settings, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TriggerNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any answer to request 5001 retries the pick with requestPermission false. The retry
        // checks storage access itself instead of reading grantResults, and a denial ends there
        // without prompting again.
        if (requestCode == 5001) {
            requestProfileImage(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object arg) {
        try {
            if (observable instanceof TriggerNotifier) {
                // Notifications from any other Observable are ignored, and arg is unused: the
                // picture is always reloaded from the name stored in AppPreferences.
                loadProfileImage(AppPreferences.getInstance().getMyProfilePic());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View rootView) {
        expandArrow = rootView.findViewById(R.id.ivOurAppExpand);
        ourAppsContainer = rootView.findViewById(R.id.llOurAppsContainer);

        View funstaView = rootView.findViewById(R.id.rlFunsta);
        View fakengerView = rootView.findViewById(R.id.rlFakenger);
        View teleFunView = rootView.findViewById(R.id.rlTeleFun);
        View instaDownloaderView = rootView.findViewById(R.id.rlInstaDownloader);
        View wowberView = rootView.findViewById(R.id.rlWowber);
        LinearLayout sponsoredApps = rootView.findViewById(R.id.llSponsoredApps);
        // The sponsored section and one of its rows start hidden, even though click listeners are
        // attached to the rows below.
        sponsoredApps.setVisibility(View.GONE);
        wowberView.setVisibility(View.GONE);

        expandArrow.setOnClickListener(this);
        rootView.findViewById(R.id.rlEditImage).setOnClickListener(this);
        rootView.findViewById(R.id.llRate).setOnClickListener(this);
        rootView.findViewById(R.id.llShare).setOnClickListener(this);
        rootView.findViewById(R.id.llClearAll).setOnClickListener(this);
        rootView.findViewById(R.id.llAppInfo).setOnClickListener(this);
        rootView.findViewById(R.id.llAppName).setOnClickListener(this);

        funstaView.setOnClickListener(this);
        fakengerView.setOnClickListener(this);
        teleFunView.setOnClickListener(this);
        instaDownloaderView.setOnClickListener(this);
        wowberView.setOnClickListener(this);

        rootView.findViewById(R.id.llFbShare).setOnClickListener(this);
        rootView.findViewById(R.id.llWhatsappShare).setOnClickListener(this);
        rootView.findViewById(R.id.llFollowTwitter).setOnClickListener(this);
        rootView.findViewById(R.id.llFollowInstagram).setOnClickListener(this);
        rootView.findViewById(R.id.llSettings).setOnClickListener(this);

        rootView.findViewById(R.id.squareView).setOnClickListener(this);

        avatarView = rootView.findViewById(R.id.civProfilePic);
        appNameView = rootView.findViewById(R.id.tvAppName);
        appNameView.setOnClickListener(this);

        // The placeholder is set first, so the avatar still shows something when storage access is
        // missing or the load below fails.
        avatarView.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));

        if (PermissionManager.getInstance().hasStorageAccess(getActivity())) {
            loadProfileImage(AppPreferences.getInstance().getMyProfilePic());
        }

        try {
            // Starts from a built-in default name. When the host is MainActivity, the name comes
            // from its refreshAdState instead.
            String name = "WhatsMock";
            if (getActivity() instanceof MainActivity) {
                name = ((MainActivity)getActivity()).refreshAdState();
            }
            appNameView.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores imgName as the current profile picture before checking the file, so the preference
     * changes even when the file turns out to be missing. The path is resolved in the PROFILE
     * directory. Every failure ends in the placeholder or in a caught exception.
     */
    private void loadProfileImage(String imgName) {
        try {
            if (getActivity() != null) {
                AppPreferences.getInstance().setProfilePic(imgName);
                String imgPath = MediaFileManager.getInstance().getFilePath(imgName, null, MediaFileManager.Directory.PROFILE, false);

                if (PermissionManager.getInstance().hasStoragePermissions(getContext()) && !TextUtils.isEmpty(imgPath)) {
                    File file = new File(imgPath);

                    // Clearing the view first resets the URI that ImageView remembers, so setting
                    // the same path again redraws the file's current content instead of being
                    // skipped as unchanged.
                    avatarView.setImageBitmap(null);

                    // A file of 50 bytes or fewer is treated as unusable and shows the
                    // placeholder. Only a real image broadcasts its path through RefreshNotifier.
                    if (file.exists() && file.length() > 50) {
                        avatarView.setImageURI(Uri.parse(imgPath));
                        RefreshNotifier.getInstance().notifyRefresh(imgPath);
                    } else {
                        avatarView.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));
                    }
                } else {
                    avatarView.setImageBitmap(null);
                    avatarView.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestProfileImage(boolean requestPermission) {
        // Returns early when the fragment is not added, since starting an activity for result or
        // asking for permissions needs an attached fragment.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (PermissionManager.getInstance().hasStorageAccess(getActivity().getApplicationContext())) {
            Intent intent = new Intent(getActivity(), ProfileImagePickerActivity.class);
            // Each pick gets a freshly generated file name, which the picker hands back with
            // result 6004.
            intent.putExtra("IMAGE_NAME", CommonUtils.generateImageFileName());
            startActivityForResult(intent, 6004);
        } else if (requestPermission) {
            // 5001 comes back in onRequestPermissionsResult, which retries the pick without
            // prompting. Asked through the fragment, so that the answer is delivered here.
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5001);
        }
    }

    /**
     * Empty input falls back to the default name string. The name is shown and passed to
     * setAppName only when the host is MainActivity; in any other host the submission has no
     * effect. requestCode is not checked.
     */
    @Override
    public void onSubmitted(int requestCode, String text, Object data) {
        try {
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.whatsmock);
            }
            if (getActivity() instanceof MainActivity) {
                appNameView.setText(text);
                ((MainActivity)getActivity()).setAppName(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling leaves the current name unchanged.
     */
    @Override
    public void onCancelled(int requestCode) {
    }
}
