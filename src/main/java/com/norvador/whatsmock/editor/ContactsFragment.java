/*
 * Lists chats, each a contact plus its conversation state, filters them by display name and acts
 * on single rows. The LiveData chat query is observed as soon as the views are built in
 * onCreateView. Each emission stores allContacts, updates the empty-state text, the tutorial flag
 * and the activity's badge, then reapplies the filter text held by the ValueNotifier singleton.
 * Between onAttach and onDetach the fragment also takes new filter text from ValueNotifier and
 * plain redraw requests from TriggerNotifier. Taps open a conversation or the profile picture;
 * long-presses open a menu for removing, editing or marking a chat read or unread.
 */
package com.norvador.whatsmock.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.AddContactActivity;
import com.norvador.whatsmock.AddGroupActivity;
import com.norvador.whatsmock.ContactProfileImageActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.adapters.ConversationsAdapter;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.models.ChatInfo;
import com.norvador.whatsmock.events.TriggerNotifier;
import com.norvador.whatsmock.events.ValueNotifier;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContactsFragment extends BaseEditorFragment implements View.OnClickListener, View.OnLongClickListener, Observer {

    private TextView noContactsView;
    private RecyclerView recyclerView;
    private ConversationsAdapter adapter;

    /**
     * allContacts is the last query result and may be null. filteredContacts is created in
     * onCreate and is the list handed to the adapter.
     */
    private List<ChatInfo> allContacts;
    private List<ChatInfo> filteredContacts;

    private void refreshAdapter() {
        if (adapter != null && getActivity() != null) {
            // Observer callbacks run on the notifying thread, so notifyDataSetChanged is posted to
            // the UI thread; any exception from it is only printed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registration happens before the view and adapter exist; filterContacts and
        // refreshAdapter both skip the adapter while it is null.
        ValueNotifier.getInstance().addObserver(this);
        TriggerNotifier.getInstance().addObserver(this);
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.rlContactRoot : {

                try {
                    // Rows carry their ChatInfo under the R.id.contact tag key, not the plain tag;
                    // a row without one does nothing.
                    ChatInfo chat = (ChatInfo) v.getTag(R.id.contact);
                    if (chat != null) {
                        ActivityNavigator.openConversation(getActivity(), chat.getContact());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            break;

            case R.id.civProfilePic : {

                try {
                    ChatInfo chat = (ChatInfo) v.getTag(R.id.contact);
                    Intent intent = new Intent (getActivity(), ContactProfileImageActivity.class);
                    // The picture view carries the same tag key. Its contact goes to the image
                    // screen as the CONTACT extra, and the view's transition name drives the
                    // shared-element animation.
                    intent.putExtra("CONTACT", chat.contact);
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            v, ViewCompat.getTransitionName(v));

                    // Started through the activity, so request code 6013 is delivered to the
                    // activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 6013, compat.toBundle());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            default:
                break;
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filteredContacts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_contact, null);
        initViews(view);

        return view;
    }

    @Override
    public void onDetach() {
        ValueNotifier.getInstance().deleteObserver(this);
        TriggerNotifier.getInstance().deleteObserver(this);
        super.onDetach();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.rlContactRoot :

                // The long-pressed row's ChatInfo and contact are captured as finals so that the
                // menu callback can use them later.
                final ChatInfo chat = (ChatInfo) v.getTag(R.id.contact);
                final ContactEntity contact = chat.getContact();
                PopupMenu popup = new PopupMenu(getContext(), v);
                popup.inflate(R.menu.contact_item_menu);

                if (ChatSettingsStore2.getInstance().isDarkMode(getContext())) {
                    EmojiUtils.tintMenuTitles(getContext(), popup.getMenu());
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.optRemoveContact :
                                confirmRemoveContact(contact);
                                break;
                            case R.id.optEditContact :
                                openEditContact(contact);
                            break;
                            case R.id.optMarkAsRead : {
                                // The in-memory status changes only when the row already has one,
                                // which gives instant feedback in the list; the database update
                                // runs either way.
                                if (chat.getStatus() != null) {
                                    chat.setStatus(ConversationEntity.ReceiptStatus.SEEN);
                                    refreshAdapter();
                                }

                                DatabaseActions.updateConversationState(getContext(), contact.getContactId(),
                                        ConversationEntity.ReceiptStatus.SEEN);

                            }
                            break;
                            // Unread is stored as DELIVERED, using the same two steps as marking a
                            // chat read.
                            case R.id.optMarkAsUnRead : {
                                if (chat.getStatus() != null) {
                                    chat.setStatus(ConversationEntity.ReceiptStatus.DELIVERED);
                                    refreshAdapter();
                                }
                                DatabaseActions.updateConversationState(getContext(), contact.getContactId(),
                                        ConversationEntity.ReceiptStatus.DELIVERED);

                            }
                            break;
                            default:
                        }
                        // This listener returns false for every item and onLongClick also returns
                        // false, so the long-press is never reported as consumed.
                        return false;
                    }
                });
                popup.show();
            break;

            default:
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        noContactsView = view.findViewById(R.id.tvNoContacts);

        // loadContacts runs here, inside onCreateView, so recyclerView must be assigned first;
        // observeContacts then sets its adapter.
        recyclerView = view.findViewById(R.id.rvContact);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));

        loadContacts();
    }

    /**
     * Asynchronously load the contact list from database. Contacts list
     * returned in the form of {@link LiveData}.
     */
    private void loadContacts() {
        LiveData<List<ChatInfo>> contactsLD = DatabaseActions.getChatList(getContext());
        observeContacts(contactsLD);
    }

    /**
     * Observe the contacts list and update the recycler adapter. Update ui
     * @param contactsLD The contacts loaded from the database
     */
    private void observeContacts(LiveData<List<ChatInfo>> contactsLD) {

        // Without a context neither the adapter nor the observer is set up, and the list stays
        // empty until the view is created again.
        if (getContext() == null) {
            return;
        }

        // Starts empty; rows arrive only through filterContacts after the first emission.
        adapter = new ConversationsAdapter(getContext(), new ArrayList<>(),  this, this);
        recyclerView.setAdapter(adapter);

        // The fragment's view is the lifecycle owner, so updates stop once the view is destroyed.
        contactsLD.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<ChatInfo>>() {
            @Override
            public void onChanged(List<ChatInfo> chatInfos) {
                allContacts = chatInfos;
                // The empty-state text follows the unfiltered result, so a search with no matches
                // still hides it. The badge is updated only for a non-empty list, and the cast
                // requires the host activity to be MainActivity.
                if (chatInfos != null && chatInfos.size() != 0) {
                    noContactsView.setVisibility(View.GONE);
                    TutorialHelper.getInstance().setShown(false);
                    ((MainActivity)getActivity()).updateContactBadge(chatInfos);
                } else {
                    noContactsView.setVisibility(View.VISIBLE);
                    TutorialHelper.getInstance().setShown(true);
                }

                filterContacts(ValueNotifier.getInstance().getValue());
            }
        });
    }

    @Override
    public void update(Observable observable, Object o) {
        // ValueNotifier carries the search text and causes a refilter; TriggerNotifier only
        // redraws the current rows.
        if (observable instanceof ValueNotifier) {
            filterContacts(((ValueNotifier) observable).getValue());
        } else if (observable instanceof TriggerNotifier) {
            refreshAdapter();
        }
    }

    /**
     * Filter the contacts based on given parameter. If the parameter is empty returns
     * all the contacts.
     * @param filterValue The filter value to search against contact's name
     */
    private void filterContacts(String filterValue) {
        // Case-insensitive substring test on the display name: for example, the filter "an" keeps
        // "Dana" and "ANNA" but not "Bob". A null or empty filter keeps every chat, and a chat
        // whose contact has no display name never matches a non-empty filter. The adapter is
        // updated whether or not the fragment is visible.
        filteredContacts.clear();

        if (!TextUtils.isEmpty(filterValue)) {
            if (allContacts != null && allContacts.size() > 0) {
                for (ChatInfo chatInfo : allContacts) {
                    ContactEntity contact = chatInfo.getContact();
                    if (!TextUtils.isEmpty(contact.getDisplayName())) {
                        if (contact.getDisplayName().toLowerCase().contains(filterValue.toLowerCase())) {
                            filteredContacts.add(chatInfo);
                        }
                    }
                }
            }
        } else {

            if (allContacts != null) {
                filteredContacts.addAll(allContacts);
            }
        }

        if (adapter != null) {
            adapter.updateConversations(filteredContacts);
            refreshAdapter();
        }

    }

    private void openEditContact(ContactEntity contact) {
        try {
            Intent addContactIntent;
            // Which editor opens depends on isGroup(). Both receive the contact under "CONTACT".
            if (!contact.isGroup()) {
                addContactIntent = new Intent(getActivity(), AddContactActivity.class);
                addContactIntent.putExtra("CONTACT", contact);
            } else {
                addContactIntent = new Intent(getActivity(), AddGroupActivity.class);
                addContactIntent.putExtra("CONTACT", contact);
            }
            startActivity(addContactIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmRemoveContact(final ContactEntity contact) {

        // The dialog is cancelable and only the Yes button acts; No, back or an outside touch
        // leave the contact untouched.
        AlertDialog.Builder delete_conv_alert = new ThemedAlertDialogBuilder(getContext());
        delete_conv_alert.setCancelable(true);

        delete_conv_alert.setTitle(R.string.remove_contact);
        delete_conv_alert.setMessage(R.string.are_you_sure);
        delete_conv_alert.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteContact(contact);
                    }
                });

        delete_conv_alert.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Action for 'NO' Button
                    }
                });

        // Showing Alert Dialog
        delete_conv_alert.show();
    }

    private void deleteContact(ContactEntity contact) {
        // Media deletion is started first and does not depend on the activity check; the database
        // removal needs an attached activity to get the application context.
        MediaFileManager.deleteContactMediaAsync(contact);
        if (getActivity() != null) {
            DatabaseActions.removeContact(getActivity().getApplicationContext(), contact);
        }
    }

    /**
     * Creates new instance of {@link Fragment}
     * @return new instance of {@link Fragment}
     */
    public static Fragment newInstance(String title) {
        Fragment f = new ContactsFragment();
        Bundle bundle = new Bundle();
        // The title is kept in the arguments under FRAGMENT_TITLE, which the framework restores
        // when the fragment is recreated.
        bundle.putString("FRAGMENT_TITLE", title);
        f.setArguments(bundle);


        return f;
    }
}
