package io.fotoapparat.p;

import io.fotoapparat.l.b_2;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Fotoapparat's flash selectors, under the names the callers use
 * (io.fotoapparat is not on Maven Central): a() auto, b() off, c() on.
 */
public final class c_2 {

    private c_2() {
    }

    public static Function1<Iterable<? extends b_2>, b_2> a() {
        return i.single(b_2.AUTO);
    }

    public static Function1<Iterable<? extends b_2>, b_2> b() {
        return i.single(b_2.OFF);
    }

    public static Function1<Iterable<? extends b_2>, b_2> c() {
        return i.single(b_2.ON);
    }
}
