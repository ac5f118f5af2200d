package com.ahmedadeltito.photoeditorsdk;

/**
 * Stand-in for the photo editor library's listener, under the names PhotoEditorActivity uses
 * (com.ahmedadeltito photoeditorsdk is not on Maven Central).
 */
public interface b_2 {
    /** A text on the picture was tapped to be edited: its text and colour. */
    void a(String text, int colorCode);

    /** Something was added; numberOfAddedViews counts the edits that undo can take back. */
    void a(e_2 viewType, int numberOfAddedViews);

    /** Something was removed; numberOfAddedViews counts the edits left. */
    void b(int numberOfAddedViews);

    /** The user started moving or drawing something. */
    void b(e_2 viewType);

    /** The user stopped moving or drawing something. */
    void a(e_2 viewType);
}
