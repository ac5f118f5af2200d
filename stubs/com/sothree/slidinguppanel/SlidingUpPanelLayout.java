package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout
 * (com.sothree.slidinguppanel:library 3.4.0 is built on the com.android.support libraries, which
 * Maven Central does not serve). Holds two children: the main content, filling the layout, and a
 * panel at the bottom (its own height) that slides up over the content when EXPANDED and out of
 * sight when COLLAPSED. An expanded panel can be dragged down to collapse it; while its scrollable
 * view can still scroll up, a downward drag scrolls that view instead.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED
    }

    private static final long SLIDE_MS = 250;

    private final int touchSlop;
    private PanelState state = PanelState.COLLAPSED;
    private View scrollableView;
    private float downY;
    private boolean dragging;
    /** Whether the panel has been put where its state says, at its first layout. */
    private boolean placed;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState state) {
        this.state = state;
        View panel = panel();
        if (panel == null)
            return;
        panel.animate().translationY(state == PanelState.EXPANDED ? 0 : panel.getMeasuredHeight())
                .setDuration(SLIDE_MS).start();
    }

    /** The view inside the panel whose own scrolling comes before dragging the panel. */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() > 0)
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        View panel = panel();
        if (panel != null) {
            int panelHeight = panel.getLayoutParams().height;
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    panelHeight >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(panelHeight, height), MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (getChildCount() > 0)
            getChildAt(0).layout(0, 0, width, height);
        View panel = panel();
        if (panel != null) {
            panel.layout(0, height - panel.getMeasuredHeight(), width, height);
            if (!placed) {
                panel.setTranslationY(state == PanelState.EXPANDED ? 0 : panel.getMeasuredHeight());
                placed = true;
            }
        }
    }

    private boolean onPanel(MotionEvent event) {
        View panel = panel();
        return panel != null && state == PanelState.EXPANDED
                && event.getY() >= panel.getTop() + panel.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                boolean canScrollUp = scrollableView != null && scrollableView.canScrollVertically(-1);
                if (onPanel(event) && event.getY() - downY > touchSlop && !canScrollUp) {
                    dragging = true;
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = panel();
        if (!dragging || panel == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                panel.setTranslationY(Math.max(0, Math.min(panel.getHeight(), event.getY() - downY)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setPanelState(panel.getTranslationY() > panel.getHeight() / 3f ? PanelState.COLLAPSED : PanelState.EXPANDED);
                return true;
        }
        return true;
    }
}
