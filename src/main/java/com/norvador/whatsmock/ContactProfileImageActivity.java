/*
 * Shows one contact's profile picture full screen with shortcut buttons, and reports the chosen
 * action back to the caller as a result code. onCreate applies the dark theme and window styling
 * before super.onCreate, reads the required CONTACT parcelable, then binds views and loads the
 * picture. The picture is read from the profile directory through MediaFileManager and Glide, and
 * the postponed enter transition is resumed once Glide finishes. Each button click sets a distinct
 * result code carrying the contact and then goes back through onBackPressed.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Displays the contact profile image in full screen and provides handy button to chat.
 *
 */
public class ContactProfileImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivProfilePic;
    private TextView tvContactName;
    private LinearLayout llButtonContainer;
    private ContactEntity contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme and window changes are made before super.onCreate and setContentView so the layout
        // is inflated with them; failures in this block are ignored.
        if (ChatSettingsStore2.getInstance().isDarkMode(getApplicationContext())) {
            try {
                setTheme(R.style.Theme_ProfileImageTransition_Transparent_Dark);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decorView = getWindow().getDecorView();
                    // Passing 0 clears every system UI visibility flag on the decor view.
                    decorView.setSystemUiVisibility(0);
                }
            } catch (Exception e) {
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
                // so the flag is added first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDarkOverlay));
            }
        }catch (Throwable th){
            th.printStackTrace();
        }

        try {
            // Portrait is requested only below Android O; from O on the orientation is left to the
            // system. Errors are logged and ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch(Throwable th){
            th.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_profile_image);

        Intent intent = getIntent();

        // CONTACT is the only required input; without it the activity closes before touching any
        // view.
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact  = intent.getParcelableExtra("CONTACT");
        }

        if (contact == null) {
            finish();
            return;
        }

        bindViews();
        // loadProfileImage reads the contact and the views bound by bindViews, so this order is
        // required.
        loadProfileImage();
    }

    /** Hides the contact name before going back. **/
    @Override
    public void onBackPressed() {
        tvContactName.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /** Finds the views and sets up listeners **/
    private void bindViews(){
        ivProfilePic = (ImageView)       findViewById(R.id.ivProfilePic);
        tvContactName = (TextView)       findViewById(R.id.tvContactName);
        llButtonContainer = (LinearLayout)findViewById(R.id.llButtonContainer);

        findViewById(R.id.rlChat).setOnClickListener(this);
        findViewById(R.id.rlCall).setOnClickListener(this);
        findViewById(R.id.rlVideo).setOnClickListener(this);
        findViewById(R.id.rlInfo).setOnClickListener(this);
        findViewById(R.id.rlRoot).setOnClickListener(this);
    }

    /** Loads the profile picture. If not available fallback to default avatar  **/
    private void loadProfileImage(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The container gets the shared-element name used by the transition, which is
            // available only on Lollipop and above.
            findViewById(R.id.rlContainer).setTransitionName("transition_name_profile");
        }
        // An empty or null picture name falls back to the placeholder; a name whose path resolves
        // to null leaves the image view unchanged.
        if (!TextUtils.isEmpty(contact.getProfilePic())) {
            String path = MediaFileManager.getInstance().getFilePath(contact.getProfilePic(), null, MediaFileManager.Directory.PROFILE, false);
            if (path != null) {
                // skipMemoryCache forces a fresh decode from the file on each open, and
                // dontAnimate shows the image without Glide's fade.
                RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                        .load(new File(path))
                        .apply(new RequestOptions().skipMemoryCache(true).dontAnimate());

                // Set the listener and start the postponed enter transition once loading has finished
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide finish its normal handling
                        // of the target; the transition starts whether the load fails or succeeds.
                        supportStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }
                });
                requestBuilder.into(ivProfilePic);
            }
        }else{
            ivProfilePic.setImageResource(AvatarPlaceholder.getPlaceholderResource(getApplicationContext()));
        }
        tvContactName.setText(contact.getDisplayName());
        if (contact.isGroup()) {
            // For a group, call and video are hidden and the weight sum drops to 2 so
            // the remaining two buttons fill the row.
            llButtonContainer.setWeightSum(2);
            findViewById(R.id.rlCall).setVisibility(View.GONE);
            findViewById(R.id.rlVideo).setVisibility(View.GONE);
        }
    }

    /** On any click event appropriate result is set and then {@link ContactProfileImageActivity#onBackPressed()} is called **/
    @Override
    public void onClick(View v) {
        // Result codes are 1234 for chat, 1235 for call, 1236 for video and 1237 for info, each
        // with the contact under CONTACT; a tap on the root sets no result, so the caller receives
        // the default RESULT_CANCELED.
        switch (v.getId()){
            case R.id.rlCall:
                Intent intent1 = new Intent();
                intent1.putExtra("CONTACT", contact);
                setResult(1235, intent1);
                onBackPressed();
                break;
            case R.id.rlVideo:
                Intent intent6= new Intent();
                intent6.putExtra("CONTACT", contact);
                setResult(1236, intent6);
                onBackPressed();
                break;
            case R.id.rlChat:
                Intent intent4= new Intent();
                intent4.putExtra("CONTACT", contact);
                setResult(1234, intent4);
                onBackPressed();
                break;
            case R.id.rlInfo:
                Intent intent3= new Intent();
                intent3.putExtra("CONTACT", contact);
                setResult(1237, intent3);
                onBackPressed();
                break;
            case R.id.rlRoot:
                onBackPressed();
                break;
        }
    }
}
