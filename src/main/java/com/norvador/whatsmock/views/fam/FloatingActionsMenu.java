package com.norvador.whatsmock.views.fam;

import android.content.Context;
import android.util.AttributeSet;

import com.norvador.whatsmock.pro.R;

/**
 * getbase's FloatingActionsMenu that remembers which of its buttons was clicked and reports it to
 * the FloatingMenuItemListener when the menu collapses.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    /** Told when the menu expands or collapses. */
    public interface MenuVisibilityListener extends OnFloatingActionsMenuUpdateListener {
    }

    private FloatingMenuItemListener floatingMenuListener;
    private int clickedButtonId;

    public FloatingActionsMenu(Context context) {
        super(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The screen's own FAB opens and closes the menu, so the menu's add button is not shown. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.fab_expand_menu_button).setVisibility(INVISIBLE);
    }

    public void setFloatingMenuListener(FloatingMenuItemListener listener) {
        this.floatingMenuListener = listener;
    }

    /** The button id reported by the next collapse. */
    public void setClickedButtonId(int clickedButtonId) {
        this.clickedButtonId = clickedButtonId;
    }

    @Override
    public void collapse() {
        super.collapse();
        int id = clickedButtonId;
        clickedButtonId = 0;
        if (id != 0 && floatingMenuListener != null) {
            floatingMenuListener.onMenuItemClicked(id);
        }
    }
}
