package io.fotoapparat.p;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Fotoapparat's selector combinator, under the name the callers use
 * (io.fotoapparat is not on Maven Central).
 */
public final class i {

    private i() {
    }

    /** A selector that answers with the first of the given selectors that finds a value. */
    @SafeVarargs
    public static <T> Function1<Iterable<? extends T>, T> a(final Function1<Iterable<? extends T>, T>... selectors) {
        return new Function1<Iterable<? extends T>, T>() {
            @Override
            public T invoke(Iterable<? extends T> available) {
                for (Function1<Iterable<? extends T>, T> selector : selectors) {
                    T value = selector.invoke(available);
                    if (value != null)
                        return value;
                }
                return null;
            }
        };
    }

    /** A selector that answers with the given value when it is among the available ones. */
    static <T> Function1<Iterable<? extends T>, T> single(final T wanted) {
        return new Function1<Iterable<? extends T>, T>() {
            @Override
            public T invoke(Iterable<? extends T> available) {
                for (T value : available) {
                    if (wanted.equals(value))
                        return value;
                }
                return null;
            }
        };
    }
}
