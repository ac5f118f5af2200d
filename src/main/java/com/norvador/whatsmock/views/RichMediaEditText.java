/*
 * Lets the soft keyboard commit image content into this edit text instead of text.
 * onCreateInputConnection puts four image MIME types into the EditorInfo and wraps the platform
 * connection with a commit-content callback. When the keyboard sets the grant flag, the callback
 * requests read access to the URI. It then passes the URI and description to the listener on a new
 * thread, and releases access once the listener returns or throws.
 */
package com.norvador.whatsmock.views;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.os.BuildCompat;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * A message input that accepts images, GIFs and stickers committed by the keyboard. The content
 * reaches the listener on a background thread, while read permission for its URI is held.
 */
public class RichMediaEditText extends CustomEditText {

    public interface RichContentListener {
        void onContentReceived(Uri uri, ClipDescription description);
    }

    /**
     * Advertised to the keyboard through EditorInfoCompat, so it knows which content types it may
     * commit here.
     */
    private static final String[] MIME_TYPES = {"image/gif", "image/png", "image/jpeg", "image/webp"};

    private RichContentListener richContentListener;

    public RichMediaEditText(Context context) {
        super(context);
    }

    public RichMediaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichMediaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRichContentListener(RichContentListener listener) {
        this.richContentListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // Without a base connection there is nothing to wrap, so null is passed through and no
        // content types are advertised.
        if (connection == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(editorInfo, MIME_TYPES);
        InputConnectionCompat.OnCommitContentListener callback = new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(final InputContentInfoCompat info, int flags, android.os.Bundle opts) {
                if (richContentListener == null) {
                    // Returning false tells the keyboard the content was not accepted.
                    return false;
                }
                // Permission is requested only from API 25 and only when the keyboard set the
                // grant flag; otherwise the URI is read with whatever access the app already has.
                if (BuildCompat.isAtLeastNMR1()
                        && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    try {
                        info.requestPermission();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the permission cannot be obtained, the content is refused and the
                        // listener is not called.
                        return false;
                    }
                }
                // Copying the listener into a final local keeps the one set at commit time, even
                // if setOnRichContentListener replaces it before the thread runs.
                final RichContentListener listener = richContentListener;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onContentReceived(info.getContentUri(), info.getDescription());
                        } finally {
                            // finally releases the grant even when the listener throws.
                            info.releasePermission();
                        }
                    }
                }).start();
                // true is returned as soon as the thread starts, so the keyboard learns of
                // acceptance before the listener has run.
                return true;
            }
        };
        return InputConnectionCompat.createWrapper(connection, editorInfo, callback);
    }
}
