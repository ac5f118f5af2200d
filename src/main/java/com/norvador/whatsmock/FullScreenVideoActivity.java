/*
 * Plays a video full screen, either for a conversation message or from a bare VIDEO_URI extra. It
 * has a seek bar, controls that hide themselves, and star and forward buttons. onCreate sets
 * full-screen window flags, reads the extras, then calls bindViews before populateViews.
 * prepareVideo starts playback once the player is ready, sizes the seek bar, and starts two timers
 * on separate handlers: a progress tick every 1000 ms and a one-shot hide of the controls after
 * 2000 ms. Taps and seek-bar callbacks restart or pause these timers, and onDestroy clears both
 * handlers. When the conversation has no usable stored duration, the prepared video's length is
 * written back as mm:ss.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.views.AudioSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FullScreenVideoActivity extends BaseActivity
        implements View.OnClickListener, AudioSeekBar.SeekBarListener {

    private ContactEntity contact;
    private ConversationEntity conversation;
    /**
     * Used only in the branch where contact or conversation is missing. The video then plays with
     * the task bar hidden.
     */
    private String videoUri;
    private String groupMember;

    private VideoView videoView;
    private TextView contactName;
    private TextView dateText;
    private RelativeLayout taskBar;
    private RelativeLayout playButtonLayout;
    private ImageButton starButton;

    // Seek Bar related views
    private AudioSeekBar seekBar;
    private RelativeLayout seekContainer;
    private TextView playTimeText;
    private TextView durationText;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so its
     * runnables run on that thread.
     */
    private Handler hideHandler = new Handler();

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisibility(View.GONE);
        }
    };

    /**
     * Pending ticks are removed first so only one progress loop runs. The first update comes one
     * second later.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        progressHandler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Cancelling first means each call restarts the full two-second countdown rather than adding a
     * second one.
     */
    private void scheduleHideControls() {
        cancelHideControls();
        hideHandler.postDelayed(hideControlsRunnable, 2000);
    }

    private void stopProgressUpdates() {
        // A null token removes every pending callback and message on this handler.
        progressHandler.removeCallbacksAndMessages(null);
    }

    private void cancelHideControls() {
        hideHandler.removeCallbacksAndMessages(null);
    }

    private Handler progressHandler = new Handler();

    /**
     * Re-posts itself every second until stopProgressUpdates clears the handler.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    };

    private void updateProgress() {
        // Both the text and the seek bar are driven from the player's current position in
        // milliseconds.
        playTimeText.setText(EmojiUtils.formatDurationMmSs(videoView.getCurrentPosition()));
        seekBar.setCurrentTimeInMS(videoView.getCurrentPosition());
    }

    @Override
    public void onBackPressed() {
        taskBar.setVisibility(View.GONE);
        super.onBackPressed();
    }

    private void bindViews() {
        videoView = findViewById(R.id.vvVideo);
        contactName = findViewById(R.id.tvContactName);
        dateText = findViewById(R.id.tvDate);
        taskBar = findViewById(R.id.rlTaskBar);
        playButtonLayout = findViewById(R.id.rlVideoPlay);
        starButton = findViewById(R.id.ibStar);
        LinearLayout buttonContainer = findViewById(R.id.llButtonContainer);

        // Seek
        seekBar = findViewById(R.id.seekVideo);
        seekContainer = findViewById(R.id.rlSeekContainer);
        playTimeText = findViewById(R.id.tvPlayTime);
        durationText = findViewById(R.id.tvDuration);

        playButtonLayout.setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibStar).setOnClickListener(this);
        findViewById(R.id.ibForward).setOnClickListener(this);
        findViewById(R.id.ibMore).setOnClickListener(this);
        // A tap on rlClick brings the controls back (see onClick).
        findViewById(R.id.rlClick).setOnClickListener(this);

        // This activity receives the seek start, change and end callbacks.
        seekBar.setSeekBarUpdateListener(this);
    }

    private void populateViews() {

        try {
            // The counters start at zero before any video is prepared. onPrepared later replaces
            // the max of 100 with the real duration in milliseconds.
            durationText.setText(EmojiUtils.formatDurationMmSs(0));
            playTimeText.setText(EmojiUtils.formatDurationMmSs(0));
            seekBar.setCurrentTimeInMS(0);
            seekBar.setMaxTimeInMS(100);

            if (contact != null && conversation != null) {

                // Prepare video
                if(!TextUtils.isEmpty(conversation.getVideoUri())) {
                    prepareVideo(conversation.getVideoUri());
                }

                if (conversation.getDirection() == ConversationEntity.Direction.OUTGOING) {
                    contactName.setText("You");
                } else {
                    if(contact.isGroup()) {
                        contactName.setText(groupMember);
                    } else {
                        contactName.setText(contact.getDisplayName());
                    }
                }

                if (conversation.getTimestamp() != null) {
                    String dateStr =
                            new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault())
                                    .format(conversation.getTimestamp());

                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(dateStr);
                }

                setStarred(conversation.isStarred());

            } else if(videoUri != null) {

                // No contact details are available here, so the task bar is hidden and only the
                // video and seek controls remain.
                prepareVideo(videoUri);
                taskBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set Full screen
        try {
            // These flags are added before super.onCreate and setContentView, so the layout can
            // extend under the system bars.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_video);

        // Set Decor view and hide the ActionBar
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // getActionBar returns null when the theme has no framework action bar. The resulting
            // exception is caught and printed.
            getActionBar().hide();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) {
                contact = intent.getParcelableExtra("CONTACT");
            }
            if (intent.hasExtra("CONVERSATION")) {
                conversation = intent.getParcelableExtra("CONVERSATION");
            }
            if (intent.hasExtra("VIDEO_URI")) {
                videoUri = intent.getStringExtra("VIDEO_URI");
            }
        }

        // With no entity and no URI there is nothing to play, so the activity finishes before
        // binding views.
        if (contact == null && conversation == null && videoUri == null) {
            finish();
            return;
        }

        if(contact != null && contact.isGroup()) {
            if(intent != null && intent.hasExtra("GROUP_MEMBER")) {
                groupMember = intent.getStringExtra("GROUP_MEMBER");
            }
        }

        bindViews();
        populateViews();
    }

    private void prepareVideo(String url) {
        videoView.setVideoPath(url);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Playback starts as soon as the player is ready, and the duration labels are then
                // filled from the player.
                videoView.start();
                durationText.setText(EmojiUtils.formatDurationMmSs(videoView.getDuration()));
                playTimeText.setText(EmojiUtils.formatDurationMmSs(videoView.getCurrentPosition()));

                seekBar.setCurrentTimeInMS(videoView.getCurrentPosition());
                seekBar.setMaxTimeInMS(videoView.getDuration());

                startProgressUpdates();

                scheduleHideControls();

                // Set the duration
                try {
                    if(conversation != null) {
                        // Only a duration of zero or less is replaced, so an existing stored
                        // length is kept.
                        long currentDuration = conversation.parseDuration();
                        if(currentDuration <= 0) {
                            // Milliseconds are divided down to whole seconds. For example, 125000
                            // ms gives 125 s, which formats as "02:05". A video under one second
                            // gives 0 and is not saved.
                            long duration = videoView.getDuration() / 1000;
                            if(duration > 0) {
                                String duration_str = String.format(Locale.getDefault(), "%02d:%02d",
                                        duration / 60, duration % 60);
                                conversation.setMediaLength(duration_str);

                                DatabaseActions.startConversation(getApplicationContext(), conversation);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Show play button
                playButtonLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rlClick:
                // The controls are shown, and the timer set just before hides them two seconds
                // later.
                scheduleHideControls();
                setControlsVisibility(View.VISIBLE);
                break;

            case R.id.rlVideoPlay:
                videoView.start();
                // The overlay is hidden once playback is restarted.
                playButtonLayout.setVisibility(View.GONE);
                break;
            case R.id.ibBack:
                onBackPressed();
                break;

            case R.id.ibForward:
                    try {
                        if(conversation != null) {
                            ArrayList<ConversationEntity> list = new ArrayList<>();
                            list.add(conversation);

                            Intent intent = new Intent(FullScreenVideoActivity.this, ContactForwardListActivity.class);
                            intent.putExtra("FORWARD_MESSAGES", list);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;

            case R.id.ibStar:
                try {
                    if(conversation != null) {
                        boolean starred = !conversation.isStarred();
                        setStarred(starred);
                        conversation.setStarred(starred);
                        DatabaseActions.startConversation(getApplicationContext(), conversation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed so none touches the views after the activity is destroyed.
        stopProgressUpdates();
        cancelHideControls();
        super.onDestroy();
    }

    private void setControlsVisibility(int visibility) {

        // The task bar and the seek row are always shown or hidden together.
        taskBar.setVisibility(visibility);
        seekContainer.setVisibility(visibility);
    }

    @Override
    public void onSeekStart() {
        // The controls stay visible while the user drags the seek bar.
        cancelHideControls();
    }

    @Override
    public void onSeekEnd() {
        // After the drag ends the two-second hide countdown starts again.
        scheduleHideControls();
    }

    @Override
    public void onSeekChanged(long timeMillis, long progressPercent) {
        // The loop is stopped so no tick overwrites the new position mid-seek. The long value is
        // cast to int for seekTo, and the loop resumes one second later.
        stopProgressUpdates();
        videoView.seekTo((int) timeMillis);
        playTimeText.setText(EmojiUtils.formatDurationMmSs(timeMillis));
        startProgressUpdates();
    }

    private void setStarred(boolean starred) {
        // A filled star marks a starred message and an outlined star an unstarred one.
        if (starred) {
            starButton.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            starButton.setImageResource(R.drawable.ic_star_border_black_24dp);
        }
    }
}
