/*
 * Shrinks a label's text after each layout so that it fits the padded height, down to 12sp. The
 * search always starts from the size the view had at construction, so a later layout can also
 * raise the size back toward it. fittingSize is shared with AutoResizeEditText. Each change of
 * more than half a pixel is reported, truncated to whole pixels, to the TextSizeListener.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text view that shrinks its text until it fits its height, down to a minimum size. The
 * TextSizeListener gets each new size in pixels (for the emoji size).
 */
public class AutoResizeTextView extends CustomTextView {

    public interface TextSizeListener {
        void onTextSizeChanged(int size);
    }

    private static final float MIN_TEXT_SIZE_SP = 12;

    private TextSizeListener textSizeListener;
    private float maxTextSize;
    /**
     * Set while setTextSize runs, so that an onLayout reached during that call doesn't start a
     * nested resize.
     */
    private boolean resizing;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    public void setTextSizeLIstener(TextSizeListener listener) {
        this.textSizeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (!resizing && width > 0 && height > 0) {
            resizeText(width, height);
        }
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Empty text keeps whatever size is current; maxTextSize is 0 only if onLayout ran before
        // the constructor assigned it.
        if (text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = fittingSize(text, getPaint(), width, height, maxTextSize, minSize,
                getLineSpacingMultiplier(), getLineSpacingExtra());
        if (Math.abs(size - getTextSize()) >= 0.5f) {
            resizing = true;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
            if (textSizeListener != null) {
                // The size is truncated: 37.9 px is reported as 37.
                textSizeListener.onTextSizeChanged((int) size);
            }
        }
    }

    /** The largest size from maxSize down to minSize at which text fits width x height. */
    static float fittingSize(CharSequence text, TextPaint basePaint, int width, int height,
                             float maxSize, float minSize, float spacingMult, float spacingAdd) {
        // The copy gets the trial sizes, so the view's own paint keeps its size until the result
        // is applied.
        TextPaint paint = new TextPaint(basePaint);
        float size = maxSize;
        while (size > minSize) {
            paint.setTextSize(size);
            // The layout wraps the text at width with the view's line spacing; its height is
            // compared with the space available.
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    spacingMult, spacingAdd, true);
            if (layout.getHeight() <= height) {
                break;
            }
            // The size steps down 2 px at a time. With max 41 and min 24, the loop tries 41, 39
            // and so on down to 25, then reaches 23 and exits.
            size -= 2;
        }
        // Clamping lifts an overshoot below min back up: 23 becomes 24. A text that never fits
        // gets the minimum size and may still overflow.
        return Math.max(size, minSize);
    }
}
