package com.norvador.whatsmock.views;

import android.content.Context;

import com.norvador.whatsmock.pro.R;

/**
 * The avatar shown for a contact, member or status without a picture.
 */
public class AvatarPlaceholder {

    /** Drawable resource of the placeholder avatar. */
    public static int getPlaceholderResource(Context context) {
        return R.drawable.ic_placeholder_avatar;
    }
}
