package io.fotoapparat.p;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Fotoapparat's lens position selectors, under the names the callers use
 * (io.fotoapparat is not on Maven Central): a() the front camera, c() the back camera.
 */
public final class f_2 {

    /** Where a camera's lens faces. */
    public enum Lens {
        FRONT, BACK
    }

    private f_2() {
    }

    public static Function1<Iterable<? extends Lens>, Lens> a() {
        return i.single(Lens.FRONT);
    }

    public static Function1<Iterable<? extends Lens>, Lens> c() {
        return i.single(Lens.BACK);
    }
}
