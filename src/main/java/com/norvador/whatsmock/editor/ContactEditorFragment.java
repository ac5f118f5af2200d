/*
 * Lets the user edit five stored texts by tapping the views that show them. Each tap opens an
 * EditTextDialog seeded with the stored value. The dialog hands its request code back to
 * onSubmitted, so onClick and saveSetting must share one mapping: 1 app name, 2 company, 3 status,
 * 4 phone, 5 hobby. A non-empty submission is written to ChatSettingsStore2 or ProfileStore, and
 * then all labels are re-read. On first use a tutorial highlight points at chatView; tapping or
 * long-pressing it acts as a tap on chatView.
 */
package com.norvador.whatsmock.editor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvador.whatsmock.UIEditorActivity;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.models.UiLabels;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.PreferenceHelper;

public class ContactEditorFragment extends BaseEditorFragment implements View.OnClickListener, EditTextDialog.Listener, TutorialHelper.TutorialListener {

    /**
     * Set in bindViews from the inflated layout; refreshLabels needs onCreateView to have run
     * first.
     */
    private TextView appNameView, chatView, statusView, callView, tapToEditView;
    /**
     * Set once in onCreate from the stored flag and cleared when the hint is shown.
     */
    private boolean showTutorial;
    /**
     * Dismissing the highlight does nothing here, because the flag was already set when the hint
     * appeared.
     */
    @Override
    public void onTargetCancel(View view) {
    }

    /**
     * Marks the tutorial as done as soon as the highlight is requested, before the user reacts, so
     * a dismissed hint is not offered again.
     */
    private void showTutorialHint() {
        TutorialHelper.getInstance().showTargetWithRadius(getActivity(), chatView, getString(R.string.whatsmock_editor_tap_here_to_edit), "", true, true, false, 40, this);
        showTutorial = false;
        // The flag is keyed by the UIEditorActivity simple name, and onCreate reads the same key.
        PreferenceHelper.setFlag(getContext(), UIEditorActivity.class.getSimpleName(), true);
    }

    /**
     * Reads every value back from the stores rather than from the dialog text, so the labels show
     * what was actually saved.
     */
    private void refreshLabels() {
        appNameView.setText(ChatSettingsStore2.getInstance().getAppName(getContext()));
        chatView.setText(ProfileStore.getInstance().getCompany(getContext()));
        statusView.setText(ProfileStore.getInstance().getStatus(getContext()));
        callView.setText(ProfileStore.getInstance().getPhone(getContext()));
        tapToEditView.setText(ProfileStore.getInstance().getHobby(getContext()));
    }

    @Override
    public void onClick(View v) {
        // Picks the request code, the current stored value passed as the dialog title, and a
        // UiLabels string as the hint. The app name entry passes no hint.
        switch (v.getId()){
            case R.id.tvAppName:
                showInputDialog(1, ChatSettingsStore2.getInstance().getAppName(getContext()), null);
                break;
            case R.id.tvChat:
                showInputDialog(2, ProfileStore.getInstance().getCompany(getContext()), UiLabels.getInstance(getContext()).getChatsLabel());
                break;
            case R.id.tvStatus:
                showInputDialog(3, ProfileStore.getInstance().getStatus(getContext()), UiLabels.getInstance(getContext()).getStatusLabel());
                break;
            case R.id.tvCall:
                showInputDialog(4, ProfileStore.getInstance().getPhone(getContext()), UiLabels.getInstance(getContext()).getCallsLabel());
                break;
            case R.id.tvTapToEdit:
                showInputDialog(5, ProfileStore.getInstance().getHobby(getContext()), UiLabels.getInstance(getContext()).getLongPressHint());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hint is shown only while the flag has never been set to true.
        showTutorial = !PreferenceHelper.getFlag(getContext(), UIEditorActivity.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editor_contact, null);
        bindViews(rootView);
        refreshLabels();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showTutorial){
            // Posted 500 ms after view creation rather than shown at once, so chatView is attached
            // and laid out when the hint targets it. A fragment that has left its activity by then
            // shows nothing.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        showTutorialHint();
                    }
                }
            }, 500);
        }
    }

    /**
     * Only stores the title in the arguments Bundle under FRAGMENT_TITLE; the framework keeps
     * arguments when it recreates the fragment.
     */
    public static Fragment newInstance(String title){
        Fragment fragment = new ContactEditorFragment();
        Bundle args = new Bundle();
        args.putString("FRAGMENT_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        appNameView = rootView.findViewById(R.id.tvAppName);
        chatView = rootView.findViewById(R.id.tvChat);
        statusView = rootView.findViewById(R.id.tvStatus);
        callView = rootView.findViewById(R.id.tvCall);
        tapToEditView = rootView.findViewById(R.id.tvTapToEdit);
        appNameView.setOnClickListener(this);
        chatView.setOnClickListener(this);
        statusView.setOnClickListener(this);
        callView.setOnClickListener(this);
        tapToEditView.setOnClickListener(this);
    }

    /**
     * This fragment is the dialog's listener, so the type comes back as reqCode in onSubmitted or
     * onCancelled.
     */
    private void showInputDialog(int type, String title, String hint){
        EditTextDialog.newInstance(type, "Enter text", "", title, hint, true, this).show(getFragmentManager(), EditTextDialog.class.getSimpleName());
    }

    @Override
    public void onSubmitted(int reqCode, String text, Object extraData) {
        try {
            // TextUtils.isEmpty treats both null and "" as empty, so either leaves the stored
            // value unchanged. Exceptions from saving or refreshing are printed, not rethrown.
            if (!TextUtils.isEmpty(text)){
                saveSetting(reqCode, text);
                refreshLabels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSetting(int reqCode, String text) {
        // A code outside 1 to 5 saves nothing.
        switch (reqCode){
            case 1:
                ChatSettingsStore2.getInstance().setAppName(getContext(), text);
                break;
            case 2:
                ProfileStore.getInstance().setCompany(getContext(), text);
                break;
            case 4:
                ProfileStore.getInstance().setPhone(getContext(), text);
                break;
            case 3:
                ProfileStore.getInstance().setStatus(getContext(), text);
                break;
            case 5:
                ProfileStore.getInstance().setHobby(getContext(), text);
                break;
        }
    }

    @Override
    public void onCancelled(int reqCode) {

    }

    /**
     * Tapping the highlight forwards to chatView's click, which opens the dialog with code 2 for
     * the company value.
     */
    @Override
    public void onTargetClick(View view) {
        try {
            chatView.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press on the highlight behaves exactly like a tap.
     */
    @Override
    public void onTargetLongClick(View view) {
        try {
            chatView.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOuterCircleClick(View view) {
    }
}
