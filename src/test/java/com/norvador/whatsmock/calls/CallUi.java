package com.norvador.whatsmock.calls;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** What the call tests read and tap beyond TestSupport: the database off the main thread, rows, popups, dialogs. */
final class CallUi {
    private CallUi() {
    }

    /** Room refuses the main thread, which is the test thread here. */
    static <T> T db(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static DatabaseManager dm() {
        return DatabaseManager.getInstance(TestSupport.app());
    }

    /** A contact as the contact editor stores it (J14 is its own job). */
    static ContactEntity contact(String name) {
        ContactEntity c = new ContactEntity();
        c.setDisplayName(name);
        c.setContactId(db(() -> dm().insertContact(c)));
        return c;
    }

    /** Rows of a table as "col1|col2|..." strings, for the given SQL. */
    static List<String> rows(String sql) {
        return db(() -> {
            List<String> out = new ArrayList<>();
            try (Cursor cursor = dm().getDatabase().query(sql, null)) {
                while (cursor.moveToNext()) {
                    StringBuilder row = new StringBuilder();
                    for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                    out.add(row.toString());
                }
            }
            return out;
        });
    }

    /** The call log of one contact as "status|type" rows, oldest first (the database may outlive a test). */
    static String calls(ContactEntity c) {
        return rows("SELECT callStatus, callType FROM call WHERE refContactId = " + c.getContactId() + " ORDER BY callId").toString();
    }

    /** The row of a list whose texts contain the given text, after a layout. */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + TestSupport.texts(list));
    }

    static void tapPopupItem(int itemId) {
        List<View> roots = windowRoots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find(roots.get(r), ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItemImpl && ((MenuItemImpl) item).getItemId() == itemId) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                    TestSupport.settle();
                    return;
                }
            }
        }
        throw new AssertionError("menu item not shown");
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((android.app.AlertDialog) dialog).getButton(which).performClick();
        TestSupport.settle();
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(instance);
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
