/*
 * Simulates an ongoing voice call with the contact named by the CONTACT_ID extra. On start it logs
 * a call record for positive ids, observes the contact to show its name and picture, and starts a
 * timer that first shows 00:00 after four seconds and then advances once a second until onDestroy
 * clears the handler. Volume and mic buttons only toggle their checkboxes and backgrounds, while
 * minimize and end call both close the screen.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.CallRecord;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaFileManager;

import java.util.Calendar;
import java.util.Locale;

public class CallActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout volumeContainer, minimizeContainer, micContainer;
    private CheckBox volumeCheckBox, micCheckBox;
    private TextView voiceCallLabel, callTimeText, callerNameText;
    private String callerName,  callerImage;
    private ImageView profileImage;
    private long contactId;
    private int seconds, minutes, hours;
    private Handler timerHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CONTACT_ID"))
            contactId = intent.getLongExtra("CONTACT_ID", -1);
        // Only a CONTACT_ID of -1 closes the screen; with no extra contactId stays 0, the call log
        // is skipped, and loadContact decides whether the screen stays open.
        if (contactId == -1) {
            finish();
            return;
        }
        initViews();

        if (contactId > 0)
            saveCallLog();
        loadContact();
        timerHandler = new Handler();
        timerHandler.postDelayed(timerTask, 4000);
    }

    private void saveCallLog() {
        CallRecord record = new CallRecord();
        record.setStartedAt(Calendar.getInstance().getTime());
        record.setCallStatus(1);
        record.setType(ReceiveCallEntity.CallType.AUDIO);
        record.setRefContactId(contactId);
        DatabaseActions.CallLogActions.saveCallLog(getApplicationContext(), record);
    }

    /**
     * Each run shows the current time, advances it by one second and reposts itself one second
     * later; onDestroy removes it.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            updateTimerText();
            tickTimer();
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Example: 00:59 ticks to 01:00; 59:59 ticks to 01:00:00 because minutes reaching 60 roll into
     * hours.
     */
    private void tickTimer() {
        seconds++;
        if (seconds >= 60) {
            minutes++;
            seconds = 0;
        }
        if (minutes >= 60) {
            hours++;
            minutes = 0;
        }

    }

    private void initViews() {
        volumeContainer = findViewById(R.id.rlVolumeContainer);
        minimizeContainer = findViewById(R.id.rlMinimizeContainer);
        micContainer = findViewById(R.id.rlMicContainer);
        volumeCheckBox = findViewById(R.id.cbCallVolume);
        micCheckBox = findViewById(R.id.cbCallMic);
        voiceCallLabel = findViewById(R.id.tvVoiceCall);
        callTimeText = findViewById(R.id.tvCallTime);
        callerNameText = findViewById(R.id.tvCallerName);
        profileImage = findViewById(R.id.ivProfileImage);

        volumeContainer.setOnClickListener(this);
        minimizeContainer.setOnClickListener(this);
        micContainer.setOnClickListener(this);
        findViewById(R.id.ibEndCall).setOnClickListener(this);


        try {
            // The icon is 16 density-scaled pixels square; explicit bounds are needed because
            // setCompoundDrawables draws at each drawable's bounds.
            int width = (int) EmojiUtils.scaleByDensity(getApplicationContext(), 16);
            Drawable imgIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.whatsapp_call_logo);
            if (imgIcon != null) {
                imgIcon.setBounds(0, 0, width, width);
                voiceCallLabel.setCompoundDrawables(imgIcon, null, null, null);
                voiceCallLabel.setCompoundDrawablePadding(12);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The observer stays attached, so each change to the contact rebinds the name and picture; if
     * the contact is missing, the screen closes.
     */
    private void loadContact() {
        LiveData<ContactEntity> liveData = DatabaseActions.getContact(getApplicationContext(), contactId);
        liveData.observe(this, new Observer<ContactEntity>() {
            @Override
            public void onChanged(ContactEntity contactEntity) {
                if (contactEntity != null) {
                    contactId = contactEntity.getContactId();
                    callerName = contactEntity.getDisplayName();
                    callerImage = contactEntity.getProfilePic();
                    bindContact();
                } else
                    finish();
            }
        });
    }

    /**
     * Hours appear only once nonzero: 65 minutes 3 seconds shows as 01:05:03, under an hour as
     * mm:ss.
     */
    private void updateTimerText() {
        String callTime = "";
        if (hours > 0)
            callTime += String.format(Locale.getDefault(), "%02d:", hours);
        callTime += String.format(Locale.getDefault(), "%02d:", minutes);
        callTime += String.format(Locale.getDefault(), "%02d", seconds);
        callTimeText.setText(callTime);
    }

    private void bindContact() {
        // An empty name keeps the layout's text.
        if (!TextUtils.isEmpty(callerName))
            callerNameText.setText(callerName);
        MediaFileManager.loadCachedImage(callerImage, null, MediaFileManager.Directory.PROFILE, 0, profileImage);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlVolumeContainer:
                toggleSetting(volumeContainer, volumeCheckBox);
                break;
            case R.id.rlMinimizeContainer:
            case R.id.ibEndCall:
                finish();
                break;
            case R.id.rlMicContainer:
                toggleSetting(micContainer, micCheckBox);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (timerHandler != null) {
                // Passing null removes every pending callback, so the timer cannot run after the
                // activity is destroyed.
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Flips the checkbox and shows the highlighted circle background while it is checked, with a
     * transparent background otherwise.
     */
    private void toggleSetting(RelativeLayout container, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            container.setBackgroundColor(Color.TRANSPARENT);
        } else {
            checkBox.setChecked(true);
            container.setBackgroundResource(R.drawable.shape_circle_call_button_checked);
        }
    }


}
