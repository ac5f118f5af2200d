/*
 * Lists contacts from the database so the user can pick one, and reports the choice through
 * ContactSelectListener. onCreateView binds the views, then loadContacts attaches an empty adapter
 * and observes the contacts LiveData. Each emission stores the list and redraws it through
 * showContacts. The adapter receives this dialog as its click listener, so row taps arrive in
 * onClick. Back and outside taps do not cancel the dialog; onClick dismisses it on Cancel, or on a
 * pick when a listener is set.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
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

public class ContactPickerDialog extends BaseDialogFragment implements View.OnClickListener {
    private ContactSelectListener listener;
    private RecyclerView recyclerView;
    private SmallContactListAdapter adapter;
    private TextView titleText, emptyText;
    private List<ContactEntity> contacts;
    private String title;
    /**
     * Passed to DatabaseActions.getContacts, which decides from it which contacts are loaded.
     */
    private boolean filterEnabled;

    public interface ContactSelectListener {
        void onContactSelected(ContactEntity contact);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_contact_list, container, false);
        bindViews(view);
        loadContacts();
        setCancelable(false);
        return view;
    }

    private void init(int requestCode, String title, boolean filterEnabled, ContactSelectListener selectListener) {
        this.requestCode = requestCode;
        this.title = title;
        this.filterEnabled = filterEnabled;
        this.listener = selectListener;
        this.restored = false;
    }

    private void loadContacts() {
        try {
            // The dialog is the lifecycle owner, so observation is tied to its lifecycle. The
            // adapter starts empty and is filled on the first emission.
            LiveData<List<ContactEntity>> liveData = DatabaseActions.getContacts(getActivity(), this.filterEnabled);
            adapter = new SmallContactListAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(adapter);
            liveData.observe(this, new Observer<List<ContactEntity>>() {
                @Override
                public void onChanged(List<ContactEntity> list) {
                    contacts = list;
                    showContacts();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showContacts() {
        if (adapter == null || getActivity() == null) return;
        // Adapter and view updates are posted to the UI thread. A null or empty list shows the
        // empty message.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (contacts != null) {
                    adapter.updateContacts(contacts);
                    adapter.notifyDataSetChanged();
                    if (contacts.size() == 0)
                        emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    public static ContactPickerDialog newInstance(int requestCode, String title, boolean filterEnabled, ContactSelectListener listener) {
        ContactPickerDialog dialog = new ContactPickerDialog();
        dialog.init(requestCode, title, filterEnabled, listener);
        return dialog;
    }

    private void bindViews(View parent) {
        titleText = parent.findViewById(R.id.tvTitle);
        emptyText = parent.findViewById(R.id.tvNoContacts);
        recyclerView = parent.findViewById(R.id.rvContact);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        parent.findViewById(R.id.tvCancel).setOnClickListener(this);
        // An empty or null title keeps the layout's own title text.
        if (!TextUtils.isEmpty(title))
            titleText.setText(title);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Row taps carry the ContactEntity as their tag. A pick is reported and closes the
            // dialog only when a listener exists.
            case R.id.rlContactRoot:
                if (view.getTag() instanceof ContactEntity) {
                    ContactEntity entity = (ContactEntity) view.getTag();
                    if (listener != null) {
                        listener.onContactSelected(entity);
                        dismiss();
                    }
                }
                break;
            // Cancel reports null as the selection, then dismisses even when there is no listener.
            case R.id.tvCancel:
                if (listener != null) {
                    listener.onContactSelected(null);
                }
                dismiss();
                break;

        }
    }
}
