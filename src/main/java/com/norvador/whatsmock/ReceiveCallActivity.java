package com.norvador.whatsmock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.CallRecord;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.service.CallReceiveService;
import com.norvador.whatsmock.utils.MediaFileManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Incoming voice call from the contact in the "CONTACT_ID" extra, opened at once from the contact
 * list or by the alarm that CallReceiveDialog sets ("SCHEDULE_CODE" names that schedule). It rings
 * through CallReceiveService until the call is accepted or declined; 40 s without an answer count
 * as a decline. An accepted call shows its running time until it is ended. The call log gets
 * status 2 for a declined or missed call and 3 for an answered one, as for a video call.
 */
public class ReceiveCallActivity extends BaseActivity implements View.OnClickListener {

    private long contactId;
    private TextView callerNameText, callTimeText;
    private ImageView profileImage;
    private View incomingButtons, endCallButton;
    private final Handler handler = new Handler();
    private boolean serviceBound;
    private boolean callAttended;
    private int callSeconds;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service rings for as long as this screen stays bound to it.
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final Runnable missedCallRunnable = new Runnable() {
        @Override
        public void run() {
            saveCallRecord(2);
            finish();
        }
    };

    private final Runnable callTimerRunnable = new Runnable() {
        @Override
        public void run() {
            int hours = callSeconds / 3600;
            String callTime = hours > 0 ? String.format(Locale.getDefault(), "%02d:", hours) : "";
            callTime += String.format(Locale.getDefault(), "%02d:%02d", callSeconds / 60 % 60, callSeconds % 60);
            callTimeText.setText(callTime);
            callSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before the content is set, so the call shows over the lock screen and wakes it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_call);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONTACT_ID"))
                contactId = intent.getLongExtra("CONTACT_ID", -1);
            // A scheduled call leaves the schedule list once it rings.
            int scheduleCode = intent.getIntExtra("SCHEDULE_CODE", -1);
            if (scheduleCode != -1)
                DatabaseActions.ReceiveCallActions.deleteReceiveCallsByType(getApplicationContext(), scheduleCode);
        }
        if (contactId == -1) {
            finish();
            return;
        }

        callerNameText = findViewById(R.id.tvCallerName);
        callTimeText = findViewById(R.id.tvCallTime);
        profileImage = findViewById(R.id.ivProfileImage);
        incomingButtons = findViewById(R.id.llIncomingButtons);
        endCallButton = findViewById(R.id.ibEndCall);
        findViewById(R.id.ibAcceptCall).setOnClickListener(this);
        findViewById(R.id.ibDeclineCall).setOnClickListener(this);
        endCallButton.setOnClickListener(this);

        handler.postDelayed(missedCallRunnable, 40 * 1000);
        loadContact();
    }

    private void loadContact() {
        DatabaseActions.getContact(getApplicationContext(), contactId).observe(this, new Observer<ContactEntity>() {
            @Override
            public void onChanged(ContactEntity contact) {
                // A contact that no longer exists closes the screen.
                if (contact == null) {
                    finish();
                    return;
                }
                contactId = contact.getContactId();
                if (!TextUtils.isEmpty(contact.getDisplayName()))
                    callerNameText.setText(contact.getDisplayName());
                MediaFileManager.loadImage(contact.getProfilePic(), null, MediaFileManager.Directory.PROFILE, 0, profileImage, true);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!callAttended)
            serviceBound = bindService(new Intent(this, CallReceiveService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRinging();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibDeclineCall:
                saveCallRecord(2);
                finish();
                break;
            case R.id.ibAcceptCall:
                saveCallRecord(3);
                showAttendedCall();
                break;
            case R.id.ibEndCall:
                finish();
                break;
        }
    }

    private void showAttendedCall() {
        callAttended = true;
        stopRinging();
        handler.removeCallbacks(missedCallRunnable);
        incomingButtons.setVisibility(View.GONE);
        endCallButton.setVisibility(View.VISIBLE);
        handler.post(callTimerRunnable);
    }

    private void stopRinging() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void saveCallRecord(int callStatus) {
        CallRecord callRecord = new CallRecord();
        callRecord.setStartedAt(Calendar.getInstance().getTime());
        callRecord.setCallStatus(callStatus);
        callRecord.setType(ReceiveCallEntity.CallType.AUDIO);
        callRecord.setRefContactId(contactId);
        DatabaseActions.CallLogActions.saveCallLog(getApplicationContext(), callRecord);
    }
}
