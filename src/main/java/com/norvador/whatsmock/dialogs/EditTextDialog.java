/*
 * Text prompt with an optional title, prefilled text, hint, one-tap "original" value, custom OK
 * label and emoji popup. Values from newInstance and the setters are kept in fields and applied in
 * bindViews or onCreateView. So setOkLabel only takes effect if it is called before the view is
 * created, and the tag is read at submit time. OK and the original shortcut both go through
 * submit, which blocks empty input unless allowEmpty is set and then passes the text and tag to
 * the Listener. Cancel hides the keyboard, reports onCancelled and dismisses.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.ToastUtils;
import com.norvador.whatsmock.views.CustomEditText;
import com.vanniktech.emoji.EmojiPopup;

public class EditTextDialog extends BaseDialogFragment implements View.OnClickListener{
    private CustomEditText input;
    private ViewGroup rootView;
    private ImageView emojiButton;
    /**
     * All of these may be null or empty; each one is applied only when it is non-empty.
     */
    private String title, prefill, hint, originalText, okLabel;
    private TextView okView, originalView;
    private TextView titleView;
    private Listener listener;
    private EmojiPopup emojiPopup;
    private boolean allowEmpty;
    /**
     * Arbitrary object handed back unchanged in onSubmitted.
     */
    private Object tag;

    public static EditTextDialog newInstance(int requestCode, String title, String prefill, String hint, String originalText, boolean allowEmpty, Listener listener) {
        EditTextDialog editTextDialog = new EditTextDialog();
        editTextDialog.setup(requestCode, title, prefill, hint, originalText, allowEmpty, listener);
        return editTextDialog;
    }

    private void setup(int requestCode, String title, String prefill, String hint, String originalText, boolean allowEmpty, Listener listener) {
        this.requestCode = requestCode;
        this.title = title;
        this.prefill = prefill;
        this.hint = hint;
        this.originalText = originalText;
        this.allowEmpty = allowEmpty;
        this.listener = listener;
        cancelable = false;
    }

    private void bindViews(View rootView) {
        input = rootView.findViewById(R.id.etAppName);
        // This field is the inner view with id rootView, not the inflated root, and it anchors the
        // emoji popup.
        this.rootView = (ViewGroup) rootView.findViewById(R.id.rootView);
        emojiButton = rootView.findViewById(R.id.ibEmojiButton);
        okView = rootView.findViewById(R.id.tvOk);
        originalView = rootView.findViewById(R.id.tvOriginal);
        titleView = rootView.findViewById(R.id.tvTitle);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The original shortcut appears only when there is an original text to restore.
        if (!TextUtils.isEmpty(originalText)) {
            originalView.setVisibility(View.VISIBLE);
            originalView.setOnClickListener(this);
        }

        emojiButton.setOnClickListener(this);
        okView.setOnClickListener(this);
        rootView.findViewById(R.id.tvCancel).setOnClickListener(this);

        if (!TextUtils.isEmpty(prefill)) {
            // append places the cursor after the prefilled text.
            input.append(prefill);
        }

        if (!TextUtils.isEmpty(okLabel)) {
            okView.setText(okLabel);
        }

        initEmoji();
    }

    /**
     * Builds the emoji popup only once. If building throws, the emoji button is hidden. The emoji
     * click calls this again, so a popup that is still null gets another try.
     */
    private void initEmoji() {
        try {
            if (emojiPopup == null) {

                emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(input);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (emojiButton != null) {
                emojiButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_edit_text, container, false);
        bindViews(rootView);

        try {
            // The hint is set after bindViews and may be null.
            input.setHint(hint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    /**
     * Returns false, keeping the dialog open, only when the text is empty and allowEmpty is false.
     * For example, an empty field with allowEmpty false shows a toast and reports nothing.
     */
    private boolean submit() {
        if (!allowEmpty) {
            if (TextUtils.isEmpty(input.getText())) {
                ToastUtils.showToast(getActivity(), "Field cannot be empty");
                return false;
            }
        }

        if (listener != null) {
            listener.onSubmitted(requestCode, input.getText().toString(), tag);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibEmojiButton:
                // Makes sure the popup exists before it is toggled.
                initEmoji();
                EmojiUtils.toggleEmojiKeyboard(getActivity(), emojiPopup, rootView, input);
                break;

            case R.id.tvOk:
                try {
                    if (submit()) {
                        CommonUtils.hideKeyboard(getActivity(), input);
                        dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.tvCancel:
                try {
                    // The keyboard is hidden and cancellation is reported before the dialog is
                    // dismissed. The dismiss still happens even if either of those throws.
                    CommonUtils.hideKeyboard(getActivity(), input);

                    if (listener != null) {
                        listener.onCancelled(requestCode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dismiss();
                break;

            case R.id.tvOriginal:
                try {
                    // Replaces the field with the original text and submits it right away. That
                    // text is never empty here, because the shortcut only shows for a non-empty
                    // original.
                    input.setText(originalText);

                    if (submit()) {
                        CommonUtils.hideKeyboard(getActivity(), input);
                        dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Read only in bindViews, so it must be set before the view is created.
     */
    public void setOkLabel(String okLabel) {
        this.okLabel = okLabel;
    }

    public interface Listener {
        void onSubmitted(int requestCode, String content, Object tag);

        void onCancelled(int requestCode);
    }
}
