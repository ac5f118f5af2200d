/*
 * Shows the call log list, filters it by user name and opens call screens from it. The LiveData
 * query is observed once the view exists. Each emission replaces allCallLogs and reapplies the
 * filter text currently held by the ValueNotifier singleton. From onAttach to onDetach the
 * fragment also observes ValueNotifier and TriggerNotifier: a new value refilters the list and a
 * trigger only redraws it. Taps open an outgoing call screen or a menu, long-presses offer
 * deletion, and the receive-call dialog reports back through onScheduled.
 */
package com.norvador.whatsmock.editor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.CallLogAdapter;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.events.TriggerNotifier;
import com.norvador.whatsmock.events.ValueNotifier;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions.CallLogActions;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CallLogsFragment extends BaseEditorFragment implements View.OnClickListener, View.OnLongClickListener, Observer, CallReceiveDialog.ScheduleListener {

    private TextView noCallLogsView;
    private RecyclerView recyclerView;
    private CallLogAdapter adapter;

    /**
     * allCallLogs is the latest query result and may be null before the first emission.
     * filteredCallLogs is the list given to the adapter and is created in onCreate, so
     * filterCallLogs must not run before that.
     */
    List<CallLog> allCallLogs;
    List<CallLog> filteredCallLogs;

    /**
     * Needs recyclerView from initViews, because observeCallLogs attaches the new adapter to it;
     * that is why it is called from onViewCreated and not earlier.
     */
    private void loadCallLogs() {
        LiveData<List<CallLog>> contactsLD = CallLogActions.getCallLogs(getContext());
        observeCallLogs(contactsLD);
    }

    private void refreshAdapter() {
        if (adapter != null && getActivity() != null) {
            // Observable listeners run on whichever thread called notifyObservers, so the redraw
            // is posted to the UI thread. The empty-state text follows the unfiltered list, so a
            // search that matches nothing still hides it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyDataSetChanged();

                        if (allCallLogs != null && allCallLogs.size() > 0) {
                            noCallLogsView.setVisibility(View.GONE);
                        } else {
                            noCallLogsView.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registration happens before any view or adapter exists, so notifications can arrive
        // while adapter is null; refreshAdapter and filterCallLogs both skip the adapter in that
        // case.
        ValueNotifier.getInstance().addObserver(this);
        TriggerNotifier.getInstance().addObserver(this);
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.rlContactRoot : {
                if (v.getTag() instanceof CallLog) {
                    final CallLog log = (CallLog) v.getTag();
                    // When this setting is off, a tap goes straight to the outgoing call screen;
                    // when it is on, a popup lets the user choose between making and receiving a
                    // call.
                    if (!ChatSettingsStore2.getInstance().isAlwaysOn(getContext())) {
                        openContactProfile(log);
                    } else {
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        popup.inflate(R.menu.call_menu);

                        if (ChatSettingsStore2.getInstance().isDarkMode(getContext())) {
                            EmojiUtils.tintMenuTitles(getContext(), popup.getMenu());
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.optMakeCall :
                                        openContactProfile(log);
                                        break;
                                    case R.id.optReceiveCall :
                                        // The receive dialog reports back to this fragment through
                                        // onScheduled.
                                        CallReceiveDialog.newInstance(log.getRefContactId(), ReceiveCallEntity.CallType.AUDIO, CallLogsFragment.this).show(getFragmentManager(), CallReceiveDialog.class.getSimpleName());
                                        break;
                                    default:
                                }

                                return true;
                            }
                        });
                        popup.show();
                    }
                }
            }
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filteredCallLogs = new ArrayList<CallLog>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calls, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach so that the singletons stop holding and calling this fragment once it
        // is detached.
        ValueNotifier.getInstance().deleteObserver(this);
        TriggerNotifier.getInstance().deleteObserver(this);
        super.onDetach();
    }

    @Override
    public boolean onLongClick(View v) {

        // Only rows tagged with a CallLog get the menu and consume the long-press; for any other
        // view false is returned and the event carries on.
        if (v.getTag() instanceof CallLog) {

            final CallLog log = (CallLog) v.getTag();

            PopupMenu popup = new PopupMenu(getContext(), v);
            popup.inflate(R.menu.call_log_item_menu);

            if (ChatSettingsStore2.getInstance().isDarkMode(getContext())) {
                EmojiUtils.tintMenuTitles(getContext(), popup.getMenu());
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.optRemoveCallLog : {
                            // Only the database row is deleted here; the fragment does not edit
                            // its own lists. The menu listener returns false for every item.
                            CallLogActions.deleteCallLog(getContext(), log.getCallId());
                        }
                        default:
                    }
                    return false;
                }
            });
            popup.show();
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCallLogs();
    }

    @Override
    public void update(Observable observable, Object o) {
        // ValueNotifier carries the search text and causes a full refilter; TriggerNotifier's
        // payload is ignored and it only redraws the current rows.
        if (observable instanceof ValueNotifier) {
            filterCallLogs(((ValueNotifier) observable).getValue());
        } else if (observable instanceof TriggerNotifier) {
            refreshAdapter();
        }
    }

    /**
     * Case-insensitive substring match on the user name. For example, "12" matches "5120" and
     * "0123". A null or empty filter keeps every log. A log with no user name never matches a
     * non-empty filter.
     */
    private void filterCallLogs(String filterValue) {
        filteredCallLogs.clear();

        if (!TextUtils.isEmpty(filterValue)) {
            if (allCallLogs != null && allCallLogs.size() > 0) {
                for (CallLog log : allCallLogs) {
                    if (!TextUtils.isEmpty(log.getUserName())) {
                        if (log.getUserName().toLowerCase().contains(filterValue.toLowerCase())) {
                            filteredCallLogs.add(log);
                        }
                    }
                }
            }
        } else {
            if (allCallLogs != null) {
                filteredCallLogs.addAll(allCallLogs);
            }
        }

        // The filtered list is always rebuilt, but the adapter receives it only while the fragment
        // is visible; a hidden fragment keeps its old rows until the next filter or data change.
        if (isVisible()) {
            if (adapter != null) {
                adapter.updateCallLogs(filteredCallLogs);
                refreshAdapter();
            }
        }

    }

    /**
     * Creates new instance of {@link Fragment}
     * @return new instance of {@link Fragment}
     */
    public static Fragment newInstance(String title) {
        Fragment f = new CallLogsFragment();
        Bundle bundle = new Bundle();
        // The title is kept in the fragment arguments under FRAGMENT_TITLE, which the framework
        // restores when the fragment is recreated.
        bundle.putString("FRAGMENT_TITLE", title);
        f.setArguments(bundle);

        return f;
    }

    private void initViews(View view) {
        noCallLogsView = view.findViewById(R.id.tvNoCallLogs);

        recyclerView = view.findViewById(R.id.rvCallLog);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
    }

    private void observeCallLogs(LiveData<List<CallLog>> contactsLD) {

        // The adapter starts with an empty list and is given this fragment, which implements both
        // the click and the long-click listener; rows arrive only through filterCallLogs.
        adapter = new CallLogAdapter(new ArrayList<>(), this, this);
        recyclerView.setAdapter(adapter);

        // The fragment's view is the lifecycle owner, so updates stop once the view is destroyed.
        contactsLD.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<CallLog>>() {
            @Override
            public void onChanged(List<CallLog> callLogList) {
                // The tutorial helper flag is set to true for a null or empty result and to false
                // otherwise.
                if (callLogList != null && callLogList.size() != 0) {
                    TutorialHelper.getInstance().setDismissed(false);
                } else {
                    TutorialHelper.getInstance().setDismissed(true);
                }
                // The stored reference is replaced outright, and the current ValueNotifier text is
                // applied again so that an active search survives database changes.
                allCallLogs = callLogList;
                filterCallLogs(ValueNotifier.getInstance().getValue());
            }
        });
    }

    private void openContactProfile(CallLog callLog) {
        Bundle args = new Bundle();
        args.putLong("CONTACT_ID", callLog.getRefContactId());
        // The outgoing call screen gets the log's referenced contact id under CONTACT_ID.
        ActivityNavigator.openCall(getActivity(), args);
    }

    private void openContactProfileById(long contactId) {
        Bundle args = new Bundle();
        args.putLong("CONTACT_ID", contactId);
        // Same argument key as openContactProfile, but opens the receive-call screen with an id
        // supplied by the caller.
        ActivityNavigator.openReceiveCall(getActivity(), args);
    }

    @Override
    public void onScheduled(long contactId, ReceiveCallEntity.CallType callType, boolean isIncoming) {
        // Only incoming schedules open the receive-call screen; the call type is not used here.
        if (isIncoming) {
            openContactProfileById(contactId);
        }
    }
}
