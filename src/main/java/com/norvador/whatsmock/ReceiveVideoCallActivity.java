/*
 * Simulates an incoming video call from a stored contact, with swipe gestures to decline the call,
 * accept it or reply by message. onCreate reads the contact id and schedule code from the intent,
 * binds the views, and starts a 40-second timeout that logs a call record and closes the screen.
 * It then loads the contact through LiveData, which in turn loads the linked video-call entry, and
 * starts the camera preview. Drag callbacks from the three CallDraggableViewLayouts drive the
 * swipe hints, a 3-second reminder timer, the call records and the switch to the attended layout.
 * In that layout the stored video loops in the VideoView and the camera preview shrinks into a
 * corner. The callAttended flag ties these together: it stops the call service from being rebound
 * and lets a late-arriving video start playback.
 */
package com.norvador.whatsmock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.CallRecord;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;
import com.norvador.whatsmock.service.CallReceiveService;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.CallDraggableViewLayout;
import com.norvador.whatsmock.views.CallReceiveArrowView;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.p.i;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.view.CameraView;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Implements OnClickListener for taps and DragStateListener for swipes; both route through
 * showSwipeHint, with the reminder timer between them, so only one hint arrow and text are visible
 * at a time.
 */
public class ReceiveVideoCallActivity extends BaseActivity implements View.OnClickListener, CallDraggableViewLayout.DragStateListener {

    /**
     * Created in startCamera and started and stopped in onStart and onStop; stays null if
     * startCamera throws before assigning it, and the try blocks in onStart, onStop and the camera
     * switch absorb that case.
     */
    private Fotoapparat cameraController;
    /**
     * Chooses the camera selector in startCamera and the switch-camera click; the click flips this
     * flag before switching, so the selector always matches the new value.
     */
    private boolean frontCamera = false;

    private CallReceiveArrowView endCallArrow;
    private CallReceiveArrowView acceptCallArrow;
    private CallReceiveArrowView chatArrow;
    private CallDraggableViewLayout endCallDragView;
    private CallDraggableViewLayout acceptCallDragView;
    private CallDraggableViewLayout chatDragView;
    private TextView swipeDeclineText;
    private TextView swipeAcceptText;
    private TextView swipeReplyText;
    private LinearLayout swipeUpTextContainer;
    private LinearLayout callButtonsContainer;
    private RelativeLayout profilePicContainer;
    private RelativeLayout endCallContainer;
    private RelativeLayout bottomContainer;
    private RelativeLayout topContainer;
    private RelativeLayout callAttendedTopContainer;
    private RelativeLayout chatContainer;
    private RelativeLayout switchCameraContainer;
    private RelativeLayout minimizeContainer;
    private RelativeLayout micContainer;
    private CheckBox micCheckBox;

    /**
     * Holds at most the pending reminderRunnable; onDestroy clears it and sets it to null, and
     * scheduleReminder recreates it when it is null.
     */
    private Handler reminderHandler = new Handler();
    /**
     * Runs 3 seconds after a decline or chat hint and restores the accept hint, so the screen
     * falls back to prompting the user to accept.
     */
    private Runnable reminderRunnable = new Runnable() {
        @Override
        public void run() {
            // Change reminded text view to accept call text view
            showSwipeHint(2);
        }
    };

    /**
     * Holds only the 40-second timeout; it is cleared once the call is accepted and in onDestroy.
     */
    private Handler missedCallHandler = new Handler();
    /**
     * Fires if neither decline nor accept happened within 40 seconds; it records status 2, the
     * same status as a completed decline swipe, and closes the screen.
     */
    private Runnable missedCallRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                saveCallRecord(2);
                finish();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Filled by the observer in observeVideoCall; may still be null when the call is accepted, in
     * which case playback starts from that observer instead.
     */
    private VideoCallLibraryEntity videoCallEntity;
    private String callerName;
    private String profilePhotoUrl;
    /**
     * Comes from the CONTACT_ID extra and is then overwritten with the loaded contact's id; call
     * records and quick replies use it as their reference.
     */
    private long contactId;
    /**
     * Null until the LiveData in loadContact first delivers; sendQuickReply checks it before
     * updating the contact and before navigating.
     */
    public ContactEntity contact;
    /**
     * Set and cleared only by the connection callbacks, and not changed by unbindCallService.
     */
    private boolean serviceBound;
    /**
     * Holds the bound service instance from the LocalBinder while the connection is up.
     */
    private com.norvador.whatsmock.service.CallReceiveService callService;

