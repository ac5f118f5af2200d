package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiEditText;

/**
 * The app's text input; shows emoji with the app's emoji set.
 */
public class CustomEditText extends EmojiEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }
}
