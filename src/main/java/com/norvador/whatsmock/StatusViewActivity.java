/*
 * Plays a sequence of status entries (text, image or video) and lets the viewer reply to the entry
 * on screen with text, a picked image or video, or a voice note. onCreate reads the status id from
 * the intent, and loadStatus reads the Status once from LiveData. populateStatusUi then gives
 * StatusProgressView one duration per entry and starts it. The progress view calls
 * onProgressChanged, which drives showEntry. Touches, the tutorial hint, the contact picker and
 * the reply bar pause and resume the same progress view and video through pauseStatus and
 * resumeStatus. Each reply path ends in saveMediaReply or sendTextReply, which build a
 * ConversationEntity and store it under contactId through saveReplyConversation.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.ContactPickerDialog;
import com.norvador.whatsmock.models.ChatMessage;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.views.AutoResizeTextView;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.DraggableViewLayout;
import com.norvador.whatsmock.views.StatusProgressView;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity that shows one status. It is also its own listener for progress, clicks, touches,
 * text-size changes, drag completion, bitmap saves and tutorial targets, so all of those callbacks
 * land in this class.
 */
public class StatusViewActivity extends BaseActivity
        implements StatusProgressView.OnProgressListener,View.OnClickListener,View.OnTouchListener, AutoResizeTextView.TextSizeListener, DraggableViewLayout.DragStateListener, MediaFileManager.SaveBitmapTask.SaveCallback, TutorialHelper.TutorialListener {
    private RelativeLayout rootLayout;
    private RelativeLayout bottomButtonBg;
    private AutoResizeTextView statusText;
    private ImageView profilePic;
    private VideoView statusVideo;
    private ImageView statusImage;
    private StatusProgressView progressView;
    private EditText messageInput;
    private TextView captionView;
    private TextView seenCountView;
    private TextView replyView;
    /**
     * Id of the status to show; it stays -1 when the intent has no STATUS_ID extra.
     */
    private Long statusId = -1l;
    /**
     * Number of entries already viewed, from the intent. The default of -1 makes populateStatusUi
     * call setCurrent(0).
     */
    private int viewedCount = -1;
    private TextView nameView;
    private TextView dateView;
    private Status status;
    /**
     * True only between the video's onPrepared and a later entry change or playback error.
     * pauseStatus and resumeStatus touch the VideoView only while it is set.
     */
    private boolean videoPlaying;
    private LinearLayout sendContainer;
    private TextView replyNameView;
    private TextView replyMessageView;
    private DraggableViewLayout replyLayout;
    private ImageButton attachButton;
    private ImageButton mediaButton;
    private ImageButton sendButton;
    private RecordView recordView;
    private RecordButton recordButton;
    private ImageButton emojiButton;
    private RelativeLayout mediaChooserOverlay;
    /**
     * Entry on screen, set by showEntry. openReply, sendTextReply, saveMediaReply and
     * copyStatusMedia all read it, so replies always quote whatever entry is showing at that
     * moment.
     */
    private StatusEntryEntity currentEntry;
    /**
     * Time of the last ACTION_DOWN. onTouch compares it with ACTION_UP to tell a tap from a
     * press-and-hold.
     */
    private long lastTouchTime = 0;
    /**
     * Contact the reply is stored under. For someone else's status it is the status owner; for the
     * user's own status pickReplyContact sets it. It also names the media subfolder for recordings
     * and picked files.
     */
    private long contactId;
    private boolean isMyStatus;
    private ImageView replyImageView;
    private ImageView replyTypeIcon;
    /**
     * True until the hint has been shown once. It is read from a preference flag keyed by this
     * class's simple name.
     */
    private boolean showReplyHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_view);
        // A set flag means the reply hint was already shown, so it is not shown again.
        showReplyHint = !PreferenceHelper.getFlag(getApplicationContext(), StatusViewActivity.class.getSimpleName());
        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra("STATUS_ID")){
                statusId = intent.getLongExtra("STATUS_ID",statusId);
                // finish() does not stop onCreate, so bindViews and loadStatus still run after it.
                if(statusId == -1){
                    finish();
                }
            }
            // Missing extras leave the field defaults in place (-1 viewed, not own status).
            if(intent.hasExtra("STATUS_VIEWED_COUNT")){
                viewedCount = intent.getIntExtra("STATUS_VIEWED_COUNT",viewedCount);
            }
            if(intent.hasExtra("IS_MY_STATUS")){
                isMyStatus = intent.getBooleanExtra("IS_MY_STATUS",isMyStatus);
            }
        }
        // Views must be bound before the load, because the LiveData callback writes straight into
        // them.
        bindViews();
        loadStatus();
    }
    private void loadStatus(){
        // With no STATUS_ID extra this queries id -1; populateStatusUi then decides from the
        // result whether to stay open.
        LiveData<Status> statusLiveData = DatabaseActions.StatusActions.getStatus(getApplicationContext(),statusId);
        observeStatus(statusLiveData);
    }
    private void observeStatus(LiveData<Status> liveData){
        liveData.observe(this, new Observer<Status>() {
            @Override
            public void onChanged(Status status) {
                // Only the first emission is needed
                liveData.removeObserver(this);
                StatusViewActivity.this.status = status;
                populateStatusUi();
                // On the first visit to the user's own status, the hint points at the seen count
                // and playback is paused. Playback resumes through the tutorial callbacks
                // onTargetClick, onTargetCancel, onTargetLongClick or onOuterCircleClick.
                if (showReplyHint && isMyStatus) {
                    showReplyHintDelayed(200,seenCountView);
                    pauseStatus();
                }
            }
        });
    }
    private void populateStatusUi(){
        // A null status, null entries or an empty entry list all close the activity through the
        // else branch.
        if(status != null && status.getStatusEntries() != null && status.getStatusEntries().size() > 0) {
            if(!isMyStatus){
                // Replies to another person's status go to the status owner.
                contactId = status.getStatusEntity().getRefContactId();
            }
            List< StatusEntryEntity > statusEntryEntities = status.getStatusEntries();
            // One duration in milliseconds per entry, in entry order. For example, a 45,000 ms
            // video gives 30,000 (the cap), a 12,500 ms video gives 12,500, a video with unknown
            // duration 0 gives 8,000, and any image or text entry gives 4,000.
            ArrayList<Long> procData = new ArrayList<>();
            for (StatusEntryEntity statusEntity : statusEntryEntities){
                if(statusEntity.getType() == StatusEntryEntity.EntryType.VIDEO){
                    long time = Math.min(statusEntity.getVideoDuration(),30 * 1000);
                    if(time > 0) {
                        procData.add(time);
                    } else {
                        procData.add(8 * 1000L);
                    }
                } else {
                    procData.add(4 * 1000L);
                }
            }
            progressView.setProgressArray(procData);
            // Skips entries already viewed. With 3 entries and viewedCount 1 it calls
            // setCurrent(2); with viewedCount 3 (all viewed) it leaves the progress view's own
            // position unchanged.
            if(viewedCount >= -1 && viewedCount != status.getStatusEntries().size()) {
                progressView.setCurrent(viewedCount + 1);
            }
            progressView.start();
            if (isMyStatus){
                nameView.setText(getString(R.string.my_status));

                // Without read-storage permission the layout's default picture stays in place.
                if(PermissionManager.getInstance().hasReadStoragePermission(this)) {
                    String profilePicPath = MediaFileManager.getInstance().getFilePath(AppPreferences.getInstance().getMyProfilePic(), null, MediaFileManager.Directory.PROFILE, false);
                    if(!TextUtils.isEmpty(profilePicPath)) {
                        File profFile = new File(profilePicPath);
                        // Files of 50 bytes or less are ignored. The picture is decoded sampled to
                        // about 150 by 150 pixels.
                        if (profFile.exists() && profFile.length() > 50) {
                            profilePic.setImageBitmap(MediaFileManager.decodeFileSampled(profilePicPath, 150, 150));
                        }
                    }
                }
            } else {
                nameView.setText(status.getSender());
                // For a contact's status, the profile picture file is read from the PROFILE
                // directory.
                String path = status.getProfilePic();
                if(!TextUtils.isEmpty(path)) {
                    MediaFileManager.loadImage(path, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(getApplicationContext()), profilePic, true);
                } else {
                    profilePic.setImageResource(AvatarPlaceholder.getPlaceholderResource(getApplicationContext()));
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6001 is the request code openGallery passes; 6003 results are handled the same way. A
        // result flagged IS_WALLPAPER is not turned into a reply.
        if(requestCode == 6003
         ||requestCode == 6001) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isWallpaper = false;
                if(data != null) {
                    isWallpaper = data.getBooleanExtra("IS_WALLPAPER", false);
                }
                if(!isWallpaper){
                    handleImageResult(data);
                }
            }
        } else if(requestCode == 100){
            if (resultCode == Activity.RESULT_OK) {
                try {
                    handleVideoResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning from another activity can bring the system bars back, so fullscreen is applied
        // again.
        hideSystemUi();
    }
    @Override
    public void onBackPressed() {
        try {
            // The first back press closes an open media chooser overlay, and only a second one
            // leaves the activity.
            if(mediaChooserOverlay.getVisibility() == View.VISIBLE){
                mediaChooserOverlay.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e){
            super.onBackPressed();
        }

    }
    /**
     * Text entries have no file. For an image or video entry, the file named by the entry's image
     * url is copied from the status's STATUS subfolder into the MEDIA subfolder named by the given
     * id. This keeps the quoted media readable from the conversation.
     */
    private void copyStatusMedia(long conversationId){
        if(currentEntry.getType() == StatusEntryEntity.EntryType.IMAGE ||
                currentEntry.getType() == StatusEntryEntity.EntryType.VIDEO){
             MediaFileManager.copyFile(MediaFileManager.getInstance().getFilePath(currentEntry.getImageUrl(),String.valueOf(status.getStatusEntity().getStatusId()), MediaFileManager.Directory.STATUS, false),MediaFileManager.getInstance().getFilePath(currentEntry.getImageUrl(),String.valueOf(conversationId), MediaFileManager.Directory.MEDIA, true));
        }
    }

    /**
     * Persists the current time as the conversation's status time. Failures are only logged, so
     * the reply stays saved.
     */
    private void markViewed(long conversationId){
        try {
            DatabaseActions.updateConversationStatus(getApplicationContext(), conversationId, System.currentTimeMillis());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order: set the contact, stamp the current time, copy the quoted media, insert
     * the conversation, then update the conversation status.
     */
    private void saveReplyConversation(ConversationEntity conversationEntity, long contactId){
        conversationEntity.setRefContactId(contactId);

        conversationEntity.setTimestamp(new Date(System.currentTimeMillis()));
        copyStatusMedia(contactId);
        DatabaseActions.startConversation(getApplicationContext(), conversationEntity);
        markViewed(contactId);
    }

    @Override
    public void onProgressChanged(int progress, int max) {
        // Moving past the last entry closes the viewer.
        if(progress > max){
            finish();
        } else {
            // onTextSizeChanged detaches the text-size listener, so it is attached again for every
            // new entry.
            statusText.setTextSizeLIstener(this);
            if (status != null) {
                showEntry(progress);
            }
        }
    }

    /**
     * progress is 1-based, and only values 1 to size are shown. With 3 entries, progress 3 shows
     * index 2 and progress 4 shows nothing.
     */
    private void showEntry(int progress){
        List< StatusEntryEntity > statusEntryEntities = status.getStatusEntries();
        if(progress > 0 && statusEntryEntities!= null && statusEntryEntities.size() > progress - 1) {
            currentEntry = statusEntryEntities.get(progress - 1);
            if(currentEntry != null) {
                // If formatting the entry time throws, the label falls back to the today string.
                String dateText = getString(R.string.today);
                try {
                    dateText = CommonUtils.formatDayLabel(getApplicationContext(), currentEntry.getTime(), false) + ", " + CommonUtils.formatTime(getApplicationContext(), currentEntry.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dateView.setText(dateText);
                // Each displayed entry is marked seen and written back right away, so leaving
                // part-way keeps the seen state of entries already shown.
                currentEntry.setSeen(true);
                DatabaseActions.StatusActions.updateStatusEntry(getApplicationContext(), currentEntry);
                // The view count is shown only on the user's own status. For others, a null count
                // hides the counter and shows the reply layout instead.
                if (isMyStatus) {
                    updateSeenCount(String.valueOf(currentEntry.getViewCount()));
                } else {
                    updateSeenCount(null);
                }
                // Any video from the previous entry is stopped and hidden before the new entry is
                // laid out.
                if (statusVideo.isPlaying()) {
                    statusVideo.stopPlayback();
                }
                statusVideo.setVisibility(View.GONE);
                videoPlaying = false;
                if (currentEntry.getType() == StatusEntryEntity.EntryType.IMAGE) {
                    String path = currentEntry.getImageUrl();
                    if (!TextUtils.isEmpty(path)) {
                        MediaFileManager.loadImage(path, String.valueOf(statusId), MediaFileManager.Directory.STATUS, 0, statusImage);
                    }
                    setCaption(currentEntry.getData());

                    statusImage.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    rootLayout.setBackgroundColor(Color.BLACK);
                    bottomButtonBg.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.status_view_caption_overlay));

                } else if (currentEntry.getType() == StatusEntryEntity.EntryType.VIDEO) {
                    String previewPath = currentEntry.getImageUrl();
                    String videoPath = currentEntry.getVideoUri();
                    if (!TextUtils.isEmpty(videoPath)) {
                        statusImage.setVisibility(View.GONE);
                        statusVideo.setVisibility(View.VISIBLE);
                        statusVideo.setVideoPath(videoPath);
                        // Playback starts only once the file is prepared. A duration of 0 is
                        // filled in from the player and saved, so the next time populateStatusUi
                        // uses it instead of the 8,000 ms default.
                        statusVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                statusVideo.start();
                                videoPlaying = true;
                                if (currentEntry.getVideoDuration() == 0) {
                                    currentEntry.setVideoDuration((long) statusVideo.getDuration());
                                    DatabaseActions.StatusActions.updateStatusEntry(getApplicationContext(), currentEntry);
                                }
                            }
                        });
                        // On a playback error the still preview image is shown in place of the
                        // video, taken from the entry's image url.
                        statusVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {

                                videoPlaying = false;
                                statusImage.setVisibility(View.VISIBLE);
                                statusVideo.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(previewPath)) {
                                    MediaFileManager.loadImage(previewPath, String.valueOf(statusId), MediaFileManager.Directory.STATUS, 0, statusImage);
                                }
                                return false;
                            }
                        });
                    }

                    setCaption(currentEntry.getData());

                    statusText.setVisibility(View.GONE);
                    rootLayout.setBackgroundColor(Color.BLACK);
                    bottomButtonBg.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.status_view_caption_overlay));
                } else {
                    // Text entries use the font file at the entry's font path when it exists, and
                    // sans-serif otherwise. Any exception while loading the font is only logged,
                    // which leaves the previous typeface in place.
                    Typeface tf;
                    String label = currentEntry.getFontPath();
                    try {
                        if (!TextUtils.isEmpty(label)) {
                            File file = new File(label);
                            if (file.exists()) {
                                tf = Typeface.createFromFile(file);
                                statusText.setTypeface(tf);
                            } else {
                                statusText.setTypeface(Typeface.SANS_SERIF);
                            }
                        } else {
                            statusText.setTypeface(Typeface.SANS_SERIF);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    statusText.setText(currentEntry.getData());
                    statusImage.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    bottomButtonBg.setBackgroundColor(Color.TRANSPARENT);
                    // A background colour of 0 counts as unset and gives black.
                    if (currentEntry.getBgColor() != 0) {
                        try {
                            rootLayout.setBackgroundColor(currentEntry.getBgColor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        rootLayout.setBackgroundColor(Color.BLACK);
                    }
                    // Text entries have no caption, so any caption left from an earlier image or
                    // video is cleared.
                    setCaption(null);
                }
            }
        }
    }

    @Override
    public void onOuterCircleClick(View view) {
        resumeStatus();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the progress timer while the activity is not in front; onResume restarts it.
        progressView.stop();
    }

    /**
     * Any throwable from the decor view or from getActionBar is caught and logged, including the
     * case where there is no action bar.
     */
    private void hideSystemUi(){
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getActionBar().hide();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // Before the status has loaded there is nothing to play. populateStatusUi starts the
        // progress itself once it loads.
        if(status != null) {
            progressView.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvReply:{
                 openReply();
                break;
            }
            case R.id.rlReplyClose:{
                closeReply();
                break;
            }
            case R.id.rlProfilePicContainer:
            case R.id.ibBack:{
                finish();
                break;
            }
            // Only on the user's own status does tapping the seen count pick a contact to reply
            // as.
            case R.id.tvSeenCount:{
                if(isMyStatus){
                    pickReplyContact();
                }
                break;
            }
            case R.id.btAttach:{
                mediaChooserOverlay.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btMedia:{
                openGallery(true);
                break;
            }
            // The input is cleared before sending, which also brings the attach, media and record
            // buttons back through the text watcher.
            case R.id.ibSendOutGoing:{
                if (!TextUtils.isEmpty(messageInput.getText())) {
                    String message = messageInput.getText().toString();
                    messageInput.setText("");
                    sendTextReply(message);
                }
                break;
            }
            case R.id.rlChooseImage:{
                openImagePicker(true);
                mediaChooserOverlay.setVisibility(View.GONE);
                break;
            }
            case R.id.rlChooseVideo:{
                openVideoPicker(true);
                mediaChooserOverlay.setVisibility(View.GONE);
                break;
            }
            case R.id.rlMediaChooserOverlay:{
                mediaChooserOverlay.setVisibility(View.GONE);
                break;
            }
        }
    }
    /**
     * An empty or null caption hides the caption view and clears its text.
     */
    private void setCaption(String caption){
        if(!TextUtils.isEmpty(caption)) {
            captionView.setText(caption);
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setText("");
            captionView.setVisibility(View.GONE);
        }
    }

    /**
     * The seen counter and the reply layout are shown in turn: a non-empty count shows the counter
     * and hides the reply layout, and an empty one does the reverse.
     */
    private void updateSeenCount(String seenCount){
        if(!TextUtils.isEmpty(seenCount)) {
            seenCountView.setText(seenCount);
            seenCountView.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
        } else {
            seenCountView.setText("");
            replyLayout.setVisibility(View.VISIBLE);
            seenCountView.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // Holding a finger down freezes both the timer and any playing video.
                pauseStatus();
                lastTouchTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP:{
                resumeStatus();
                // A short tap near the left edge goes back, elsewhere it skips forward
                if(lastTouchTime + 200 > System.currentTimeMillis()){
                    int middle = 100;
                    int pos = event.getX() < middle ? progressView.getCurrent() > 0 ? progressView.getCurrent() - 1 :  0: progressView.getCurrent() + 1;
                    // The reply bar is closed before moving, so a reply is never left open against
                    // a different entry.
                    closeReply();
                    progressView.setCurrent(pos);
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    /**
     * Stops the timer first. The video is paused only while videoPlaying is set, and any exception
     * from the VideoView is only logged.
     */
    private void pauseStatus(){
        progressView.stop();
        try {
            if (videoPlaying) {
                statusVideo.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of pauseStatus; the video restarts only if it had reached onPrepared.
     */
    private void resumeStatus(){
        progressView.start();
        try {
            if (videoPlaying) {
                statusVideo.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTargetCancel(View view) {
        resumeStatus();
    }

    /**
     * Tutorial target taps reuse the normal actions. The reply view opens a reply; the seen count
     * picks a contact on the user's own status, and on someone else's status nothing is resumed.
     * Any other target just resumes playback.
     */
    @Override
    public void onTargetClick(View view) {
        if(view == replyView){
            openReply();
        } else if(view == seenCountView) {
            if (isMyStatus) {
                pickReplyContact();
            }
        } else {
            resumeStatus();
        }
    }

    @Override
    public void onTargetLongClick(View view) {
        resumeStatus();
    }

    /**
     * Links the record button to the record view and routes its callbacks. Start checks
     * permissions and schedules recording, cancel discards the file, and finish saves the note.
     */
    private void initRecordViews(){
        recordView = (RecordView) findViewById(R.id.recordView);
        recordButton = (RecordButton) findViewById(R.id.recordButton);
        recordButton.setRecordView(recordView);
        recordView.setCancelBounds(50);
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                // beginVoiceNote only schedules the recorder one second later, so a press shorter
                // than that never creates a file.
                beginVoiceNote();
                onVoiceRecordStart();
            }

            @Override
            public void onCancel() {
                // Cancel restores the reply bar, drops any pending start and releases the
                // recorder. It then deletes the partial file from the MEDIA subfolder of
                // contactId.
                setReplyBarVisible(true);
                stopRecordTick();
                releaseRecorder();
                if(audioFileName != null) {
                    MediaFileManager.getInstance().deleteFileInSubfolder(audioFileName, String.valueOf(contactId), MediaFileManager.Directory.MEDIA);
                    audioFileName = null;
                }
            }

            @Override
            public void onLessThanSecond() {
                setReplyBarVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                stopRecordTick();

            }

            @Override
            public void onFinish(long time) {
                setReplyBarVisible(true);
                emojiButton.setVisibility(View.VISIBLE);
                stopRecordTick();
                saveAudioNote(time);
            }
        });
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                emojiButton.setVisibility(View.VISIBLE);
            }
        });
        // Recording is enabled only when audio is turned on in the chat settings.
        setRecordListening(ChatSettingsStore2.getInstance().isAudioEnabled(getApplicationContext()));
    }
    private void setRecordListening(boolean isListening){
        recordButton.setListenForRecord(isListening);
    }

    /**
     * Hiding uses INVISIBLE, so the send container keeps its space while the record view is drawn
     * over it. The record view gets the send-bar background for the dark or light setting.
     */
    private void setReplyBarVisible(boolean isVisible){
        sendContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        if(isVisible) {
            recordView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            boolean isDarkTheme = ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext());
            if(isDarkTheme){
                recordView.setBackgroundResource(R.drawable.shape_send_message_dark);
            } else {
                recordView.setBackgroundResource(R.drawable.shape_send_message );
            }
        }
        recordView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every view, wires all click, touch, drag and text listeners to this activity, and
     * finishes by setting up recording. It must run before loadStatus.
     */
    private void bindViews(){
        rootLayout = (RelativeLayout)findViewById(R.id.rlRoot);
        bottomButtonBg = (RelativeLayout)findViewById(R.id.rlBottomButtonBG);
        statusText = (AutoResizeTextView) findViewById(R.id.tvStatus);
        profilePic = (ImageView) findViewById(R.id.civProfilePic);
        statusVideo = (VideoView) findViewById(R.id.vvStatusVideo);
        statusImage = (ImageView) findViewById(R.id.ivStatus);
        progressView = (StatusProgressView) findViewById(R.id.statusProgress);
        captionView = (TextView)findViewById(R.id.tvCaption);
        seenCountView = (TextView)findViewById(R.id.tvSeenCount);
        replyView = (TextView)findViewById(R.id.tvReply);
        replyLayout = (DraggableViewLayout) findViewById(R.id.dvlReplyLayout);
        nameView = (TextView)findViewById(R.id.tvName);
        dateView = (TextView)findViewById(R.id.tvStatusDate);
        progressView.setProgressListener(this);
        findViewById(R.id.rlProfilePicContainer).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        replyView.setOnClickListener(this);
        // Taps and holds on the image and text area drive pause, resume and next or previous
        // through onTouch.
        findViewById(R.id.rlImageTextContainer).setOnTouchListener(this);
        attachButton = findViewById(R.id.btAttach);
        mediaButton = findViewById(R.id.btMedia);
        sendButton = findViewById(R.id.ibSendOutGoing);
        recordView = (RecordView) findViewById(R.id.recordView);
        recordButton = (RecordButton) findViewById(R.id.recordButton);
        emojiButton = (ImageButton)findViewById(R.id.emojiButton);
        mediaChooserOverlay = (RelativeLayout)findViewById(R.id.rlMediaChooserOverlay);
        mediaButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        statusText.setTextSizeLIstener(this);
        findViewById(R.id.rlChooseVideo).setOnClickListener(this);
        findViewById(R.id.rlChooseImage).setOnClickListener(this);
        mediaChooserOverlay.setOnClickListener(this);
        seenCountView.setOnClickListener(this);
        replyLayout.setOnDragStateListener(this);
        messageInput = (EditText)findViewById(R.id.etMessage);
        sendContainer = findViewById(R.id.llSendContainer);
        RelativeLayout replyContainer = findViewById(R.id.rlReplyLayout);
        replyNameView = (TextView)replyContainer.findViewById(R.id.tvReplyName);
        replyMessageView = (TextView)replyContainer.findViewById(R.id.tvReplyMessage);
        replyImageView = replyContainer.findViewById(R.id.ivReplyImage);
        replyTypeIcon = replyContainer.findViewById(R.id.ivReplyTypeIcon);
        RelativeLayout rlClose = replyContainer.findViewById(R.id.rlReplyClose);
        rlClose.setVisibility(View.VISIBLE);
        rlClose.setOnClickListener(this);
        // A non-empty input hides the attach, media and record buttons and gives the send button
        // the send icon. An empty input brings them back with the mic icon.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    attachButton.setVisibility(View.GONE);
                    mediaButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    sendButton.setImageResource(R.drawable.input_send);
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    attachButton.setVisibility(View.VISIBLE);
                    mediaButton.setVisibility(View.VISIBLE);
                    sendButton.setImageResource(R.drawable.ic_mic_black_24dp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initRecordViews();
    }

    /**
     * Does nothing until an entry is on screen. It pauses playback, swaps the bottom buttons for
     * the send bar, and fills the quote header with the author name joined to the status label by
     * a separator string.
     */
    private void openReply(){
        if(currentEntry != null) {
            pauseStatus();
            bottomButtonBg.setVisibility(View.GONE);
            sendContainer.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            String name = isMyStatus ? getString(R.string.you) : status.getSender();
            name += " "+getString(R.string.single_dot)+" "+getString(R.string.status);
            replyNameView.setText(name);
            replyTypeIcon.setVisibility(View.GONE);
            replyImageView.setVisibility(View.GONE);
            switch (currentEntry.getType()) {
                case TEXT: {
                    replyMessageView.setText(currentEntry.getData());
                    break;
                }
                // With no caption, the quote shows the photo label and a camera icon. The
                // thumbnail is loaded from the status's STATUS subfolder with a placeholder.
                case IMAGE:{
                    replyImageView.setVisibility(View.VISIBLE);
                    String name1 = currentEntry.getData();
                    if(TextUtils.isEmpty(name1)){
                        name1 = getString(R.string.photo);
                        replyTypeIcon.setImageResource(R.drawable.ic_camera_dim_green_24dp);
                        replyTypeIcon.setVisibility(View.VISIBLE);
                    }
                    replyMessageView.setText(name1);
                    MediaFileManager.loadImage(currentEntry.getImageUrl(), String.valueOf(statusId), MediaFileManager.Directory.STATUS, R.drawable.conversation_placeholder,replyImageView,true);
                    break;
                }
                // Same as images, but with the video label and icon. The preview image loaded is
                // the entry's image url, not the video file.
                case VIDEO: {
                    replyImageView.setVisibility(View.VISIBLE);
                    String name1 = currentEntry.getData();
                    if(TextUtils.isEmpty(currentEntry.getData())){
                        name1 = getString(R.string.video);
                        replyTypeIcon.setImageResource(R.drawable.ic_videocam_black_24dp);
                        replyTypeIcon.setVisibility(View.VISIBLE);
                    }
                    replyMessageView.setText(name1);
                    MediaFileManager.loadImage(currentEntry.getImageUrl(), String.valueOf(statusId), MediaFileManager.Directory.STATUS, R.drawable.conversation_placeholder,replyImageView,true);
                    break;
                }
            }
            messageInput.requestFocus();
        }
    }
    /**
     * Restores the bottom buttons, resumes playback and hides the keyboard. It runs after every
     * sent reply and before every tap navigation.
     */
    private void closeReply(){
        bottomButtonBg.setVisibility(View.VISIBLE);
        sendContainer.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        resumeStatus();
        CommonUtils.hideKeyboard(this,messageInput);
    }

    /**
     * On the user's own status the reply is stored as incoming and the quote as outgoing; on
     * someone else's status it is the other way round.
     */
    private void sendTextReply(String text){
        ConversationEntity conversationEntity = new ConversationEntity();
        conversationEntity.setData(text);
        conversationEntity.setDirection(isMyStatus ? ConversationEntity.Direction.INCOMING : ConversationEntity.Direction.OUTGOING);
        conversationEntity.setGroupMemberId(-1);
        conversationEntity.setReceiptStatus(ConversationEntity.ReceiptStatus.SEEN);
        conversationEntity.copyFromTemplate(new ChatMessage(currentEntry,isMyStatus ? ConversationEntity.Direction.OUTGOING : ConversationEntity.Direction.INCOMING));
        saveReplyConversation(conversationEntity,contactId);
        closeReply();
    }
    /**
     * Needs write-storage and record-audio permission. Write storage is checked first, and a
     * missing permission triggers a request instead of recording.
     */
    private void beginVoiceNote() {
        if (PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext())) {
            if (PermissionManager.getInstance().hasRecordAudioPermission(getApplicationContext())) {
                setReplyBarVisible(false);
                emojiButton.setVisibility(View.INVISIBLE);
                startRecordTick();
            } else {
                PermissionManager.getInstance().requestAudioPermission(this, "", 0);
            }
        } else {
            recordView.setVisibility(View.INVISIBLE);
            PermissionManager.getInstance().requestWriteStoragePermissions(this,"",6012);
        }
    }

    /**
     * Any pending start is removed first, so repeated presses leave at most one start scheduled
     * one second ahead.
     */
    private void startRecordTick(){
        if(handler == null){
            handler = new Handler();
        }
        stopRecordTick();
        handler.postDelayed(tickRunnable,1000);
    }

    private void stopRecordTick(){
        // removeCallbacksAndMessages(null) clears every pending runnable on this handler, not just
        // tickRunnable.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            startAudioRecording();
        }
    };


    private Handler handler;
    private MediaRecorder audioRecorder;
    private String audioFileName;

    /**
     * Any previous recorder is released first. A new UUID-named 3gp file is created in the MEDIA
     * subfolder of contactId and recorded from the mic as AMR narrowband.
     */
    private void startAudioRecording(){
        try {
            releaseRecorder();
            audioFileName = UUID.randomUUID().toString()+".3gp";

            String filePath = MediaFileManager.getInstance().getFilePath(audioFileName, String.valueOf(contactId), MediaFileManager.Directory.MEDIA,true);
            audioRecorder = new MediaRecorder();
            // MediaRecorder needs the source, then the output format, then the file and encoder,
            // and then prepare before start; changing this order makes its calls throw.
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            audioRecorder.setOutputFile(filePath);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try
            {

                audioRecorder.prepare();
                audioRecorder.start();
            }
            catch (Exception ex)
            {
               // If prepare or start fails, the recorder is released and audioRecorder becomes
               // null. saveAudioNote then saves nothing.
               releaseRecorder();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The displayed length is the recorded time minus one second, because recording starts one
     * second after the press (see startRecordTick). For example, 75,400 ms gives 75 - 1 = 74 s,
     * shown as "01:14". Anything under 2,000 ms gives 0 and is shown as "00:00". If stop() throws
     * because nothing was recorded, the note is not saved. The recorder is released afterwards in
     * either case.
     */
    private void saveAudioNote(long duration){
        try {
            if (audioRecorder != null) {
                audioRecorder.stop();
                if (audioFileName != null) {
                    String displayDuration;
                    long seconds = (duration / 1000) - 1;
                    if(seconds > 0){
                        displayDuration = String.format(Locale.getDefault(),"%02d:%02d", (seconds/60), (seconds % 60));
                    } else {
                        displayDuration = "00:00";
                    }
                    saveMediaReply(audioFileName,null,null, MediaPickerActivity.MediaType.AUDIO,displayDuration);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            releaseRecorder();
        }
    }

    /**
     * Stop and release are tried separately, so a stop that throws, for example on a recorder that
     * never started, still lets release run. Setting the field to null makes later calls do
     * nothing.
     */
    private void releaseRecorder(){
        if(audioRecorder != null){
            try {
                audioRecorder.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                audioRecorder.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            audioRecorder = null;
        }
    }

    private void onVoiceRecordStart(){

    }

    /**
     * The picker is given contactId as its SUB_DIR.
     */
    private Bundle createMediaBundle(){
        Bundle bundle = new Bundle();
        bundle.putString("SUB_DIR",String.valueOf(contactId));
        return bundle;
    }
    /**
     * Without read permission it only requests permission when requestIf is true; the picker is
     * not opened afterwards by this code.
     */
    private void openImagePicker(boolean requestIf){
        if(PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Bundle bundle = createMediaBundle();
            bundle.putInt("INTENT_TYPE",1003);
            ActivityNavigator.openMediaPicker(this, bundle);
        } else if(requestIf) {
            PermissionManager.getInstance().requestStoragePermissions(this,"Permission Required",5002);
        }
    }
    /**
     * The chooser result comes back with request code 100, which onActivityResult sends to
     * handleVideoResult.
     */
    private void openVideoPicker(boolean requestIf){
        if(PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Intent intent;
            intent = new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } else if(requestIf) {
            PermissionManager.getInstance().requestStoragePermissions(this,"Permission Required", 5014);
        }
    }
    /**
     * Needs camera and storage access. It starts the media picker for result 6001, which
     * onActivityResult passes to handleImageResult.
     */
    private void openGallery(boolean requestIf){
        if(PermissionManager.getInstance().hasCaptureAccess(getApplicationContext(),true)){
            Bundle bundle = createMediaBundle();
            bundle.putInt("INTENT_TYPE",1002);
            ActivityNavigator.startMediaPicker(this,bundle,6001);
        } else if(requestIf){
            PermissionManager.getInstance().requestCameraAndStorage(this,"Permission Required",5003);
        }
    }
    /**
     * Needs both IMAGE_NAME and IMAGE_TYPE; the caption may be null. Any missing value drops the
     * result without a reply.
     */
    private void handleImageResult(Intent data){
        if(data == null) {
            return;
        }
        String name = data.getStringExtra("IMAGE_NAME");
        String caption = data.getStringExtra("IMAGE_CAPTION");
        MediaPickerActivity.MediaType mediaType = (MediaPickerActivity.MediaType) data.getSerializableExtra("IMAGE_TYPE");
        if(name != null && mediaType != null){
            saveMediaReply(name,caption,null,mediaType,null);
        }
    }

    /**
     * The reply stores a generated name for the thumbnail as its image url, and the file path (or
     * the raw URI string when no path is found) as its video uri.
     */
    private void handleVideoResult(Intent data){
        if(data == null){
            return;
        }
        Uri selectedVideoUri;
        if (data.getData() == null) {
            return;
        }
        selectedVideoUri = data.getData();
        String name = CommonUtils.generateImageFileName();
        String filePath = getPathFromUri(selectedVideoUri);
        String path = filePath == null ? selectedVideoUri.toString() : filePath;
        long duration = 0;
        String[] projection = { MediaStore.Video.VideoColumns.DURATION};
        // Duration stays 0 if the query returns null or the column read fails; the cursor is
        // closed in either case.
        Cursor cursor = getContentResolver().query(selectedVideoUri, projection, null, null, null);
        if(cursor != null) {
            try {
                cursor.moveToFirst();
                duration = cursor.getLong(cursor.getColumnIndex(projection[0]));
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // The thumbnail is saved under the generated name in the MEDIA subfolder of contactId. The
        // save callback onFileSaved does nothing, and the reply is stored without waiting for it.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        MediaFileManager.getInstance().saveBitmapNamed(bmp,String.valueOf(contactId), name, MediaFileManager.Directory.MEDIA, this);
        saveMediaReply(name,null,path, MediaPickerActivity.MediaType.VIDEO,EmojiUtils.formatDurationMmSs(duration));

    }
    @SuppressWarnings("ConstantConditions")
    private String getPathFromUri(Uri uri){
        String[] projection = { MediaStore.Video.Media.DATA };
        String result = null;
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if(cursor!=null) {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                result = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Shared by audio, image and video replies. Fields that do not apply, such as caption, video
     * path or duration, are passed as null.
     */
    private void saveMediaReply(String name, String caption, String videoPath, MediaPickerActivity.MediaType mediaType, String displayDuration){
        ConversationEntity conversationEntity = new ConversationEntity();
        conversationEntity.setMessageType(ConversationEntity.MessageType.fromPickerType(mediaType));
        conversationEntity.setImageUrl(name);
        conversationEntity.setVideoUri(videoPath);
        conversationEntity.setData(caption);
        conversationEntity.setMediaLength(displayDuration);
        conversationEntity.setDirection(isMyStatus ? ConversationEntity.Direction.INCOMING : ConversationEntity.Direction.OUTGOING);
        conversationEntity.setReceiptStatus(ConversationEntity.ReceiptStatus.SEEN);
        conversationEntity.copyFromTemplate(new ChatMessage(currentEntry,isMyStatus ? ConversationEntity.Direction.OUTGOING : ConversationEntity.Direction.INCOMING));
        saveReplyConversation(conversationEntity,contactId);
        closeReply();
    }
    @Override
    public void onDragStart(DraggableViewLayout draggableViewLayout,View touchView) {
    }

    @Override
    public void onDragCancel(DraggableViewLayout draggableViewLayout,View touchView) {
    }

    /**
     * Dragging the reply layout all the way opens the reply bar, like tapping the reply view.
     */
    @Override
    public void onDragComplete(DraggableViewLayout draggableViewLayout, View touchView) {
        openReply();
    }



    @Override
    public void onTextSizeChanged(int size) {
        // The listener is detached before the emoji size and text are set again. This stops that
        // reset from calling this method again; onProgressChanged attaches it for the next entry.
        if(size > 0) {

            try {
                statusText.setTextSizeLIstener(null);
                statusText.setEmojiSize(size);
                String prevText = statusText.getText().toString();
                statusText.setText(prevText);
                statusText.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFileSaved(String filePath) {
    }

    /**
     * Playback stays paused while the picker is open. Choosing a contact sets contactId and opens
     * the reply; dismissing with no contact resumes playback and closes the reply bar.
     */
    private void pickReplyContact(){
        pauseStatus();
        ContactPickerDialog contactPickerDialog = ContactPickerDialog.newInstance(
                555,
                getString(R.string.reply_from),
                false,
                new ContactPickerDialog.ContactSelectListener() {
                    @Override
                    public void onContactSelected(ContactEntity contact) {
                        if (contact != null) {
                            contactId = contact.getContactId();
                            openReply();
                        } else {
                            resumeStatus();
                            closeReply();
                        }
                        // The dialog can bring the system bars back, so fullscreen is applied
                        // again after any choice.
                        hideSystemUi();

                    }
                }
        );
        contactPickerDialog.show(getSupportFragmentManager(), ContactPickerDialog.class.getSimpleName());

    }

    /**
     * The preference flag is written only after showTarget returns. If it throws, the hint will
     * show again on the next visit.
     */
    private void showReplyHintDelayed(long delayMs, final View anchor){
        try{
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        TutorialHelper.getInstance().showTarget(StatusViewActivity.this, anchor,
                                StatusViewActivity.this.getString(R.string.click_here_to_reply_to_status),
                                "",
                                true, true, false, StatusViewActivity.this);
                        // showReplyHint is cleared only after the flag is written, so a later
                        // status load in this activity will not show the hint again.
                        TutorialHelper.getInstance().setDismissed(false);
                        PreferenceHelper.setFlag(StatusViewActivity.this.getApplicationContext(), StatusViewActivity.class.getSimpleName(), true);
                        showReplyHint = false;
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            },delayMs);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
