/*
 * Shows a themed "what's new" dialog containing the changelog list from dialog_changelog_new and
 * an OK button. The optional listener is told the dialog ended both when OK is tapped and when the
 * dialog is cancelled by back or an outside touch, so a caller can continue its flow either way.
 */
package com.norvador.whatsmock.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.pro.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class WhatsNewDialogFragment extends DialogFragment {

    /**
     * Held only in a field, not in the arguments, so a recreated instance has no listener until
     * setListener is called again.
     */
    private OnWhatsNewDismissListener listener;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            if (listener != null) {
                listener.onWhatsNewDismissed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChangeLogRecyclerView chgList = (ChangeLogRecyclerView) inflater.inflate(R.layout.dialog_changelog_new, null);
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.whatsnew);
        builder.setView(chgList);
        // The listener runs before dismiss, and any exception it throws is printed so that the
        // dialog still closes.
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    if (listener != null) {
                        listener.onWhatsNewDismissed();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public void setListener(OnWhatsNewDismissListener listener) {
        this.listener = listener;
    }

    public interface OnWhatsNewDismissListener {
        void onWhatsNewDismissed();
    }
}
