package io.fotoapparat.parameter;

/**
 * Stand-in for Fotoapparat's ScaleType (io.fotoapparat is not on Maven Central): how the preview
 * fills its view. Only the value the callers use.
 */
public enum ScaleType {
    CenterCrop
}
