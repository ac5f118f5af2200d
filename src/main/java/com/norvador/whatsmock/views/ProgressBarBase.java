/*
 * Holds common setup for the round progress views that extend this class. Every constructor runs
 * initBase, which sets a 48 dp square, a radius of half that, a start angle of 0 and a rotation
 * speed of 2. It also sets one colour for both the main and secondary paints and creates four
 * paints. Subclasses read these protected fields when they measure and draw.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shared state of the round progress views: the size of the square they draw in, the circle's
 * radius and offsets, the rotation, the colours and the paints. The centre paint clears the middle
 * of the circle, which leaves a ring.
 */
public class ProgressBarBase extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    protected int startAngle;
    protected int rotationSpeed;
    protected int progressColor;
    protected int progressSecondColor;
    protected int size;
    protected int offsetX;
    protected int offsetY;
    protected int radius;

    protected Paint progressPaint;
    protected Paint secondaryPaint;
    protected Paint centerPaint;
    protected Paint bitmapPaint;

    public ProgressBarBase(Context context) {
        super(context);
        initBase();
    }

    public ProgressBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase();
    }

    public ProgressBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBase();
    }

    private void initBase() {
        // Converts 48 dp to pixels for this display; at density 2, size is 96 px and radius is 48
        // px. The cast drops any fraction.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        radius = size / 2;
        startAngle = 0;
        rotationSpeed = 2;
        progressColor = Color.parseColor("#075E54");
        // The secondary colour starts as the main colour, so the two paints differ only in the
        // alpha set below.
        progressSecondColor = progressColor;

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);

        secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint.setStyle(Paint.Style.FILL);
        secondaryPaint.setColor(progressSecondColor);
        // Alpha 125 of 255 makes the secondary fill about half as opaque as the main one.
        secondaryPaint.setAlpha(125);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        // CLEAR erases the destination pixels under whatever shape is drawn with this paint to
        // transparent, instead of painting a colour, so this paint gets no colour.
        centerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // FILTER_BITMAP_FLAG smooths bitmaps drawn with this paint when they are scaled.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }
}
