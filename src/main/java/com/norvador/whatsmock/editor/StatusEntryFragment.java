/*
 * Shows the entries of one status in a list, under a header with the owner's name and picture, an
 * entry count and a segmented ring, and lets each entry be deleted or have its seen count edited.
 * The data comes from LiveData: refreshEntries loads the latest status when statusId is null and
 * otherwise the status with that id, and observeStatus replaces the previous observer so only one
 * source feeds the screen. Each emission stores the Status, refreshes the adapter and header on
 * the UI thread, adopts the loaded status id, and hides or shows TutorialHelper depending on
 * whether there are entries.
 */
package com.norvador.whatsmock.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.StatusEntryAdapter;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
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

public class StatusEntryFragment extends BaseEditorFragment implements View.OnClickListener, View.OnLongClickListener {
    private RecyclerView entryList;
    private SplitBorderLayout profileRing;
    private CircleImageView profileImage;
    private TextView nameView, lastMessageView;
    private StatusEntryAdapter adapter;
    private Status status;
    /**
     * Null means "show the latest status". Once a status has loaded, this holds its id.
     */
    private Long statusId = null;
    /**
     * The LiveData and observer currently in use are kept so the next observeStatus call can
     * detach them.
     */
    private LiveData<Status> observedStatus;
    private Observer<Status> statusObserver;

    private void refreshEntries() {
        // A null id loads the latest status; any other value loads that exact status.
        observeStatus(statusId == null ? DatabaseActions.StatusActions.getLatestStatus(getContext()) : DatabaseActions.StatusActions.getStatus(getContext(), statusId));
    }

