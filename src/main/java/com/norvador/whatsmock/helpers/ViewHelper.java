package com.norvador.whatsmock.helpers;

import android.view.View;

import com.norvador.whatsmock.adapters.ConversationAdapter;

public class ViewHelper {

    /** Centres a view in its RelativeLayout parent, as the chat bubbles do. */
    public static void setCentered(View view, boolean centered) {
        ConversationAdapter.setCentered(view, centered);
    }
}
