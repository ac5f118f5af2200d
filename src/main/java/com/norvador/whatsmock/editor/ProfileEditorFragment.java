/*
 * Editor screen of eight TextViews, each showing and editing one ProfileStore value through an
 * EditTextDialog. A tap opens the dialog with the view's request code (1 to 8), the current stored
 * value and a title from UiLabels; onSubmitted saves non-empty text under that code and refreshes
 * every label from the store. onClick, saveSetting and refreshLabels must agree on the pairing of
 * views and values: tvMuteNotification with birthday, tvCustomNotification with website,
 * tvEncryptionHeader with country, tvEncryption2 with city, tvAboutAndPhno with name, tvBlock with
 * email, tvReportSpam with avatar and tvLeaveGroup with bio.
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

public class ProfileEditorFragment extends BaseEditorFragment implements View.OnClickListener,
    EditTextDialog.Listener {

  /**
   * Stores the title in the arguments under FRAGMENT_TITLE; it is the only argument set here.
   */
  public static Fragment newInstance(String title) {
    ProfileEditorFragment fragment = new ProfileEditorFragment();
    Bundle args = new Bundle();
    args.putString("FRAGMENT_TITLE", title);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Bound in bindViews, and null until onCreateView runs.
   */
  private TextView tvMuteNotification;
  private TextView tvCustomNotification;
  private TextView tvEncryptionHeader;
  private TextView tvEncryption2;
  private TextView tvAboutAndPhno;
  private TextView tvBlock;
  private TextView tvReportSpam;
  private TextView tvLeaveGroup;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // bindViews must run before refreshLabels, which writes to the bound TextViews.
    View view = inflater.inflate(R.layout.fragment_editor_profile, null);
    bindViews(view);
    refreshLabels();
    return view;
  }

  private void bindViews(View view) {
    tvMuteNotification = (TextView) view.findViewById(R.id.tvMuteNotification);
    tvCustomNotification = (TextView) view.findViewById(R.id.tvCustomNotification);
    tvEncryptionHeader = (TextView) view.findViewById(R.id.tvEncryptionHeader);
    tvEncryption2 = (TextView) view.findViewById(R.id.tvEncryption2);
    tvAboutAndPhno = (TextView) view.findViewById(R.id.tvAboutAndPhno);
    tvBlock = (TextView) view.findViewById(R.id.tvBlock);
    tvReportSpam = (TextView) view.findViewById(R.id.tvReportSpam);
    tvLeaveGroup = (TextView) view.findViewById(R.id.tvLeaveGroup);

    tvMuteNotification.setOnClickListener(this);
    tvCustomNotification.setOnClickListener(this);
    tvEncryptionHeader.setOnClickListener(this);
    tvEncryption2.setOnClickListener(this);
    tvAboutAndPhno.setOnClickListener(this);
    tvBlock.setOnClickListener(this);
    tvReportSpam.setOnClickListener(this);
    tvLeaveGroup.setOnClickListener(this);
  }

  /**
   * Each request code used here must have a matching case in saveSetting; text submitted under a
   * code with no case there is dropped without saving.
   */
  @Override public void onClick(View view) {

    ProfileStore store = ProfileStore.getInstance();

    int viewId = view.getId();
    switch (viewId) {
      case R.id.tvMuteNotification:
        showInputDialog(1, store.getBirthday(getContext()),
            UiLabels.getInstance(getContext()).getMuteLabel());
        break;
      case R.id.tvCustomNotification:
        showInputDialog(2, store.getWebsite(getContext()),
            UiLabels.getInstance(getContext()).getCustomNotifications());
        break;
      case R.id.tvEncryptionHeader:
        showInputDialog(3, store.getCountry(getContext()),
            UiLabels.getInstance(getContext()).getEncryptionTitle());
        break;
      case R.id.tvEncryption2:
        showInputDialog(4, store.getCity(getContext()),
            UiLabels.getInstance(getContext()).getEncryptionMessage());
        break;
      case R.id.tvAboutAndPhno:
        showInputDialog(5, store.getName(getContext()),
            UiLabels.getInstance(getContext()).getAboutLabel());
        break;
      case R.id.tvBlock:
        showInputDialog(6, store.getEmail(getContext()),
            UiLabels.getInstance(getContext()).getBlockLabel());
        break;
      case R.id.tvReportSpam:
        showInputDialog(7, store.getAvatar(getContext()),
            UiLabels.getInstance(getContext()).getReportLabel());
        break;
      case R.id.tvLeaveGroup:
        showInputDialog(8, store.getBio(getContext()),
            UiLabels.getInstance(getContext()).getExitGroupLabel());
        break;
    }
  }

  /**
   * Passes this fragment as the listener, so the typed text comes back to onSubmitted or
   * onCancelled with the same request code.
   */
  private void showInputDialog(int requestCode, String initialText, String title) {
    EditTextDialog dialog =
        EditTextDialog.newInstance(requestCode, "Enter text", "", initialText, title, true, this);
    dialog.show(getFragmentManager(), EditTextDialog.class.getSimpleName());
  }

  /**
   * Null or empty text is ignored, so a stored value cannot be set to blank here; exceptions from
   * saving or refreshing are printed and swallowed.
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

  /**
   * Cancelling leaves the stored value and the labels as they were.
   */
  @Override public void onCancelled(int requestCode) {

  }

  /**
   * A code outside 1 to 8 matches no case, so nothing is saved.
   */
  private void saveSetting(int requestCode, String value) {
    ProfileStore store = ProfileStore.getInstance();

    switch (requestCode) {
      case 1:
        store.setBirthday(getContext(), value);
        break;
      case 2:
        store.setWebsite(getContext(), value);
        break;
      case 3:
        store.setCountry(getContext(), value);
        break;
      case 4:
        store.setCity(getContext(), value);
        break;
      case 5:
        store.setName(getContext(), value);
        break;
      case 6:
        store.setEmail(getContext(), value);
        break;
      case 7:
        store.setAvatar(getContext(), value);
        break;
      case 8:
        store.setBio(getContext(), value);
        break;
    }
  }

  /**
   * Re-reads all eight values, not only the one that changed, so every label matches the store
   * after a save.
   */
  private void refreshLabels() {
    ProfileStore store = ProfileStore.getInstance();

    tvMuteNotification.setText(store.getBirthday(getContext()));
    tvCustomNotification.setText(store.getWebsite(getContext()));
    tvEncryptionHeader.setText(store.getCountry(getContext()));
    tvEncryption2.setText(store.getCity(getContext()));
    tvAboutAndPhno.setText(store.getName(getContext()));
    tvBlock.setText(store.getEmail(getContext()));
    tvReportSpam.setText(store.getAvatar(getContext()));
    tvLeaveGroup.setText(store.getBio(getContext()));
  }
}
