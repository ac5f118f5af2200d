/*
 * Displays a video call screen for one contact. The device camera fills the screen through
 * Fotoapparat while the contact's name and picture load from the database. onCreate reads
 * CONTACT_ID and an optional VIDEO_ENTITY, logs a call record, observes the contact and posts
 * CallAttendedRunnable for 4 seconds later. If the video entity has a uri, that runnable shrinks
 * the camera preview into a corner, swaps the top bar and loops the video. The camera is created
 * in onCreate, started in onStart and stopped in onStop, and the pending runnable is cancelled in
 * onDestroy.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.CallRecord;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.p.i;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.view.CameraView;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VideoCallActivity extends BaseActivity implements View.OnClickListener {

    private CameraView cameraView;
    private RelativeLayout switchCameraContainer, minimizeContainer, micContainer, bottomContainer, topContainer, callAttendedTopContainer;
    private TextView callTimeText, voiceCallLabel, callerNameText;
    private CheckBox micCheckBox;
    private ImageView profileImageView;

    private boolean isFrontCamera = false;
    private Fotoapparat fotoapparat;
    private VideoView receiverVideoView;

    /**
     * Optional video from the intent. When it, or its uri, is null, the screen never switches to
     * the answered layout.
     */
    private VideoCallLibraryEntity videoEntity;
    private Handler handler;
    /**
     * Stays 0 when CONTACT_ID is absent. onCreate finishes only on -1 and logs a call only for ids
     * above 0.
     */
    private long contactId;
    private String contactName, profileImageUrl;

    /**
     * Records a VIDEO call starting now for contactId, with call status 1; called once from
     * onCreate when the id is positive.
     */
    private void insertCallLog(){
        CallRecord callRecord = new CallRecord();
        callRecord.setStartedAt(Calendar.getInstance().getTime());
        callRecord.setCallStatus(1);
        callRecord.setType(ReceiveCallEntity.CallType.VIDEO);
        callRecord.setRefContactId(contactId);
        DatabaseActions.CallLogActions.saveCallLog(getApplicationContext(),callRecord);
    }

    private void bindViews(){
        cameraView = (CameraView) findViewById(R.id.camera_view);
        receiverVideoView = (VideoView) findViewById(R.id.vvReceiverVideo);
        profileImageView = (ImageView) findViewById(R.id.ivProfileImageRound);
        switchCameraContainer = (RelativeLayout)findViewById(R.id.rlSwitchCameraContainer);
        minimizeContainer = (RelativeLayout)findViewById(R.id.rlMinimizeContainer);
        micContainer = (RelativeLayout)findViewById(R.id.rlMicContainer);
        bottomContainer = (RelativeLayout)findViewById(R.id.rlBottomContainer);
        topContainer = (RelativeLayout)findViewById(R.id.rlTopContainer);
        callAttendedTopContainer = (RelativeLayout)findViewById(R.id.rlCallAttendedTopContainer);
        CheckBox volumeCheckBox = (CheckBox)findViewById(R.id.cbCallVolume);
        micCheckBox = (CheckBox)findViewById(R.id.cbCallMic);
        voiceCallLabel = (TextView)findViewById(R.id.tvVoiceCall);
        callTimeText = (TextView)findViewById(R.id.tvCallTime);
        callerNameText = (TextView)findViewById(R.id.tvCallerName);

        switchCameraContainer.setOnClickListener(this);
        minimizeContainer.setOnClickListener(this);
        micContainer.setOnClickListener(this);
        findViewById(R.id.ibEndCall).setOnClickListener(this);

        // Set Whatsapp call icon
        try {
            // 16 is scaled to pixels for the screen density, so the icon keeps the same physical
            // size on every device; the padding of 12 is in raw pixels.
            int cameraIconSize =  (int)EmojiUtils.scaleByDensity(getApplicationContext(), 16);
            Drawable cameraIcon  = ContextCompat.getDrawable(getApplicationContext(), R.drawable.whatsapp_call_logo_white);
            if( cameraIcon != null) {
                cameraIcon.setBounds(0,0, cameraIconSize, cameraIconSize);
                voiceCallLabel.setCompoundDrawables(cameraIcon, null, null, null);
                voiceCallLabel.setCompoundDrawablePadding(12);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Observes the contact LiveData tied to this activity's lifecycle, so the name and picture
     * refresh whenever the row changes. A null result closes the screen.
     */
    private void loadContact(){

        DatabaseActions.getContact(getApplicationContext(),contactId).observe(this, new Observer<ContactEntity>() {
            @Override
            public void onChanged(ContactEntity contact) {
                if(contact != null) {
                    contactId = contact.getContactId();
                    contactName = contact.getDisplayName();
                    profileImageUrl = contact.getProfilePic();
                    showContactInfo();
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * Switches from the ringing layout to the answered one. The camera view becomes a corner
     * preview a quarter of the screen in each direction, for example 270 by 480 px on a 1080 by
     * 1920 screen, pinned to the end edge just above the bottom bar with 10 dp margins.
     */
    private void layoutPreview(){

        // The cast expects the camera view to sit in a RelativeLayout. Existing params are reused
        // so their other rules stay in place, and new ones are created only when the view has
        // none.
        RelativeLayout.LayoutParams layoutParams = cameraView.getLayoutParams() != null ?
                (RelativeLayout.LayoutParams) cameraView.getLayoutParams() :
                null;

        if (layoutParams == null)
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.width = (int)(EmojiUtils.getScreenWidth() * 0.25f) ;
        layoutParams.height = (int)(EmojiUtils.getScreenHeight() * 0.25f);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
        layoutParams.setMarginEnd((int)EmojiUtils.scaleByDensity(getApplicationContext(),10));
        layoutParams.bottomMargin = (int)EmojiUtils.scaleByDensity(getApplicationContext(), 10);
        cameraView.setLayoutParams(layoutParams);

        topContainer.setVisibility(View.GONE);
        callAttendedTopContainer.setVisibility(View.VISIBLE);


        // The video starts once prepared and restarts from 0 on completion, so it loops until the
        // activity ends.
        if(videoEntity != null && videoEntity.getVideoUri() != null){
            receiverVideoView.setVisibility(View.VISIBLE);
            receiverVideoView.setVideoPath(videoEntity.getVideoUri());
            receiverVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    receiverVideoView.start();
                }
            });
            receiverVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    receiverVideoView.seekTo(0);
                    receiverVideoView.start();
                }
            });
        }
    }

    private void showRinging(){
        callTimeText.setText(R.string.ringing);
    }

    /**
     * The name is set only when it is non-empty, so otherwise the layout's text stays. The picture
     * is requested from the PROFILE directory even when profileImageUrl is null, leaving that case
     * to MediaFileManager.loadImage.
     */
    private void showContactInfo() {

        if (!TextUtils.isEmpty(contactName)) {
            callerNameText.setText(contactName);
        }
        MediaFileManager.loadImage( profileImageUrl, null, MediaFileManager.Directory.PROFILE,
                0, profileImageView ,true);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rlSwitchCameraContainer:
                // The flag is flipped first and then picks the target: f_2.a() when true, f_2.c()
                // when false. The configuration is rebuilt without a lens selector, and a failed
                // switch is only logged.
                try {
                    isFrontCamera = !isFrontCamera;
                    fotoapparat.switchTo(isFrontCamera ? io.fotoapparat.p.f_2.a() :
                            io.fotoapparat.p.f_2.c(), buildCameraConfiguration(false, null));
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case R.id.rlMicContainer:
                toggleCallOption(micContainer, micCheckBox);
                break;
            case R.id.rlMinimizeContainer:
            // Minimise and end call both simply close the screen.
            case R.id.ibEndCall:
                finish();
                break;
        }
    }

    /**
     * Posted 4 seconds after onCreate. With a video uri it sets the status text to the ringing
     * string and moves to the answered layout; without one, nothing changes.
     */
    private Runnable CallAttendedRunnable = new Runnable() {
        @Override
        public void run() {
            if(videoEntity != null && videoEntity.getVideoUri() != null) {
                showRinging();
                layoutPreview();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // The window flags are added before super.onCreate and setContentView. They let the
            // call screen show over the lock screen, turn the display on and keep it on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON|
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
        }

        Intent intent = getIntent();
        if( intent != null){
            if(intent.hasExtra("CONTACT_ID"))
                contactId = intent.getLongExtra("CONTACT_ID",-1);
            if(intent.hasExtra("VIDEO_ENTITY"))
                videoEntity = intent.getParcelableExtra("VIDEO_ENTITY");
        }
        // getLongExtra's -1 default applies only when the extra has the wrong type, so this mainly
        // catches an explicit -1. A missing extra leaves 0, and the screen continues.
        if(contactId == -1) {
            finish();
            return;
        }

        bindViews();
        if(contactId > 0){
            insertCallLog();
        }
        // loadContact needs bindViews to have run first, because its observer writes to the name
        // and image views.
        loadContact();
        // The handler is created on the main thread, so the runnable runs there and can touch
        // views.
        handler = new Handler();
        handler.postDelayed(CallAttendedRunnable,4000);

        // If creating the camera throws, the camera buttons and the tap hint are hidden.
        // fotoapparat may then stay null, which onStart and onStop survive through their catch
        // blocks.
        try {
            startCamera(cameraView, isFrontCamera);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.showToast(getApplicationContext(), getString(R.string.camera_not_supported));
            findViewById(R.id.rlButtonContainer).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvTapForPhoto).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        try{
            if(handler != null) {
                // Removing every pending message cancels CallAttendedRunnable if the activity ends
                // within the 4 seconds, so it never lays out views of a destroyed activity.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // Starting here and stopping in onStop means the camera runs only while the activity
            // is started.
            fotoapparat.start();
        } catch ( Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            fotoapparat.stop();
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Builds the Fotoapparat instance with centre-crop scaling and the default configuration,
     * choosing f_2.a() or f_2.c() from isFrontCamera. It does not start the camera. Camera errors
     * reported later through the callback are logged and shown as a toast, and the callback
     * returns null for Unit.
     */
    private void startCamera(CameraView view, boolean isFrontCamera) {
        view.setVisibility(View.VISIBLE);

        CameraConfiguration cameraConfiguration = buildCameraConfiguration(false, null);

        fotoapparat = new Fotoapparat(this, view, null,
                isFrontCamera ? io.fotoapparat.p.f_2.a() : io.fotoapparat.p.f_2.c(),
                ScaleType.CenterCrop,
                cameraConfiguration, new Function1<CameraException, Unit>() {
                    @Override
                    public Unit invoke(CameraException cameraDevice) {
                        cameraDevice.printStackTrace();
                        Logger.showToast(getApplicationContext(), getString(R.string.camera_not_supported));
                        return null;
                    }
                });


        try {
            // When isAvailable reports false for f_2.c(), the ibChangeCamera button is hidden.
            boolean hasRearCamera = fotoapparat.isAvailable(io.fotoapparat.p.f_2.c());
            if (!hasRearCamera) {
                findViewById(R.id.ibChangeCamera).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Always sets builder option b from i.a over three d_2 values. lensSelector is applied only
     * when enableLensSelector is true. Both callers here pass false and null, so the lens comes
     * from the constructor or the switchTo argument instead.
     */
    private CameraConfiguration buildCameraConfiguration(boolean enableLensSelector, Function1<? super Iterable<? extends  io.fotoapparat.l.b_2>, ? extends  io.fotoapparat.l.b_2> lensSelector){
        CameraConfiguration.Builder configBuilder = CameraConfiguration.builder();
        configBuilder.b(i.a(
                io.fotoapparat.p.d_2.b(),
                io.fotoapparat.p.d_2.a(),
                io.fotoapparat.p.d_2.c()
        ));
        if( enableLensSelector) {
            try {
                configBuilder.a(lensSelector);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return configBuilder.build();
    }

    /**
     * Flips the check box and the container's look together. Checked gets the highlighted circle
     * background and unchecked a transparent one, so the two never disagree.
     */
    private void toggleCallOption(RelativeLayout rl, CheckBox cb){
        if(cb.isChecked()) {
            cb.setChecked(false);
            rl.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            cb.setChecked(true);
            rl.setBackgroundResource(R.drawable.shape_circle_video_call_button_checked);
        }
    }
}
