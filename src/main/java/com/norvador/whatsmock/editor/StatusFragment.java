/*
 * Shows the user's own status, with a segmented ring around the avatar, above a list of statuses.
 * Both are fed by LiveData from DatabaseActions.StatusActions and observed with the view lifecycle
 * owner. The latest-status observer fills myStatus and redraws the ring and avatar. The list
 * observer drops empty statuses and moves fully seen ones behind a null separator before
 * StatusAdapter gets the list. From onAttach to onDetach the fragment also observes
 * RefreshNotifier, which reloads the avatar, and TriggerNotifier, which re-pushes the list. Taps
 * open StatusViewActivity, or the host's composer when there is nothing to show.
 */
package com.norvador.whatsmock.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.StatusViewActivity;
import com.norvador.whatsmock.adapters.StatusAdapter;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.events.RefreshNotifier;
import com.norvador.whatsmock.events.TriggerNotifier;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.SplitBorderLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StatusFragment extends BaseEditorFragment implements View.OnClickListener, Observer, View.OnLongClickListener {


    private CircleImageView profileImage;
    private SplitBorderLayout ringLayout;
    private ImageView addStatusButton;
    private TextView recentStatusView;
    /**
     * The latest status from the database, or null. openStatus compares against this exact object
     * to set IS_MY_STATUS.
     */
    private Status myStatus;
    /**
     * The list as delivered by LiveData and then reordered in place by refreshStatuses. After that
     * it can hold one null separator, which is passed to the adapter unchanged.
     */
    private List<Status> statuses;
    private TextView nameView, lastMessageView;
    private RecyclerView statusList;
    private StatusAdapter statusAdapter;
    private View dividerView;
    /**
     * Draws one ring split per entry and passes getPosition to setSeen. For example, 3 entries at
     * position 1 give setTotalSplits(3) and setSeen(1), and hide the add button. With no entries
     * the ring is hidden and the add button is shown.
     */
    private void updateProgressBorder() {
        if (myStatus != null && myStatus.getStatusEntries() != null && myStatus.getStatusEntries().size() > 0){
            ringLayout.setShowBorder(true);
            ringLayout.setTotalSplits(myStatus.getStatusEntries().size());
            ringLayout.setSeen(myStatus.getPosition());
            addStatusButton.setVisibility(View.GONE);
        }else{
            ringLayout.setShowBorder(false);
            ringLayout.setTotalSplits(0);
            ringLayout.setSeen(0);
            addStatusButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Paired with deleteObserver in onDetach, so notifications can arrive for as long as the
        // fragment is attached.
        RefreshNotifier.getInstance().addObserver(this);
        TriggerNotifier.getInstance().addObserver(this);
        super.onAttach(context);
    }


    @Override
    public void onClick(View v) {
        // rlMainContainer opens the own status. Rows with the rlRoot id are handled only when
        // their tag holds a Status.
        switch (v.getId()){
            case R.id.rlMainContainer:
                openStatus(myStatus);
                break;
            case R.id.rlRoot:
                if (v.getTag() instanceof Status){
                    openStatus((Status) v.getTag());
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status, null);
        bindViews(rootView);
        // The tutorial starts active; either observer turns it off once it receives a status with
        // entries.
        TutorialHelper.getInstance().setActive(true);
        setupStatusList();
        observeRecentStatus();
        return rootView;
    }

    @Override
    public void onDetach() {
        RefreshNotifier.getInstance().deleteObserver(this);
        TriggerNotifier.getInstance().deleteObserver(this);
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-read on every resume, so values changed while the fragment was paused appear on
            // return.
            nameView.setText(ProfileStore.getInstance().getGender(getContext()));
            lastMessageView.setText(ProfileStore.getInstance().getLanguage(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so dividerView and recentStatusView are already bound.
        applyPurchaseState();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notifier type decides the work; the data argument is ignored.
        if (observable instanceof RefreshNotifier){
            updateAvatar();
        }else if (observable instanceof TriggerNotifier){
            updateStatusOnUi();
        }
    }

    private void updateAvatar() {
        // Notifier callbacks can arrive while the fragment is detached; without an activity
        // nothing is changed.
        if (getActivity() == null) return;

        try {
            // Prefers the image of the last entry in the list. An empty path or a failed load
            // falls through to the profile picture.
            if (myStatus != null && myStatus.getStatusEntries() != null && myStatus.getStatusEntries().size() > 0){
                StatusEntryEntity statusEntryEntity = myStatus.getStatusEntries().get(myStatus.getStatusEntries().size() - 1);
                String imagePath = statusEntryEntity.getImageUrl();
                if (!TextUtils.isEmpty(imagePath)) {
                    try {
                        MediaFileManager.loadImage(imagePath, String.valueOf(myStatus.getStatusEntity().getStatusId()), MediaFileManager.Directory.STATUS, AvatarPlaceholder.getPlaceholderResource(getContext()), profileImage, true);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The profile picture is used only with storage access and only when its file exists
            // and is larger than 50 bytes. It is then decoded sampled to 150 by 150.
            if (PermissionManager.getInstance().hasStorageAccess(getActivity())){
                String imagePath = MediaFileManager.getInstance().getFilePath(AppPreferences.getInstance().getMyProfilePic(), null, MediaFileManager.Directory.PROFILE, false);
                if (!TextUtils.isEmpty(imagePath)){
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() && imageFile.length() > 50){
                        profileImage.setImageBitmap(MediaFileManager.decodeFileSampled(imagePath, 150, 150));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whenever neither image was set, including after any exception, so every
        // fallthrough ends with the placeholder.
        profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));
    }


    /**
     * Changes the LiveData list in place and must run before updateStatusOnUi hands that list to
     * the adapter.
     */
    private void refreshStatuses() {
        if (getActivity() == null || statuses == null){
            return;
        }

        // Walks backwards so a removal does not shift elements that have not been visited yet.
        for (int i = statuses.size() - 1; i >= 0; i--){
            Status status = statuses.get(i);
            if (status != null && (status.getStatusEntries() == null || status.getStatusEntries().size() == 0)){
                statuses.remove(status);
            }
        }

        // Fully seen statuses are moved behind a null separator at the end of the list
        List<Status> tempSeenStatuses = new ArrayList<>();
        // A status is fully seen when markFirstUnseen returns its entry count. The i-- revisits
        // the index the next element shifted into. For example, [A unseen, B seen, C seen] leaves
        // [A], with [B, C] set aside.
        for (int i = 0; i < statuses.size(); i++){
            Status status = statuses.get(i);
            if (CommonUtils.markFirstUnseen(status) == status.getStatusEntries().size()){
                tempSeenStatuses.add(statuses.remove(i));
                i--;
            }
        }

        // Only unseen statuses remain at this point, so the header and MainActivity's badge show
        // only when something is unseen. Both casts require the host to be MainActivity.
        if (statuses.size() > 0){
            recentStatusView.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).setStatusBadgeVisible(true);
        }else{
            recentStatusView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setStatusBadgeVisible(false);
        }

        // Continuing the example, the final list is [A, null, B, C]. With nothing seen, no null is
        // added; with everything seen, the list starts with the null.
        if (tempSeenStatuses.size() > 0){
            statuses.add(null);
            statuses.addAll(tempSeenStatuses);
        }
    }

    private void observeRecentStatus() {
        // Feeds myStatus through observeStatus. It needs getViewLifecycleOwner, so it runs from
        // onCreateView.
        LiveData<Status> statusLiveData = DatabaseActions.StatusActions.getLatestStatus(getContext());
        observeStatus(statusLiveData);
    }

    private void setupStatusList() {
        LiveData<List<Status>> statusObservable = DatabaseActions.StatusActions.getStatuses(getActivity());
        // The adapter starts empty and gets data only through updateStatusOnUi. This fragment
        // receives its row clicks and long clicks.
        statusAdapter = new StatusAdapter(new ArrayList<Status>(), this, this);
        statusList.setAdapter(statusAdapter);
        statusObservable.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<Status>>() {
            @Override
            public void onChanged(List<Status> statuses) {
                // Each emission replaces the field before refreshStatuses reorders it, so
                // reordering always starts from the newly delivered list.
                StatusFragment.this.statuses = statuses;
                refreshStatuses();
                updateStatusOnUi();
                if (StatusFragment.this.statuses != null && StatusFragment.this.statuses.size() > 0){
                    TutorialHelper.getInstance().setActive(false);
                }
            }
        });
    }

    private void updateStatusOnUi() {
        // update can be called on whatever thread notifies the Observable, so the adapter is
        // changed on the UI thread. runOnUiThread runs at once when already on it, as with
        // LiveData callbacks.
        if (statusAdapter != null && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        statusAdapter.updateStatuses(statuses);
                        // A full rebind, since refreshStatuses may have moved, removed or inserted
                        // items.
                        statusAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void applyPurchaseState() {
        try {
            Context context = getContext();
            // When isDarkMode returns true, the divider is hidden and the recent label loses its
            // background. Otherwise the layout is left unchanged.
            if (ChatSettingsStore2.getInstance().isDarkMode(context)){
                dividerView.setVisibility(View.GONE);
                recentStatusView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses on rows are not consumed.
        return false;
    }

    private void updateStatusUi() {
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs before updateProgressBorder reads myStatus.getPosition, and on the UI
                    // thread like the view changes after it.
                    CommonUtils.markFirstUnseen(myStatus);
                    updateProgressBorder();
                    updateAvatar();
                }
            });
        }
    }

    /**
     * Only stores the title in the arguments Bundle under FRAGMENT_TITLE.
     */
    public static Fragment newInstance(String title){
        Fragment fragment = new StatusFragment();
        Bundle args = new Bundle();
        args.putString("FRAGMENT_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        profileImage = rootView.findViewById(R.id.civProfilePic);
        ringLayout = rootView.findViewById(R.id.rlProfilePicContainer);
        addStatusButton = rootView.findViewById(R.id.ivAddButton);
        recentStatusView = rootView.findViewById(R.id.tvRecentStatus);
        nameView = rootView.findViewById(R.id.tvName);
        lastMessageView = rootView.findViewById(R.id.tvLastMessage);
        dividerView = rootView.findViewById(R.id.viewDivider);
        statusList = rootView.findViewById(R.id.rvStatusList);
        // Must be set before setupStatusList attaches the adapter.
        statusList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        rootView.findViewById(R.id.rlMainContainer).setOnClickListener(this);
    }

    private void observeStatus(LiveData<Status> statusLiveData){
        statusLiveData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Status>() {
            @Override
            public void onChanged(Status status) {
                // The status may be null when no status exists; updateProgressBorder and
                // updateAvatar then show the empty ring and a fallback avatar.
                myStatus = status;
                updateStatusUi();
                if (myStatus != null && myStatus.getStatusEntries() != null && myStatus.getStatusEntries().size() > 0){
                    TutorialHelper.getInstance().setActive(false);
                }
            }
        });
    }

    private void openStatus(Status status) {
        try {
            // A status is opened only when it has entries and an entity. Otherwise, including a
            // null myStatus, a MainActivity host opens the composer and any other host does
            // nothing. The viewer gets the id, getPosition as the viewed count, and whether this
            // is the same object as myStatus.
            if (status != null && status.getStatusEntries() != null && status.getStatusEntries().size() > 0 && status.getStatusEntity() != null){
                Intent intent = new Intent(getActivity(), StatusViewActivity.class);
                intent.putExtra("STATUS_ID", status.getStatusEntity().getStatusId());
                intent.putExtra("STATUS_VIEWED_COUNT", status.getPosition());
                intent.putExtra("IS_MY_STATUS", status == myStatus);
                startActivity(intent);
            }else{
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).openStatusComposer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
