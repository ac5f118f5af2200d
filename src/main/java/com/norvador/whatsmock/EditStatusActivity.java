/*
 * Runs a two-page status editor in which a ViewPager switches between a list of statuses and the
 * entries of one chosen status, and each page change updates the FAB, the header colours and the
 * tutorial together. The support FAB opens a contact picker on the list page and toggles a
 * floating creation menu on the entries page. The text, image and video actions each check
 * permission first, and the permission request codes are routed back through
 * onRequestPermissionsResult to retry. Image and video results return through onActivityResult and
 * are saved as entries of the status whose ID refreshAdState reads from the entries fragment.
 * Clearing the entries page, selecting a status and deleting one are all forwarded to that same
 * fragment, which is fetched as adapter item 1.
 */
package com.norvador.whatsmock;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.ContactListDialog;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.editor.StatusEntryFragment;
import com.norvador.whatsmock.editor.StatusListFragment;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.AdGate;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.views.fam.FloatingActionsMenu;
import com.norvador.whatsmock.views.fam.FloatingMenuItemListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Status editor with two pages: index 0 is StatusListFragment and index 1 is StatusEntryFragment.
 * Every getItem(1) cast below relies on that order.
 */
public class EditStatusActivity extends AdBaseActivity implements View.OnLongClickListener, View.OnClickListener,
        ContactListDialog.ContactSelectListener, StatusListFragment.StatusListListener, TutorialHelper.TutorialListener {

    /**
     * Click target laid over the screen that is clickable only while the floating menu is
     * expanded, so a tap outside the menu reaches onClick and collapses it.
     */
    private RelativeLayout touchOverlay;
    /**
     * Header tab for page 1 (entries); tapping it moves the pager there, and updatePageColors
     * gives it main_green while it is selected.
     */
    private RelativeLayout myStatusLayout;
    /**
     * Header tab for page 0 (status list), handled the same way as myStatusLayout.
     */
    private RelativeLayout myFriendsStatusLayout;
    /**
     * Holds the text, image and video creation buttons; updateFabForPage hides it on page 0 and
     * shows it on page 1.
     */
    private FloatingActionsMenu floatingMenu;
    /**
     * Shared button whose icon and meaning follow the page: it adds a contact on page 0 and
     * toggles the creation menu on page 1.
     */
    private FloatingActionButton supportFab;
    private ViewPager viewPager;

    /**
     * Set by the first back press on page 0; once it is set, every later back press on page 0 goes
     * straight to super.onBackPressed.
     */
    private boolean backPressedOnce = false;
    /**
     * True until the list-page tutorial has been shown; it starts as the inverse of a stored flag
     * keyed by StatusListFragment's simple name.
     */
    private boolean friendShowcasePending;
    /**
     * Same as friendShowcasePending, but for the entries-page tutorial, and keyed by
     * StatusEntryFragment's simple name.
     */
    private boolean statusShowcasePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_status);

        // showAddFriendShowcase and showAddStatusShowcase write these same keys as true, so a
        // tutorial that has already been shown is skipped while its flag stays set.
        friendShowcasePending = !PreferenceHelper.getFlag(getApplicationContext(),
                StatusListFragment.class.getSimpleName());

        statusShowcasePending = !PreferenceHelper.getFlag(getApplicationContext(),
                StatusEntryFragment.class.getSimpleName());

        floatingMenu = findViewById(R.id.fam);
        touchOverlay = findViewById(R.id.rlTouchOverlay);
        myStatusLayout = findViewById(R.id.rlMyStatus);
        myFriendsStatusLayout = findViewById(R.id.rlMyFriendsStatus);
        supportFab = findViewById(R.id.fabSupport);
        viewPager = findViewById(R.id.vpStatusViewPager);

        myStatusLayout.setOnClickListener(this);
        myFriendsStatusLayout.setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);

        // ViewPager does not fire onPageSelected for the page it starts on, so after the pager and
        // menu are wired, the three page-0 updates below are called directly.
        setupViewPager();
        setupFabMenu();

        // Initialize state
        updateFabForPage(0);
        updatePageColors(0);
        showPageShowcase(0);
    }

    /**
     * Setup ViewPager with adapter and page change listener
     */
    private void setupViewPager() {
        // Titles and fragments are paired by index, so both lists must keep the same length and
        // order.
        TabsPagerAdapter mAdapter = new TabsPagerAdapter(
                getSupportFragmentManager(),
                createPageFragments(),
                getPageTitles());
        viewPager.setAdapter(mAdapter);

        // A page index with no case in these three helpers still has both buttons made visible by
        // updateFabForPage, but it keeps the previous icon, colours and tutorial state.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateFabForPage(position);
                updatePageColors(position);
                showPageShowcase(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // No action needed
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // No action needed
            }
        });
    }

    /**
     * Setup FloatingActionsMenu with listeners
     */
    private void setupFabMenu() {
        // Menu visibility listener
        floatingMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.MenuVisibilityListener() {
            @Override
            public void onMenuExpanded() {
                touchOverlay.setClickable(true);
            }

            @Override
            public void onMenuCollapsed() {
                touchOverlay.setClickable(false);
            }
        });

        // Menu item click listener
        floatingMenu.setFloatingMenuListener(new FloatingMenuItemListener() {
            @Override
            public void onMenuItemClicked(int menuId) {
                // Passing true lets each action ask for a missing permission; the retry in
                // onRequestPermissionsResult passes false, so a refusal does not trigger another
                // request. Ids other than the three creation buttons are ignored.
                switch (menuId) {
                    case R.id.fabCreateImageStatus:
                        pickImage(true);
                        break;
                    case R.id.fabCreateTextStatus:
                        openTextStatus(true);
                        break;
                    case R.id.fabCreateVideoStatus:
                        pickVideo(true);
                        break;
                }
            }
        });

        // FAB click listener
        supportFab.setOnClickListener(this);

        // Menu item button listeners
        bindClickListener(R.id.fabCreateTextStatus);
        // A tap on one of these buttons reaches onClick, which only collapses the menu with the
        // tapped id, and the action itself starts in onMenuItemClicked.
        bindClickListener(R.id.fabCreateImageStatus);
        bindClickListener(R.id.fabCreateVideoStatus);

        // Touch overlay
        touchOverlay.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so this line must follow it to keep the
        // overlay inactive until the menu first expands.
        touchOverlay.setClickable(false);
    }

    /**
     * Bind click listener to a menu item
     */
    private void bindClickListener(int resId) {
        // An id that is not in the layout is skipped instead of throwing.
        View v = findViewById(resId);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Get page titles for ViewPager
     */
    private List<String> getPageTitles() {
        List<String> stringList = new ArrayList<>();
        // These titles match the tags passed to the fragments in createPageFragments.
        stringList.add("STATUS_LIST");
        stringList.add("STATUS_ENTRIES");
        return stringList;
    }

    /**
     * Create fragments for ViewPager
     */
    private List<Fragment> createPageFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        // StatusEntryFragment is created with a null second argument; onStatusSelected gives it a
        // status later through setStatus.
        fragmentList.add(StatusListFragment.newInstance("STATUS_LIST"));
        fragmentList.add(StatusEntryFragment.newInstance("STATUS_ENTRIES", null));
        return fragmentList;
    }

    /**
     * Update FAB visibility and icon based on page
     */
    private void updateFabForPage(int position) {
        // Both buttons are made visible first, so leaving page 0, which hides the menu, brings it
        // back; the switch then applies only the changes for each page.
        floatingMenu.setVisibility(View.VISIBLE);
        supportFab.setVisibility(View.VISIBLE);

        switch (position) {
            case 0: // First page
                floatingMenu.setVisibility(View.GONE);
                // On the list page the support FAB adds a contact, so it shows a person-add icon,
                // and the creation menu has no use there.
                supportFab.setImageResource(R.drawable.ic_person_add_white_24dp);
                break;
            case 1: // Second page
                // On the entries page the support FAB opens the creation menu, shown with a camera
                // icon.
                supportFab.setImageResource(R.drawable.ic_camera_alt_white_24dp);
                break;
        }
    }

    /**
     * Update page header colors based on selection
     */
    private void updatePageColors(int position) {
        // The selected page's header gets main_green and the other gets light_green2; for example,
        // position 1 darkens myStatusLayout, the entries tab.
        switch (position) {
            case 0:
                myFriendsStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.main_green));
                myStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_green2));
                break;
            case 1:
                myFriendsStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_green2));
                myStatusLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.main_green));
                break;
        }
    }

    /**
     * Show tutorial showcase for current page
     */
    private void showPageShowcase(int position) {
        // Each tutorial runs only while its pending flag is true; the showcase methods clear the
        // flag after showing, so coming back to a page does not repeat it.
        switch (position) {
            case 0:
                if (friendShowcasePending) {
                    // The delay is in milliseconds and is handed to supportFab.postDelayed.
                    showAddFriendShowcase(100);
                }
                break;
            case 1:
                if (statusShowcasePending) {
                    showAddStatusShowcase(100);
                }
                break;
        }
    }

    /**
     * Open contact selection dialog
     */
    private void showSelectionDialog() {
        // The chosen contact comes back through onContactSelected, which creates a new status
        // linked to it.
        ContactListDialog.newInstance(1, this)
                .show(getSupportFragmentManager(), ContactListDialog.class.getSimpleName());
    }

    /**
     * Return the ID of the status shown on the entries page, or 0 if it cannot be read
     */
    private Long refreshAdState() {
        // Reads getStatusId from the fragment at adapter index 1. A null adapter or a failed cast
        // throws, is logged and gives 0, and a null fragment also gives 0.
        try {
            TabsPagerAdapter adapter = (TabsPagerAdapter) viewPager.getAdapter();
            StatusEntryFragment fragment = (StatusEntryFragment) adapter.getItem(1);
            if (fragment != null) {
                return fragment.getStatusId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These codes match the ones used to start each screen: 5016 in pickVideo and 6008 in
        // pickImage. A result that is not RESULT_OK, or that has no data, is ignored.
        switch (requestCode) {
            case 5016:
                try {
                    if (resultCode == RESULT_OK && data != null) {
                        // Nothing is saved at this point; saving waits until the caption dialog is
                        // submitted.
                        askVideoCaption(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6008:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        saveImageFromResult(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Save image status from the image screen result
     */
    private void saveImageFromResult(Intent data) {
        // With no IMAGE_NAME nothing is saved; a missing IMAGE_CAPTION is passed on as null.
        String originalImage = data.getStringExtra("IMAGE_NAME");
        String caption = data.getStringExtra("IMAGE_CAPTION");
        if (originalImage != null) {
            saveImageStatus(originalImage, caption);
        }
    }

    /**
     * Ask user for video caption before saving
     */
    private void askVideoCaption(final Intent data) {
        if (data == null) return;

        EditTextDialog dialog = EditTextDialog.newInstance(
                1,
                getString(R.string.add_a_caption),
                "",
                getString(R.string.no_caption),
                "",
                true,
                new EditTextDialog.Listener() {
                    @Override
                    public void onSubmitted(int i, String s, Object data_) {
                        // Saves using the picker Intent captured from askVideoCaption, not the
                        // dialog's data_ argument, and uses the submitted text as the caption.
                        saveVideoStatus(data, s);
                    }

                    @Override
                    public void onCancelled(int i) {
                        // Do nothing
                    }
                });
        dialog.setOkLabel(getString(R.string.add));
        // Back presses and outside taps cannot dismiss the dialog, so it ends only through its
        // buttons; choosing cancel saves nothing, which drops the picked video.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), EditTextDialog.class.getSimpleName());
    }

    /**
     * Save video status
     */
    private void saveVideoStatus(Intent data, String caption) {
        Uri contentUri = data.getData();
        if (contentUri == null) return;

        // The generated name is used for the thumbnail file and stored as the entry's imageUrl,
        // which ties the entry to that file.
        String filename = CommonUtils.generateImageFileName();
        // The status id is passed as text to saveBitmapNamed, the same form pickImage uses for
        // SUB_DIR, and it also links the entry to its status.
        long statusId = refreshAdState();

        // MediaStore.Images.Media.DATA is the shared MediaColumns data column, so it also reads
        // the file path of a video row.
        String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Video.VideoColumns.DURATION};
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);

        String videoPath = null;
        long duration = 0;

        if (cursor != null) {
            try {
                // If the read fails, for example on an empty cursor or a missing column, the error
                // is logged, videoPath stays null and duration stays 0; the cursor is closed in
                // every case.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                int durationIndex = cursor.getColumnIndex(filePathColumn[1]);
                videoPath = cursor.getString(columnIndex);
                duration = cursor.getLong(durationIndex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // Fall back to the content URI when no file path is available
        String mediaPath = videoPath == null ? contentUri.toString() : videoPath;

        // The thumbnail is built from videoPath, the file path, not from the content-URI fallback
        // held in mediaPath.
        Bitmap thumbnailSource = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);

        MediaFileManager.getInstance().saveBitmapNamed(thumbnailSource,
                String.valueOf(statusId),
                filename,
                MediaFileManager.Directory.STATUS,
                null);

        // A video entry holds the caption in data, the thumbnail file name in imageUrl, the
        // playback source in videoUri and the length from the provider's DURATION column, which is
        // in milliseconds.
        StatusEntryEntity entryEntity = new StatusEntryEntity();
        entryEntity.setData(caption);
        entryEntity.setImageUrl(filename);
        entryEntity.setVideoDuration(duration);
        entryEntity.setVideoUri(mediaPath);
        entryEntity.setType(StatusEntryEntity.EntryType.VIDEO);
        entryEntity.setTime(new Date());
        entryEntity.setRefStatusId(statusId);

        DatabaseActions.StatusActions.saveStatusEntry(getApplicationContext(), entryEntity);
    }

    /**
     * Save image status
     */
    private void saveImageStatus(String imagePath, String caption) {
        // An image entry has no duration or video URI; imageUrl holds the name returned as
        // IMAGE_NAME.
        Long statusId = refreshAdState();
        StatusEntryEntity entryEntity = new StatusEntryEntity();
        entryEntity.setData(caption);
        entryEntity.setImageUrl(imagePath);
        entryEntity.setType(StatusEntryEntity.EntryType.IMAGE);
        entryEntity.setTime(new Date());
        entryEntity.setRefStatusId(statusId);

        DatabaseActions.StatusActions.saveStatusEntry(getApplicationContext(), entryEntity);
    }

    @Override
    public void onBackPressed() {
        // On the entries page, back returns to the list. On the list, the first press sets
        // backPressedOnce and leaves only if AdGate does not allow an interstitial; for example,
        // when one is allowed, press one stays and press two finishes.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            if (!backPressedOnce) {
                backPressedOnce = true;
                boolean isFullscreen = AdGate.INSTANCE.isInterstitialAllowed(this, false);
                if (!isFullscreen) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No action needed
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for the headers, the overlay, the support FAB, the creation buttons and
        // the delete button.
        switch (v.getId()) {
            case R.id.rlTouchOverlay: {
                floatingMenu.collapse();
                break;
            }

            case R.id.fabSupport: {
                // On page 0 the support FAB opens the contact picker; on page 1 it toggles the
                // creation menu.
                if (viewPager.getCurrentItem() == 0) {
                    showSelectionDialog();
                } else if (viewPager.getCurrentItem() == 1) {
                    if (floatingMenu.isExpanded()) {
                        floatingMenu.collapse();
                    } else {
                        floatingMenu.expand();
                    }
                }
                break;
            }

            case R.id.fabCreateTextStatus:
            case R.id.fabCreateImageStatus:
            case R.id.fabCreateVideoStatus: {
                // The tapped id is stored on the menu with setClickedButtonId before it collapses;
                // the text, image or video action starts in onMenuItemClicked, not here.
                collapseMenuWithSelection(v.getId());
                break;
            }

            case R.id.rlMyStatus: {
                // Tapping the tab of the page already shown does nothing.
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
            }

            case R.id.rlMyFriendsStatus: {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                break;
            }

            case R.id.ibDelete: {
                // Each delete needs confirmation: page 1 clears the selected status's entries
                // through its fragment, and page 0 runs clearAllStatus.
                if (viewPager.getCurrentItem() == 1) {
                    confirmClearEntries();
                } else if (viewPager.getCurrentItem() == 0) {
                    confirmClearStatus();
                }
                break;
            }
        }
    }

    /**
     * Collapse FAB menu and handle the selection
     */
    private void collapseMenuWithSelection(int menuId) {
        // A tap that arrives while the menu is already collapsed is ignored.
        if (floatingMenu != null && floatingMenu.isExpanded()) {
            floatingMenu.setClickedButtonId(menuId);
            floatingMenu.collapse();
        }
    }

    /**
     * Show confirmation dialog to clear status entries
     */
    private void confirmClearEntries() {
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.are_you_sure_remove_all_status_entries);
        // Only the positive button clears anything; cancel or an outside tap leaves the entries as
        // they are.
        builder.setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clearStatusEntries();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    /**
     * Show confirmation dialog to clear all status
     */
    private void confirmClearStatus() {
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.are_you_sure_remove_all_status);
        // Only the positive button runs clearAllStatus; cancel or an outside tap leaves everything
        // as it is.
        builder.setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clearAllStatus();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Do nothing
            }
        });
        builder.show();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false reports the long click as not handled.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // These codes match the permission requests in pickImage (5009), pickVideo (5015) and
        // openTextStatus (5008). Each retry passes false, so grantResults need not be read: the
        // action tests permission again and, if it is still missing, ends without asking.
        switch (requestCode) {
            case 5009:
                pickImage(false);
                break;

            case 5015:
                pickVideo(false);
                break;

            case 5008:
                openTextStatus(false);
                break;
        }
    }

    @Override
    public void onOuterCircleClick(View view) {
        // No action needed
    }

    @Override
    public void onTargetClick(View v) {
        // Tapping the tutorial target runs the page's FAB action: on page 0 it clicks supportFab
        // to open the contact picker, and on any other page it expands the creation menu.
        try {
            if (viewPager.getCurrentItem() == 0) {
                supportFab.performClick();
            } else {
                floatingMenu.expand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetLongClick(View view) {
        // No action needed
    }

    @Override
    public void onTargetCancel(View view) {
        // No action needed
    }

    /**
     * Pick video from gallery
     */
    private void pickVideo(boolean requestPermission) {
        try {
            // Without permission and with requestPermission false, as on the retry, the method
            // does nothing.
            boolean hasPermission = PermissionManager.getInstance().hasStoragePermissions(
                    EditStatusActivity.this.getApplicationContext());

            if (hasPermission) {
                // ACTION_PICK returns the chosen video as a content Uri in the result data, which
                // saveVideoStatus reads.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Select Video"),
                        5016);
            } else if (requestPermission) {
                PermissionManager.getInstance().requestStoragePermissions(EditStatusActivity.this,
                        "Permission Required",
                        5015);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open text status editor
     */
    private void openTextStatus(boolean requestPermission) {
        try {
            boolean hasPermission = PermissionManager.getInstance().hasStoragePermissions(
                    EditStatusActivity.this.getApplicationContext());

            if (hasPermission) {
                // The text screen gets the current status id as STATUS_ENTRY_ID. A null id skips
                // opening it, but the 0 that a failed read returns still opens it.
                Long statusId = refreshAdState();
                if (statusId != null) {
                    Intent intent = new Intent(EditStatusActivity.this,
                            StatusTextActivity.class);
                    intent.putExtra("STATUS_ENTRY_ID", statusId);
                    startActivity(intent);
                }
            } else if (requestPermission) {
                PermissionManager.getInstance().requestStoragePermissions(EditStatusActivity.this,
                        "Permission Required",
                        5008);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the image screen for a new image status
     */
    private void pickImage(boolean requestPermission) {
        try {
            // Image creation needs capture access as well as storage, so it is checked with
            // hasCaptureAccess and requested with requestCameraAndStorage.
            boolean hasPermission = PermissionManager.getInstance().hasCaptureAccess(
                    EditStatusActivity.this.getApplicationContext(), true);

            if (hasPermission) {
                Bundle bundle = new Bundle();
                // SUB_DIR is the current status id as text, and IMAGE_TYPE is the STATUS
                // directory; the result returns under request code 6008.
                bundle.putString("SUB_DIR", String.valueOf(refreshAdState()));
                bundle.putSerializable("IMAGE_TYPE",
                        MediaFileManager.Directory.STATUS);
                ActivityNavigator.openCamera(EditStatusActivity.this,
                        bundle, 6008);
            } else if (requestPermission) {
                PermissionManager.getInstance().requestCameraAndStorage(EditStatusActivity.this,
                        "Permission Required",
                        5009);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show add status tutorial showcase
     */
    private void showAddStatusShowcase(long delay) {
        try {
            // The flag is stored and the pending field cleared only after showTarget returns
            // without throwing; if it throws, the tutorial stays pending and can run on the next
            // visit to the page.
            supportFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        TutorialHelper.getInstance().showTarget(EditStatusActivity.this,
                                supportFab,
                                getString(R.string.showcase_status_add_status),
                                "", true, false, false,
                                EditStatusActivity.this);
                        PreferenceHelper.setFlag(EditStatusActivity.this.getApplicationContext(),
                                StatusEntryFragment.class.getSimpleName(), true);
                        statusShowcasePending = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show add friend status tutorial showcase
     */
    private void showAddFriendShowcase(long delay) {
        try {
            // Same pattern as showAddStatusShowcase, marking StatusListFragment's flag and
            // clearing friendShowcasePending only after the tutorial is shown.
            supportFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        TutorialHelper.getInstance().showTarget(EditStatusActivity.this,
                                supportFab,
                                getString(R.string.showcase_status_add_friend),
                                "", true, false, false,
                                EditStatusActivity.this);
                        PreferenceHelper.setFlag(EditStatusActivity.this.getApplicationContext(),
                                StatusListFragment.class.getSimpleName(), true);
                        friendShowcasePending = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear all status and their media files
     */
    private void clearAllStatus() {
        // The database and file steps are in separate try blocks, so a failure in one still lets
        // the other run.
        try {
            DatabaseActions.StatusActions.clearStatusEntries(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MediaFileManager.getInstance().deleteFileFromDirectory(
                    null, MediaFileManager.Directory.STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear status entries for selected status
     */
    private void clearStatusEntries() {
        try {
            // discardStatus works on whichever status the entries fragment currently holds.
            TabsPagerAdapter adapter = (TabsPagerAdapter) viewPager.getAdapter();
            StatusEntryFragment fragment = (StatusEntryFragment) adapter.getItem(1);
            if (fragment != null) {
                fragment.discardStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusDeleted(Status status) {
        try {
            // Lets the entries fragment compare the deleted status with the one it shows and clear
            // itself when they match.
            TabsPagerAdapter adapter = (TabsPagerAdapter) viewPager.getAdapter();
            StatusEntryFragment fragment = (StatusEntryFragment) adapter.getItem(1);
            if (fragment != null) {
                fragment.clearIfSameStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onContactSelected(ContactEntity contact) {
        // The new status is linked to the chosen contact by its id, converted with Long.valueOf,
        // and stamped with the current time.
        StatusEntity status = new StatusEntity();
        status.setRefContactId(Long.valueOf(contact.getContactId()));
        status.setTimestamp(new Date());
        DatabaseActions.StatusActions.saveStatus(getApplicationContext(), status);
    }

    @Override
    public void onStatusSelected(Status status) {
        // A null selection is ignored; otherwise the status is given to the entries fragment
        // before the pager moves to page 1, so that page opens showing it.
        if (status != null) {
            try {
                TabsPagerAdapter adapter = (TabsPagerAdapter) viewPager.getAdapter();
                StatusEntryFragment fragment = (StatusEntryFragment) adapter.getItem(1);
                if (fragment != null) {
                    fragment.setStatus(status);
                    viewPager.setCurrentItem(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
