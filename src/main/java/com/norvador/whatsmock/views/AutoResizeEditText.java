/*
 * Resizes an input's text on each text change and on each size change so that the text fits the
 * padded view area. The size is searched from the size it had at construction down to 14sp by
 * AutoResizeTextView.fittingSize, so deleting text can grow it back. When the text becomes empty,
 * the size returns to the starting size. Each applied size is also set as the emoji size, so emoji
 * scale with the letters.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An input whose text shrinks as it grows so that it keeps fitting the view's height, down to a
 * minimum size; it grows back when text is removed. Emoji follow the text size.
 */
public class AutoResizeEditText extends CustomEditText {

    private static final float MIN_TEXT_SIZE_SP = 14;

    private float maxTextSize;

    public AutoResizeEditText(Context context) {
        super(context);
        // The size taken from XML or the style at construction is the upper bound for every later
        // search.
        maxTextSize = getTextSize();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // This can run inside the super constructor, before maxTextSize is assigned; the field is
        // still 0 then, so resizeText returns early.
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int viewWidth, int viewHeight) {
        // Compound padding includes padding and any compound drawables, so the width and height
        // are the space the text actually has.
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = viewHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        CharSequence text = getText();
        // With empty text the size goes back to the maximum, which is how the text grows back.
        float size = maxTextSize;
        if (text != null && text.length() > 0) {
            float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                    getResources().getDisplayMetrics());
            size = AutoResizeTextView.fittingSize(text, getPaint(), width, height, maxTextSize, minSize,
                    getLineSpacingMultiplier(), getLineSpacingExtra());
        }
        // The 0.5 px tolerance skips setting an equal size again, which would request another
        // layout and resize for no visible change.
        if (Math.abs(size - getTextSize()) >= 0.5f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            setEmojiSize((int) size);
        }
    }
}
