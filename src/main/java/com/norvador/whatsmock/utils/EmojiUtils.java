/*
 * Helpers for the chat input's emoji popup and for sizing, tinting and time text in the UI.
 * toggleEmojiKeyboard and updateEmojiButtonIcon build an EmojiPopup from the root view when given
 * null, then switch between the popup and the soft keyboard through CommonUtils.toggleKeyboard. A
 * popup built this way is not returned, so the caller's reference stays null. getEmojiSize uses
 * CommonUtils.dpToPx to give short emoji-only messages a larger size. Every method except the
 * screen queries, scaleByDensity and formatDurationMmSs catches its own exceptions and only prints
 * them.
 */
package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.norvador.whatsmock.pro.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.util.Locale;

public class EmojiUtils {

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float scaleByDensity(Context context, float size) {
        // densityDpi divided by the 160 dpi baseline gives the scale, e.g. 480 dpi gives 3.0, so
        // 10 becomes 30.
        float scaleFactor = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return size * scaleFactor;
    }

    public static void toggleEmojiKeyboard(Activity  activity, EmojiPopup emojiPopup, ViewGroup root, EmojiEditText editText) {
        try {
            if(emojiPopup == null) emojiPopup = EmojiPopup.Builder.fromRootView(root).build(editText);

            // When the popup is open, the soft keyboard is toggled back before the popup is
            // dismissed, so input returns to the keyboard; otherwise toggle opens the popup.
            if (emojiPopup.isShowing()) {
                CommonUtils.toggleKeyboard(activity, editText);
                emojiPopup.dismiss();

            } else {
                emojiPopup.toggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateEmojiButtonIcon(ImageView emojiButton, EmojiPopup emojiPopup, ViewGroup root, EmojiEditText editText, boolean isKeyboardOpen) {
        try {
            if(emojiPopup == null) emojiPopup = EmojiPopup.Builder.fromRootView(root).build(editText);
            // Open popup: close it and show the emoji icon. Closed popup: open it and show the
            // keyboard icon, but only while the keyboard is closed. With the keyboard open and the
            // popup closed, nothing changes.
            if (emojiPopup.isShowing()) {
                emojiPopup.toggle();
                emojiButton.setImageResource(R.drawable.input_emoji);
            } else {
                if (!isKeyboardOpen) {
                    emojiPopup.toggle();
                    emojiButton.setImageResource(R.drawable.input_keyboard);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getEmojiSize(Context context, String s) {
        // Default size is 24 dp; only strings of at most 6 chars can get a larger size.
        int size = CommonUtils.dpToPx(24, context);
        try {
            if (s != null && s.length() <= 6) {
                // Finding if all characters are emoji or not
                boolean isAllEmoji = true;
                int length = s.length();
                for (char c : s.toCharArray()) {
                    // Only chars in the EMOTICONS or surrogate blocks count as emoji; any other
                    // char ends the scan with the default size.
                    if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.EMOTICONS
                            || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIGH_SURROGATES
                            || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LOW_SURROGATES) {
                        if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.LOW_SURROGATES) {
                            // Each non-low-surrogate emoji char removes one from the length, so a
                            // surrogate pair counts as one. Example: "😀😀" is 4 chars with 2 high
                            // surrogates, so the length becomes 2 and the size is 34 dp.
                            --length;
                        }
                    } else {
                        isAllEmoji = false;
                        break;
                    }
                }

                // An empty string skips the loop with isAllEmoji still true and length 0, so it
                // gets 30 dp.
                if(isAllEmoji) {
                    if(length == 1) {
                        size = CommonUtils.dpToPx(38, context);
                    } else if(length == 2) {
                        size = CommonUtils.dpToPx(34, context);
                    } else {
                        size = CommonUtils.dpToPx(30, context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    public static void tintImage(ImageView img, int color) {
        try {
            // SRC_IN keeps the image's alpha shape and replaces its colors with the given color.
            img.setColorFilter(color, PorterDuff.Mode.SRC_IN );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The input is in milliseconds. Anything under 1000, zero or negative gives "00:00". Minutes
     * are not capped, so 3725000 gives "62:05".
     */
    public static String formatDurationMmSs(long duration) {
        String durationText = "00:00";
        if (duration > 0) {
            long totalSeconds = duration / 1000;
            if (totalSeconds > 0) {
                long minutes = totalSeconds / 60;
                long seconds = totalSeconds % 60;
                durationText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            }
        }
        return durationText;
    }

    // Changes the title color of every menu and sub-menu item
    public static void tintMenuTitles(Context context, Menu menu) {
        try {

            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);

                if (menuItem.hasSubMenu()) { // Check if the menu item has sub-menu items
                    SubMenu subMenu = menuItem.getSubMenu();
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        // Submenu item icons are hidden by making their drawables invisible; the
                        // top-level item icons are left as they are.
                        if (subMenuItem.getIcon() != null) subMenuItem.getIcon().setVisible(false, true);
                        SpannableString spannableString = new SpannableString(subMenuItem.getTitle());
                        // The color span covers the whole title with flags 0. Each submenu is
                        // recolored before its parent item's title.
                        spannableString.setSpan(
                                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dark_mode_very_light_grey)),
                                0,
                                spannableString.length(),
                                0
                        );
                        subMenuItem.setTitle(spannableString);
                    }
                }

                SpannableString spannableString = new SpannableString(menuItem.getTitle());
                spannableString.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dark_mode_very_light_grey)),
                        0,
                        spannableString.length(),
                        0
                );
                menuItem.setTitle(spannableString);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
