/*
 * Hosts the main four-tab screen (camera, chats, status, calls) on a ViewPager with a TabLayout,
 * and swaps the toolbar icons, floating buttons, tab colours and tutorial hints whenever the
 * selected page changes. onCreate reads stored flags and theme colours, builds the pager and tabs,
 * selects the chats tab and then runs showPendingTips, which picks at most one start-up prompt.
 * Tutorial callbacks, the app-name dialog and the what's-new dialog chain back into the app-name
 * and contact tips, and each tip sets a stored flag so it is not offered again. Search text goes
 * to the ValueNotifier singleton on every keystroke, and contacts picked from the system address
 * book are copied into the app database with their number and photo. Screenshots and screen
 * sharing wait for storage permission and are posted to a Handler that keeps only the latest
 * request.
 */
package com.norvador.whatsmock;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvador.whatsmock.adapters.TabPagerAdapter;
import com.norvador.whatsmock.analytics.AdMediationManager;
import com.norvador.whatsmock.analytics.AnalyticsTracker;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ChartboostManager;
import com.norvador.whatsmock.analytics.ChatSettingsStore;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.editor.CallLogsFragment;
import com.norvador.whatsmock.editor.ContactsFragment;
import com.norvador.whatsmock.editor.SettingsFragment;
import com.norvador.whatsmock.editor.StatusFragment;
import com.norvador.whatsmock.editor.WhatsNewDialogFragment;
import com.norvador.whatsmock.models.ChatInfo;
import com.norvador.whatsmock.events.TriggerNotifier;
import com.norvador.whatsmock.events.ValueNotifier;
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
import com.norvador.whatsmock.utils.ShareUtils;
import com.norvador.whatsmock.views.TabLabelView;
import com.norvador.whatsmock.views.fam.FloatingActionsMenu;
import com.norvador.whatsmock.views.fam.FloatingMenuItemListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.tellavio.apprate.AppRateManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AdBaseActivity implements View.OnLongClickListener, View.OnClickListener, EditTextDialog.Listener, TutorialHelper.TutorialListener, WhatsNewDialogFragment.OnWhatsNewDismissListener {
    /**
     * Request code for the system contact picker started in launchContactPicker; onActivityResult
     * matches on it to import the chosen contact.
     */
    private static final int GALLERY_REQUEST_CODE = 6010;
    /**
     * Request code that onActivityResult matches to refresh the tabs and app name and then
     * continue the tip chain.
     */
    private static final int ADD_CONTACT_REQUEST_CODE = 6015;
    /**
     * Current display name of the app, loaded from ChatSettingsStore2 in onCreate and replaced by
     * setAppName.
     */
    private String appName;
    private ImageView composeButton;
    private EditText searchField;
    private RelativeLayout searchContainer;
    private RelativeLayout touchOverlay;
    /**
     * Created lazily by takeScreenshot or shareScreen; both clear its queue before posting, so
     * only the most recent screenshot request runs.
     */
    private Handler handler;
    /**
     * True while the stored "AppName" flag is unset; showAppNameTip clears it and stores the flag.
     */
    private boolean appNameTipPending;
    /**
     * True while the flag keyed by this class's simple name is unset; showContactTip clears both
     * once the tip is shown.
     */
    private boolean contactTipPending;
    /**
     * True while the flag keyed by CallLogsFragment's simple name is unset; showCallTip clears
     * both once the tip is shown.
     */
    private boolean callTipPending;
    private TextView appNameView;
    private ImageView searchBackButton;
    private FloatingActionsMenu floatingMenu;
    private FloatingActionButton supportFab;
    private ImageView searchButton;
    private ImageView moreButton;
    private ImageView searchClearButton;
    /**
     * Set by the offset listener below.
     */
    private boolean appBarExpanded;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabLabelView contactsTabView;
    private TabLabelView statusTabView;
    private TabLabelView callsTabView;
    /**
     * Title colours chosen once by applyThemeColors from the dark-mode setting and applied by
     * updateTabColors.
     */
    private int selectedTabColor;
    private int unselectedTabColor;
    /**
     * Drawable resource ids, not colours, for the dot behind the chats badge and the status
     * indicator, in their selected and unselected forms.
     */
    private int selectedTabDot;
    private int unselectedTabDot;
    private boolean uiEditorPending;

    /**
     * AppBarLayout reports offset 0 when fully expanded and a negative offset as it collapses, so
     * only offset 0 counts as expanded.
     */
    private AppBarLayout.OnOffsetChangedListener listener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            appBarExpanded = offset == 0;
        }
    };

    /**
     * Skips ids that are missing from the layout, so a layout without one of the FAB buttons does
     * not throw here.
     */
    private void setClickListenerById(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }
    /**
     * Records which menu button was pressed before collapsing, so the menu holds that id when it
     * closes; the switch in setupFabListeners maps these same ids to actions. Does nothing while
     * the menu is already collapsed.
     */
    private void closeFabMenuWithButton(int clickedButtonId) {
        if (floatingMenu != null && floatingMenu.isExpanded()) {
            floatingMenu.setClickedButtonId(clickedButtonId);
            floatingMenu.collapse();
        }
    }
    /**
     * Starts true; the first back press that reaches the exit step clears it, so the next such
     * press finishes the activity.
     */
    private boolean backPressedOnce = true;
    private List<Fragment> createFragments() {
        // List order fixes the page indices the rest of the class switches on: 0 camera, 1 chats,
        // 2 status, 3 calls.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SettingsFragment.newInstance("CAMERA"));
        fragments.add(ContactsFragment.newInstance(getString(R.string.chats).toUpperCase()));
        fragments.add(StatusFragment.newInstance(getString(R.string.status).toUpperCase()));
        fragments.add(CallLogsFragment.newInstance(getString(R.string.calls).toUpperCase()));
        return fragments;
    }
    private List<String> getEmptyNames() {
        List<String> emptyNames = null;

        return emptyNames;
    }
    private void updateTabUi(int pos) {
        // Each tab's one-time hint is shown only while its TutorialHelper flag is set and the flag
        // is cleared right after, so switching back to a tab does not repeat the hint.
        switch (pos) {
            case 0:
                AdMediationManager.getInstance().isAdsEnabled();
                // Tabs 0 and 2 show the compose icon in the toolbar button and tabs 1 and 3 the
                // search icon; onClick uses the same split to choose between the info dialog and
                // search mode.
                searchButton.setImageResource(R.drawable.ic_action_compose);
                break;

            case 1:
                searchButton.setImageResource(R.drawable.ic_search_white_24dp);

                if (TutorialHelper.getInstance().getShown()) {
                    TutorialHelper.getInstance().showHint(this, supportFab, getString(R.string.create_new_contact), true, Gravity.TOP);
                    TutorialHelper.getInstance().setShown(false);
                }
                break;

            case 2:
                if (TutorialHelper.getInstance().getActive()) {
                    TutorialHelper.getInstance().showHint(this, supportFab, getString(R.string.create_a_status), true, Gravity.TOP);
                    TutorialHelper.getInstance().setActive(false);
                }

                searchButton.setImageResource(R.drawable.ic_action_compose);
                break;

            case 3:
                searchButton.setImageResource(R.drawable.ic_search_white_24dp);

                if (TutorialHelper.getInstance().getDismissed()) {
                    TutorialHelper.getInstance().showHint(this, supportFab, getString(R.string.make_prank_call), true, Gravity.TOP);
                    TutorialHelper.getInstance().setDismissed(false);
                }

                // The call-log tip needs this tab to be current at the moment showCallTip checks,
                // which is why it is triggered from here rather than from onCreate.
                if (callTipPending) {
                    showCallTip(100);
                }

                break;
        }

        // Runs for every position, including 0, so the tab labels always follow the page.
        updateTabColors(pos);
    }
    /**
     * Needs the tab views built by setupTabBadges; if they are null this throws, which onCreate's
     * try around setupTabs absorbs.
     */
    private void updateTabColors(int position) {
        // Resets every label and dot to the unselected look first, so each case only has to mark
        // its own tab; position 0 (camera) leaves all three unselected.
        contactsTabView.setTabTitleColor(unselectedTabColor);
        statusTabView.setTabTitleColor(unselectedTabColor);
        callsTabView.setTabTitleColor(unselectedTabColor);

        contactsTabView.setTabBadgeBackgroundDrawable(unselectedTabDot);
        statusTabView.setTabDotBackgroundDrawable(unselectedTabDot);

        switch (position) {
            case 0:
                break;

            case 1:
                contactsTabView.setTabTitleColor(selectedTabColor);

                contactsTabView.setTabBadgeBackgroundDrawable(selectedTabDot);
                statusTabView.setTabDotBackgroundDrawable(unselectedTabDot);
                break;

            case 2:
                statusTabView.setTabTitleColor(selectedTabColor);

                contactsTabView.setTabBadgeBackgroundDrawable(unselectedTabDot);
                statusTabView.setTabDotBackgroundDrawable(selectedTabDot);

                // Opening the status tab hides its badge; setStatusBadgeVisible can show it again.
                statusTabView.setBadgeVisible(false);
                break;

            case 3:
                callsTabView.setTabTitleColor(selectedTabColor);

                contactsTabView.setTabBadgeBackgroundDrawable(unselectedTabDot);
                statusTabView.setTabDotBackgroundDrawable(unselectedTabDot);
                break;
        }

    }
    /**
     * Makes both buttons visible first and then hides per tab, so leaving the camera tab restores
     * them. Only the chats tab keeps the expandable menu; tab 0 hides both.
     */
    private void updateFabVisibility(int position) {
        floatingMenu.setVisibility(View.VISIBLE);
        supportFab.setVisibility(View.VISIBLE);

        switch (position) {
            case 0:
                floatingMenu.setVisibility(View.GONE);
                supportFab.setVisibility(View.GONE);
                break;

            case 1:
                supportFab.setImageResource(R.drawable.ic_action_compose);
                break;

            case 2:
                floatingMenu.setVisibility(View.GONE);
                supportFab.setImageResource(R.drawable.ic_camera_alt_white_24dp);
                break;

            case 3:
                floatingMenu.setVisibility(View.GONE);
                supportFab.setImageResource(R.drawable.ic_action_new_call);
                break;
        }
    }
    /**
     * Null check lets this be called before setupTabBadges has created the view or after it
     * failed.
     */
    public void setStatusBadgeVisible(boolean visible) {
        if (statusTabView != null) {
            statusTabView.setBadgeVisible(visible);
        }
    }
    private void setupViewPager() {
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), createFragments(), getEmptyNames()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                updateFabVisibility(page);
                // close search if in searching mode
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    // Leaving search mode on a page change also clears the query, so a filter
                    // typed on one tab is not carried to another.
                    setSearchMode(false);
                }

                updateTabUi(page);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    private void setupFabListeners() {
        floatingMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.MenuVisibilityListener() {
            @Override
            public void onMenuExpanded() {
                // The full-screen overlay takes taps only while the menu is open; a tap on it
                // reaches onClick and collapses the menu.
                touchOverlay.setClickable(true);
            }

            @Override
            public void onMenuCollapsed() {
                touchOverlay.setClickable(false);
            }
        });

        floatingMenu.setFloatingMenuListener(new FloatingMenuItemListener() {
            @Override
            public void onMenuItemClicked(int menuId) {
                switch (menuId) {
                    case R.id.fabCreateGroup:
                        openAddGroup();
                        break;

                    case R.id.fabGetContact:
                        launchContactPicker(true, false);
                        break;

                    case R.id.fabCreateAccount:
                        openAddContact();
                        break;
                }
            }
        });

        supportFab.setOnClickListener(this);
        // These buttons also route to onClick, where closeFabMenuWithButton records the id and
        // collapses the menu.
        setClickListenerById(R.id.fabCreateAccount);
        setClickListenerById(R.id.fabCreateGroup);
        setClickListenerById(R.id.fabGetContact);

        touchOverlay.setOnClickListener(this);
        // Starts non-clickable so the collapsed menu does not block touches on the pages beneath.
        touchOverlay.setClickable(false);
    }
    private void setupTabs() {
        // Must run before setupTabBadges, since setupWithViewPager creates the TabLayout.Tab
        // objects that receive the custom views.
        tabLayout.setupWithViewPager(viewPager);
        setupTabBadges();
        updateTabs();
        updateTabColors(viewPager.getCurrentItem());
    }
    private void setupPlaceholder() {
    }
    /**
     * Gives the camera tab just enough width for its icon and splits the rest evenly. Example: a
     * 72 px bitmap gives 112 px; on a 1080 px screen 112/1080*100 = 10.37, cast to 10, and with 4
     * tabs the others get (100-10)/3 = 30 each, so the weights are 10, 30, 30, 30.
     */
    private void setupTabWeights(TabLayout tabLayout) {
        BitmapDrawable bd = null;
        int cameraIconSize = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The drawable must be a BitmapDrawable for the cast and getBitmap to work.
            bd = (BitmapDrawable) getDrawable(R.drawable.ic_photo_camera_white_tab_24dp);
        } else {

            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_photo_camera_white_tab_24dp);
        }
        // Adds 40 px to the icon width as room around it.
        cameraIconSize = bd.getBitmap().getWidth() + 40;

        int width = CommonUtils.getScreenWidth();
        int noOfTabs = tabLayout.getTabCount();

        int cameraWeight = (int) (((float) cameraIconSize / width) * 100);
        // Needs at least two tabs; with one the divisor is zero and the ArithmeticException is
        // caught in updateTabs.
        int nextWeight = (100 - cameraWeight) / (noOfTabs - 1);

        for (int i = 0; i < noOfTabs; i++) {
            // Reaches into the TabLayout's internal strip: its first child holds one LinearLayout
            // per tab, in tab order.
            LinearLayout lay = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lay.getLayoutParams();
            if (i == 0) {
                params.weight = cameraWeight;
            } else {
                params.weight = nextWeight;
            }
            // Clears left and right padding so the weights alone decide each tab's width.
            lay.setPadding(0, lay.getPaddingTop(), 0, lay.getPaddingBottom());
            lay.setLayoutParams(params);
        }
    }
    /**
     * Tabs 1 to 3 get TabLabelView custom views for titles and badges; tab 0 keeps its plain icon,
     * which updateTabs sets.
     */
    private void setupTabBadges() {
        try {
            if (tabLayout.getTabAt(1) != null) {
                contactsTabView = new TabLabelView(this);
                tabLayout.getTabAt(1).setCustomView(contactsTabView);
            }

            // status
            if (tabLayout.getTabAt(2) != null) {
                statusTabView = new TabLabelView(this);
                tabLayout.getTabAt(2).setCustomView(statusTabView);
            }

            // calls
            if (tabLayout.getTabAt(3) != null) {
                callsTabView = new TabLabelView(this);
                tabLayout.getTabAt(3).setCustomView(callsTabView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setupSearchListener() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only while there is text to clear.
                if (charSequence.length() == 0) {
                    searchClearButton.setVisibility(View.GONE);
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                }

                // Every keystroke, including the empty string written by setSearchMode(false) or
                // the clear button, is pushed to ValueNotifier, so listeners see the filter reset
                // as well as each change.
                ValueNotifier.getInstance().setValue(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // resultCode is not inspected; a cancelled pick arrives with no data and the null check
        // below ends the handling.
        if (requestCode == GALLERY_REQUEST_CODE) {
            Cursor cursor = null;
            try {
                if ((intent != null) && (intent.getData() != null)) {
                    Uri contactData = intent.getData();
                    if (contactData == null) {
                        return;
                    }
                    cursor = getContentResolver().query(contactData, null, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    // Only the first row is read. The contact's _id and display_name come from the
                    // picked URI, and the number from a separate Phone lookup.
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));
                        String number = getPhoneNumberFromContact(contactData);
                        InputStream inputStream = null;

                        // Uses the contact id to build the Contacts URI that
                        // openContactPhotoInputStream needs for the thumbnail.
                        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                        // Stays empty when the contact has no photo or saving fails, and is then
                        // stored as the profile picture as is.
                        String image = "";
                        try {
                            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), photoUri);

                            // save contact photo locally
                            if (inputStream != null) {
                                // Copies the photo into the app's PROFILE media directory so the
                                // stored contact does not depend on the address book entry.
                                image = MediaFileManager.getInstance().saveStream(inputStream, null, MediaFileManager.Directory.PROFILE);
                            }

                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // save contact to db
                        ContactEntity contactEntity = new ContactEntity();
                        // The imported contact is timestamped now and always marked ONLINE.
                        contactEntity.setLastUpdated(System.currentTimeMillis());
                        contactEntity.setDisplayName(name);
                        contactEntity.setProfilePic(image);
                        contactEntity.setPhoneNumber(number);
                        contactEntity.setPresence(ContactEntity.PresenceStatus.ONLINE);
                        DatabaseActions.saveContact(getApplicationContext(), contactEntity);
                    }
                    // Closed here on the normal path; the catch below closes it only when an
                    // exception was thrown.
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == ADD_CONTACT_REQUEST_CODE) {
            try {
                // refresh all
                refreshContacts();

                if (appNameTipPending) {
                    showAppNameTip();
                } else if (contactTipPending) {
                    showContactTip(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Two lookups: first the contact's _ID from the picked URI, then the first mobile number for
     * that id in the Phone table. Returns "" when the contact has no mobile number and null when
     * either query yields no cursor.
     */
    private String getPhoneNumberFromContact(Uri data) {
        String phoneNumber = "";
        String contactId = "";

        try {
            {
                Cursor c = getContentResolver().query(data,
                        new String[]{ContactsContract.Contacts._ID}, null, null, null);

                if (c == null) {
                    return null;
                }

                if (c.moveToFirst()) {
                    int idIdx = c.getColumnIndex(ContactsContract.Contacts._ID);
                    contactId = c.getString(idIdx);
                }
                c.close();
            }

            {
                Cursor c = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?" + " AND "
                                + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                                + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                        new String[]{contactId}, null);

                if (c == null) {
                    return null;
                }

                if (c.moveToFirst()) {
                    int column = c
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneNumber = c.getString(column);
                }

                c.close();
            }
        } catch (Exception e) {
            // ignored, whatever was read so far is returned
        }


        return phoneNumber;
    }
    @Override
    public void onBackPressed() {
        // Back is handled in steps, each consuming one press: leave search, collapse the FAB menu,
        // return to the chats tab, then the two-press exit.
        if (searchContainer.getVisibility() == View.VISIBLE) {
            setSearchMode(false);
            return;
        }

        // first check if fab buttons opened, and close it
        try {
            if (floatingMenu.isExpanded()) {
                floatingMenu.collapse();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // From any tab other than chats, back returns to chats instead of leaving.
            if (viewPager.getCurrentItem() != 1) {
                viewPager.setCurrentItem(1);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check if back was already pressed once
        if (backPressedOnce) {
            backPressedOnce = false;
            // When AdGate allows an ad the press ends without the toast; backPressedOnce is
            // already false, so the next press still exits.
            if (AdGate.INSTANCE.isAdAllowed(MainActivity.this)) {
                return;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.pres_back_again_to_exit), Toast.LENGTH_SHORT).show();
        } else {
            // exit if back pressed more time
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibCompose:
                showWatchVideoDialog();
                break;

            case R.id.ibMore:
                showOptionsMenu(view);
                break;

            case R.id.ibSearch:
                // Tabs 0 and 2 carry the compose icon and open the info dialog; tabs 1 and 3 carry
                // the search icon and open the search bar.
                if (viewPager.getCurrentItem() != 1 && viewPager.getCurrentItem() != 3 ) {
                    showInfoDialog();
                } else {
                    setSearchMode(true);
                }
                break;

            case R.id.ibSearchClear:
                // Setting empty text fires the TextWatcher, which hides this button and pushes the
                // empty query.
                searchField.setText("");
                break;

            case R.id.ibSearchBack:
                setSearchMode(false);
                break;

            case R.id.rlTouchOverlay:
                floatingMenu.collapse();
                break;

            case R.id.tvAppName:
                // Dialog id 1 with the default app name; the result returns through onSubmitted or
                // onCancelled on this activity.
                EditTextDialog dialog = EditTextDialog.newInstance(1, "", "", getString(R.string.whatsmock), null, true, MainActivity.this);
                dialog.show(getSupportFragmentManager(), EditTextDialog.class.getSimpleName());
                break;

            case R.id.fabSupport:
                // The FAB's action depends on the tab: chats toggles the floating menu, status
                // opens the composer, calls opens the contact list. It is hidden on the camera
                // tab.
                if (viewPager.getCurrentItem() == 1) {
                    if (floatingMenu.isExpanded()) {
                        floatingMenu.collapse();
                    } else {
                        floatingMenu.expand();
                    }
                } else if (viewPager.getCurrentItem() == 2) {
                    openStatusComposer();
                } else if (viewPager.getCurrentItem() == 3) {
                    showTakeSnapshotOptions();
                }
                break;

            case R.id.fabCreateAccount:
            case R.id.fabCreateGroup:
            case R.id.fabGetContact:
                closeFabMenuWithButton(view.getId());
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdMediationManager.getInstance().initActivityAds(this);
        setContentView(R.layout.activity_main);

        // Each pending flag is true when its stored flag has not yet been set, so a tip shows once
        // across launches.
        appNameTipPending = !PreferenceHelper.getFlag(getApplicationContext(), "AppName");
        contactTipPending = !PreferenceHelper.getFlag(getApplicationContext(), MainActivity.class.getSimpleName());
        callTipPending = !PreferenceHelper.getFlag(getApplicationContext(), CallLogsFragment.class.getSimpleName());
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.fam);
        supportFab = (FloatingActionButton) findViewById(R.id.fabSupport);
        touchOverlay = (RelativeLayout) findViewById(R.id.rlTouchOverlay);
        viewPager = (ViewPager) findViewById(R.id.vpMainViewPager);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        RelativeLayout taskBar = (RelativeLayout) findViewById(R.id.rlTaskBar);
        searchContainer = (RelativeLayout) findViewById(R.id.rlSearchContainer);
        searchField = (EditText) findViewById(R.id.etStarch);
        searchClearButton = (ImageView) findViewById(R.id.ibSearchClear);
        moreButton = (ImageView) findViewById(R.id.ibMore);
        searchButton = (ImageView) findViewById(R.id.ibSearch);
        searchBackButton = (ImageView) findViewById(R.id.ibSearchBack);
        composeButton = (ImageView) findViewById(R.id.ibCompose);
        appNameView = (TextView) findViewById(R.id.tvAppName);
        tabLayout = (TabLayout) findViewById(R.id.tlIndicator);

        searchButton.setOnClickListener(this);
        appNameView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        composeButton.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);

        // Must run before setupTabs, because updateTabColors uses the colours and dot drawables
        // set here.
        applyThemeColors();

        // setup tabs
        try {
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setup empty place holder
        try {
            setupPlaceholder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setup search listener
        try {
            setupSearchListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setup tabs colors
        try {
            setupTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // select the initial tab
        try {
            if (savedInstanceState == null) {
                // On a fresh start the chats tab is selected, which fires onPageSelected; on
                // restore the pager keeps its page and only the tab UI is reapplied.
                viewPager.setCurrentItem(1);
            } else {
                updateTabUi(viewPager.getCurrentItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setup listeners
        try {
            setupFabListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appName = ChatSettingsStore2.getInstance().getAppName(getApplicationContext());
            appNameView.setText(appName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // app rate prompt
        try {
            // The rate prompt is configured and offered only while AppPreferences reports isShowWm
            // as false.
            if (!AppPreferences.getInstance().isShowWm()) {
                showAppRatePrompt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // badges for older versions
        if (AppPreferences.getInstance().getVersion() < 25) {
            // For a stored version below 25 the chats badge gets a fixed count and the status
            // badge is shown; neither tab view is null-checked here.
            contactsTabView.setTabBadgeCount(6);
            statusTabView.setBadgeVisible(true);
        }


        // show pending tips
        try {
            // Runs last so the pager, tabs and views the tips point at already exist.
            showPendingTips();
        } catch (Exception e) {
            e.printStackTrace();
        }

        onAdsChanged(false);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        ChartboostManager.getInstance().init(this);
    }
    @Override
    public void onOuterCircleClick(View view) {
        // Dismissing the app-name tip by tapping outside it moves on to the contact tip.
        if (contactTipPending) {
            showContactTip(200);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Each code matches a request made in this class: 5004 from takeScreenshot, 5005 from
            // shareScreen, 5010 and 5011 from launchContactPicker. The retry runs whatever the
            // grant result, but with the prompt flag false it never asks again, so a denial does
            // not loop.
            case 5004:
                takeScreenshot(false);
                break;

            case 5005:
                shareScreen(false);
                break;

            case 5010:
                launchContactPicker(false, false);
                break;

            case 5011:
                // After a contacts-permission request (5011) the picker is retried with
                // checkStorage on; a missing storage permission then triggers a 5010 request,
                // whose retry skips the storage check.
                launchContactPicker(false, true);
                break;
        }
    }
    /**
     * forced decides whether a missing contacts permission is requested; checkStorage also
     * requires storage permission before the picker opens. Without contacts permission and forced
     * false, nothing happens.
     */
    private void launchContactPicker(boolean forced, boolean checkStorage) {
        try {
            boolean hasContactPermissions = PermissionManager.getInstance().hasContactsPermission(getApplicationContext());
            if (hasContactPermissions) {
                if (checkStorage) {
                    boolean hasStoragePermission = PermissionManager.getInstance().hasStoragePermissions(getApplicationContext());
                    if (!hasStoragePermission) {
                        PermissionManager.getInstance().requestStoragePermissions(MainActivity.this, "", 5010);
                        return;
                    }
                }

                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
            } else {
                if (forced) {
                    PermissionManager.getInstance().requestContactsPermission(MainActivity.this, "", 5011);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Falls back to a type-based pick when no app handles the URI-based one; if that also
            // fails the user is told that no contacts app was found.
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
            } catch (Exception ex) {
                Logger.showToast(getApplicationContext(), getString(R.string.no_contacts_app_found));
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * In the isGroup() state, which also selects the dark palette, menu titles are tinted
     * instead of forcing icons to show.
     */
    private void showOptionsMenu(View view) {
        // A MenuBuilder with MenuPopupHelper is used instead of a plain PopupMenu so icons can be
        // forced to show.
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.contacts_options_menu, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, view);
        if (ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
            EmojiUtils.tintMenuTitles(getApplicationContext(), menuBuilder);
        } else {
            optionsMenu.setForceShowIcon(true);
        }


       // Clear call log appears only on the calls tab and share screen everywhere except the
       // camera tab; watch video and upgrade are always hidden.
       if (viewPager.getCurrentItem() == 3) {
            menuBuilder.findItem(R.id.optClearCallLog).setVisible(true);
        } else {
            menuBuilder.findItem(R.id.optClearCallLog).setVisible(false);
        }

        if (viewPager.getCurrentItem() == 0) {
            menuBuilder.findItem(R.id.optShareScreen).setVisible(false);
        } else {
            menuBuilder.findItem(R.id.optShareScreen).setVisible(true);
        }

        menuBuilder.findItem(R.id.optWatchVideo).setVisible(false);
        menuBuilder.findItem(R.id.optUpgradeToPro).setVisible(false);

        // The check mark mirrors the stored dark-mode setting each time the menu opens.
        menuBuilder.findItem(R.id.optDarkMode).setChecked(ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext()));

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Returns true for handled items so the popup treats the selection as consumed;
                // unknown ids return false.
                switch (item.getItemId()) {
                    case R.id.optImportContacts:
                        ActivityNavigator.openLoadData(MainActivity.this);
                        break;

                    case R.id.optTakeSnapshot:
                        // The argument true asks for storage permission if it is missing; the
                        // retry after the permission result passes false.
                        takeScreenshot(true);
                        break;

                    case R.id.optShareScreen:
                        shareScreen(true);
                        break;

                    case R.id.optClearCallLog:
                        showClearCallLogDialog();
                        break;

                    case R.id.optRateThisApp:
                        ShareUtils.openPlayStore(MainActivity.this);
                        AnalyticsTracker.sendRateEvent(MainActivity.class.getSimpleName());
                        break;

                    case R.id.optShare:
                        ShareUtils.shareApp(MainActivity.this);
                        AnalyticsTracker.sendAppShareEvent(AnalyticsTracker.SharePlatform.SHARE_INTENT);
                        break;

                    case R.id.optFollow:
                        showInfoDialog();
                        break;

                    case R.id.optWatchVideo:
                        showWatchVideoDialog();
                        break;

                    // The menu item is checked from isGroup(), and toggling writes the inverse
                    // through setDarkMode before openMain() is called.
                    case R.id.optDarkMode:
                        ChatSettingsStore2 settings = ChatSettingsStore2.getInstance();
                        boolean toEnable = !settings.isDarkMode(getApplicationContext());
                        settings.setDarkMode(getApplicationContext(), toEnable);
                        openMain();
                        break;

                    case R.id.optUiEditor:
                        ActivityNavigator.openUIEditor(MainActivity.this, 0);
                        break;

                    case R.id.optUpgradeToPro:
                        showProUpgrade(false);
                        break;


                    default:
                        return false;
                }

                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        optionsMenu.show();
    }
    private void showClearCallLogDialog() {
        final AlertDialog.Builder alertDialog = new ThemedAlertDialogBuilder(MainActivity.this);
        alertDialog.setTitle(R.string.remove_call_logs);
        alertDialog.setMessage(R.string.are_you_sure);
        alertDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes every call log through DatabaseActions; cancel only closes the dialog.
                DatabaseActions.CallLogActions.clearCallLogs(getApplicationContext());
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Text that survives a pause or restore puts the search bar back, so the filtered list and
        // the visible query stay in step.
        if (!TextUtils.isEmpty(searchField.getText())) {
            setSearchMode(true);
        }
    }
    @Override
    public void onTargetCancel(View view) {
        if (contactTipPending) {
            showContactTip(200);
        }
    }
    @Override
    public void onTargetClick(View view) {
        // Forwards a tap on a highlighted tutorial target to the real view: the app name opens its
        // edit dialog, the FAB on the calls tab runs its click, and on the chats tab the floating
        // menu is expanded.
        try {
            if (view == appNameView) {
                appNameView.performClick();
            } else if (view == supportFab) {
                if (viewPager.getCurrentItem() == 3) {
                    supportFab.performClick();
                } else if (viewPager.getCurrentItem() == 1) {
                    floatingMenu.expand();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onTargetLongClick(View view) {
    }
    /**
     * Returns the app name field as last set by onCreate or setAppName.
     */
    public String refreshAdState() {
        return appName;
    }
    private void showWatchVideoDialog() {
        // The prompt appears only when ads are enabled; otherwise the compose button does nothing.
        if (AdMediationManager.getInstance().isAdsEnabled()) {
            final AlertDialog.Builder alertDialog = new ThemedAlertDialogBuilder(MainActivity.this);
            alertDialog.setTitle(R.string.keep_us_motivated);
            alertDialog.setMessage(R.string.watch_a_video);
            alertDialog.setPositiveButton(R.string.watch, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onVideoWatched();
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.show();
        }
    }
    private void onVideoWatched() {
        // Ad setup and the analytics click event happen when the user accepts the dialog.
        setupAds();

        AnalyticsTracker.sendSupportVideoEvent(MainActivity.class.getSimpleName(), AnalyticsTracker.AnalyticsAction.CLICK);
    }
    private void openAddContact() {
        Intent intent = new Intent(MainActivity.this, AddContactActivity.class);
        startActivity(intent);
    }
    private void openAddGroup() {
        Intent intent = new Intent(this, AddGroupActivity.class);
        startActivity(intent);
    }
    public void openStatusComposer() {
        ActivityNavigator.openEditStatus(this, null);
    }
    @Override
    public boolean onLongClick(View view) {
        return false;
    }
    /**
     * Called by the app-name EditTextDialog. Blank input restores the default name, so the stored
     * name is never empty from this path.
     */
    @Override
    public void onSubmitted(int id, String newText, Object extra) {
        try {
            if (!TextUtils.isEmpty(newText)) {
                setAppName(newText);
            } else {
                setAppName(getString(R.string.whatsmock));
            }

            if (contactTipPending) {
                // Whether saved or cancelled, the app-name edit leads on to the contact tip after
                // 400 ms if it is still pending.
                showContactTip(400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onChoice(int id, int where) {
        super.onChoice(id, where);

        // Only choice id 101 resumes the tip chain; other ids are left to the superclass.
        if (id == 101) {
            showPendingTipsAfterPermission();
        }
    }
    @Override
    public void onCancelled(int id) {
        if (contactTipPending) {
            showContactTip(400);
        }
    }
    /**
     * Order: field, view, persisted value, then listeners, so listeners notified by
     * TriggerNotifier read the new name. The name is stored through setAppName and read back
     * with getAppName.
     */
    public void setAppName(String newName) {
        // Errors in any step are caught and printed, so a failure can leave the field, view and
        // stored value out of step.
        try {
            // set value
            this.appName = newName;

            // update view
            appNameView.setText(this.appName);

            // save value
            ChatSettingsStore2.getInstance().setAppName(getApplicationContext(), appName);

            // notify views
            TriggerNotifier.getInstance().notifyTrigger();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void refreshContacts() {
        try {
            // Tab titles are refreshed only when the pager holds the adapter set up in
            // setupViewPager.
            if (viewPager.getAdapter() instanceof TabPagerAdapter) {
                try {
                    updateTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Re-reads the stored name and writes it back through setAppName so the view and
            // TriggerNotifier listeners pick it up.
            setAppName(ChatSettingsStore2.getInstance().getAppName(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateTabs() {
        try {
            // Weights are recomputed on each refresh, since the camera tab's share depends on the
            // screen width.
            setupTabWeights(tabLayout);

            try {
                // The camera tab icon follows the same isGroup() check as the tab colours.
                if (tabLayout.getTabAt(0) != null) {
                    if (ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_camera_dark_mode_light_grey_24dp);
                    } else {
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_camera_dim_green_24dp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ProfileStore profile = ProfileStore.getInstance();
            // The chats, status and calls titles come from ProfileStore's getCompany, getStatus
            // and getPhone values in that order.
            contactsTabView.setTabTitle(profile.getCompany(getApplicationContext()));
            statusTabView.setTabTitle(profile.getStatus(getApplicationContext()));
            callsTabView.setTabTitle(profile.getPhone(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Counts chats with unread messages, not messages themselves. Example: three chats with unread
     * counts 0, 2 and 5 give a badge of 2. A null list gives 0, and an entry that throws, for
     * example with no contact, is skipped.
     */
    public void updateContactBadge(List<ChatInfo> contacts) {
        int count = 0;
        if (contacts != null) {
            for (ChatInfo chatInfo : contacts) {
                try {
                    if (chatInfo.getContact().getUnreadCount() > 0) {
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (contactsTabView != null) {
            contactsTabView.setTabBadgeCount(count);
        }
    }
    private void showTakeSnapshotOptions() {
        // Used by the calls-tab FAB; passes null to the contact list opener.
        ActivityNavigator.openContactList(this, null);
    }
    private Runnable shareScreenshotRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty path from ShareUtils means the capture failed, and nothing is shared.
            String path = ShareUtils.takeScreenshot(MainActivity.this);
            if (!TextUtils.isEmpty(path)) {
                shareScreenshot(path);
            }
        }
    };
    private void shareScreenshot(String path) {
        ShareActivity.start(this, path, getCurrentTabAnalyticsName());
    }
    /**
     * Maps the current tab to its share-screen analytics name; the camera tab, or any failure,
     * yields null.
     */
    private String getCurrentTabAnalyticsName() {
        String analyticsName = null;

        try {
            int currentPos = viewPager.getCurrentItem();

            switch (currentPos) {
                case 1:
                    analyticsName = AnalyticsTracker.ShareScreen.CONTACTS.getValue();
                    break;

                case 2:
                    analyticsName = AnalyticsTracker.ShareScreen.STATUS.getValue();
                    break;

                case 3:
                    analyticsName = AnalyticsTracker.ShareScreen.CALL_LOG.getValue();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return analyticsName;
    }
    private boolean takeScreenshot(boolean promptForPermissions) {
        // Returns true once a capture is queued, false when storage access is missing, whether or
        // not a request was made.
        boolean hasStoragePermission = PermissionManager.getInstance().hasStorageAccess(getApplicationContext());
        if (hasStoragePermission) {
            // save screenshot to phone and notify user
            if (handler == null) {
                handler = new Handler();
            } else {
                // Dropping queued callbacks means a burst of requests saves only one screenshot.
                handler.removeCallbacksAndMessages(null);
            }

            // Posting instead of running inline lets the current click handling return before the
            // screen is captured.
            handler.post(saveScreenshotRunnable);

            return true;
        } else {
            if (promptForPermissions) {
                PermissionManager.getInstance().requestWriteStoragePermissions(MainActivity.this, "Permission Required", 5004);
            }
        }

        return false;
    }
    private void shareScreen(boolean promptForPermission) {
        boolean hasStoragePermission = PermissionManager.getInstance().hasStorageAccess(getApplicationContext());
        if (hasStoragePermission) {
            // share screenshot here
            if (handler == null) {
                handler = new Handler();
            } else {
                handler.removeCallbacksAndMessages(null);
            }

            // Shares through the same handler as takeScreenshot, so a queued save is dropped in
            // favour of this share, and the reverse.
            handler.post(shareScreenshotRunnable);
        } else {
            if (promptForPermission) {
                PermissionManager.getInstance().requestWriteStoragePermissions(MainActivity.this, "Permission Required", 5005);
            }
        }
    }
    private Runnable saveScreenshotRunnable = new Runnable() {
        @Override
        public void run() {
            String path = ShareUtils.takeScreenshot(MainActivity.this);
            if (!TextUtils.isEmpty(path)) {
                Logger.showToast(getApplicationContext(), getString(R.string.screenshot_saved) + ": " + path);
            } else {
                Logger.showToast(getApplicationContext(), getString(R.string.screenshot_failed));
            }
        }
    };
    private void setSearchMode(boolean searchMode) {
        if (searchMode) {
            // The search bar replaces the tab strip in the same space, so only one of them is
            // visible at a time.
            tabLayout.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchField.requestFocus();
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            // Clearing the text fires the TextWatcher, which sends the empty query to
            // ValueNotifier and resets the lists.
            searchField.setText("");

            // hide keyboard if visible
            CommonUtils.hideKeyboard(MainActivity.this, searchField);
        }
    }
    private void showAppRatePrompt() {
        AppRateManager appRateManager = AppRateManager.AppRateManagerCompanion.getInstance();
        appRateManager.init(this);

        if (appRateManager != null) {
            // The prompt is configured before showIfNeeded, which decides from these delays
            // whether to show it now.
            appRateManager.resetConfig(30);
            appRateManager.setInitialDelayDays(10);
            appRateManager.setRepeatDelayDays(10);
        }

        // show rate prompt
        AppRateManager.AppRateManagerCompanion.showIfNeeded(this);
    }
    private void showNewContactDialog() {
        WhatsNewDialogFragment fragment = new WhatsNewDialogFragment();
        // Registering this activity means dismissing the dialog resumes the pending tips through
        // onWhatsNewDismissed.
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), WhatsNewDialogFragment.class.getSimpleName());
    }
    private void showAppNameTip() {
        // This activity is the tutorial listener, so taps and cancels on the tip return to
        // onTargetClick, onTargetCancel and onOuterCircleClick.
        TutorialHelper.getInstance().showTarget(this, appNameView, getString(R.string.tap_here_to_change_app_name), "", true, true, false, MainActivity.this);
        // The flag is stored as soon as the tip is shown, not when it is answered, so it does not
        // return on the next launch.
        PreferenceHelper.setFlag(getApplicationContext(), "AppName", true);
        appNameTipPending = false;
    }
    private void showContactTip(long delay) {
        try {
            // Only checks the tab when called; if chats is not current, nothing is scheduled and
            // contactTipPending stays true for a later attempt.
            if (viewPager.getCurrentItem() == 1) {
                // Posted on the FAB with a delay, giving the view and any closing dialog time to
                // settle before the spotlight is drawn over it.
                supportFab.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // create contact
                            String contactTipText = getString(R.string.click_here_to_create_contact);
                            TutorialHelper.getInstance().showTarget(MainActivity.this, supportFab, contactTipText, "", true, false, false, MainActivity.this);
                            // save that we already have shown prompt
                            TutorialHelper.getInstance().setShown(false);
                            PreferenceHelper.setFlag(getApplicationContext(), MainActivity.class.getSimpleName(), true);
                            contactTipPending = false;
                            // Passing null resets the chats badge to zero once the tip is shown.
                            updateContactBadge(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showCallTip(long delay) {
        try {
            // Like showContactTip, but only for the calls tab; updateTabUi calls it with 100 ms
            // when that tab opens while the tip is pending.
            if (viewPager.getCurrentItem() == 3) {
                supportFab.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String contactTipText = getString(R.string.make_prank_call);
                            TutorialHelper.getInstance().showTarget(MainActivity.this, supportFab, contactTipText, "", true, false, false, MainActivity.this);
                            // save that we already have shown prompt
                            TutorialHelper.getInstance().setShown(false);
                            PreferenceHelper.setFlag(getApplicationContext(), CallLogsFragment.class.getSimpleName(), true);
                            callTipPending = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showPendingTips() {
        // After a version update the what's-new dialog takes priority and the method returns; its
        // dismissal continues the chain through onWhatsNewDismissed. If showing it throws, the
        // app-name or contact tip is shown instead.
        if (ChatSettingsStore2.getInstance().checkVersionUpdated(getApplicationContext())) {
            try {
                showNewContactDialog();
            } catch (Exception e) {
                e.printStackTrace();
                // check for other dialogs
                if (appNameTipPending) {
                    showAppNameTip();
                } else if(contactTipPending ) {
                    showContactTip(100);
                }
            }

            return;
        }

        // Otherwise at most one action runs, in priority order: UI editor, app-name tip, contact
        // tip, then the primary and secondary settings.
        if (uiEditorPending) {
            ActivityNavigator.openUIEditor(this, 0);
            uiEditorPending = false;
        } else if (appNameTipPending) {
            showAppNameTip();
        } else if (contactTipPending) {
            showContactTip(100);
        } else if (ChatSettingsStore.getInstance().isPrimaryEnabled(getApplicationContext())) {
            launchTelefunApp();
        } else if (ChatSettingsStore.getInstance().isSecondaryEnabled(getApplicationContext())) {
            launchWowberApp();
        }
    }
    /**
     * Same priority as showPendingTips without the version check and the two settings branches,
     * and uiEditorPending is left as it is.
     */
    private void showPendingTipsAfterPermission() {
        if (uiEditorPending) {
            ActivityNavigator.openUIEditor(this, 0);
        } else if (appNameTipPending) {
            showAppNameTip();
        } else if (contactTipPending) {
            showContactTip(100);
        }
    }
    private void launchTelefunApp() {
        ShareUtils.isPackageInstalled(getApplicationContext(), "com.tellavio.fakechat.telefun");

        // Clearing the setting makes this branch of showPendingTips run once.
        ChatSettingsStore.getInstance().setPrimaryEnabled(getApplicationContext(), false);
    }
    private void launchWowberApp() {
        ShareUtils.isPackageInstalled(getApplicationContext(), "com.tellavio.fakechat.wowber");

        // Clearing the setting makes this branch of showPendingTips run once.
        ChatSettingsStore.getInstance().setSecondaryEnabled(getApplicationContext(), false);
    }
    /**
     * isGroup() selects the dark palette: light mode uses white for the selected tab and light
     * green for the others, dark mode uses dark-mode green and light grey.
     */
    private void applyThemeColors() {
        try {
            int blackButtonColorInt = ContextCompat.getColor(getApplicationContext(), R.color.dark_mode_light_grey);
            int white = ContextCompat.getColor(getApplicationContext(), R.color.white);
            int accentColor = ContextCompat.getColor(getApplicationContext(), R.color.light_green);

            if (!ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
                selectedTabColor = white;
                unselectedTabColor = accentColor;
            } else {
                selectedTabColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_mode_green);
                unselectedTabColor = blackButtonColorInt;
            }

            // The status dots follow the same dark-mode check, choosing the dark or light
            // drawables for the selected and unselected states.
            if (ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
                selectedTabDot = R.drawable.shape_circle_tab_status_indicator_selected_dark;
                unselectedTabDot = R.drawable.shape_circle_tab_status_indicator_un_selected_dark;
            } else {
                selectedTabDot = R.drawable.shape_circle_tab_status_indicator_selected;
                unselectedTabDot = R.drawable.shape_circle_tab_status_indicator_un_selected;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onWhatsNewDismissed() {
        // check for other flags
        showPendingTipsAfterPermission();
    }
}
