/*
 * Shows a saved screenshot and lets the user share it to a fixed app package or to mail apps, or
 * delete it. start() puts the file path and a screen name into intent extras, and onCreate reads
 * them before bindViews loads the preview, so the path must be set before any view work. Every
 * share builds its stream URI through getShareUri, which picks a content or file URI depending on
 * the Android version. Share actions report screenName and a platform value to AnalyticsTracker.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.norvador.whatsmock.analytics.AnalyticsTracker;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only from the SHARE_IMAGE_PATH extra in onCreate, then read by the preview, both share
     * URI branches and delete; start() must supply it, because a null path reaches new File(...)
     * in bindViews, which throws NullPointerException.
     */
    private String imagePath;
    /**
     * Only passed through to analytics events; stays null when the SHARE_SCREEN extra is absent.
     */
    private String screenName;

    private ImageView screenShotView;

    /**
     * Generic image send intent carrying the file as EXTRA_STREAM; callers narrow it to one app
     * with setPackage before resolving it.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
        return shareIntent;
    }

    private Uri getShareUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(ShareActivity.this, "com.norvador.whatsmock.pro.provider", new File(imagePath));
        } else {
            return Uri.fromFile(new File(imagePath));
        }
    }

    /**
     * Must run after setContentView so the views exist; the share buttons and both image buttons
     * all report to onClick.
     */
    private void bindViews() {
        screenShotView = (ImageView) findViewById(R.id.ivScreenShot);
        findViewById(R.id.progress);
        findViewById(R.id.btFBShare).setOnClickListener(this);
        findViewById(R.id.btWhatsAppShare).setOnClickListener(this);
        findViewById(R.id.btMailShare).setOnClickListener(this);
        findViewById(R.id.btHangoutShare).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);
        // The memory cache is skipped for this request, so the image is always read through the
        // disk cache or the file; DiskCacheStrategy.ALL stores both the source data and the
        // decoded result.
        Glide.with(this).load(new File(imagePath))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().skipMemoryCache(true))
                .into(screenShotView);
    }

    @Override
    public void onClick(View view) {
        // Views without a matching case, including any other registered button, fall through and
        // do nothing.
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.ibDelete:
                try {
                    // Only the positive button deletes; the negative button has a null listener,
                    // so it just dismisses the dialog and the file stays.
                    final androidx.appcompat.app.AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
                    builder.setTitle(getString(R.string.delete_screenshot));
                    builder.setMessage(getString(R.string.are_you_sure));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MediaFileManager.deleteFileAtPath(imagePath);
                            Logger.showToast(getApplicationContext(), getString(R.string.screenshot_deleted));
                            // Closes the screen after deletion so the preview of a removed file is
                            // not left showing.
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btWhatsAppShare:
                try {
                    Intent shareIntent = createShareIntent();
                    shareIntent.setPackage("com.whatsapp");
                    // resolveActivity returns null when the named package has no activity that
                    // accepts this intent, so a toast is shown instead of letting startActivity
                    // throw ActivityNotFoundException.
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(shareIntent);
                    } else {
                        Logger.showToast(getApplicationContext(), "WhatsApp" + " " + getString(R.string.is_not_installed));
                    }
                    // Runs after either branch, so the event is recorded whether or not the target
                    // app was found.
                    AnalyticsTracker.sendScreenShareEvent(screenName, AnalyticsTracker.SharePlatform.WHATSAPP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btMailShare:
                try {
                    // A SENDTO mailto query is used only to find the apps that handle mail; the
                    // actual intents sent are ACTION_SEND built for each of them below.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent, 0);
                    if (appList != null && appList.size() != 0) {
                        List<Intent> intentList = new ArrayList<Intent>();
                        // Each found activity gets its own explicit ACTION_SEND intent with empty
                        // subject and text and the image stream, so the chooser lists only those
                        // mail apps.
                        for (ResolveInfo info : appList) {
                            final Intent targetShareIntent = new Intent();
                            targetShareIntent.setAction(android.content.Intent.ACTION_SEND);
                            targetShareIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            targetShareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            targetShareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                            intentList.add(targetShareIntent);
                        }

                        Intent chooserIntent = Intent.createChooser(new Intent(), "Select");
                        // EXTRA_INITIAL_INTENTS takes a Parcelable array, so the list is
                        // converted; the chooser's choices come from these explicit intents. When
                        // no mail app was found, nothing is started, but the event below is still
                        // sent.
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
                        startActivity(chooserIntent);
                    }

                    AnalyticsTracker.sendScreenShareEvent(screenName, AnalyticsTracker.SharePlatform.GMAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btHangoutShare:
                try {
                    // Same flow as the other single-app share: build the send intent, pin a
                    // package, check that it resolves, then report the event.
                    Intent shareIntent = createShareIntent();
                    shareIntent.setPackage("com.google.android.talk");
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(shareIntent);
                    } else {
                        Logger.showToast(getApplicationContext(), "Hangouts" + " " + getString(R.string.is_not_installed));
                    }
                    AnalyticsTracker.sendScreenShareEvent(screenName, AnalyticsTracker.SharePlatform.HANGOUTS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Extras are optional here; a missing key leaves the matching field null.
        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra("SHARE_IMAGE_PATH")) {
                imagePath = i.getStringExtra("SHARE_IMAGE_PATH");
            }

            if (i.hasExtra("SHARE_SCREEN")) {
                screenName = i.getStringExtra("SHARE_SCREEN");
            }
        }
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static entry point; the extra keys must stay in step with those read in onCreate.
     */
    public static void start(Activity activity, String filePath, String screenName) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("SHARE_IMAGE_PATH", filePath);
        intent.putExtra("SHARE_SCREEN", screenName);
        activity.startActivity(intent);
    }
}
