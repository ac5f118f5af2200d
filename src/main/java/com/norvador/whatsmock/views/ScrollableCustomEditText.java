/*
 * Lets the text field scroll its own content inside a scrolling parent by telling the parent to
 * stop intercepting touches while a gesture runs.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scrollable {@link android.widget.EditText} within a parent view that itself can be scrollable
 *
 */

public class ScrollableCustomEditText extends CustomEditText implements View.OnTouchListener {

    public ScrollableCustomEditText(Context context) {
        super(context);
        setupTouchListener();
    }

    public ScrollableCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public ScrollableCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setOnTouchListener(this);
    }

    /**
     * Every event sets the block again, and only ACTION_UP lifts it, after masking off the
     * pointer-index bits. Returning false leaves the event to the text field's normal handling. If
     * a call throws, for example when there is no parent, the trace is printed and returning true
     * consumes the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
