package io.fotoapparat.l;

/**
 * Stand-in for Fotoapparat's flash mode type, under the name the callers use
 * (io.fotoapparat is not on Maven Central). The flash selectors in io.fotoapparat.p.c_2 pick one.
 */
public enum b_2 {
    AUTO, ON, OFF
}
