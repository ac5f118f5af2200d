package com.norvador.whatsmock.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The user's steps the settings tests share: menu items, the text dialog, alert buttons; Room reads off the main thread. */
final class Steps {
    private Steps() {
    }

    static <T> T db(Callable<T> read) {
        try {
            return Executors.newSingleThreadExecutor().submit(read).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the overflow menu (ibMore) and taps the item with this id. */
    static void menu(FragmentActivity activity, int itemId) {
        activity.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        ListView list = null;
        for (View root : windowRoots()) if (find(root, ListView.class) != null) list = find(root, ListView.class);
        if (list == null) throw new AssertionError("no menu shown");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItemImpl && ((MenuItemImpl) item).getItemId() == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                TestSupport.settle();
                return;
            }
        }
        throw new AssertionError("menu item not shown");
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

    /** Taps a button (DialogInterface.BUTTON_*) of the alert dialog on top. */
    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestSupport.settle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;

    @SuppressWarnings("unchecked")
    static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
