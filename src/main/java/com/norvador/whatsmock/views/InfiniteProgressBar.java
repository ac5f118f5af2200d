/*
 * Draws an endlessly spinning pie-style spinner. Each frame paints a rotating arc and a
 * translucent full disc into an offscreen bitmap, covers the middle with a centre circle, copies
 * the bitmap to the screen and asks for the next frame. The bitmap and its canvas are created in
 * onSizeChanged, so no frame can be drawn before the first size change. Sizes, offsets, angles and
 * paints come from ProgressBarBase; this class only moves startAngle forward by a speed derived
 * from the current angle.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;

public class InfiniteProgressBar extends ProgressBarBase {

    private Bitmap bitmap;
    Canvas c;
    RectF rectf = new RectF();

    private int sweepAngle;

    public InfiniteProgressBar(Context context) {
        super(context);
        init();
    }

    public InfiniteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfiniteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Arc length in degrees, fixed at 108 by every constructor.
        sweepAngle = 108;
    }

    /**
     * Picks the step in degrees from where the arc's midpoint sits (startAngle plus half the
     * sweep), clamps it to 2..6 and doubles it, so each frame moves 4 to 12 degrees. Example:
     * startAngle 0 with sweep 108 gives 54, hence 6, hence 12; startAngle 200 gives 254,
     * (254-180)/36 = 2, hence 4. A midpoint of 0 or less keeps the previous speed before the
     * clamp.
     */
    private void setRotationSpeed(int sweep) {
        int plus = this.startAngle + (sweep / 2);
        if (plus > 180) {
            this.rotationSpeed = (plus - 180) / 36;
        } else if (plus > 0) {
            if (plus < 45) {
                this.rotationSpeed = 5;
            } else if (plus < 90) {
                this.rotationSpeed = 6;
            } else {
                int i = plus - 90;
                this.rotationSpeed = (180 - i) / 33;
            }
        }
        if (this.rotationSpeed > 6) {
            this.rotationSpeed = 6;
        } else if (this.rotationSpeed < 2) {
            this.rotationSpeed = 2;
        }
        this.rotationSpeed *= 2;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    public int getProgressSecondColor() {
        return this.progressSecondColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Wipes the reused bitmap to full transparency so the previous frame's arc does not
        // remain.
        this.c.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        int size = this.size;
        double d = size;
        Double.isNaN(d);
        this.rectf.set((float) this.offsetX, (float) this.offsetY, (float) (this.offsetX + size), (float) (size + this.offsetY));
        this.c.drawArc(this.rectf, (float) this.startAngle, (float) this.sweepAngle, true, this.progressPaint);
        this.c.drawArc(this.rectf, (float) this.sweepAngle, 360.0f, true, this.secondaryPaint);
        Canvas bitmapCanvas = this.c;
        float left = (float) this.offsetX;
        int radius = this.radius;
        float top = (float) this.offsetY;
        // The centre circle's radius is the base radius minus 15% of size, so with size 200 and
        // radius 100 the ring left around it is 30 pixels wide.
        bitmapCanvas.drawCircle(left + radius, radius + top, (float) (radius - (int) (d * 0.15d)), this.centerPaint);
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);
        setRotationSpeed(this.sweepAngle);
        // Wraps back to 0 once past 360 so the angle stays small.
        this.startAngle += this.rotationSpeed;
        if (this.startAngle > 360) {
            this.startAngle = 0;
        }
        // Requests another draw at once, which keeps the animation running for as long as the view
        // is drawn.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and asks for a size-by-size square.
        int size = this.size;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These offsets centre a circle of the base radius inside the view.
        this.offsetX = (getWidth() / 2) - this.radius;
        this.offsetY = (getHeight() / 2) - this.radius;
        int size = this.size;
        // One ARGB bitmap per size change, reused by every frame through c.
        this.bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        this.c = new Canvas(this.bitmap);
    }

    public void setProgressColor(int progressColor) {

        this.progressColor = progressColor;
        this.progressPaint.setColor(progressColor);
        this.secondaryPaint.setColor(progressColor);
        // The secondary paint takes the same colour at alpha 125 of 255, about half opacity; call
        // setProgressSecondColor afterwards to give it a different colour.
        this.secondaryPaint.setAlpha(125);
    }

    public void setProgressSecondColor(int progressColor) {

        this.progressSecondColor = progressColor;
        this.secondaryPaint.setColor(progressColor);
        this.secondaryPaint.setAlpha(125);
    }

}
