package io.fotoapparat.n;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.Unit;

/**
 * Stand-in for Fotoapparat's photo result, under the name the callers use (io.fotoapparat is not
 * on Maven Central). It holds the photo the Fotoapparat stand-in took; a(file) saves it (PNG for
 * a .png name, JPEG otherwise) and the returned pending result tells its listener when that is
 * done.
 */
public class e_2 {

    private final Bitmap photo;

    public e_2(Bitmap photo) {
        this.photo = photo;
    }

    public Saving a(final File file) {
        final Saving saving = new Saving();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean png = file.getName().toLowerCase().endsWith(".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    photo.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                saving.done();
            }
        }).start();
        return saving;
    }

    /** A save that is running; its listener is called on the main thread once the file is written. */
    public static class Saving {
        private final Handler main = new Handler(Looper.getMainLooper());
        private f_2<Unit> listener;
        private boolean done;

        public void a(f_2<Unit> listener) {
            synchronized (this) {
                this.listener = listener;
                if (!done)
                    return;
            }
            notifyListener();
        }

        void done() {
            synchronized (this) {
                done = true;
                if (listener == null)
                    return;
            }
            notifyListener();
        }

        private void notifyListener() {
            final f_2<Unit> l = listener;
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.a(Unit.INSTANCE);
                }
            });
        }
    }
}
