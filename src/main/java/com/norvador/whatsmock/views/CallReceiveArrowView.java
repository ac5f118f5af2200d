/*
 * Draws three stroked chevrons stacked in equal bands of the padded height. A repeating linear
 * animator moves a phase from 0 to 3 every 1.2 s, and each frame sets the arrows' opacity by their
 * distance from the phase. The brightest arrow therefore climbs and then restarts at the bottom.
 * startArrowAnimation and stopArrowAnimation own the single animator; stopping, or detaching from
 * the window, cancels it and redraws every arrow at a steady 60 % opacity.
 */
package com.norvador.whatsmock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three upward chevrons that light up in turn from the bottom, pointing the way to swipe an
 * incoming call button.
 */
public class CallReceiveArrowView extends View {

    private static final int ARROWS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Non-null exactly while the animation runs; onDraw also checks it to choose between the
     * animated opacity and the steady 60 %.
     */
    private ValueAnimator animator;
    private float phase;

    public CallReceiveArrowView(Context context) {
        super(context);
        init();
    }

    public CallReceiveArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallReceiveArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void startArrowAnimation() {
        // A second start call is ignored, so only one animator ever updates the phase.
        if (animator != null) {
            return;
        }
        // Running up to ARROWS, not ARROWS - 1, lets the top arrow fade out before the value wraps
        // to 0.
        animator = ValueAnimator.ofFloat(0, ARROWS);
        animator.setDuration(1200);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopArrowAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting the phase and redrawing leaves every arrow at the steady opacity at once.
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the repeating animator from calling invalidate on a view that
        // is no longer shown.
        stopArrowAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float step = height / ARROWS;
        // The half-width is capped by the band height, so chevrons in a wide view stay no wider
        // than twice the band.
        float halfWidth = Math.min(width / 2f, step);
        float centerX = getPaddingLeft() + width / 2f;
        for (int i = 0; i < ARROWS; i++) {
            // Arrow 0 is the lowest; the lit arrow climbs with the phase.
            float distance = Math.abs(phase - i);
            // The opacity falls by half per unit of distance and never drops below 25 %. At phase
            // 1.0, arrow 1 is at 100 % and arrows 0 and 2 are at 50 %. At phase 2.9, arrow 2 is at
            // 95 % and the others are at the 25 % floor.
            float alpha = animator == null ? 0.6f : Math.max(0.25f, 1f - distance * 0.5f);
            paint.setAlpha((int) (alpha * 255));
            // Each tip sits a quarter band below the top of its band, and the wings end 0.4 band
            // lower. With a height of 300 and no padding, arrow 0's tip is at 225 and its wings at
            // 265.
            float tipY = getPaddingTop() + height - (i + 1) * step + step * 0.25f;
            path.reset();
            // The wings reach 0.6 of the half-width to each side: in a 100 px wide view, 30 px
            // left and right of centre.
            path.moveTo(centerX - halfWidth * 0.6f, tipY + step * 0.4f);
            path.lineTo(centerX, tipY);
            path.lineTo(centerX + halfWidth * 0.6f, tipY + step * 0.4f);
            canvas.drawPath(path, paint);
        }
    }
}
