package com.devlomi.record_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for record-view's RecordView (com.devlomi record-view is not on Maven Central). Driven
 * by its RecordButton: a press starts a recording and shows the time held, sliding the finger left
 * to within the cancel bounds of this view's left edge cancels it, and releasing finishes it with
 * the time held (less than a second counts as too short).
 */
public class RecordView extends FrameLayout {

    private static final long MIN_RECORD_MS = 1000;

    private final TextView timeText;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime();
            postDelayed(this, 1000);
        }
    };
    private float cancelBoundsPx;
    private OnRecordListener onRecordListener;
    private OnBasketAnimationEnd onBasketAnimationEnd;
    private boolean recording;
    private long startTime;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timeText = new TextView(context);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setVisibility(View.GONE);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        setCancelBounds(8);
    }

    /** How close (in dp) to this view's left edge the finger may slide before the recording is cancelled. */
    public void setCancelBounds(float cancelBounds) {
        cancelBoundsPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cancelBounds,
                getResources().getDisplayMetrics());
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd onBasketAnimationEnd) {
        this.onBasketAnimationEnd = onBasketAnimationEnd;
    }

    void onActionDown(float rawX) {
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        timeText.setVisibility(View.VISIBLE);
        tick.run();
        if (onRecordListener != null)
            onRecordListener.onStart();
    }

    void onActionMove(float rawX) {
        if (!recording)
            return;
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (rawX <= location[0] + cancelBoundsPx)
            cancel();
    }

    void onActionUp() {
        if (!recording)
            return;
        long time = SystemClock.elapsedRealtime() - startTime;
        stopRecording();
        if (onRecordListener == null)
            return;
        if (time < MIN_RECORD_MS)
            onRecordListener.onLessThanSecond();
        else
            onRecordListener.onFinish(time);
    }

    /** Drops the running recording: the listener hears onCancel, then the basket listener its end. */
    void cancel() {
        if (!recording)
            return;
        stopRecording();
        if (onRecordListener != null)
            onRecordListener.onCancel();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onBasketAnimationEnd != null)
                    onBasketAnimationEnd.onAnimationEnd();
            }
        });
    }

    private void stopRecording() {
        recording = false;
        removeCallbacks(tick);
        timeText.setVisibility(View.GONE);
    }

    private void showTime() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        timeText.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
