package com.norvador.whatsmock.status;
import android.view.View;
import android.view.ViewGroup;
class Explore2 {
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { T f = find(((ViewGroup) view).getChildAt(i), type); if (f != null) return f; }
        return null;
    }
}
