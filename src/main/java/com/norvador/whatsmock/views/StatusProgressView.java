/*
 * Draws a row of equal segments, one per duration in the list, and fills them left to right over
 * time. start() posts a ticker that invalidates the view every 30 ms. Each onDraw counts 30 ms as
 * passed and advances the fill within the current segment; when that segment's duration is used
 * up, it moves to the next segment and notifies the listener. Nothing is drawn until
 * setProgressArray supplies a list with a positive total, and the ticker stops once the current
 * segment passes the last one.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.norvador.whatsmock.R;

import java.util.ArrayList;

/**
 * View to show status-line like progress view,
 * gap between multiple segments
 *
 */

public class StatusProgressView extends View {

    public interface OnProgressListener {

        void onProgressChanged(int current, int count);

    }

    /**
     * Segment count, equal to the list size.
     */
    private int count;

    private long totalDuration;
    private int viewWidth, viewHeight;
    /**
     * Width in pixels of one segment: view width divided by count with the remainder dropped, e.g.
     * 1080 / 4 = 270.
     */
    private int segmentWidth;

    private Paint progressPaint;
    private Paint remainingPaint;

    /**
     * Pixels left blank at the start of every segment except the first.
     */
    private float gap = 5;

    private long elapsed;
    private OnProgressListener listener;
    /**
     * One-based index of the segment being filled; 0 after setProgressArray means not yet started.
     */
    private int current = -1;
    private float step = 0;
    ArrayList<Long> durations;

    public StatusProgressView(Context context) {
        super(context);
        initAttributes(null);
    }

    public StatusProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public StatusProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    // ---------------public------------------

    public int getCurrent() {
        return current;
    }

    public OnProgressListener getProgressListener() {
        return listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(totalDuration > 0 && durations != null) {

            // Each frame counts as one 30 ms tick, matching the ticker's delay.
            elapsed += 30;

            frameProgress += 30;

            float progressForLine = frameProgress;

            // Example: segmentWidth 100, current 2, duration 3000 and frameProgress 1500 give 100
            // + 50 = 150, so latestSegment is 2. From current 0, the first frame gives -99, and
            // integer division rounds toward zero, so latestSegment becomes 1.
            int progressOnScreen = (int) ((segmentWidth * (current - 1)) + (progressForLine / getCurrentProgress() * segmentWidth));
            int latestSegment = progressOnScreen / segmentWidth + 1;

            // Segments before the active one are drawn fully filled.
            for(int i = 1; i < latestSegment; i++) {
                float left;
                if (i == 1) {
                    left = 0;
                } else {
                    left = ((i - 1) * segmentWidth) + gap;
                }
                canvas.drawRect(left, 0, segmentWidth * i, viewHeight, progressPaint);
            }

            float left;
            if(latestSegment == 1) {
                left = 0;
            } else {
                left = ((latestSegment - 1) *  segmentWidth) + gap;
            }
            // The active segment is split at progressOnScreen into a filled part and a remaining
            // part.
            canvas.drawRect(left, 0, progressOnScreen, viewHeight, progressPaint);
            canvas.drawRect(progressOnScreen, 0, segmentWidth * latestSegment, viewHeight, remainingPaint);

            for(int i = latestSegment; i < count; i++) {
                int startX = i * segmentWidth;
                int endX = (i + 1) * segmentWidth;
                canvas.drawRect(startX + gap, 0, endX, viewHeight, remainingPaint);
            }

            // When the fill crosses a segment edge, the new segment becomes current and its own
            // timer restarts from 0.
            if(latestSegment != current) {
                current = latestSegment;
                frameProgress = 0;
                if(listener != null) {
                    listener.onProgressChanged(latestSegment, count);
                }
            }

            // current passes count only after the last segment fills, and that ends the ticker.
            if(current > count) {
                stop();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // Skipped when there are no segments, to avoid dividing by zero; setProgressArray computes
        // it too, so either call order works.
        if (count != 0 && w != 0) {
            segmentWidth = w / count;
        }
    }


    public void setCurrent(int current) {
        // Setting the same value does nothing. durations must already be set, since the loop reads
        // it.
        if (current != this.current) {
            this.current = current;
            frameProgress = 0;

            elapsed = 0;
            // elapsed becomes the sum of the durations of all earlier segments, e.g. current 3
            // with 2000 and 3000 first gives 5000.
            for (int i = 0; i < this.current - 1; i++) {
               if (i < durations.size()) {
                   long duration = durations.get(i);
                   elapsed += duration;
               }
            }
            if(listener != null) {
                listener.onProgressChanged(this.current, count);
            }

        }
    }

    public void setProgressArray(ArrayList<Long> progressArray) {
        this.durations = progressArray;
        // An empty list makes count 0, and the division below is then skipped.
        count = progressArray.size();
        this.totalDuration = 0;
        // Resets to not started; the first frame then moves it to 1.
        current = 0;
        for (long currentProgress : durations) {
            totalDuration += currentProgress;
        }
        if (viewWidth != 0 && count != 0) {
            segmentWidth = viewWidth / count;
        }
    }

    public void setProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void setSeekColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    // -------------private---------------------

    private void initAttributes(AttributeSet attrs) {
        // The gap is 3 dp, e.g. 6 pixels at density 2.
        gap = getResources().getDisplayMetrics().density * 3.0f;
        int progressColor = Color.WHITE;
        int remainingColor = Color.GRAY;
        try {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StatusProgressView);
            // Styleable index 1 is the fill colour (white by default) and index 0 the remaining
            // colour (grey by default).
            progressColor = a.getColor(1, progressColor);
            remainingColor = a.getColor(0, remainingColor);
            a.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        remainingPaint = new Paint();
        remainingPaint.setColor(remainingColor);
        remainingPaint.setAntiAlias(true);
    }

    private void computeStep() {
        if (viewWidth == 0) {
            return;
        }
        // Pixels per 30 ms tick for the whole list, e.g. width 900 and a total of 9000 ms give 300
        // ticks and 3 pixels. Below 30 ms the divisor is 0 and the result is infinity.
        step = (float) viewWidth / (totalDuration / 30);
    }

    private Runnable ticker = new Runnable() {
        public void run() {
            // Re-posts itself first, so the chain repeats every 30 ms until stop clears the
            // handler.
            handler.postDelayed(ticker, 30);
            // step is computed lazily because the width may not be known on the first ticks.
            if (step == 0) {
                computeStep();
            }
            invalidate();
        }
    };

    /**
     * Bound to the looper of the thread that builds the view, so ticks run on that thread.
     */
    private Handler handler = new Handler();

    public void stop() {
        // Removes every pending callback and message on this handler, ending the ticker chain.
        handler.removeCallbacksAndMessages(null);
    }


    public void start() {
        // Stopping first keeps a second ticker chain from running alongside the first.
        stop();
        handler.post(ticker);
    }

    private long getCurrentProgress() {
        // Chooses the current segment's duration: the first one before start, the one at current-1
        // while in range, and the last one once past the end.
        boolean startAnimating = current - 1 < 0 & durations.size() > 0;
        if (startAnimating) {
            return durations.get(0);
        } else if (current - 1 < durations.size()) {
            return durations.get(current - 1);
        } else {
            return durations.get(durations.size() - 1);
        }
    }

    /**
     * Milliseconds drawn so far within the current segment, reset on each segment change.
     */
    float frameProgress = 0;

    private int getTotalProgress() {
        int i = 0;
        int totalProgress = 0;
        for (; i < durations.size() & i < current - 1; i++) {
            totalProgress += durations.get(i);
        }
        return totalProgress;
    }

}
