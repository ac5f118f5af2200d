/*
 * Lets the user pick several contacts and hands them back to the caller as a CONTACTS parcelable
 * list with RESULT_OK. refreshAdState installs an empty ContactsAdapter and starts the database
 * load, and its callback onContactsLoaded copies the rows into contacts and feeds the adapter. Row
 * taps flip a contact's favorite flag as its selected mark, keep selectedContacts in step, refresh
 * the summary text and show the send button only while something is selected. Adding a contact
 * through AddContactActivity clears the selection and reloads the list.
 */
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

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the complete list of contacts, lets the user
 * select multiple contacts and then returns the same to the caller activity
 */
public class ContactsChooserActivity extends AdBaseActivity implements ContactsLoadListener, View.OnClickListener {

    private RelativeLayout rlNoContacts;
    private RecyclerView        rvContact;
    private TextView            tvSelectedContacts;
    private View                fabSend;

    private ContactsAdapter adapter;
    /**
     * Filled by onContactsLoaded; stays null until the first load returns.
     */
    List<ContactEntity> contacts;
    /**
     * Created on the first toggle; holds the contacts in the order they were selected.
     */
    ArrayList<ContactEntity> selectedContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_chooser);

        rlNoContacts = (RelativeLayout)findViewById(R.id.rlNoContacts);
        rvContact = (RecyclerView)findViewById(R.id.rvContact);
        tvSelectedContacts = (TextView)findViewById(R.id.tvSelectedContacts);
        fabSend = findViewById(R.id.fabSend);
        rvContact.setLayoutManager(new LinearLayoutManager(this));
        
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.fabSend).setOnClickListener(this);
        findViewById(R.id.tvAddContact).setOnClickListener(this);
        refreshAdState();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6005 matches the AddContactActivity launch in onClick; a successful add drops the
        // current selection before the list is rebuilt.
        if (requestCode == 6005 && resultCode == RESULT_OK) {
            if (selectedContacts != null) {
                selectedContacts.clear();
                updateSelectedText();
                fabSend.setVisibility(View.GONE);
            }
            refreshAdState();
        }
    }

    /** Prepares the adapter and initiates loading of the contacts using
    * {@link DatabaseActions#loadContacts}.
    * The refreshing of views will be done via the callback
    * {@link ContactsChooserActivity#onContactsLoaded(List)}
    */
    private void refreshAdState(){
        adapter = new ContactsAdapter(ContactsChooserActivity.this, new ArrayList<ContactEntity>(), ContactsChooserActivity.this, null);
        rvContact.setAdapter(adapter);
        DatabaseActions.loadContacts(getApplicationContext(), false, this);
    }

    /** Notifies the adapter about the changed data on the UI thread **/
    private void refreshAdapter(){
        if (adapter != null) {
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
                  // Rows carry the contact as their tag and the adapter position under
                  // R.id.position.
                  toggleContactSelection((ContactEntity) v.getTag(), (int) v.getTag(R.id.position));
                  break;
              case R.id.fabSend:
                  returnSelectedContacts();
                  finish();
                  break;
          }
    }

    /** Sets the complete list of selected contacts as the result  **/
    private void returnSelectedContacts(){
        // With nothing selected no result is set, so the caller receives the default
        // RESULT_CANCELED.
        if (selectedContacts != null && selectedContacts.size() > 0) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("CONTACTS", selectedContacts);
            setResult(RESULT_OK, intent);
        }
    }

    /** Toggles the selection of the given {@link ContactEntity} and updates the selected contacts. **/
    private void toggleContactSelection(ContactEntity contact, int pos){
        if (contact != null) {
            try {
                // The favorite flag serves as the selected mark: flipping it decides whether the
                // contact is added to or removed from selectedContacts.
                contact.setFavorite(!contact.isFavorite());
                if (selectedContacts == null) {
                    selectedContacts = new ArrayList<>();
                }
                if (contact.isFavorite()) {
                    selectedContacts.add(contact);
                }else{
                    selectedContacts.remove(contact);
                }
                // The position is checked against the loaded list before the row is redrawn; any
                // exception in this block is logged and the tap is dropped.
                if (pos < (contacts.size())) {
                    adapter.notifyItemChanged(pos);
                }
                updateSelectedText();
                // The send button is visible exactly when at least one contact is selected.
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
        // Names are joined with a comma and a space. For Ann, Bob and Cy, the loop appends "Ann, "
        // and "Bob, ", and the last name is added without a separator, giving "Ann, Bob, Cy".
        if (selectedContacts.size() > 0) {
            StringBuilder sb = new StringBuilder();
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
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        // The list is cleared first so that a reload replaces the previous rows rather than adding
        // to them.
        contacts.clear();
        if (loadedContacts != null && loadedContacts.size() != 0) {
            contacts.addAll(loadedContacts);
            rlNoContacts.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.updateContacts(contacts);
                refreshAdapter();
            }
        }else{
            // With no contacts, the no-contacts layout is shown and the freshly created adapter
            // stays empty.
            rlNoContacts.setVisibility(View.VISIBLE);
        }
    }
}
