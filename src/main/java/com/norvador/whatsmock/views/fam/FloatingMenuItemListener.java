package com.norvador.whatsmock.views.fam;

/**
 * Told which menu button was clicked, once the menu has collapsed.
 */
public interface FloatingMenuItemListener {
    void onMenuItemClicked(int menuId);
}
