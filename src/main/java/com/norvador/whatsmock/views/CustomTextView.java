package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiTextView;

/**
 * The app's text label; shows emoji with the app's emoji set.
 */
public class CustomTextView extends EmojiTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }
}
