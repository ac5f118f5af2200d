package com.norvador.whatsmock.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds an incoming call button (its first child) that is swiped up to act. Dragged to the top
 * the drag ends (the action is taken); released earlier it is dropped and slides back. The accept
 * view bounces while idle to invite the swipe.
 */
public class CallDraggableViewLayout extends FrameLayout {

    public interface DragStateListener {
        void onDragStarted(CallDraggableViewLayout view, View draggedView);

        void onDragDropped(CallDraggableViewLayout view, View draggedView);

        void onDragEnded(CallDraggableViewLayout view, View draggedView);
    }

    private DragStateListener dragStateListener;
    private boolean acceptCallView;
    private ObjectAnimator bounceAnimator;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public CallDraggableViewLayout(Context context) {
        this(context, null);
    }

    public CallDraggableViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallDraggableViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragStateListener(DragStateListener listener) {
        this.dragStateListener = listener;
    }

    public void setAcceptCallView(boolean acceptCallView) {
        this.acceptCallView = acceptCallView;
        if (acceptCallView) {
            startBounce();
        } else {
            stopBounce();
        }
    }

    private View draggedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** How far up the button may travel: from its resting place to the top of this layout. */
    private float maxDistance() {
        View view = draggedView();
        return view == null ? 0 : view.getTop();
    }

    private void startBounce() {
        View view = draggedView();
        if (view == null || bounceAnimator != null) {
            return;
        }
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        bounceAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -height, 0);
        bounceAnimator.setDuration(900);
        bounceAnimator.setStartDelay(600);
        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.start();
    }

    private void stopBounce() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBounce();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return draggedView() != null && isOnDraggedView(event);
    }

    private boolean isOnDraggedView(MotionEvent event) {
        View view = draggedView();
        return event.getX() >= view.getLeft() && event.getX() <= view.getRight()
                && event.getY() >= view.getTop() + view.getTranslationY()
                && event.getY() <= view.getBottom() + view.getTranslationY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View view = draggedView();
        if (view == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = downY - event.getY();
                if (!dragging && Math.abs(distance) > touchSlop) {
                    dragging = true;
                    stopBounce();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragStateListener != null) {
                        dragStateListener.onDragStarted(this, view);
                    }
                }
                if (dragging) {
                    view.setTranslationY(-Math.max(0, Math.min(distance, maxDistance())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean reachedTop = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && downY - event.getY() >= maxDistance() * 0.9f;
                view.animate().translationY(0).setDuration(200).start();
                if (dragStateListener != null) {
                    if (reachedTop) {
                        dragStateListener.onDragEnded(this, view);
                    } else {
                        dragStateListener.onDragDropped(this, view);
                    }
                }
                dragging = false;
                if (acceptCallView && !reachedTop) {
                    startBounce();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
