/*
 * Helpers shared by the settings tests for steps that cross dialogs and system screens. They fill
 * and confirm the tagged text dialog, and answer a permission request by faking the system
 * prompt's result. They also search a view tree depth-first for a view by its text. type and
 * answerPermissions end by settling the main looper, so their effects are visible to the caller.
 */
package com.norvador.whatsmock.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;

import org.robolectric.shadows.ShadowActivity;

/** The user's steps the settings tests share beyond TestSteps: the text dialog, permission prompts, a text on screen. */
final class Steps {
    private Steps() {
    }

    /** Types into the open text dialog (EditTextDialog) and taps its OK. */
    static void type(FragmentActivity activity, String text) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditTextDialog");
        if (dialog == null || dialog.getDialog() == null) throw new AssertionError("no text dialog shown");
        Dialog window = dialog.getDialog();
        ((EditText) window.findViewById(R.id.etAppName)).setText(text);
        window.findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;

    /** Answers the system's permission prompt on top of the activity; returns what was asked: "code permission". */
    static String answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        int[] results = new int[request.requestedPermissions.length];
        // 0 and -1 are the platform's granted and denied codes, one entry per requested
        // permission.
        java.util.Arrays.fill(results, grant ? 0 : -1);
        // Granting in the shadow application as well makes later permission checks pass, not only
        // the callback.
        if (grant) shadowOf(TestSupport.app()).grantPermissions(request.requestedPermissions);
        // Delivers the result the system prompt would return, with the names and results extras
        // the framework turns into the activity's permission callback.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        TestSupport.settle();
        // Keeps only the low 16 bits of the request code and reports only the first requested
        // permission.
        return (request.requestCode & 0xffff) + " " + request.requestedPermissions[0];
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text matches character by
     * character; returns null when nothing in the subtree matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