    private void updateStatusOnUi() {
        if (adapter != null && getActivity() != null) {
            // The runnable does nothing useful until onViewCreated has created the adapter,
            // because the check above skips the update while adapter is null.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status != null) {
                        CommonUtils.markFirstUnseen(status);

                        if (status.getStatusEntity() != null) {
                            // Adopting the loaded id means a later refreshEntries queries this
                            // status by id instead of asking for the latest one again.
                            statusId = status.getStatusEntity().getStatusId();
                        }
                        adapter.setEntries(status.getStatusEntries());
                        adapter.notifyDataSetChanged();
                    }

                    updateHeader();
                }
            });
        }
    }

    private void updateHeader() {
        if (status != null) {
            String headerText = null;
            String title = null;

            // Update ring
            if (status.getStatusEntries() != null && status.getStatusEntries().size() > 0) {
                // E.g. 3 entries give "3 " plus the status_added text, a ring of 3 segments, and
                // the seen segments taken from getPosition().
                headerText = status.getStatusEntries().size() + " " + lastMessageView.getContext().getString(R.string.status_added);
                lastMessageView.setText(headerText);
                profileRing.setTotalSplits(status.getStatusEntries().size());
                profileRing.setShowBorder(true);
                profileRing.setSeen(status.getPosition());
            } else {
                lastMessageView.setText(R.string.no_status_added);
                profileRing.setTotalSplits(0);
                profileRing.setSeen(0);
                profileRing.setShowBorder(false);
            }

            // The title defaults to the "my status" text. It changes only for a status tied to a
            // contact, where it becomes the sender followed by the status label in parentheses.
            title = profileImage.getContext().getString(R.string.my_status);

            if (status.getStatusEntity() != null) {
                if (status.getStatusEntity().getRefContactId() != null) {
                    title = status.getSender() + " (" + profileImage.getContext().getString(R.string.status) + ")";
                    String imageName = status.getProfilePic();

                    if (!TextUtils.isEmpty(imageName)) {
                        MediaFileManager.loadImage(imageName, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(getContext()), profileImage, true);
                        // The ring border around the picture comes from profileRing, so the
                        // image's own border is removed once a contact picture is loaded.
                        profileImage.setBorderWidth(0);
                    } else {
                        profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));
                    }
                } else {
                    // An own status shows the user's saved profile picture. When the status has no
                    // entity at all, the picture is left as it was.
                    if (getContext() != null) {
                        if (PermissionManager.getInstance().hasStorageAccess(getContext())) {
                            // Set profile image
                            String imageName = AppPreferences.getInstance().getMyProfilePic();
                            String imgPath = MediaFileManager.getInstance().getFilePath(imageName, null, MediaFileManager.Directory.PROFILE, false);

                            if (!TextUtils.isEmpty(imgPath)) {
                                File file = new File(imgPath);

                                // Files of 50 bytes or fewer fall back to the placeholder. Real
                                // files are decoded at a sampled size near 150 by 150 instead of
                                // at full resolution.
                                if (file.exists() && file.length() > 50) {
                                    profileImage.setImageBitmap(MediaFileManager.decodeFileSampled(imgPath, 150, 150));
                                } else {
                                    profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));
                                }
                            } else {
                                profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));
                            }
                        } else {
                            profileImage.setImageResource(AvatarPlaceholder.getPlaceholderResource(getContext()));
                        }
                    }
                }
            }

            nameView.setText(title);


        } else {
            // With no status at all, the header shows the defaults and the ring is emptied and
            // hidden. The seen count is not reset on this path.
            nameView.setText(nameView.getContext().getString(R.string.my_status));
            lastMessageView.setText(nameView.getContext().getString(R.string.no_status_added));
            profileRing.setTotalSplits(0);
            profileRing.setShowBorder(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSeenCount:
                // The adapter's row views carry their entry in the view tag. A null tag makes the
                // tap do nothing.
                StatusEntryEntity item = (StatusEntryEntity) view.getTag();
                if (item != null) {
                    showSeenCountDialog(item);
                }
                break;

            case R.id.ibDelete:
                item = (StatusEntryEntity) view.getTag();
                if (item != null) {
                    confirmDelete(item);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // "STATUS_ID" is present only when newInstance received a non-null id. Without it,
        // statusId stays null and the latest status is shown.
        if (args != null && args.containsKey("STATUS_ID")) {
            statusId = args.getLong("STATUS_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_status_entry, null);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty and is created before refreshEntries, so the first emission
        // passes the adapter check in updateStatusOnUi.
        adapter = new StatusEntryAdapter(new ArrayList<StatusEntryEntity>(), this, this);
        entryList.setAdapter(adapter);

        refreshEntries();
    }

    private void confirmDelete(final StatusEntryEntity item) {
        AlertDialog.Builder builder = new ThemedAlertDialogBuilder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.remove_status);
        builder.setMessage(R.string.are_you_sure);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteEntry(item);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void deleteEntry(final StatusEntryEntity item) {
        try {
            DatabaseActions.StatusActions.deleteStatusEntry(getActivity(), item);
            // The entry's media file is removed from the STATUS subfolder named after its status
            // id. Any failure in either step is caught and printed, so the delete never throws.
            MediaFileManager.getInstance().deleteFileInSubfolder(item.getImageUrl(), String.valueOf(item.getRefStatusId()), MediaFileManager.Directory.STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Long getStatusId() {
        return statusId;
    }

    public void discardStatus() {
        if (status != null) {
            // The folder named after the status id is removed in the background only with storage
            // access and a non-zero id. After that, any entries held in memory are written back
            // through saveStatusEntries.
            if (PermissionManager.getInstance().hasStorageAccess(getActivity()) && status.getStatusEntity() != null && status.getStatusEntity().getStatusId() != 0) {
                MediaFileManager.deleteFileFromDirectoryAsync(String.valueOf(status.getStatusEntity().getStatusId()), MediaFileManager.Directory.STATUS);
            }

            if (status.getStatusEntries() != null && status.getStatusEntries().size() > 0) {
                DatabaseActions.StatusActions.saveStatusEntries(getActivity(), status.getStatusEntries());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so it has no effect here.
        return false;
    }

    public static Fragment newInstance(String title, Long statusId) {
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_TITLE", title);

        if (statusId != null) {
            bundle.putLong("STATUS_ID", statusId);
        }

        Fragment fragment = new StatusEntryFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A null status resets the screen to the latest status. Only a status tied to a contact yields
     * an id; an own status yields null and also falls back to the latest. For example, with
     * statusId 7, a contact status with id 7 returns at once, while an own status sets statusId to
     * null, clears the list and loads the latest.
     */
    public void setStatus(Status status) {
        if (status == null) {
            statusId = null;
            refreshEntries();
            return;
        }

        Long id = null;

        if (status.getStatusEntity() != null && status.getStatusEntity().getRefContactId() != null) {
            id = status.getStatusEntity().getStatusId();
        }

        if (id != null && id.equals(statusId)) {
            return;
        } else {
            statusId = id;
            if (adapter != null) {
                // The list is emptied at once so the old status's entries are not shown while the
                // new one loads.
                adapter.setEntries(null);
                adapter.notifyDataSetChanged();
            }
            refreshEntries();
        }
    }

    private void bindViews(View rootView) {
        entryList = rootView.findViewById(R.id.rvStatusEntry);
        // The list uses WrapContentLinearLayoutManager instead of a plain LinearLayoutManager.
        entryList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));

        profileRing = rootView.findViewById(R.id.rlProfilePicContainer);
        profileImage = rootView.findViewById(R.id.civProfilePic);
        nameView = rootView.findViewById(R.id.tvName);
        lastMessageView = rootView.findViewById(R.id.tvLastMessage);
        // The add button in this shared header layout is hidden on this screen.
        rootView.findViewById(R.id.ivAddButton).setVisibility(View.GONE);
    }

    private void observeStatus(LiveData<Status> statusLiveData) {
        Observer<Status> observer = new Observer<Status>() {
            @Override
            public void onChanged(Status loadedStatus) {
                StatusEntryFragment.this.status = loadedStatus;
                updateStatusOnUi();

                // The tutorial is hidden whenever the loaded status is null or has no entries.
                if (status == null || status.getStatusEntries() == null || status.getStatusEntries().size() == 0) {
                    TutorialHelper.getInstance().setHidden(true);
                } else {
                    TutorialHelper.getInstance().setHidden(false);
                }
            }
        };

        // The previous observer is removed first, so an earlier LiveData cannot overwrite status
        // after the switch. The new one is bound to this fragment's lifecycle.
        if (observedStatus != null && statusObserver != null) {
            observedStatus.removeObserver(statusObserver);
        }
        observedStatus = statusLiveData;
        statusObserver = observer;
        statusLiveData.observe(this, observer);
    }

    private void showSeenCountDialog(final StatusEntryEntity item) {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = null;
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The input accepts numbers only, capped at 5 digits, so any entry of at most
                // 99999 fits in an int. It is pre-filled with the current count.
                input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5) });
                input.setPadding(20, 20, 20, 20);
                input.setText("");
                input.append(String.valueOf(item.getViewCount()));

                builder = new ThemedAlertDialogBuilder(getActivity());
                builder.setTitle(getActivity().getString(R.string.enter_seen_count));
                builder.setPositiveButton(getActivity().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String val = input.getText().toString();

                        // An empty field is ignored, and the stored count stays unchanged.
                        if (!TextUtils.isEmpty(val)) {
                            saveSeenCount(item, val);
                        }
                    }
                });

                builder.setView(input);
                builder.show();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void saveSeenCount(final StatusEntryEntity item, final String val) {
        if (getActivity() != null) {
            try {
                // The in-memory entry is changed before the database update. A parse failure is
                // caught, which skips the update.
                item.setViewCount(Integer.valueOf(val));
                DatabaseActions.StatusActions.updateStatusEntry(getActivity(), item);
            } catch (NumberFormatException exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Only another contact-linked status with the same id as the one shown resets this screen to
     * the latest status. Own statuses and null are ignored.
     */
    public void clearIfSameStatus(Status otherStatus) {
        Long otherId = null;

        if (otherStatus != null && otherStatus.getStatusEntity() != null && otherStatus.getStatusEntity().getRefContactId() != null) {
            otherId = otherStatus.getStatusEntity().getStatusId();
        }

        if (otherId != null && otherId.equals(statusId)) {
            setStatus(null);
        }
    }
}
