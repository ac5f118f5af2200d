package com.ahmedadeltito.photoeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo editor library's editor, under the names PhotoEditorActivity uses
 * (com.ahmedadeltito photoeditorsdk is not on Maven Central). Built by c_2.b_2 over the parent
 * layout (holding the picture), the picture's ImageView, a delete area and a BrushDrawingView.
 * It adds texts and images as views on the parent, which can be dragged, dropped on the delete
 * area to remove them, and (texts) tapped to edit them; it switches the brush on and off, sets its
 * colour and the eraser, undoes the last edit (view or stroke) and clears everything. The listener
 * (b_2) hears each of these.
 */
public class c_2 implements BrushDrawingView.StrokeListener {

    private final Context context;
    private final RelativeLayout parentView;
    private final ImageView imageView;
    private final View deleteView;
    private final BrushDrawingView brushDrawingView;
    /** The edits undo takes back, newest last: an added view, or null for a brush stroke. */
    private final List<View> edits = new ArrayList<>();
    private com.ahmedadeltito.photoeditorsdk.b_2 listener;

    c_2(b_2 builder) {
        context = builder.context;
        parentView = builder.parentView;
        imageView = builder.imageView;
        deleteView = builder.deleteView;
        brushDrawingView = builder.brushDrawingView;
        if (brushDrawingView != null)
            brushDrawingView.setStrokeListener(this);
    }

    public void a(com.ahmedadeltito.photoeditorsdk.b_2 listener) {
        this.listener = listener;
    }

    /** Brush drawing on or off. */
    public void a(boolean brushDrawingMode) {
        if (brushDrawingView != null)
            brushDrawingView.setBrushDrawingMode(brushDrawingMode);
    }

    /** The brush colour. */
    public void a(int color) {
        if (brushDrawingView != null)
            brushDrawingView.setBrushColor(color);
    }

    /** The next strokes erase. */
    public void a() {
        if (brushDrawingView != null)
            brushDrawingView.brushEraser();
    }

    /** Removes every added view and every stroke. */
    public void b() {
        for (View view : edits) {
            if (view != null)
                parentView.removeView(view);
        }
        edits.clear();
        if (brushDrawingView != null)
            brushDrawingView.clearAll();
        if (listener != null)
            listener.b(0);
    }

    /** Takes back the last edit: removes the last added view or the last stroke. */
    public void c() {
        if (edits.isEmpty())
            return;
        View last = edits.remove(edits.size() - 1);
        if (last != null)
            parentView.removeView(last);
        else if (brushDrawingView != null)
            brushDrawingView.undo();
        if (listener != null)
            listener.b(edits.size());
    }

    /** Adds a text in the given colour, in the middle of the picture. */
    public void b(final String text, final int colorCode) {
        final TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(colorCode);
        textView.setTextSize(24);
        addView(textView, e_2.TEXT);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped text leaves the picture; the listener is asked for its new version.
                removeView(textView);
                if (listener != null)
                    listener.a(text, colorCode);
            }
        });
    }

    /** Adds an image (a sticker or an emoji), in the middle of the picture. */
    public void a(Bitmap image) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(image);
        addView(view, e_2.IMAGE);
    }

    private void addView(View view, e_2 type) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentView.addView(view, params);
        view.setOnTouchListener(new DragListener(type));
        edits.add(view);
        if (listener != null)
            listener.a(type, edits.size());
    }

    private void removeView(View view) {
        parentView.removeView(view);
        edits.remove(view);
        if (listener != null)
            listener.b(edits.size());
    }

    @Override
    public void onStrokeStarted() {
        if (listener != null)
            listener.b(e_2.BRUSH_DRAWING);
    }

    @Override
    public void onStrokeFinished() {
        edits.add(null);
        if (listener != null) {
            listener.a(e_2.BRUSH_DRAWING);
            listener.a(e_2.BRUSH_DRAWING, edits.size());
        }
    }

    /** Drags an added view; dropped on the delete area, it is removed. */
    private class DragListener implements View.OnTouchListener {
        private final e_2 type;
        private float startX, startY;
        private boolean moved;

        DragListener(e_2 type) {
            this.type = type;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX() - view.getTranslationX();
                    startY = event.getRawY() - view.getTranslationY();
                    moved = false;
                    if (deleteView != null)
                        deleteView.setVisibility(View.VISIBLE);
                    if (listener != null)
                        listener.b(type);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(event.getRawX() - startX);
                    view.setTranslationY(event.getRawY() - startY);
                    moved = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean dropped = moved && isOver(deleteView, event);
                    if (deleteView != null)
                        deleteView.setVisibility(View.GONE);
                    if (listener != null)
                        listener.a(type);
                    if (dropped)
                        removeView(view);
                    else if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP)
                        view.performClick();
                    return true;
            }
            return false;
        }

        private boolean isOver(View target, MotionEvent event) {
            if (target == null)
                return false;
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            Rect bounds = new Rect(location[0], location[1],
                    location[0] + target.getWidth(), location[1] + target.getHeight());
            return bounds.contains((int) event.getRawX(), (int) event.getRawY());
        }
    }

    /** Builds the editor from its views. */
    public static class b_2 {
        private final Context context;
        private RelativeLayout parentView;
        private ImageView imageView;
        private View deleteView;
        private BrushDrawingView brushDrawingView;

        public b_2(Context context) {
            this.context = context;
        }

        public b_2 a(RelativeLayout parentView) {
            this.parentView = parentView;
            return this;
        }

        public b_2 a(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public b_2 a(View deleteView) {
            this.deleteView = deleteView;
            return this;
        }

        public b_2 a(BrushDrawingView brushDrawingView) {
            this.brushDrawingView = brushDrawingView;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
