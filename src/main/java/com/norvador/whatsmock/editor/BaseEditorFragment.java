package com.norvador.whatsmock.editor;

import androidx.fragment.app.Fragment;

/**
 * Superclass of the main screen's tabs and the UI editor's pages.
 */
public class BaseEditorFragment extends Fragment {
}
