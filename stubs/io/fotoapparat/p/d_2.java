package io.fotoapparat.p;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Fotoapparat's focus mode selectors, under the names the callers use
 * (io.fotoapparat is not on Maven Central). The callers ask for b(), then a(), then c() through
 * io.fotoapparat.p.i.a: b() continuous focus for pictures, a() auto focus, c() fixed focus.
 */
public final class d_2 {

    /** The focus modes a camera may offer. */
    public enum Mode {
        CONTINUOUS_PICTURE, AUTO, FIXED
    }

    private d_2() {
    }

    public static Function1<Iterable<? extends Mode>, Mode> a() {
        return i.single(Mode.AUTO);
    }

    public static Function1<Iterable<? extends Mode>, Mode> b() {
        return i.single(Mode.CONTINUOUS_PICTURE);
    }

    public static Function1<Iterable<? extends Mode>, Mode> c() {
        return i.single(Mode.FIXED);
    }
}
