package io.fotoapparat.configuration;

import io.fotoapparat.l.b_2;
import io.fotoapparat.p.d_2;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Fotoapparat's CameraConfiguration (io.fotoapparat is not on Maven Central): the
 * focus mode and flash selectors the Fotoapparat stand-in applies to the camera. Builder.b sets
 * the focus mode selector, Builder.a the flash selector, as the callers use them.
 */
public class CameraConfiguration {

    private final Function1<? super Iterable<? extends d_2.Mode>, ? extends d_2.Mode> focusMode;
    private final Function1<? super Iterable<? extends b_2>, ? extends b_2> flashMode;

    CameraConfiguration(Builder builder) {
        focusMode = builder.focusMode;
        flashMode = builder.flashMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The focus mode selector, or null when none was set. */
    public Function1<? super Iterable<? extends d_2.Mode>, ? extends d_2.Mode> getFocusMode() {
        return focusMode;
    }

    /** The flash selector, or null when none was set. */
    public Function1<? super Iterable<? extends b_2>, ? extends b_2> getFlashMode() {
        return flashMode;
    }

    public static class Builder {
        private Function1<? super Iterable<? extends d_2.Mode>, ? extends d_2.Mode> focusMode;
        private Function1<? super Iterable<? extends b_2>, ? extends b_2> flashMode;

        public Builder b(Function1<? super Iterable<? extends d_2.Mode>, ? extends d_2.Mode> selector) {
            focusMode = selector;
            return this;
        }

        public Builder a(Function1<? super Iterable<? extends b_2>, ? extends b_2> selector) {
            flashMode = selector;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
