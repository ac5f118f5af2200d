package com.ahmedadeltito.photoeditorsdk;

/**
 * Stand-in for the photo editor library's view type, under the name PhotoEditorActivity uses
 * (com.ahmedadeltito photoeditorsdk is not on Maven Central): what an edit added or changed.
 */
public enum e_2 {
    BRUSH_DRAWING, EMOJI, IMAGE, TEXT
}
