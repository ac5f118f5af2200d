package com.norvador.whatsmock.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An incoming call button that is swiped up to act: the layout follows the finger up to the top
 * of its parent. Dragged to the top the drag ends (the action is taken); released earlier (or
 * tapped) it is dropped and slides back. The listener gets the call button inside. The accept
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

    /** The call button inside: the first image button or image view, else the first child. */
    private View draggedView() {
        View button = findButton(this);
        return button != null ? button : (getChildCount() > 0 ? getChildAt(0) : this);
    }

    private static View findButton(View view) {
        if (view instanceof ImageView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How far up this layout may travel: from its resting place to the top of its parent. */
    private float maxDistance() {
        return getTop();
    }

    private void startBounce() {
        if (bounceAnimator != null) {
            return;
        }
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        bounceAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, -height, 0);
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

    /** The whole layout is the handle, so its children get no touches of their own. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View view = draggedView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, because the layout itself moves under the finger.
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = downY - event.getRawY();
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
                    setTranslationY(-Math.max(0, Math.min(distance, maxDistance())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean reachedTop = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && downY - event.getRawY() >= maxDistance() * 0.9f;
                animate().translationY(0).setDuration(200).start();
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
