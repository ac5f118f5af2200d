/*
 * Caps a chat bubble's width at a percentage of the display width, 85 by default. Only the width
 * spec passed to RelativeLayout's measure is changed; the height is measured as given. setPercent
 * requests a new layout only when the value actually changes.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A chat bubble's container, no wider than a percentage of the screen width.
 */
public class ConversationRelativeLayout extends RelativeLayout {

    private int percent = 85;

    public ConversationRelativeLayout(Context context) {
        super(context);
    }

    public ConversationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Maximum width in percent of the screen width. */
    public void setPercent(int percent) {
        if (this.percent != percent) {
            this.percent = percent;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Multiplying before dividing keeps precision in integer math: 1080 px at 85 % gives 91800
        // / 100 = 918.
        int maxWidth = getResources().getDisplayMetrics().widthPixels * percent / 100;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified spec, or one wider than the cap, is replaced. EXACTLY 1000 becomes
        // EXACTLY 918, AT_MOST 1000 or UNSPECIFIED becomes AT_MOST 918, and AT_MOST 800 is kept.
        if (mode == MeasureSpec.UNSPECIFIED || width > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
                    mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
