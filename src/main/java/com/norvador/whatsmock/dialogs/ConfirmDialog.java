/*
 * Builds a message dialog from a string resource and up to three button labels kept in fragment
 * arguments. Each button reports its index, together with the request code, to the ButtonListener.
 * Index 0 becomes the positive button, 1 the negative and 2 the neutral; any labels past the third
 * are ignored. When no label array is given, no buttons are added and the dialog is made
 * cancelable so it can still be closed.
 */
package com.norvador.whatsmock.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

public class ConfirmDialog extends BaseDialogFragment {
    private ButtonListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited cancelable flag is cleared here, after super.onCreate has run.
        cancelable = false;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without an attached activity or arguments, this falls back to the base class dialog.
        if (getActivity() != null && getArguments() != null) {
            int text = getArguments().getInt("TEXT");
            String[] buttons = getArguments().getStringArray("BUTTON");

            AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getActivity());
            builder.setMessage(text);

            if (buttons != null) {
                // The loop index picks the button slot. For example, {"Yes", "No"} gives a
                // positive "Yes" that reports which = 0 and a negative "No" that reports which =
                // 1.
                for (int i = 0; i < buttons.length; i++) {
                    switch (i) {
                        case 0:
                            builder.setPositiveButton(buttons[i], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (listener != null) {
                                        listener.onButtonClicked(requestCode, 0);
                                    }
                                }
                            });
                            break;

                        case 1:
                            builder.setNegativeButton(buttons[i], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (listener != null) {
                                        listener.onButtonClicked(requestCode, 1);
                                    }
                                }
                            });
                            break;

                        case 2:
                            builder.setNeutralButton(buttons[i], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (listener != null) {
                                        listener.onButtonClicked(requestCode, 2);
                                    }
                                }
                            });
                            break;
                    }
                }
            } else {
                // With no buttons there is nothing to press, so back or an outside touch must be
                // able to close the dialog.
                setCancelable(true);
            }

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    public interface ButtonListener {
        void onButtonClicked(int requestCode, int which);
    }

    /**
     * The text and labels are stored in arguments, while the listener and requestCode are only set
     * as fields on this instance.
     */
    public static ConfirmDialog newInstance(int requestCode, @StringRes int text, @Nullable String[] buttons, ButtonListener buttonListener) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putInt("TEXT", text);
        args.putStringArray("BUTTON", buttons);

        confirmDialog.setArguments(args);
        confirmDialog.setListener(buttonListener);
        confirmDialog.requestCode = requestCode;

        return confirmDialog;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }
}
