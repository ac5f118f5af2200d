/*
 * Subclasses the library's sliding-up panel layout and adds no behaviour. Each of the three
 * constructors passes its arguments to the matching superclass constructor.
 */
package com.norvador.whatsmock.views.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo editor's sliding panel (sothree's SlidingUpPanelLayout).
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
