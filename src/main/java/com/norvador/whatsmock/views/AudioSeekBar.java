/*
 * Maps a media position onto a seek bar whose max and progress are in milliseconds. Callers set
 * the length with setMaxTimeInMS and the position with setCurrentTimeInMS, and both values are
 * clamped into int range. The bar registers itself as its own change listener in init, so calling
 * setOnSeekBarChangeListener elsewhere would replace this wiring. Touch start and end go straight
 * to the SeekBarListener. Progress changes reach it only when the user made them, so programmatic
 * updates during playback don't echo back.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar over a media length in milliseconds. Drags by the user are reported with the time
 * and the percentage they point at.
 */
public class AudioSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface SeekBarListener {
        void onSeekStart();

        void onSeekEnd();

        void onSeekChanged(long timeMillis, long progressPercent);
    }

    private SeekBarListener seekBarListener;

    public AudioSeekBar(Context context) {
        super(context);
        init();
    }

    public AudioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnSeekBarChangeListener(this);
    }

    public void setSeekBarUpdateListener(SeekBarListener listener) {
        this.seekBarListener = listener;
    }

    public void setMaxTimeInMS(long maxTime) {
        // Clamping keeps the cast in range: -5 becomes 0, and a length above Integer.MAX_VALUE
        // becomes Integer.MAX_VALUE.
        setMax((int) Math.max(0, Math.min(Integer.MAX_VALUE, maxTime)));
    }

    public void setCurrentTimeInMS(long currentTime) {
        setProgress((int) Math.max(0, Math.min(Integer.MAX_VALUE, currentTime)));
    }

    /** Colours the played part and the thumb. */
    public void setSeekColor(int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        setProgressTintList(tint);
        setThumbTintList(tint);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBarListener != null) {
            // The long multiplication avoids int overflow, and a zero max gives 0 instead of
            // dividing by zero. Example: progress 45000 of max 180000 gives 4500000 / 180000 = 25.
            long percent = getMax() > 0 ? (progress * 100L) / getMax() : 0;
            // Progress is passed as the time because its unit is milliseconds.
            seekBarListener.onSeekChanged(progress, percent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onSeekEnd();
        }
    }
}
