package com.ahmedadeltito.photoeditorsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo editor library's BrushDrawingView (com.ahmedadeltito photoeditorsdk is
 * not on Maven Central). A transparent view over the picture: in drawing mode a finger draws
 * strokes with the brush colour, or, after erase(), rubs earlier strokes out. Strokes can be
 * undone one at a time and cleared. The editor (c_2) hears when a stroke starts and ends.
 */
public class BrushDrawingView extends View {

    /** What the editor hears about strokes. */
    interface StrokeListener {
        void onStrokeStarted();

        void onStrokeFinished();
    }

    private static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final float brushSize, eraserSize;
    private boolean drawingMode;
    private boolean erasing;
    private int brushColor = Color.BLACK;
    private Stroke current;
    private float lastX, lastY;
    private StrokeListener strokeListener;

    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        eraserSize = brushSize * 4;
    }

    void setStrokeListener(StrokeListener strokeListener) {
        this.strokeListener = strokeListener;
    }

    /**
     * Drawing mode on shows the view (a layout may keep it gone until then) and lets it take
     * touches (with the brush, not the eraser); off leaves the strokes shown.
     */
    public void setBrushDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
        if (drawingMode) {
            erasing = false;
            setVisibility(VISIBLE);
        }
    }

    /** The colour of the next strokes; it also ends erasing. */
    public void setBrushColor(int color) {
        brushColor = color;
        erasing = false;
    }

    /** The next strokes rub out what was drawn. */
    public void brushEraser() {
        erasing = true;
    }

    /** Removes the last stroke; false when there was none. */
    public boolean undo() {
        if (strokes.isEmpty())
            return false;
        strokes.remove(strokes.size() - 1);
        invalidate();
        return true;
    }

    public void clearAll() {
        strokes.clear();
        current = null;
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (erasing) {
            paint.setStrokeWidth(eraserSize);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(brushSize);
            paint.setColor(brushColor);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes go to a layer of their own, so the eraser clears strokes and not the picture below.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes)
            canvas.drawPath(stroke.path, stroke.paint);
        if (current != null)
            canvas.drawPath(current.path, current.paint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingMode)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(new Path(), newPaint());
                current.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (strokeListener != null)
                    strokeListener.onStrokeStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null)
                    return false;
                current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null)
                    return false;
                current.path.lineTo(x, y);
                strokes.add(current);
                current = null;
                if (strokeListener != null)
                    strokeListener.onStrokeFinished();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
