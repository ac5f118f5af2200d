/*
 * Shows the scheduled incoming calls and cancels them on request. A LiveData observer pushes each
 * new schedule list into the adapter and toggles the empty-state text. A row tap goes through
 * onClick to a yes/no dialog, and only "yes" reaches cancelSchedule. That method cancels the alarm
 * and deletes the row, and the observer then redraws the list.
 */
package com.norvador.whatsmock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.CallScheduleAdapter;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.models.ReceiveCallSchedule;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the incoming calls scheduled with CallReceiveDialog, earliest first. Tapping one asks
 * whether to cancel it; cancelling removes its alarm and its row.
 */
public class ReceiveCallScheduleListActivity extends BaseActivity implements View.OnClickListener {

    private CallScheduleAdapter adapter;
    private View noSchedulesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_call_schedule_list);

        noSchedulesText = findViewById(R.id.tvNoSchedules);
        RecyclerView schedulesView = findViewById(R.id.rvSchedules);
        schedulesView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Starts empty; the observer fills it as soon as the query delivers.
        adapter = new CallScheduleAdapter(new ArrayList<ReceiveCallSchedule>(), this, null);
        schedulesView.setAdapter(adapter);
        findViewById(R.id.ibBack).setOnClickListener(this);

        DatabaseActions.ReceiveCallActions.getReceiveCallSchedules(getApplicationContext()).observe(this, new Observer<List<ReceiveCallSchedule>>() {
            @Override
            public void onChanged(List<ReceiveCallSchedule> schedules) {
                adapter.updateSchedules(schedules);
                adapter.notifyDataSetChanged();
                // Read after the adapter is updated, so the empty text matches the rows now shown.
                noSchedulesText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibBack) {
            finish();
        } else if (v.getTag() instanceof ReceiveCallSchedule) {
            // Rows carry their schedule as the tag.
            confirmCancel((ReceiveCallSchedule) v.getTag());
        }
    }

    private void confirmCancel(final ReceiveCallSchedule schedule) {
        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder(this);
        builder.setMessage(R.string.cancel_scheduled_call);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only on "yes"; "no" has no listener and just closes the dialog.
                cancelSchedule(schedule);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * The alarm is found again by the intent and request code (the schedule code) that
     * CallReceiveDialog gave it.
     */
    private void cancelSchedule(ReceiveCallSchedule schedule) {
        // The screen class must match the one the alarm was set for, because a PendingIntent is
        // matched on its intent's component and request code, not on its extras.
        Class<?> screen = schedule.getCallType() == ReceiveCallEntity.CallType.AUDIO ?
                ReceiveCallActivity.class : ReceiveVideoCallActivity.class;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), schedule.getScheduleCode(),
                new Intent(getApplicationContext(), screen), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service only the pending intent and the row are removed.
        if (alarmManager != null)
            alarmManager.cancel(pendingIntent);
        // Also cancels the matching PendingIntent itself, so it can no longer be sent even if
        // another holder keeps it.
        pendingIntent.cancel();
        // Deleting the row triggers the observer, which removes it from the list.
        DatabaseActions.ReceiveCallActions.deleteReceiveCall(getApplicationContext(), schedule.getReceiveCallId());
    }
}
