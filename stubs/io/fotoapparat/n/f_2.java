package io.fotoapparat.n;

/**
 * Stand-in for Fotoapparat's "when done" listener, under the name the callers use
 * (io.fotoapparat is not on Maven Central): a(result) is called on the main thread when a
 * pending result is ready.
 */
public interface f_2<T> {
    void a(T result);
}
