package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.l.b_2;
import io.fotoapparat.n.e_2;
import io.fotoapparat.p.d_2;
import io.fotoapparat.p.f_2;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.view.CameraView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Fotoapparat (io.fotoapparat:fotoapparat is not on Maven Central). A camera is a
 * device, so this is a plain one: it offers a back and a front lens, the focus modes auto and
 * fixed and the flash modes auto, on and off. The lens, focus and flash are chosen by the
 * callers' selectors, start() and stop() turn the CameraView's plain preview frame on and off, and
 * c() takes a photo: a plain bitmap of the preview's size. A lens selector that finds no lens is
 * reported to the error callback when the camera starts.
 */
public class Fotoapparat {

    private static final List<f_2.Lens> LENSES = Arrays.asList(f_2.Lens.BACK, f_2.Lens.FRONT);
    private static final List<d_2.Mode> FOCUS_MODES = Arrays.asList(d_2.Mode.AUTO, d_2.Mode.FIXED);
    private static final List<b_2> FLASH_MODES = Arrays.asList(b_2.AUTO, b_2.ON, b_2.OFF);
    /** Photo size when the preview has not been laid out yet. */
    private static final int DEFAULT_WIDTH = 1280, DEFAULT_HEIGHT = 960;

    private final CameraView view;
    private final Function1<CameraException, Unit> errorCallback;
    private Function1<Iterable<? extends f_2.Lens>, f_2.Lens> lensSelector;
    private CameraConfiguration configuration;
    private boolean started;
    private f_2.Lens lens;
    private d_2.Mode focusMode;
    private b_2 flash;

    public Fotoapparat(Context context, CameraView view, View focusView,
                       Function1<Iterable<? extends f_2.Lens>, f_2.Lens> lensSelector, ScaleType scaleType,
                       CameraConfiguration configuration, Function1<CameraException, Unit> errorCallback) {
        this.view = view;
        this.lensSelector = lensSelector;
        this.configuration = configuration;
        this.errorCallback = errorCallback;
    }

    public void start() {
        lens = lensSelector.invoke(LENSES);
        if (lens == null) {
            errorCallback.invoke(new CameraException("No camera matches the selector"));
            return;
        }
        focusMode = configuration.getFocusMode() != null ? configuration.getFocusMode().invoke(FOCUS_MODES) : null;
        flash = configuration.getFlashMode() != null ? configuration.getFlashMode().invoke(FLASH_MODES) : null;
        started = true;
        view.showPreview(true);
    }

    public void stop() {
        started = false;
        view.showPreview(false);
    }

    /** Whether the device has a lens that the selector accepts. */
    public boolean isAvailable(Function1<Iterable<? extends f_2.Lens>, f_2.Lens> selector) {
        return selector.invoke(LENSES) != null;
    }

    /** Uses the lens and configuration given from now on; a running camera restarts with them. */
    public void switchTo(Function1<Iterable<? extends f_2.Lens>, f_2.Lens> selector, CameraConfiguration configuration) {
        lensSelector = selector;
        this.configuration = configuration;
        if (started) {
            stop();
            start();
        }
    }

    /** Takes a photo with the running camera: a plain frame the size of the preview. */
    public e_2 c() {
        if (!started)
            throw new IllegalStateException("Camera is not started");
        int width = view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
        int height = view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        return new e_2(photo);
    }
}
