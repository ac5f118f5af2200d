/*
 * Imitates the cropper's view with one-finger moving and corner resizing only; unlike the library
 * view, it draws no guidelines and never zooms into the picture.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper is
 * not on Maven Central). Shows a bitmap fitted into the view with a crop window over it: the whole
 * picture, or, after setAspectRatio, the largest centred window of that ratio. Dragging inside the
 * window moves it, dragging a corner resizes it (keeping a set ratio). rotateImage and
 * flipImageHorizontally turn the bitmap itself; getCroppedImage cuts the window out of it.
 */
public class CropImageView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float touchSlop;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    /** The crop window, in bitmap pixels. */
    private final RectF window = new RectF();
    private int aspectX, aspectY;
    /** Bitmap to view: scale and offset of the fitted picture. */
    private float scale = 1, offsetX, offsetY;
    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * dp);
        dimPaint.setColor(0x99000000);
        touchSlop = 24 * dp;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    /** Reads the picture behind the uri off the main thread, then shows it. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    // Decodes the picture at full size, while the library view downsamples large
                    // pictures to about the view's size before showing them.
                    decoded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // A failed read only prints the stack trace and leaves the view without a
                    // picture, while the library view reports the error to its
                    // OnSetImageUriCompleteListener.
                    e.printStackTrace();
                }
                final Bitmap result = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(result);
                    }
                });
            }
        }).start();
    }

    /** Fixes the crop window's width to height ratio. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetWindow();
    }

    /** Turns the picture by the given degrees (clockwise when positive). */
    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    /** Mirrors the picture left to right. */
    public void flipImageHorizontally() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    /** The part of the picture inside the crop window, or null without a picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null)
            return null;
        int left = Math.max(0, Math.round(window.left));
        int top = Math.max(0, Math.round(window.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(window.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(window.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    private void transform(Matrix matrix) {
        if (bitmap == null)
            return;
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetWindow();
    }

    private void resetWindow() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                float ratio = (float) aspectX / aspectY;
                if (w / h > ratio)
                    w = h * ratio;
                else
                    h = w / ratio;
            }
            float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
            window.set(left, top, left + w, top + h);
        }
        fit();
        invalidate();
    }

    private void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        RectF shown = shownWindow();
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale, Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(shown, framePaint);
    }

    private RectF shownWindow() {
        return new RectF(offsetX + window.left * scale, offsetY + window.top * scale,
                offsetX + window.right * scale, offsetY + window.bottom * scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF shown = shownWindow();
                float[][] corners = {{shown.left, shown.top}, {shown.right, shown.top},
                        {shown.right, shown.bottom}, {shown.left, shown.bottom}};
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop)
                        dragCorner = i;
                }
                dragMove = dragCorner < 0 && shown.contains(x, y);
                lastX = x;
                lastY = y;
                return dragCorner >= 0 || dragMove;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - lastX) / scale, dy = (y - lastY) / scale;
                lastX = x;
                lastY = y;
                if (dragMove)
                    moveWindow(dx, dy);
                else if (dragCorner >= 0)
                    resizeWindow(dragCorner, (x - offsetX) / scale, (y - offsetY) / scale);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                dragMove = false;
                return true;
        }
        return false;
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, dx));
        dy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, dy));
        window.offset(dx, dy);
    }

    /** Moves one corner (0 top left, then clockwise) to the point, the opposite corner staying put. */
    private void resizeWindow(int corner, float px, float py) {
        float minSize = touchSlop * 2 / scale;
        float fixedX = (corner == 0 || corner == 3) ? window.right : window.left;
        float fixedY = (corner == 0 || corner == 1) ? window.bottom : window.top;
        px = Math.max(0, Math.min(bitmap.getWidth(), px));
        py = Math.max(0, Math.min(bitmap.getHeight(), py));
        float w = Math.max(minSize, Math.abs(px - fixedX));
        float h = Math.max(minSize, Math.abs(py - fixedY));
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio)
                h = w / ratio;
            else
                w = h * ratio;
            float maxW = (corner == 0 || corner == 3) ? fixedX : bitmap.getWidth() - fixedX;
            float maxH = (corner == 0 || corner == 1) ? fixedY : bitmap.getHeight() - fixedY;
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        float left = (corner == 0 || corner == 3) ? fixedX - w : fixedX;
        float top = (corner == 0 || corner == 1) ? fixedY - h : fixedY;
        window.set(left, top, left + w, top + h);
    }
}
