/*
 * Shows either one conversation's media or a contact's profile picture full screen, picked by the
 * IMAGE_TYPE extra: 1 (the default) for conversation media, 2 for the profile picture. onCreate
 * reads the contact, conversation and type from the intent, then calls bindViews before
 * populateViews, because populateViews writes into the view fields that bindViews sets. Images
 * come from local files whose paths MediaFileManager builds, and Glide loads them. The star and
 * forward buttons act on the shared conversation field. Starring flips its flag and passes it to
 * DatabaseActions.startConversation, and forwarding hands it to ContactForwardListActivity.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FullScreenImageActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Read from the CONTACT extra. Both media branches need it, for the display name and for the
     * media sub-directory.
     */
    private ContactEntity contact;
    private ConversationEntity conversation;
    /**
     * Incoming messages in a group show this name. It stays null unless the contact is a group and
     * the GROUP_MEMBER extra is present.
     */
    private String groupMember;

    private ZoomageView imageView;
    private TextView contactName;
    private TextView dateText;
    private RelativeLayout taskBar;
    private RelativeLayout playButtonLayout;
    private ImageButton starButton;
    private LinearLayout buttonContainer;
    private LinearLayout buttonContainer2;

    /**
     * 1 selects conversation media and 2 selects the profile image. Any other value matches no
     * case in populateViews, so nothing is filled in.
     */
    private int imageType = 1;

    /**
     * Method to load gif
     */
    private void loadGif(String url) {
        // A null path skips the load, so the view keeps whatever the layout gave it.
        if(url != null) {
            // Binding to imageView ties the request to that view's lifecycle, and the placeholder
            // shows until the gif is decoded.
            RequestBuilder<?> gifRequest = Glide.with(imageView)
                    .asGif();

            gifRequest.load(new File(url));
            gifRequest
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(new RequestOptions().placeholder(R.drawable.conversation_placeholder))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(imageView);
        }
    }

    /**
     * Loads a still image from a local file path. No crossfade is used, and both outcomes end in
     * onImageLoaded.
     */
    private void loadImage(String url) {
        if(url != null) {
            // The application context is used here, so this request is not scoped to the activity.
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                    .load(new File(url))
                    .apply(new RequestOptions().dontAnimate());

            // Success and failure both call onImageLoaded. A postponed transition therefore still
            // starts when the file is missing.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Listener
                    onImageLoaded();
                    // Returning false lets Glide go on with its usual handling of the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Listener
                    onImageLoaded();
                    return false;
                }
            });

            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Starts the shared-element enter transition (if one was postponed) once the image request has
     * finished, successfully or not.
     */
    private void onImageLoaded() {
        supportStartPostponedEnterTransition();
    }

    @Override
    public void onBackPressed() {
        // The task bar is hidden before super, so it is gone while the activity finishes.
        taskBar.setVisibility(View.GONE);
        super.onBackPressed();
    }

    private void bindViews() {
        imageView = findViewById(R.id.ivImage);
        contactName = findViewById(R.id.tvContactName);
        dateText = findViewById(R.id.tvDate);
        taskBar = findViewById(R.id.rlTaskBar);
        playButtonLayout = findViewById(R.id.rlVideoPlay);
        starButton = findViewById(R.id.ibStar);
        buttonContainer = findViewById(R.id.llButtonContainer);
        buttonContainer2 = findViewById(R.id.llButtonContainer2);

        // onClick handles back, star and forward. ibMore is wired here but matches no case.
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibStar).setOnClickListener(this);
        findViewById(R.id.ibForward).setOnClickListener(this);
        findViewById(R.id.ibMore).setOnClickListener(this);

    }

    private void populateViews() {

        // Any exception is printed and ends the setup there, so views not reached yet keep their
        // layout state.
        try {

            // Transitions
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setTransitionName exists only from API 21. On older devices no shared-element
                // name is set.
                findViewById(R.id.ivImage).setTransitionName("transition_name_conversation_image");
            }

            switch (imageType) {

                // Profile image
                case 2:
                    if(contact != null) {
                        // The profile view swaps the primary button row for the second container.
                        buttonContainer.setVisibility(View.GONE);
                        buttonContainer2.setVisibility(View.VISIBLE);
                        if(contact.isGroup()) {
                            contactName.setText(R.string.group_icon);
                        } else {
                            contactName.setText(contact.getDisplayName());
                        }
                        // The profile file name comes from contact.getProfilePic() and uses no
                        // per-contact sub-path.
                        String url = MediaFileManager.getInstance().getFilePath(contact.getProfilePic(),
                                null, MediaFileManager.Directory.PROFILE, false);
                        loadImage(url);
                    }
                    break;

                // Conversation image
                case 1:
                    // Both are needed: the conversation supplies the media and the contact's id
                    // names the media sub-directory.
                    if (contact != null && conversation != null) {
                        // Load thumbnail if any
                        if((conversation.getMessageType() == ConversationEntity.MessageType.IMAGE
                                || conversation.getMessageType() == ConversationEntity.MessageType.VIDEO
                                || conversation.getMessageType() == ConversationEntity.MessageType.GIF)
                                && !TextUtils.isEmpty(conversation.getImageUrl())) {

                            // The contact id, as a string, selects the per-contact folder under
                            // the MEDIA directory. For example, contact id 42 gives sub-path "42".
                            String url = MediaFileManager.getInstance().getFilePath(
                                    conversation.getImageUrl(), String.valueOf(contact.getContactId()),
                                    MediaFileManager.Directory.MEDIA, false
                            );

                            // Only GIF goes through loadGif. Images and video thumbnails both use
                            // loadImage.
                            if(conversation.getMessageType() == ConversationEntity.MessageType.GIF) {
                                // Show a gif
                                loadGif(url);
                            } else {
                                // Show Image
                                loadImage(url);
                            }
                        } else {
                            // Other message types, and media messages with an empty imageUrl, show
                            // the placeholder.
                            this.imageView.setImageResource(R.drawable.conversation_placeholder);
                        }

                        // Outgoing messages are labelled "You" whatever the contact is.
                        if (conversation.getDirection() == ConversationEntity.Direction.OUTGOING) {
                            contactName.setText("You");
                        } else {
                            if(contact.isGroup()) {
                                // This may be null when the GROUP_MEMBER extra was absent.
                                contactName.setText(groupMember);
                            } else {
                                contactName.setText(contact.getDisplayName());
                            }
                        }

                        if (conversation.getTimestamp() != null) {
                            // "hh" is a 12-hour clock with the AM/PM marker. So 14:05 on 3 March
                            // shows as "03 Mar, 02:05 PM", with the month name in the default
                            // locale.
                            String dateStr =
                                    new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault())
                                            .format(conversation.getTimestamp());

                            // The date view is shown only when a timestamp exists. Otherwise it
                            // keeps its layout visibility.
                            dateText.setVisibility(View.VISIBLE);
                            dateText.setText(dateStr);
                        }

                        // For a video message the still is shown with a play overlay, and zoom and
                        // touch on the image are turned off.
                        if (conversation.getMessageType() == ConversationEntity.MessageType.VIDEO) {
                            playButtonLayout.setVisibility(View.VISIBLE);

                            imageView.setZoomable(false);
                            imageView.setEnabled(false);
                        }

                        // The star icon mirrors conversation.isStarred().
                        setStarred(conversation.isStarred());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up the views.
        setContentView(R.layout.activity_full_screen_image);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) {
                contact = intent.getParcelableExtra("CONTACT");
            }
            if (intent.hasExtra("CONVERSATION")) {
                conversation = intent.getParcelableExtra("CONVERSATION");
            }
            // If the extra is missing, the type falls back to 1, conversation media.
            imageType = intent.getIntExtra("IMAGE_TYPE", 1);
        }

        // With neither entity there is nothing to show. The activity finishes before any view is
        // bound.
        if (contact == null && conversation == null) {
            finish();
            return;
        }

        // GROUP_MEMBER is read only when contact.isGroup() is true. Otherwise groupMember stays
        // null.
        if(contact != null && contact.isGroup()) {
            if (intent != null && intent.hasExtra("GROUP_MEMBER")) {
                groupMember = intent.getStringExtra("GROUP_MEMBER");
            }
        }

        bindViews();
        populateViews();
    }

    /**
     * A filled star marks a starred message and an outlined star an unstarred one.
     */
    private void setStarred(boolean starred) {
        if (starred) {
            starButton.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            starButton.setImageResource(R.drawable.ic_star_border_black_24dp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ibBack:
                onBackPressed();
                break;

            case R.id.ibStar:
                try {
                    if(conversation != null) {
                        // The new state is the negation of the current flag. It updates the icon,
                        // the in-memory entity and then the database call, in that order.
                        boolean starred = !conversation.isStarred();
                        setStarred(starred);
                        conversation.setStarred(starred);
                        // The same conversation object that drives the icon is passed on, so a
                        // later tap toggles from the saved value.
                        DatabaseActions.startConversation(getApplicationContext(), conversation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ibForward:
                try {
                    if(conversation != null) {
                        // A one-item list is used. ArrayList has no dedicated putExtra overload,
                        // so it travels as a Serializable extra.
                        ArrayList<ConversationEntity> list = new ArrayList<>();
                        list.add(conversation);

                        Intent intent = new Intent(FullScreenImageActivity.this, ContactForwardListActivity.class);
                        intent.putExtra("FORWARD_MESSAGES", list);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
