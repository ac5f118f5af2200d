package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.ContactsAdapter;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.db.DatabaseCallbacks.ContactCallbacks.ContactsLoadListener;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the complete list of contacts, lets the user
 * select multiple contacts and then forwards a List of conversation
 * to the selected contacts
 */
public class ContactForwardListActivity extends AdBaseActivity implements ContactsLoadListener, View.OnClickListener {

    private RelativeLayout rlNoContacts;
    private RecyclerView        rvContact;
    private TextView        tvSelectedContacts;
    private View                fabSend;

    private ContactsAdapter adapter;
    private ArrayList<ConversationEntity> messages;
    List<ContactEntity> contacts;
    ArrayList<ContactEntity> selectedContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_forward_list);
        // Reading the extra can throw, and a missing list is treated the same way: the screen
        // closes before any view is bound, so later code can rely on messages being non-null.
        try {
            messages = getIntent().getParcelableArrayListExtra("FORWARD_MESSAGES");
            if (messages == null) {
                finish();
                return;
            }
        }catch(Exception e){
            e.printStackTrace();
            finish();
            return;
        }
        rlNoContacts = (RelativeLayout)findViewById(R.id.rlNoContacts);
        rvContact    = (RecyclerView)findViewById(R.id.rvContact);
        tvSelectedContacts = (TextView)findViewById(R.id.tvSelectedContacts);
        fabSend      = findViewById(R.id.fabSend);
        
        rvContact.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.fabSend).setOnClickListener(this);
        findViewById(R.id.tvAddContact).setOnClickListener(this);
        setupAdapter();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6005 is the request code used when AddContactActivity is opened from onClick; after a
        // contact is added, the selection is cleared and the list is rebuilt from the database.
        if (requestCode == 6005 && resultCode == RESULT_OK) {
            if (selectedContacts != null) {
                selectedContacts.clear();
                updateSelectedText();
            }
            fabSend.setVisibility(View.GONE);
            setupAdapter();
        }
    }

    /** Prepares the adapter and initiates loading of the contacts using
     * {@link DatabaseActions#loadContacts}.
     * The refreshing of views will be done via the callback
     * {@link ContactForwardListActivity#onContactsLoaded(List)}
     */
    private void setupAdapter(){
        // Each call installs a new adapter with an empty list; rows appear only once
        // onContactsLoaded delivers the contacts.
        adapter = new ContactsAdapter(ContactForwardListActivity.this, new ArrayList<ContactEntity>(), ContactForwardListActivity.this, null);
        rvContact.setAdapter(adapter);
        DatabaseActions.loadContacts(getApplicationContext(), true, this);
    }

    /** Notifies the adapter about the changed data on the UI thread **/
    private void refreshAdapter(){
        if (adapter != null) {
            // notifyDataSetChanged has to run on the UI thread, so it is posted there whichever
            // thread delivers the load callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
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
              case R.id.rlContactRoot:
                  // The row carries its ContactEntity as the plain tag and its adapter position as
                  // an Integer under R.id.position.
                  toggleContactSelection((ContactEntity) v.getTag(), (int) v.getTag(R.id.position));
                  break;
              case R.id.fabSend:
                  // refreshAdState writes the forwarded messages before the screen closes; with
                  // nothing selected it writes nothing and the screen just closes.
                  refreshAdState();
                  finish();
                  break;
          }
    }

    /** Toggles the selection of the given {@link ContactEntity} and updates the selected contacts. **/
    private void toggleContactSelection(ContactEntity contact, int pos){
        if (contact != null) {
            try {
                // The selection flag lives on the entity so the adapter can draw it; the add or
                // remove below is decided on the flipped value.
                contact.setFavorite(!contact.isFavorite());
                if (selectedContacts == null) {
                    selectedContacts = new ArrayList<>();
                }
                if (contact.isFavorite()) {
                    selectedContacts.add(contact);
                }else{
                    selectedContacts.remove(contact);
                }
                // Positions at or beyond the loaded list size are not notified.
                if (pos < (contacts.size())) {
                    adapter.notifyItemChanged(pos);
                }
                updateSelectedText();
                // The send button is visible only while at least one contact is selected.
                if (selectedContacts.size() == 0) {
                    fabSend.setVisibility(View.GONE);
                }else{
                    fabSend.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /** Updates the selected contact names and sets the same to tvSelectedContacts **/
    private void updateSelectedText(){
        if (selectedContacts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // The loop stops one short so no trailing separator is left, e.g. A, B, C gives "A, B,
            // C".
            for (int i = 0; i < selectedContacts.size() - 1; i++) {
                sb.append(selectedContacts.get(i).getDisplayName()).append(", ");
            }
            sb.append(selectedContacts.get(selectedContacts.size() - 1).getDisplayName());
            tvSelectedContacts.setText(sb);
        }else{
            tvSelectedContacts.setText("");
        }
    }

    /** Callback for loaded contacts using
     * {@link DatabaseActions#loadContacts}
     *
     * @param loadedContacts  loaded contacts
     */
    @Override
    public void onContactsLoaded(List<ContactEntity> loadedContacts) {
        // The same list instance is cleared and refilled, so the reference handed to the adapter
        // stays the same across reloads.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        contacts.clear();
        if (loadedContacts != null && loadedContacts.size() != 0) {
            contacts.addAll(loadedContacts);
            rlNoContacts.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.updateContacts(contacts);
                refreshAdapter();
            }
        }else{
            // On a null or empty result the adapter is not updated and keeps whatever rows it had.
            rlNoContacts.setVisibility(View.VISIBLE);
        }
    }

    /** Forwards the messages to the selected contacts **/
    private void refreshAdState(){
        // Forwarding happens only when both the selection and the message list are non-empty.
        if (selectedContacts != null && selectedContacts.size() > 0 && messages != null && messages.size() > 0) {
            DatabaseActions.processConversations(getApplicationContext(), messages, selectedContacts);
        }
    }
}
