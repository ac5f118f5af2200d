/*
 * Editor screen where two TextViews show and edit ProfileStore values through an EditTextDialog:
 * tvName, with request code 1, holds the gender value, and tvLastMessage, with code 2, holds the
 * language value. Non-empty submitted text is saved under its code, and both labels are then
 * reloaded from the store.
 */
package com.norvador.whatsmock.editor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.models.UiLabels;
import com.norvador.whatsmock.pro.R;

public class StatusEditorFragment extends BaseEditorFragment implements View.OnClickListener,
    EditTextDialog.Listener {

  /**
   * Puts the title into the arguments under FRAGMENT_TITLE.
   */
  public static Fragment newInstance(String title) {
    StatusEditorFragment fragment = new StatusEditorFragment();
    Bundle args = new Bundle();
    args.putString("FRAGMENT_TITLE", title);
    fragment.setArguments(args);
    return fragment;
  }

  private TextView tvName;
  private TextView tvLastMessage;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The views are bound before refreshLabels writes to them.
    View view = inflater.inflate(R.layout.fragment_ediitor_status, null);
    bindViews(view);
    refreshLabels();
    return view;
  }

  private void bindViews(View view) {
    tvName = (TextView) view.findViewById(R.id.tvName);
    tvLastMessage = (TextView) view.findViewById(R.id.tvLastMessage);

    tvName.setOnClickListener(this);
    tvLastMessage.setOnClickListener(this);
  }

  /**
   * Dialog titles come from UiLabels, and each request code here must have a matching case in
   * saveSetting.
   */
  @Override public void onClick(View view) {

    ProfileStore store = ProfileStore.getInstance();

    int viewId = view.getId();
    switch (viewId) {
      case R.id.tvName:
        showInputDialog(1, store.getGender(getContext()), UiLabels.getInstance(getContext()).getMyStatus());
        break;
      case R.id.tvLastMessage:
        showInputDialog(2, store.getLanguage(getContext()), UiLabels.getInstance(getContext()).getAddStatusHint());
        break;
    }
  }

  /**
   * This fragment is the dialog's listener, so the result comes back to onSubmitted with the same
   * request code.
   */
  private void showInputDialog(int requestCode, String initialText, String title) {
    EditTextDialog dialog =
        EditTextDialog.newInstance(requestCode, "Enter text", "", initialText, title, true, this);
    dialog.show(getFragmentManager(), EditTextDialog.class.getSimpleName());
  }

  /**
   * Null or empty input is ignored and the stored value is kept; exceptions are printed and
   * swallowed.
   */
  @Override public void onSubmitted(int requestCode, String text, Object payload) {
    try {
      if (TextUtils.isEmpty(text)) return;

      saveSetting(requestCode, text);
      refreshLabels();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCancelled(int requestCode) {

  }

  /**
   * Any other code saves nothing.
   */
  private void saveSetting(int requestCode, String value) {
    ProfileStore store = ProfileStore.getInstance();
    switch (requestCode) {
      case 1:
        store.setGender(getContext(), value);
        break;
      case 2:
        store.setLanguage(getContext(), value);
        break;
    }
  }

  /**
   * Reads both values fresh from ProfileStore on every refresh.
   */
  private void refreshLabels() {
    tvName.setText(ProfileStore.getInstance().getGender(getContext()));
    tvLastMessage.setText(ProfileStore.getInstance().getLanguage(getContext()));
  }
}
