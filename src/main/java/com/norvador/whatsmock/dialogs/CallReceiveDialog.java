/*
 * Lets the user fake an incoming audio or video call from one contact, either now, after a delay
 * in minutes, or at a clock time. newInstance stores the contact, call type and listener. onCreate
 * reads the stored receive-call count once to pick a schedule code one higher, and bindViews seeds
 * the clock time ten minutes ahead. On OK in a timed mode, scheduleCall sets an RTC_WAKEUP alarm
 * whose PendingIntent opens ReceiveCallActivity or ReceiveVideoCallActivity with the contact id
 * and schedule code, and saves a ReceiveCallEntity with the same code and trigger time. The
 * listener is then told, and the dialog dismisses. The "now" mode sets no alarm and reports
 * callNow as true.
 */
package com.norvador.whatsmock.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.ReceiveVideoCallActivity;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CallReceiveDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {

    private TextView callAfterView, callAtView;
    private RadioGroup callModeGroup;
    private RadioButton callNowButton, callAfterButton, callAtButton;

    /**
     * Target of the "call at" mode. It is seeded in bindViews and then rewritten only by
     * onTimeSet.
     */
    private Calendar scheduledTime;
    private long contactId;
    /**
     * Becomes true in onResume. Until then, OK ignores the two timed modes.
     */
    private boolean resumed;
    /**
     * Delay for the "call after" mode, kept in 1..100 by the picker. The default of 10 means 10 *
     * 60000 = 600000 ms.
     */
    private int delayMinutes = 10;
    private ScheduleListener scheduleListener;
    /**
     * Used as both the PendingIntent request code and the saved record's code, so the alarm and
     * the row can be matched. It stays 1 if the count never arrives; with 3 saved calls it becomes
     * 4.
     */
    private int scheduleCode = 1;
    private ReceiveCallEntity.CallType callType = ReceiveCallEntity.CallType.AUDIO;
    /**
     * Formats the time as 12-hour with seconds and a day-period marker, so 14:05:30 shows as
     * 02:05:30 PM in an English locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

    public interface ScheduleListener {
        void onScheduled(long contactId, ReceiveCallEntity.CallType callType, boolean callNow);
    }

    /**
     * The values go into plain fields rather than fragment arguments, so they exist only on the
     * instance built by newInstance.
     */
    private void setup(long contactId, ReceiveCallEntity.CallType callType, ScheduleListener scheduleListener) {
        this.contactId = contactId;
        this.callType = callType;
        this.scheduleListener = scheduleListener;
    }

    public static CallReceiveDialog newInstance(long contactId, ReceiveCallEntity.CallType callType, ScheduleListener scheduleListener) {
        CallReceiveDialog callReceiveDialog = new CallReceiveDialog();
        callReceiveDialog.setup(contactId, callType, scheduleListener);

        return callReceiveDialog;
    }

    /**
     * Besides finding views, this wires every click and check handler to this fragment and sets
     * the initial labels, so it must run before any of those handlers can fire.
     */
    private void bindViews(View rootView) {
        callModeGroup = rootView.findViewById(R.id.rgCallReceive);
        callNowButton = rootView.findViewById(R.id.rbCallNow);
        callAfterButton = rootView.findViewById(R.id.rbCallAfter);
        callAtButton = rootView.findViewById(R.id.rbCallAt);

        callAfterView = rootView.findViewById(R.id.tvCallAfter);
        callAtView = rootView.findViewById(R.id.tvCallAt);

        callModeGroup.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.tvOk).setOnClickListener(this);
        rootView.findViewById(R.id.tvCancel).setOnClickListener(this);
        callAfterView.setOnClickListener(this);
        callAtView.setOnClickListener(this);


        scheduledTime = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        // 600000 ms is ten minutes, matching the default delayMinutes, so both timed modes start
        // at the same offset.
        scheduledTime.setTimeInMillis(currentTime + 600000);
        showTimeText();
        showDelayText();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        cancelable = false;
        super.onCreate(savedInstanceState);

        // Reads the current number of stored receive calls to derive the next schedule code.
        final LiveData<Integer> liveData = DatabaseActions.ReceiveCallActions.getReceiveCallCount(getContext());

        liveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

                if (integer != null) {
                    scheduleCode = integer + 1;
                }

                // The observer removes itself after the first value, so saves made later do not
                // shift this dialog's code. A null count leaves the default of 1.
                liveData.removeObserver(this);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_call_receive, container, false);
        bindViews(rootView);

        return rootView;
    }

    /**
     * Hides both detail labels, then shows only the one for the checked mode. "Now" shows neither.
     */
    private void updateVisibility() {
        callAtView.setVisibility(View.GONE);
        callAfterView.setVisibility(View.GONE);

        if (callAfterButton.isChecked()) {
            callAfterView.setVisibility(View.VISIBLE);
        } else if (callAtButton.isChecked()) {
            callAtView.setVisibility(View.VISIBLE);
        }
    }

    private void showDelayText() {
        String delay = delayMinutes + " minutes";
        callAfterView.setText(delay);
    }

    private void showTimeText() {
        String time = timeFormat.format(scheduledTime.getTime());
        callAtView.setText(time);
    }

    /**
     * Works out when the call should ring. -1 means neither timed mode is checked (call now), so
     * it returns before any alarm or database write. Any exception is printed and swallowed, so
     * onClick still notifies the listener and dismisses.
     */
    private void scheduleCall() {
        try {
            long triggerTime = -1;

            if (callAfterButton.isChecked()) {
                // For example, a 10-minute delay gives now + 60 * 1000 * 10 = now + 600000 ms. At
                // the maximum of 100 minutes the product is 6000000, which fits in an int.
                triggerTime = System.currentTimeMillis() + 60 * 1000 * delayMinutes;
            } else if (callAtButton.isChecked()) {
                triggerTime = scheduledTime.getTimeInMillis();
            }

            if (triggerTime == -1) {
                return;
            }

            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            if (alarmManager == null) {
                return;
            }

            Intent activityIntent;

            // Any call type other than AUDIO opens the video-call screen.
            if (callType == ReceiveCallEntity.CallType.AUDIO) {
                activityIntent = new Intent(getActivity(), ReceiveCallActivity.class);
            } else {
                activityIntent = new Intent(getActivity(), ReceiveVideoCallActivity.class);
            }

            Bundle bundle = new Bundle();
            bundle.putLong("CONTACT_ID", contactId);
            bundle.putInt("SCHEDULE_CODE", scheduleCode);
            activityIntent.putExtras(bundle);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
            // the same request code. A distinct scheduleCode per schedule keeps one alarm from
            // overwriting another.
            PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), scheduleCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);

            // Save schedule to database
            saveSchedule(triggerTime);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Persists the same contact, code, time and type that the alarm carries, so the stored record
     * matches what the alarm will launch.
     */
    private void saveSchedule(long triggerTime) {
        ReceiveCallEntity receiveCallEntity = new ReceiveCallEntity();
        receiveCallEntity.setRefContactId(contactId);
        receiveCallEntity.setScheduleCode(scheduleCode);
        receiveCallEntity.setCallDate(triggerTime);
        receiveCallEntity.setType(callType);

        DatabaseActions.ReceiveCallActions.saveReceiveCall(getContext(), receiveCallEntity);
    }

    /**
     * Shows a 1..100 number picker starting at the current delay. Okay stores the value and
     * refreshes the label; Cancel leaves delayMinutes unchanged.
     */
    private void pickDelay() {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMaxValue(100);
        picker.setMinValue(1);
        picker.setValue(delayMinutes);

        ThemedAlertDialogBuilder alertDialogBuilder = new ThemedAlertDialogBuilder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.receive_after));
        alertDialogBuilder.setView(picker);
        alertDialogBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                delayMinutes = picker.getValue();
                showDelayText();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertDialogBuilder.show();
    }

    private void pickTime() {
        int hour = scheduledTime.get(Calendar.HOUR_OF_DAY);
        int minute = scheduledTime.get(Calendar.MINUTE);
        // Opens at the scheduled hour and minute in 24-hour mode. The chosen value comes back
        // through onTimeSet on this fragment.
        SafeTimePickerDialog pickerDialog = new SafeTimePickerDialog(getActivity(), this, hour, minute, true);
        pickerDialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateVisibility();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvOk:
                // A scheduled call is only accepted once the dialog has been resumed
                if (!resumed && (callAtButton.isChecked() || callAfterButton.isChecked())) {
                    return;
                }

                // Scheduling runs before the listener is told, and the listener is called whether
                // or not an alarm was actually set.
                scheduleCall();

                if (scheduleListener != null) {
                    // callNow is true only when the "now" radio is checked; for a timed mode it
                    // reports false.
                    scheduleListener.onScheduled(contactId, callType, callNowButton.isChecked());
                }
                dismiss();

                break;

            case R.id.tvCancel:
                dismiss();
                break;

            case R.id.tvCallAfter:
                pickDelay();

                break;

            case R.id.tvCallAt:
                pickTime();
                break;
        }
    }

    /**
     * The time is the next one at that hour and minute: today, or tomorrow once it has passed.
     * The seconds are kept from the initial value.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar now = Calendar.getInstance();
        scheduledTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        // Example: at 22:00, picking 07:30 first gives today 07:30, which is before now, so the
        // time rolls to 07:30 tomorrow.
        if (scheduledTime.before(now)) {
            scheduledTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        showTimeText();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the dialog as shown, which enables the timed modes in onClick.
        resumed = true;
    }
}
