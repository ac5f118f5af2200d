package com.norvador.whatsmock.views;

import android.content.Context;

import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.pro.R;

/**
 * The avatar shown for a contact without a picture, in the light or the dark theme.
 */
public class AvatarPlaceholder {

    /** Drawable resource of the placeholder for the current theme. */
    public static int getPlaceholderResource(Context context) {
        boolean dark = false;
        try {
            dark = context != null && ChatSettingsStore2.getInstance().isBlocked(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dark ? R.drawable.ic_placeholder_avatar_dark : R.drawable.ic_placeholder_avatar;
    }
}
