/*
 * Lets the user edit the two texts shown in tvEncryption and tvWriteMessage. A tap opens an
 * EditTextDialog seeded with the stored ProfileStore value. The request code it returns selects
 * the setter in saveSetting (1 job, 2 timezone), and refreshLabels then redraws both views from
 * the store. The encryption text is shown with a lock drawable placed in front of it as an
 * ImageSpan.
 */
package com.norvador.whatsmock.editor;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.models.UiLabels;
import com.norvador.whatsmock.pro.R;

public class ConversationEditorFragment extends BaseEditorFragment implements View.OnClickListener, EditTextDialog.Listener {

    /**
     * Set in bindViews; setEncryptionText also uses encryptionView's context to load the drawable.
     */
    private TextView encryptionView, writeMessageView;

    public static Fragment newInstance(String title){
        Fragment fragment = new ConversationEditorFragment();
        Bundle args = new Bundle();
        args.putString("FRAGMENT_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an icon character, a space, then the text. For a stored job of "abc" the result is
     * the five-character "  abc", with the lock span covering index 0 only.
     */
    private void setEncryptionText() {
        String text = ProfileStore.getInstance().getJob(getContext());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // SpannableStringBuilder.append(CharSequence, Object, int) exists only from API 21. Older
        // devices append a plain space and then set the span over its last character, which gives
        // the same result.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ssb.append(" ", new ImageSpan(encryptionView.getContext(), R.drawable.ic_lock_encryption, ImageSpan.ALIGN_BASELINE), 0);
            ssb.append(" ").append(text);
        }else{
            ssb.append(" ");
            ssb.setSpan(new ImageSpan(encryptionView.getContext(), R.drawable.ic_lock_encryption, ImageSpan.ALIGN_BASELINE), ssb.length()-1, ssb.length(), 0);
            ssb.append(" ");
            ssb.append(text);
        }
        encryptionView.setText(ssb);
    }

    private void refreshLabels() {
        setEncryptionText();
        // The input-hint view shows the stored timezone value.
        writeMessageView.setText(ProfileStore.getInstance().getTimezone(getContext()));
    }

    @Override
    public void onClick(View v) {
        // Both the rlWriteMessage row and the tvWriteMessage text inside it open the same code 2
        // dialog, so a tap anywhere on the row edits the value.
        switch (v.getId()){
            case R.id.tvEncryption:
                showInputDialog(1, ProfileStore.getInstance().getJob(getContext()), UiLabels.getInstance(getContext()).getEncryptionInfo());
                break;
            case R.id.rlWriteMessage:
            case R.id.tvWriteMessage:
                showInputDialog(2, ProfileStore.getInstance().getTimezone(getContext()), UiLabels.getInstance(getContext()).getTypeMessageHint());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editor_conversation, null);
        bindViews(rootView);
        refreshLabels();
        return rootView;
    }
    private void bindViews(View rootView) {
        encryptionView = rootView.findViewById(R.id.tvEncryption);
        writeMessageView = rootView.findViewById(R.id.tvWriteMessage);
        encryptionView.setOnClickListener(this);
        writeMessageView.setOnClickListener(this);
        // The row is found by id only to attach the listener; it is not kept in a field.
        rootView.findViewById(R.id.rlWriteMessage).setOnClickListener(this);
    }

    private void showInputDialog(int type, String title, String hint){
        // This fragment is passed as the listener, so the type comes back as reqCode in
        // onSubmitted.
        EditTextDialog.newInstance(type, "Enter text", "", title, hint, true , this).show(getFragmentManager(), EditTextDialog.class.getSimpleName());
    }

    @Override
    public void onSubmitted(int reqCode, String text, Object extraData) {
        try {
            // Null or empty text leaves the stored value unchanged. Exceptions from saving or
            // redrawing are printed, not rethrown.
            if (!TextUtils.isEmpty(text)){
                saveSetting(reqCode, text);
                refreshLabels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSetting(int reqCode, String text) {
        // Codes other than 1 and 2 save nothing.
        switch (reqCode){
            case 1:
                ProfileStore.getInstance().setJob(getContext(), text);
                break;
            case 2:
                ProfileStore.getInstance().setTimezone(getContext(), text);
                break;
        }
    }

    @Override
    public void onCancelled(int reqCode) {

    }
}
