package com.norvador.whatsmock.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Superclass of the app's dialogs. Subclasses set these fields before the dialog is shown:
 * requestCode is handed back to their listeners; cancelable false keeps a touch outside the
 * dialog from closing it; useDefaultStyle false drops the window's own background, for layouts
 * that draw their own card.
 */
public class BaseDialogFragment extends DialogFragment {

    protected int requestCode;
    /** True when the system recreated the dialog; its listener fields are then lost. */
    protected boolean restored;
    protected boolean cancelable = true;
    protected boolean useDefaultStyle = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A recreated dialog has no listener to answer to, so it closes.
        if (restored) {
            dismissAllowingStateLoss();
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
            // The dialog theme sets no minimum width, so the window would take its content's width.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (!useDefaultStyle && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
