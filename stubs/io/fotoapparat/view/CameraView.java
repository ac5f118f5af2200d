package io.fotoapparat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Fotoapparat's CameraView (io.fotoapparat:fotoapparat is not on Maven Central).
 * A camera is a device: this preview is a plain frame, dark while the camera is stopped and
 * grey while Fotoapparat runs it.
 */
public class CameraView extends FrameLayout {

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showPreview(false);
    }

    /** Called by Fotoapparat when the camera starts or stops. */
    public void showPreview(boolean running) {
        setBackgroundColor(running ? Color.DKGRAY : Color.BLACK);
    }
}
