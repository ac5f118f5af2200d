/*
 * Asks the user for a message receipt status and returns it with the request code. readStatus
 * checks waiting, sent and delivered in that order; anything else, including seen or no selection,
 * maps to SEEN. Any click dismisses the dialog, and only OK then reports to the StatusListener.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ConversationEntity;

public class ConversationStatusDialog extends BaseDialogFragment implements View.OnClickListener {

    private RadioButton waitingButton, sentButton, deliveredButton;
    private StatusListener statusListener;

    public interface StatusListener {
        void onStatusChanged(int requestCode, ConversationEntity.ReceiptStatus status);
    }

    private void setup(int requestCode, StatusListener statusListener) {
        this.requestCode = requestCode;
        this.statusListener = statusListener;
        // Clears the inherited cancelable flag. newInstance calls setCancelable with the caller's
        // choice right after this.
        cancelable = false;
    }

    private void bindViews(View rootView) {
        waitingButton = rootView.findViewById(R.id.rbWaiting);
        sentButton = rootView.findViewById(R.id.rbSent);
        deliveredButton = rootView.findViewById(R.id.rbDelivered);
        // The seen radio is only looked up here, because SEEN is the fallback in readStatus and
        // needs no check of its own.
        RadioButton seenButton = rootView.findViewById(R.id.rbSeen);

        rootView.findViewById(R.id.tvOk).setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_conversation_status_edit, container, false);
        bindViews(rootView);

        return rootView;
    }

    private ConversationEntity.ReceiptStatus readStatus() {
        if (waitingButton.isChecked()) {
            return ConversationEntity.ReceiptStatus.WAITING;
        } else if (sentButton.isChecked()) {
            return ConversationEntity.ReceiptStatus.SENT;
        } else if (deliveredButton.isChecked()) {
            return ConversationEntity.ReceiptStatus.DELIVERED;
        } else {
            return ConversationEntity.ReceiptStatus.SEEN;
        }
    }

    @Override
    public void onClick(View view) {
        // Dismisses before the switch, so every click closes the dialog. Only OK then reports a
        // status.
        dismiss();

        switch (view.getId()) {
            case R.id.tvOk:
                if (statusListener != null) {
                    statusListener.onStatusChanged(requestCode, readStatus());
                }
                break;
        }
    }

    /**
     * The caller chooses through setCancelable whether back or an outside touch can close the
     * dialog.
     */
    public static ConversationStatusDialog newInstance(int requestCode, StatusListener statusListener, boolean cancellable) {
        ConversationStatusDialog conversationAudioDialog = new ConversationStatusDialog();
        conversationAudioDialog.setup(requestCode, statusListener);
        conversationAudioDialog.setCancelable(cancellable);

        return conversationAudioDialog;
    }
}
