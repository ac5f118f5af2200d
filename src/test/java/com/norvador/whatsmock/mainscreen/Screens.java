package com.norvador.whatsmock.mainscreen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.db.DatabaseManager;

import java.lang.reflect.Field;
import java.util.List;

/** What the main-screen tests share: stored input rows and the popup menu a user taps. */
final class Screens {
    private Screens() {
    }

    /** Writes rows into the app's database as earlier use of the app left them. */
    static void rows(String sql, Object... args) {
        DatabaseManager.getInstance(TestSupport.app()).getDatabase().getOpenHelper().getWritableDatabase().execSQL(sql, args);
    }

    /** Taps the item with the given id in the popup menu on screen. */
    @SuppressWarnings("unchecked")
    static void tapPopupItem(int itemId) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find(roots.get(r));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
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

    private static ListView find(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
