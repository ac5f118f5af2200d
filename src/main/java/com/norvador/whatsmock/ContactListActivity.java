/*
 * Lists the stored contacts and turns a tap on one into a call screen. refreshAdState installs an
 * empty adapter and asks DatabaseActions to load contacts, and onContactsLoaded then fills the
 * adapter and switches the empty-state views. A contact tap either opens the call screen directly
 * or, when the always-on setting is enabled, offers a popup to make a call or to schedule an
 * incoming one through CallReceiveDialog. The dialog reports back to onScheduled, which either
 * opens the receive-call screen or, the first time, highlights the schedule-list button with a
 * tutorial whose completion is recorded in a preference flag.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.ContactListAdapter;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.analytics.TutorialHelper.TutorialListener;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.dialogs.CallReceiveDialog.ScheduleListener;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.db.DatabaseCallbacks.ContactCallbacks.ContactsLoadListener;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.AdGate;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows selection of contact from the list of contact.
 */
public class ContactListActivity extends AdBaseActivity implements ContactsLoadListener, View.OnClickListener, ScheduleListener, TutorialListener {

    private TextView tvTapOnContact;
    private RelativeLayout rlNoContacts;
    private RecyclerView   rvContact;
    private ImageButton ibCallScheduleList;

    private ContactListAdapter adapter;
    /**
     * Set to true in onResume, so the banner check made there runs at most once per activity
     * instance.
     */
    private boolean tutorialShown = false;
    /**
     * True until the call schedule tutorial has been shown once; read from the
     * TUTORIAL_CALL_SCHEDULE preference in onCreate and cleared by showCallScheduleTutorial.
     */
    private boolean tutorialPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        tvTapOnContact    = (TextView)findViewById(R.id.tvTapOnContact);
        rlNoContacts    = (RelativeLayout)findViewById(R.id.rlNoContacts);
        rvContact       = (RecyclerView)findViewById(R.id.rvContact);
        ibCallScheduleList = (ImageButton) findViewById(R.id.ibCallScheduleList);
        rvContact.setLayoutManager(new WrapContentLinearLayoutManager(this));
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.tvAddContact).setOnClickListener(this);
        ibCallScheduleList.setOnClickListener(this);
        // The preference flag records that the tutorial was already shown, so a missing or false
        // flag means it is still pending.
        tutorialPending = !PreferenceHelper.getFlag(getApplicationContext(), "TUTORIAL_CALL_SCHEDULE");

        // Starts the first contact load; the list stays empty until onContactsLoaded arrives.
        refreshAdState();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ibCallScheduleList.setVisibility(View.VISIBLE);
        // The banner check is made only when no tutorial is pending and this instance has not run
        // it before; the next line sets tutorialShown to true in every case.
        if (!tutorialPending && !tutorialShown) {
            tutorialShown = AdGate.INSTANCE.isBannerAllowed(this, false);
        }
        tutorialShown = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6005 pairs with the AddContactActivity launch in onClick; a successful add rebuilds the
        // adapter and reloads, so the new contact appears.
        if (requestCode == 6005 && resultCode == RESULT_OK) {
            refreshAdState();
        }
    }



    /** Callback for any click event on the view.
     * The tag for the trigger view is the corresponding {@link ContactEntity}
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvAddContact:
                Intent intent = new Intent(this, AddContactActivity.class);
                startActivityForResult(intent, 6005);
                break;
            case R.id.ibCallScheduleList:
                startActivity(new Intent(this, ReceiveCallScheduleListActivity.class));
                break;
            case R.id.rlContactRoot:
                // The row's tag must be a ContactEntity; any other tag, including null, makes the
                // tap do nothing.
                if ((v.getTag()) instanceof ContactEntity) {
                    final ContactEntity contact = (ContactEntity) v.getTag();
                    // With the always-on setting off, the tap skips the menu and goes straight to
                    // openContactChat.
                    if (ChatSettingsStore2.getInstance().isAlwaysOn(getApplicationContext())) {
                        PopupMenu popupMenu = new PopupMenu(this, v);
                        popupMenu.inflate(R.menu.call_menu);
                        // In dark mode the popup's menu titles are recolored by EmojiUtils before
                        // the popup is shown.
                        if (ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
                            EmojiUtils.tintMenuTitles(getApplicationContext(), popupMenu.getMenu());
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.optMakeCall:
                                        openContactChat(contact);
                                        break;
                                    case R.id.optReceiveCall:
                                        try {
                                            // This activity is passed as the ScheduleListener, so
                                            // the dialog's outcome arrives in onScheduled;
                                            // a failure to show it is only logged.
                                            CallReceiveDialog.newInstance(contact.getContactId(), ReceiveCallEntity.CallType.AUDIO, ContactListActivity.this).show(getSupportFragmentManager(), CallReceiveDialog.class.getSimpleName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                                // Returning true marks every menu click as handled, including
                                // items that neither case matches.
                                return true;
                            }
                        });
                        popupMenu.show();
                    } else {
                        openContactChat(contact);
                    }
                }
                break;
        }
    }

    /** Opens the call screen for the contact via
     * {@link com.norvador.whatsmock.utils.ActivityNavigator#openCall}
     * and closes this list.
     * **/
    private void openContactChat(ContactEntity contact){
        // A null contact makes this a no-op and the list stays open.
        if (contact != null) {
            Bundle extras = new Bundle();
            extras.putLong("CONTACT_ID", contact.getContactId());
            ActivityNavigator.openCall(ContactListActivity.this, extras);
            // finish runs right after the call screen is started, removing the list from the back
            // stack.
            finish();
        }
    }

    /** Prepares the adapter and initiates loading of the contacts using
     * {@link DatabaseActions#loadContacts}.
     * The refreshing of views will be done via the callback
     * {@link ContactListActivity#onContactsLoaded(List)}
     */
    private void refreshAdState(){
        // A new empty adapter replaces any earlier one on every call, so rows from a previous load
        // are dropped until the new load returns.
        adapter = new ContactListAdapter(new ArrayList<ContactEntity>(), ContactListActivity.this, null);
        rvContact.setAdapter(adapter);
        DatabaseActions.loadContacts(getApplicationContext(), false, this);
    }

    /** Notifies the adapter about the changed data on the UI thread **/
    private void refreshAdapter(){
        if (adapter != null) {
            // runOnUiThread runs the block at once when already on the main thread and otherwise
            // posts it there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /** Callback for loaded contacts using
     * {@link DatabaseActions#loadContacts}
     *
     * @param loadedContacts  loaded contacts
     */
    @Override
    public void onContactsLoaded(List<ContactEntity> loadedContacts) {
        // Null and empty results are treated alike: the no-contacts layout is shown, the tap hint
        // is hidden and the adapter is left as it is.
        if (loadedContacts != null && loadedContacts.size() != 0) {
            rlNoContacts.setVisibility(View.GONE);
            tvTapOnContact.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.updateContacts(loadedContacts);
                refreshAdapter();
            }
        }else{
            rlNoContacts.setVisibility(View.VISIBLE);
            tvTapOnContact.setVisibility(View.GONE);
        }
    }

    /** Shows tutorial for call scheduling. The call schedule list button is highlighted **/
    private void showCallScheduleTutorial() {
        try {
            // The activity is passed as the TutorialListener, so taps on the highlighted button
            // arrive in onTargetClick.
            TutorialHelper.getInstance().showTarget(ContactListActivity.this, ibCallScheduleList, getString(R.string.tap_here_to_see_scheduled_call), "", true, true, false, this);
            // The flag and the pending field are updated only if showTarget did not throw, so a
            // failed attempt is tried again on the next scheduled call.
            PreferenceHelper.setFlag(getApplicationContext(), "TUTORIAL_CALL_SCHEDULE", true);
            tutorialPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOuterCircleClick(View view) {

    }

    @Override
    public void onTargetClick(View view) {
        try {
            if (view == ibCallScheduleList) {
                // Forwarding the tap to the real button opens the schedule list just as a direct
                // press would.
                ibCallScheduleList.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetLongClick(View view) {

    }

    @Override
    public void onTargetCancel(View view) {

    }

    /** Opens the receive call screen for the contact id and closes this list. **/
    private void openChatById(long id){
        Bundle extras = new Bundle();
        extras.putLong("CONTACT_ID", id);
        // Unlike openContactChat, this goes to the receive-call screen via openReceiveCall.
        ActivityNavigator.openReceiveCall(ContactListActivity.this, extras);
        finish();
    }


    @Override
    public void onScheduled(long id, ReceiveCallEntity.CallType type, boolean isMakeCall) {
        try {
            // isMakeCall chooses the outcome: true opens the receive-call screen for the id at
            // once, while false keeps the user here and may show the one-time tutorial.
            if (isMakeCall) {
                openChatById(id);
            } else {
                // Show tutorial
                if (tutorialPending) {
                    showCallScheduleTutorial();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
