/*
 * Shows the app's stored contacts in a list and hands one picked contact back to a caller.
 * newInstance stores the request code and ContactSelectListener in fields. onCreateView binds the
 * views and starts loadContacts, which installs an empty SmallContactListAdapter and then observes
 * the contacts LiveData. Each emission is kept in the contacts field and drawn by showContacts on
 * the UI thread. A click on a row tagged with a ContactEntity goes to the listener and closes the
 * dialog.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.SmallContactListAdapter;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ContactListDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView emptyView;
    private RecyclerView contactsRecycler;
    private SmallContactListAdapter contactsAdapter;
    /**
     * Set only through newInstance; when it is null, row clicks are ignored and the dialog stays
     * open.
     */
    private ContactSelectListener listener;
    /**
     * Latest list from the LiveData; null until the first emission arrives.
     */
    private List<ContactEntity> contacts;

    /**
     * Rows are expected to carry their ContactEntity as the view tag. A row with any other tag, or
     * a click while no listener is set, does nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rlContactRoot:
                if(view.getTag() instanceof ContactEntity){
                    ContactEntity contact = (ContactEntity) view.getTag();
                    if(listener != null){
                        listener.onContactSelected(contact);
                        this.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_status_contact_list, container, false);
        bindViews(rootView);
        // Views must be bound first because loadContacts sets the adapter on contactsRecycler.
        loadContacts();

        return rootView;
    }

    private void init(int requestCode, ContactSelectListener listener){
        this.requestCode = requestCode;
        this.listener = listener;
        this.useDefaultStyle = false;
    }
    private void loadContacts(){
        try{
            LiveData<List<ContactEntity>> contactsLiveData = DatabaseActions.getContacts(getActivity());
            // The recycler gets an empty adapter right away, so showContacts has one to update
            // once data arrives; this dialog is passed to the adapter as its click listener.
            contactsAdapter = new SmallContactListAdapter(new ArrayList<ContactEntity>(), this);
            contactsRecycler.setAdapter(contactsAdapter);
            // Observed with the fragment as lifecycle owner, so updates stop when it is destroyed;
            // every later emission is drawn again.
            contactsLiveData.observe(this, new Observer<List<ContactEntity>>() {
                @Override
                public void onChanged(List<ContactEntity> loadedContacts) {
                    contacts = loadedContacts;
                    showContacts();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Does nothing without an adapter or an attached activity. A null or empty list makes the
     * empty-state text visible; an empty list is also pushed to the adapter first.
     */
    private void showContacts(){
        if(contactsAdapter != null){
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(contacts != null){
                            contactsAdapter.updateContacts(contacts);
                            contactsAdapter.notifyDataSetChanged();
                            if(contacts.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);
                        }else
                        {
                            emptyView.setVisibility(View.VISIBLE);

                        }



                    }
                });
            }

        }
    }

    /**
     * Entry point for building the dialog; the request code is kept on the inherited field but is
     * not passed to the listener.
     */
    public static ContactListDialog newInstance(int requestCode, ContactSelectListener listener){
        ContactListDialog dialog = new ContactListDialog();
        dialog.init(requestCode, listener);
        return dialog;
    }

    private void bindViews(View view){
        this.emptyView = (TextView)view.findViewById(R.id.tvNoContacts);
        this.contactsRecycler = view.findViewById(R.id.rvContact);
        this.contactsRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
    }
    public interface ContactSelectListener{
        void onContactSelected(ContactEntity contact);
    }
}
