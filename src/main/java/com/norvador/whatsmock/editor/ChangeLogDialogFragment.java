/*
 * Builds a themed alert dialog, titled with the changelog string, whose body is the changelog list
 * inflated from dialog_changelog and which closes from a single OK button.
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

public class ChangeLogDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout root is cast directly, so it must be a ChangeLogRecyclerView; with a null
        // parent, no parent layout params are applied.
        ChangeLogRecyclerView chgList = (ChangeLogRecyclerView) inflater.inflate(R.layout.dialog_changelog, null);
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.changelog);
        builder.setView(chgList);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

}
