package io.fotoapparat.exception.camera;

/**
 * Stand-in for Fotoapparat's CameraException (io.fotoapparat is not on Maven Central): what the
 * Fotoapparat stand-in hands to the error callback when the camera asked for cannot be opened.
 */
public class CameraException extends RuntimeException {

    public CameraException(String message) {
        super(message);
    }
}
