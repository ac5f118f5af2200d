/*
 * Shows the status history from DatabaseActions.StatusActions in a StatusAdapter2. It reports row
 * selections and deletions to the host activity when the host implements StatusListListener. The
 * LiveData observer is attached in onViewCreated; on each emission it runs markFirstUnseen on
 * every status and pushes the list to the adapter. A delete needs confirmation in a dialog, then
 * the database delete is called and the listener is told right away. Each emission also mutes or
 * unmutes the tutorial depending on the list size.
 */
package com.norvador.whatsmock.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.StatusAdapter2;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class StatusListFragment extends BaseEditorFragment implements View.OnClickListener, View.OnLongClickListener {

    private RecyclerView statusList;
    /**
     * Created in observeStatuses; refreshAdapter checks for null in case an emission comes first.
     */
    private StatusAdapter2 adapter;
    private List<Status> statuses;
    /**
     * Null when the host does not implement the interface, and again after onDetach.
     */
    private StatusListListener listener;

    private void refreshAdapter() {
        if (adapter != null && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the same list instance that markUnseen just changed, so the adapter
                    // sees the updated seen positions.
                    adapter.setStatuses(StatusListFragment.this.statuses);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; without it, row taps do nothing and deletes are not reported.
        if (context instanceof StatusListListener){
            this.listener = (StatusListListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The delete button needs a Status tag with an entity, because deleteStatus passes
            // that entity to the database.
            case R.id.ibDelete:
                if (v.getTag() instanceof Status){
                    Status status = (Status) v.getTag();
                    if (status != null && status.getStatusEntity() != null) {
                        confirmDelete(status);
                    }
                }
                break;
            // A row tap only forwards the tagged status; with no listener it is ignored.
            case R.id.rlContactRoot:
                if (v.getTag() instanceof Status){
                    Status status = (Status) v.getTag();
                    if (listener != null){
                        listener.onStatusSelected(status);
                    }
                }
                break;
        }
    }

    /**
     * Only the positive button deletes. The negative button and cancelling the dialog do nothing,
     * and the status stays in place.
     */
    private void confirmDelete(final Status status) {
        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.remove_status);
        builder.setMessage(R.string.are_you_sure);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteStatus(status);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_list, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later callbacks, such as a dialog confirmed after detach, do not reach
        // the old activity.
        listener = null;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing starts only once the view exists, because it needs statusList and
        // getViewLifecycleOwner.
        observeStatuses();
    }

    private void deleteStatus(Status status) {
        if (getActivity() != null){
            // Uses the Status captured when the delete button was tapped. The listener is called
            // after the delete is requested, without waiting for a result.
            DatabaseActions.StatusActions.deleteStatus(getActivity(), status.getStatusEntity());
            if (listener != null){
                listener.onStatusDeleted(status);
            }
        }
    }

    /**
     * Each status is marked on its own; a null list is skipped.
     */
    private void markUnseen() {
        if (statuses != null){
            for (int i = 0; i < statuses.size(); i++){
                CommonUtils.markFirstUnseen(statuses.get(i));
            }
        }
    }

    public static Fragment newInstance(String title){
        Fragment fragment = new StatusListFragment();
        Bundle args = new Bundle();
        args.putString("FRAGMENT_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        statusList = rootView.findViewById(R.id.rvStatus);
        statusList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
    }

    private void observeStatuses(){
        // The adapter starts empty and is filled only from this LiveData through refreshAdapter.
        LiveData<List<Status>> statusLiveData = DatabaseActions.StatusActions.getStatusHistory(getActivity());
        adapter = new StatusAdapter2(new ArrayList<Status>(), this, this);
        statusList.setAdapter(adapter);
        statusLiveData.observe(getViewLifecycleOwner(), new Observer<List<Status>>() {
            @Override
            public void onChanged(List<Status> statuses) {
                StatusListFragment.this.statuses = statuses;
                markUnseen();
                refreshAdapter();
                // Mutes the tutorial when the list is null or holds exactly one status. For
                // example, 0 or 2 statuses unmute it and 1 mutes it.
                if (StatusListFragment.this.statuses != null && StatusListFragment.this.statuses.size() != 1){
                    TutorialHelper.getInstance().setMuted(false);
                }else{
                    TutorialHelper.getInstance().setMuted(true);
                }
            }
        });
    }

    /**
     * Implemented by the host activity and picked up in onAttach. Both callbacks receive the
     * Status taken from the tapped view's tag.
     */
    public interface StatusListListener{
        void onStatusSelected(Status status);
        void onStatusDeleted(Status status);
    }
}