    /**
     * Becomes true once an accept swipe completes and never resets; it stops onStart from
     * rebinding the call service and makes a late video entry start playing.
     */
    private boolean callAttended;

    //widgets
    private TextView callerNameText;
    private TextView voiceCallText;
    private VideoView receiverVideoView;
    private CameraView cameraView;
    private ImageView profileImageView;

    /**
     * Exits early when the contact id is -1, before any view is bound; otherwise the order of
     * steps matters, because showSwipeHint and the arrow animations need bindViews first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try{
            // These window flags let the call screen appear over the lock screen, turn the display
            // on and keep it on while it rings; any failure is only logged so the call UI still
            // opens.
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_video_call);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
        // The CONTACT_ID extra is read only when present; if it is missing, contactId keeps its
        // default of 0 and the screen continues.
        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra("CONTACT_ID")) {
                contactId = intent.getLongExtra("CONTACT_ID", -1);
            }
            // A schedule code other than -1 deletes the stored receive-call entries of that type,
            // so a call that has already been shown is not delivered again.
            if(intent.hasExtra("SCHEDULE_CODE")){
                int requestCode = intent.getIntExtra("SCHEDULE_CODE",-1);
                if(requestCode != -1) {
                    DatabaseActions.ReceiveCallActions.deleteReceiveCallsByType(getApplicationContext(),requestCode);
                }
            }
        }
        // Only an explicit -1 ends the screen here; a contact id that matches no stored contact is
        // caught later when loadContact receives null.
        if(contactId == -1){
            finish();
            return;
        }


        // init views
        bindViews();

        // Starts with the accept hint (type 2) visible and the other arrows and texts hidden.
        showSwipeHint(2);

        endCallArrow.startArrowAnimation();
        acceptCallArrow.startArrowAnimation();
        chatArrow.startArrowAnimation();

        // 40*1000 gives a 40000 ms ring timeout before missedCallRunnable logs the call and
        // finishes.
        missedCallHandler.postDelayed(missedCallRunnable, 40*1000);

        // The result arrives asynchronously; showCallerInfo and the video lookup run from the
        // observer, not here.
        loadContact();

        // If the camera cannot be built, the camera buttons and the tap-for-photo label are hidden
        // so the user cannot reach a missing camera.
        try{
            startCamera(cameraView, frontCamera);
        }catch(Exception e){
            e.printStackTrace();
            Logger.showToast(getApplicationContext(), getString(R.string.camera_not_supported));
            findViewById(R.id.rlButtonContainer).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvTapForPhoto).setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Removes pending callbacks so neither the reminder nor the timeout can run after the activity
     * is gone; both handlers are then set to null.
     */
    @Override
    protected void onDestroy() {
        try{
            // removeCallbacksAndMessages(null) clears every message on the handler, not just one
            // runnable.
            if (reminderHandler != null) {
                reminderHandler.removeCallbacksAndMessages(null);
                reminderHandler = null;
            }
            if (missedCallHandler != null) {
                missedCallHandler.removeCallbacksAndMessages(null);
                missedCallHandler = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * For a new intent only the schedule cleanup runs; the contact shown on the screen stays the
     * same.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            if(intent.hasExtra("SCHEDULE_CODE")){
                int requestCode = intent.getIntExtra("SCHEDULE_CODE",-1);
                if(requestCode != -1) {
                    DatabaseActions.ReceiveCallActions.deleteReceiveCallsByType(getApplicationContext(),requestCode);
                }
            }
        }
    }

    /**
     * Camera start failures, including a null controller, are caught and logged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try{
            cameraController.start();
        }catch(Exception e){
            e.printStackTrace();
        }
        // The call service is bound only while the call is still ringing; after an accept,
        // callAttended stays true and the service is not bound again.
        if (!callAttended) {
            bindService(new Intent(this, com.norvador.whatsmock.service.CallReceiveService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Camera and service are released on every stop; onStart restarts the camera and rebinds the
     * service only if the call was not accepted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try{
            cameraController.stop();
        }catch(Exception e){
            e.printStackTrace();
        }
        // unbindService throws if nothing is bound, for example after an accept, so the helper
        // catches and logs that case.
        unbindCallService();
    }

    /**
     * Closes the quick-reply panel if it is open and otherwise does nothing, so the back key
     * cannot leave a ringing call.
     */
    @Override
    public void onBackPressed() {
        if(chatContainer.getVisibility() == View.VISIBLE){
            chatContainer.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * The observer stays attached for the life of the activity, so every later change to the
     * contact refreshes the name, the photo and the video lookup.
     */
    private void loadContact() {
        LiveData<ContactEntity> liveData = DatabaseActions.getContact(getApplicationContext(), contactId);
        liveData.observe(this, new Observer<ContactEntity>() {
            @Override
            public void onChanged(ContactEntity contactEntity) {
                contact = contactEntity;
                // A null value means the contact does not exist or was deleted, and the screen
                // closes.
                if(contact != null){
                    contactId = contact.getContactId();
                    callerName = contact.getDisplayName();
                    profilePhotoUrl = contact.getProfilePic();
                    // Each contact update starts a new one-shot lookup of the contact's linked
                    // video entry.
                    observeVideoCall(contact.getVideoCallVideoId());
                    showCallerInfo();
                }else{
                    // Closing here also covers a contactId taken from the intent that matches no
                    // stored contact.
                    finish();
                }
            }
        });
    }

    /**
     * The observer removes itself after the first value it receives, so the entry is read once for
     * each call of this method.
     */
    private void observeVideoCall(long videoCallLibraryId){
        LiveData<VideoCallLibraryEntity> liveDataVideoCall = DatabaseActions.VideoCallLibraryActions.getVideoCallById(getApplicationContext(), videoCallLibraryId);
        liveDataVideoCall.observe(this, new Observer<VideoCallLibraryEntity>() {
            @Override
            public void onChanged(VideoCallLibraryEntity callLibraryEntity) {
                videoCallEntity = callLibraryEntity;
                // Removing the observer inside onChanged is what limits the lookup to one value.
                liveDataVideoCall.removeObserver(this);
                // Covers an accept that happened before the entry loaded; showAttendedCallLayout
                // starts playback in the opposite case.
                if(callAttended){
                    startVideoPlayback();
                }
            }
        });
    }

    /**
     * Caches the views, wires the click and drag listeners to this activity, and sizes the call
     * logo; must run before anything touches the swipe views.
     */
    private void bindViews(){
        voiceCallText = (TextView) findViewById(R.id.tvVoiceCall);
        cameraView = (CameraView) findViewById(R.id.camera_view);
        callerNameText = (TextView) findViewById(R.id.tvCallerName);
        receiverVideoView = (VideoView) findViewById(R.id.vvReceiverVideo);
        profileImageView = (ImageView) findViewById(R.id.ivProfileImageRound);
        endCallDragView = (CallDraggableViewLayout) findViewById(R.id.dragViewEndCall);
        acceptCallDragView = (CallDraggableViewLayout) findViewById(R.id.dragViewAcceptCall);
        chatDragView = (CallDraggableViewLayout) findViewById(R.id.dragViewChat);
        endCallArrow = (CallReceiveArrowView) findViewById(R.id.avEndCall);
        acceptCallArrow = (CallReceiveArrowView) findViewById(R.id.avAcceptCall);
        chatArrow = (CallReceiveArrowView) findViewById(R.id.avChat);
        swipeDeclineText = (TextView) findViewById(R.id.tvSwipeDecline);
        swipeAcceptText = (TextView) findViewById(R.id.tvSwipeAccept);
        swipeReplyText = (TextView) findViewById(R.id.tvSwipeReply);
        swipeUpTextContainer = (LinearLayout) findViewById(R.id.llSwipeUpTextContainer);
        callButtonsContainer = (LinearLayout) findViewById(R.id.llCallButtonsContainer);
        profilePicContainer = (RelativeLayout) findViewById(R.id.profilePicContainer);
        topContainer = (RelativeLayout) findViewById(R.id.rlTopContainer);
        callAttendedTopContainer = (RelativeLayout) findViewById(R.id.rlCallAttendedTopContainer);
        endCallContainer = (RelativeLayout) findViewById(R.id.rlEndCallContainer);
        bottomContainer = (RelativeLayout) findViewById(R.id.rlBottomContainer);
        chatContainer = (RelativeLayout) findViewById(R.id.rlChatContainer);
        switchCameraContainer = (RelativeLayout) findViewById(R.id.rlSwitchCameraContainer);
        minimizeContainer = (RelativeLayout) findViewById(R.id.rlMinimizeContainer);
        micContainer = (RelativeLayout) findViewById(R.id.rlMicContainer);
        CheckBox callVolumeCheckBox = (CheckBox) findViewById(R.id.cbCallVolume);
        micCheckBox = (CheckBox) findViewById(R.id.cbCallMic);

        //add click listeners
        findViewById(R.id.rlChatContainer).setOnClickListener(this);
        findViewById(R.id.ibEndCall).setOnClickListener(this);
        findViewById(R.id.ibDeclineCall).setOnClickListener(this);
        findViewById(R.id.ibAcceptCall).setOnClickListener(this);
        findViewById(R.id.ibChat).setOnClickListener(this);
        findViewById(R.id.tvMessage1).setOnClickListener(this);
        findViewById(R.id.tvMessage2).setOnClickListener(this);
        findViewById(R.id.tvMessage3).setOnClickListener(this);
        findViewById(R.id.tvMessage4).setOnClickListener(this);
        findViewById(R.id.tvMessage5).setOnClickListener(this);
        switchCameraContainer.setOnClickListener(this);
        minimizeContainer.setOnClickListener(this);
        micContainer.setOnClickListener(this);

        //add listeners for dragging/dropping views for swiping
        endCallDragView.setOnDragStateListener(this);
        acceptCallDragView.setOnDragStateListener(this);
        chatDragView.setOnDragStateListener(this);
        // Marks the accept drag view; what this flag changes is handled inside
        // CallDraggableViewLayout.
        acceptCallDragView.setAcceptCallView(true);

        // The logo is scaled to a square; if scaleByDensity returned 48.0, the drawable bounds
        // would be 48 by 48 and would sit left of the text with 12 px padding.
        try {
            int textSize = (int) EmojiUtils.scaleByDensity(getApplicationContext(), 16);
            Drawable image = ContextCompat.getDrawable(getApplicationContext(), R.drawable.whatsapp_call_logo_white);
            if(image != null) {
                image.setBounds(0, 0, textSize, textSize);
                voiceCallText.setCompoundDrawables(image, null, null, null);
                voiceCallText.setCompoundDrawablePadding(12);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stores the service from its LocalBinder on connect and clears serviceBound on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            com.norvador.whatsmock.service.CallReceiveService.LocalBinder binder = (com.norvador.whatsmock.service.CallReceiveService.LocalBinder) service;
            callService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Shared by onStop and showAttendedCallLayout; a second unbind throws and is only logged.
     */
    private void unbindCallService() {
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the screen to the in-call state: the flag is set, the service is unbound, the
     * arrows stop, the ringing panels hide and the call controls show.
     */
    private void showAttendedCallLayout() {
        callAttended = true;
        // Unbinding here, together with callAttended, keeps the service from being bound again in
        // onStart.
        unbindCallService();
        endCallArrow.stopArrowAnimation();
        acceptCallArrow.stopArrowAnimation();
        chatArrow.stopArrowAnimation();
        swipeUpTextContainer.setVisibility(View.GONE);
        callButtonsContainer.setVisibility(View.GONE);
        profilePicContainer.setVisibility(View.GONE);

        endCallContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        callAttendedTopContainer.setVisibility(View.VISIBLE);
        // Cancels the 40-second timeout so an accepted call is not also logged as status 2.
        missedCallHandler.removeCallbacksAndMessages(null);

        // resize camera preview view
        resizeCameraPreview();

        // setup video view
        if (videoCallEntity != null) {
            // Plays only if the entry has already loaded; otherwise the observer in
            // observeVideoCall starts it.
            startVideoPlayback();
        }
    }

    /**
     * Set video call to video view container and play
     */
    private void startVideoPlayback() {
        // Does nothing until the entry is loaded; when it plays, the completion listener seeks to
        // 0 and restarts, so the video loops for as long as the call lasts.
        if (videoCallEntity != null) {
            receiverVideoView.setVisibility(View.VISIBLE);
            receiverVideoView.setVideoPath(videoCallEntity.getVideoUri());
            receiverVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    receiverVideoView.start();
                }
            });
            // Seeking to 0 and calling start on completion makes the clip repeat without end.
            receiverVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    receiverVideoView.seekTo(0);
                    receiverVideoView.start();
                }
            });
        }
    }

    /**
     * Shrinks the camera preview into a corner above the bottom bar, hides the top panel and sets
     * the receiver video if its URI is present.
     */
    private void resizeCameraPreview() {
        // resize camera view
        RelativeLayout.LayoutParams layoutParams = null;
        // Reuses the existing layout params so other rules stay in place, and creates wrap-content
        // params only when there are none; the cast assumes the parent is a RelativeLayout.
        if(cameraView.getLayoutParams() != null) {
            layoutParams = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        }
        if(layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The preview takes 25% of each screen side; a 1080x1920 screen gives a 270x480 preview.
        layoutParams.width = (int) (EmojiUtils.getScreenWidth() * 0.25f);
        layoutParams.height = (int) (EmojiUtils.getScreenHeight() * 0.25f);
        // Aligns to the end edge, sits above bottomContainer, and uses density-scaled 10-unit
        // margins on the end and bottom.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
        layoutParams.setMarginEnd((int)EmojiUtils.scaleByDensity(getApplicationContext(), 10));
        layoutParams.bottomMargin = (int)EmojiUtils.scaleByDensity(getApplicationContext(), 10);
        cameraView.setLayoutParams(layoutParams);

        //remove top container
        topContainer.setVisibility(View.GONE);

        //set video in video view
        if(videoCallEntity != null && videoCallEntity.getVideoUri() != null) {
            receiverVideoView.setVisibility(View.VISIBLE);
            receiverVideoView.setVideoPath(videoCallEntity.getVideoUri());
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

    /**
     * Taps on the swipe buttons only move the hint; accepting or declining needs a completed drag,
     * which onDragEnded handles.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibEndCall:
            case R.id.rlMinimizeContainer:
                finish();
                break;
            case R.id.rlChatContainer:
                chatContainer.setVisibility(View.GONE);
                break;
            case R.id.ibDeclineCall:
                // Decline and chat hints schedule the reminder that returns to the accept hint
                // after 3 seconds; the accept hint cancels it.
                showSwipeHint(1);
                scheduleReminder();
                break;
            case R.id.ibAcceptCall:
                showSwipeHint(2);
                cancelReminder();
                break;
            case R.id.ibChat:
                showSwipeHint(3);
                scheduleReminder();
                break;
            // Flips the flag first, then switches the controller to the matching selector with a
            // fresh default configuration; errors are only logged.
            case R.id.rlSwitchCameraContainer:
                try{
                    frontCamera = !frontCamera;
                    cameraController.switchTo(frontCamera ? io.fotoapparat.p.f_2.a() : io.fotoapparat.p.f_2.c(), buildCameraConfig(false, null));
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.rlMicContainer:
                toggleMic(micContainer, micCheckBox);
                break;
            // The first four messages send their own displayed text as a reply and then close the
            // call screen.
            case R.id.tvMessage1:
            case R.id.tvMessage2:
            case R.id.tvMessage3:
            case R.id.tvMessage4:
                try{
                    sendQuickReply(((TextView)view).getText().toString());
                }catch(Exception e){
                    e.printStackTrace();
                }

                finish();
                break;
            // Passing null makes sendQuickReply skip storing a message and only open the
            // conversation.
            case R.id.tvMessage5:
                try{
                    sendQuickReply((String)null);
                }catch(Exception e){
                    e.printStackTrace();
                }

                finish();
                break;
        }
    }


    /**
     * All three arrows hide while a drag is in progress; the next showSwipeHint brings one back.
     */
    @Override
    public void onDragStarted(CallDraggableViewLayout view, View draggedView) {
        endCallArrow.setVisibility(View.INVISIBLE);
        acceptCallArrow.setVisibility(View.INVISIBLE);
        chatArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Dropping a view only updates the hint and the reminder timer, the same way a tap on that
     * button does.
     */
    @Override
    public void onDragDropped(CallDraggableViewLayout view, View draggedView) {
        switch (draggedView.getId()) {
            case R.id.ibDeclineCall:
                // Start timer of few seconds
                // When timer expires, change 'slide to' text to 'slide to accept'
                showSwipeHint(1);
                scheduleReminder();
                break;
            case R.id.ibAcceptCall:
                showSwipeHint(2);
                cancelReminder();
                break;
            case R.id.ibChat:
                showSwipeHint(3);
                scheduleReminder();
                break;
        }
    }

    /**
     * Cancelling first means repeated drops or taps restart the 3-second countdown instead of
     * stacking runnables.
     */
    private void scheduleReminder() {
        cancelReminder();
        // The handler is null after onDestroy, so it is recreated on demand.
        if(reminderHandler == null) {
            reminderHandler = new Handler();
        }
        reminderHandler.postDelayed(reminderRunnable, 3000);
    }

    /**
     * Safe to call when the handler is null; it then does nothing.
     */
    private void cancelReminder() {
        if (reminderHandler != null) {
            reminderHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A completed drag performs the action: decline records status 2 and closes, accept records
     * status 3 and switches layouts, and chat opens the quick-reply panel.
     */
    @Override
    public void onDragEnded(CallDraggableViewLayout view, View draggedView) {
        switch (draggedView.getId()) {
            case R.id.ibDeclineCall:
                // Log the call and close the incoming call screen
                saveCallRecord(2);
                finish();
                break;
            // The record is saved before the layout switch, so it exists even if the later view
            // changes fail.
            case R.id.ibAcceptCall:
                // Log the call and switch to the attended call layout
                saveCallRecord(3);
                showAttendedCallLayout();
                break;
            // The chat panel opens, and the reminder still restores the accept hint after 3
            // seconds.
            case R.id.ibChat:
                showSwipeHint(3);
                scheduleReminder();
                chatContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the camera controller with a center-crop preview and a toast on camera errors; it
     * does not start the camera, since onStart does that.
     */
    private void startCamera(CameraView cameraView, boolean frontCamera ) {
        cameraView.setVisibility(View.VISIBLE);

        CameraConfiguration cameraConfig = buildCameraConfig(false, null);

        // The camera selector depends on the frontCamera argument, which mirrors the field that
        // the switch button flips.
        Fotoapparat fotoapparat = new Fotoapparat(
                this,                 // context
                cameraView,                    // view which will draw the camera preview
                null,    // view which will draw the focus rectangle
                frontCamera ? io.fotoapparat.p.f_2.a() : io.fotoapparat.p.f_2.c(),    // current camera
                ScaleType.CenterCrop,     // scale type
                cameraConfig,               // camera configuration
                new Function1<CameraException, Unit>() {
                    // Camera errors are logged and reported to the user. The Java side returns null
                    // where Kotlin expects Unit.
                    @Override
                    public Unit invoke(CameraException exception) {
                        exception.printStackTrace();
                        Logger.showToast(getApplicationContext(), getString(R.string.camera_not_supported));
                        return null;
                    }
                }                            // camera error callback
        );

        // The controller is stored so the lifecycle methods and the switch button can drive it.
        this.cameraController = fotoapparat;

        // Exceptions from the availability query are caught and logged, and its return value does
        // not change the setup.
        try {
            fotoapparat.isAvailable(io.fotoapparat.p.f_2.c());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a configuration with one fixed option and adds the filterSupport function only when
     * transformSizes is true; if adding the filter fails, it is logged and the build goes on
     * without it.
     */
    private CameraConfiguration buildCameraConfig(boolean transformSizes, Function1<? super Iterable<? extends io.fotoapparat.l.b_2>, ? extends io.fotoapparat.l.b_2> filterSupport){
        CameraConfiguration.Builder builder = CameraConfiguration.builder();

        // Combines three library selectors into a single argument for builder.b.
        builder.b(
                i.a(
                        io.fotoapparat.p.d_2.b(),
                        io.fotoapparat.p.d_2.a(),
                        io.fotoapparat.p.d_2.c()
                )
        );

        if(transformSizes){
            try{
                builder.a(filterSupport);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return builder.build();
    }

    /**
     * A non-empty text is stored as an outgoing text message timestamped now, and the contact's
     * lastUpdated is set to the same moment; null or empty text stores nothing.
     */
    private void sendQuickReply(String text) {
        if (!TextUtils.isEmpty(text)) {
            // create reply
            ConversationEntity conversationEntity = new ConversationEntity();
            conversationEntity.setRefContactId(contactId);
            conversationEntity.setDirection(ConversationEntity.Direction.OUTGOING);
            conversationEntity.setMessageType(ConversationEntity.MessageType.TEXT);
            conversationEntity.setData(text);
            conversationEntity.setTimestamp(new Date(System.currentTimeMillis()));
            DatabaseActions.startConversation(getApplicationContext(), conversationEntity);

            // update time in contact
            if (contact != null) {
                contact.setLastUpdated(System.currentTimeMillis());
                DatabaseActions.updateContact(getApplicationContext(), contact);
            }
        }

        // Navigation needs the loaded contact; if it has not arrived yet, the caller still closes
        // the screen without opening a conversation.
        if (contact != null) {
            ActivityNavigator.openConversation(this, contact);
        }
    }

    /**
     * An empty name leaves the name already in the layout; the profile photo loads from the
     * PROFILE directory into the round image view.
     */
    private void showCallerInfo() {
        if (!TextUtils.isEmpty(callerName)) {
            callerNameText.setText(callerName);
        }

        PermissionManager.getInstance().hasCameraPermission(getApplicationContext());
        MediaFileManager.loadImage(profilePhotoUrl, null, MediaFileManager.Directory.PROFILE, 0, profileImageView, true);
    }

    /**
     * Changes only the checkbox state and the container background: checked shows the circle
     * drawable, unchecked sets a transparent background.
     */
    private void toggleMic(RelativeLayout micContainer, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            micContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            checkBox.setChecked(true);
            micContainer.setBackgroundResource(R.drawable.shape_circle_video_call_button_checked);
        }
    }

    /**
     * Each call stores a new VIDEO-type record for contactId, stamped with the current time and
     * the given status code.
     */
    private void saveCallRecord(int callStatus) {
        CallRecord callRecord = new CallRecord();
        callRecord.setStartedAt(Calendar.getInstance().getTime());
        callRecord.setCallStatus(callStatus);
        callRecord.setType(ReceiveCallEntity.CallType.VIDEO);
        callRecord.setRefContactId(contactId);
        DatabaseActions.CallLogActions.saveCallLog(getApplicationContext(), callRecord);
    }


    /**
     * Hides all three arrows and texts, then shows one pair: 1 for decline, 2 for accept, 3 for
     * reply; any other value leaves all six hidden.
     */
    private void showSwipeHint(int type) {
        endCallArrow.setVisibility(View.INVISIBLE);
        acceptCallArrow.setVisibility(View.INVISIBLE);
        chatArrow.setVisibility(View.INVISIBLE);
        swipeDeclineText.setVisibility(View.INVISIBLE);
        swipeAcceptText.setVisibility(View.INVISIBLE);
        swipeReplyText.setVisibility(View.INVISIBLE);

        switch (type) {
            case 1:
                swipeDeclineText.setVisibility(View.VISIBLE);
                endCallArrow.setVisibility(View.VISIBLE);
                break;
            case 2:
                swipeAcceptText.setVisibility(View.VISIBLE);
                acceptCallArrow.setVisibility(View.VISIBLE);
                break;
            case 3:
                swipeReplyText.setVisibility(View.VISIBLE);
                chatArrow.setVisibility(View.VISIBLE);
                break;
        }
    }
}
