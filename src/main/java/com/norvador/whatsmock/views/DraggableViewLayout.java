/*
 * Moves the first child, or the layout itself when it has none, upward with an upward finger
 * gesture. onInterceptTouchEvent takes the gesture away from children once the finger has risen
 * past the touch slop. onTouchEvent then translates the view and, on release, decides between
 * complete and cancel. Both handlers share downY and dragging. startDrag and endDrag flip dragging
 * and notify the listener, and endDrag also animates the view back to rest. An UP that reaches
 * onTouchEvent without a drag becomes a click.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A handle that is swiped up: its content follows the finger upwards. Released past a third of
 * the layout's height the drag completes, otherwise it is cancelled; either way the content slides
 * back.
 */
public class DraggableViewLayout extends FrameLayout {

    public interface DragStateListener {
        void onDragStart(DraggableViewLayout draggableViewLayout, View touchView);

        void onDragCancel(DraggableViewLayout draggableViewLayout, View touchView);

        void onDragComplete(DraggableViewLayout draggableViewLayout, View touchView);
    }

    private DragStateListener dragStateListener;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates. Each distance is downY minus the
     * current Y, so upward movement is positive.
     */
    private float downY;
    private boolean dragging;
    /**
     * Minimum upward travel in pixels, scaled for the screen, before a drag starts, so taps and
     * small jitters are not drags.
     */
    private final int touchSlop;

    public DraggableViewLayout(Context context) {
        this(context, null);
    }

    public DraggableViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragStateListener(DragStateListener listener) {
        this.dragStateListener = listener;
    }

    /**
     * The view that is translated and passed to every listener call.
     */
    private View dragView() {
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only upward movement counts. A finger moving down the screen gives a negative
                // difference and never intercepts, so the gesture stays with the children.
                if (downY - event.getY() > touchSlop) {
                    startDrag();
                    // Returning true takes over the rest of the gesture: the children receive
                    // ACTION_CANCEL and later events arrive in onTouchEvent.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claiming the down event is needed for the following MOVE and UP events to reach
                // this view when no child handled the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = downY - event.getY();
                if (!dragging && distance > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    // Math.max clamps at zero, so a finger moving back below its start leaves the
                    // view at rest instead of pushing it down. For example, downY 500 and Y 380
                    // give a distance of 120 and a translationY of -120.
                    dragView().setTranslationY(-Math.max(0, distance));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean complete = event.getActionMasked() == MotionEvent.ACTION_UP
                            && downY - event.getY() > getHeight() / 3f;
                    endDrag(complete);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Calling performClick here keeps click listeners and accessibility click
                    // handling working for a plain tap on this view.
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            // Stops a scrolling parent from intercepting the gesture while the drag is in
            // progress.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragStateListener != null) {
            dragStateListener.onDragStart(this, dragView());
        }
    }

    private void endDrag(boolean complete) {
        dragging = false;
        View view = dragView();
        // The view slides back over 200 ms in both outcomes. The listener is called right after
        // the animation starts, not when it ends.
        view.animate().translationY(0).setDuration(200).start();
        if (dragStateListener != null) {
            if (complete) {
                dragStateListener.onDragComplete(this, view);
            } else {
                dragStateListener.onDragCancel(this, view);
            }
        }
    }
}
