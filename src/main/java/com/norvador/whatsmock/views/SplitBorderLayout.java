/*
 * Draws a ring around its children, either as one full circle or as one arc per split. The first
 * seen arcs use the seen colour and the rest the unseen colour. Colours and stroke width are fixed
 * at construction, and in dark mode the seen colour is replaced by a light grey. The ring is drawn
 * only when showBorder is true. Set the split count before the seen count, because setSeen clamps
 * to the current total, which starts at 0.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.pro.R;

public class SplitBorderLayout extends RelativeLayout {

    private int totalSplits = 0;
    /**
     * Number of leading splits drawn as seen; after either setter runs it is never above
     * totalSplits.
     */
    private int seen = 0;

    private Paint paint;
    private int unseenColor;
    private int seenColor;
    private int strokeWidth;

    private RectF arcBounds;
    private boolean showBorder;
    private int width;
    private int height;

    public SplitBorderLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public SplitBorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public SplitBorderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        unseenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator);
        seenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator_seen);
        float displayDensity = getResources().getDisplayMetrics().density; // 2.2 dp ring width
        // Example: density 3.0 gives 6.6, truncated to 6 pixels.
        strokeWidth = (int)(displayDensity * 2.2);

        if (attrs != null) {
            try {
                TypedArray a = getContext().obtainStyledAttributes(attrs, com.norvador.whatsmock.R.styleable.SplitBorderLayout);
                // Read from index 0 of the styleable array; if absent, showBorder stays false.
                showBorder = a.getBoolean(0, showBorder);
                a.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Giving the layout a non-null background also lets this ViewGroup run onDraw, which the
        // ring depends on.
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(unseenColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        if(ChatSettingsStore2.getInstance().isDarkMode(getContext())) {
            seenColor = ContextCompat.getColor(getContext(), R.color.dark_mode_light_grey);
        }
    }

    // -----------public----------

    public int getSeen() {
        return seen;
    }

    public int getTotalSplits() {
        return totalSplits;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBorder) {
            if(totalSplits == 0) {
                // With no splits, draws one full circle in unseenColor.
                paint.setColor(unseenColor);
                canvas.drawCircle(width/2, height/2, width/2 - strokeWidth, paint);
            } else {
                drawSegments(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Insets the arc rectangle by the stroke width so the stroke stays inside the view.
        arcBounds = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
    }

    public void setSeen(int seen) {
        // Does not invalidate, so a new count shows on the next redraw.
        this.seen = seen > totalSplits ? totalSplits : seen;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setTotalSplits(int totalSplits) {
        // Lowers seen first so it never exceeds the new total, then redraws.
        if(seen > totalSplits) {
            seen = totalSplits;
        }
        this.totalSplits = totalSplits;
        invalidate();
    }

    // --------------private--------

    private void drawSegments(Canvas canvas) {
        if(arcBounds != null) {
            // Arcs are separated by 10-degree gaps only when there are two or more of them.
            int gap = totalSplits > 1 ? 10 : 0;
            int totalGap = gap * totalSplits;
            float sweepAngle = (float)(360 - totalGap)/totalSplits;
            // Angles run clockwise from 3 o'clock, so 270 is the top. Example with 4 splits: 40
            // degrees of gaps leave 80 degrees per arc. The first arc spans 185 to 265, ending 5
            // degrees before the top, and each following arc starts 90 degrees earlier, so the
            // arcs proceed counterclockwise. With one split the single arc covers 360 degrees
            // starting at -95.
            float startAngle = 270.0f - sweepAngle - 5.0f;

            for(int i = 0; i < totalSplits; i++) {
                // The first seen arcs, counted from the top, take the seen colour.
                if(i < seen) {
                    paint.setColor(seenColor);
                } else {
                    paint.setColor(unseenColor);
                }

                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
                startAngle-=(sweepAngle + gap);
            }
        }
    }

}
