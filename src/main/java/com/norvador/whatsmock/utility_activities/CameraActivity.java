/*
 * Shows a live camera preview with a row of gallery thumbnails, and turns either a new capture or
 * a tapped thumbnail into a temporary editing.png that is handed to the photo editor. A capture
 * goes through takePhoto and then processPhoto, while a thumbnail goes straight to processPhoto;
 * processPhoto decodes the image within 1024 by 1024 bounds, corrects it by its EXIF data and
 * saves it through MediaFileManager. The save callback onFileSaved then opens the editor through
 * returnImage. The capturing and ready flags are shared across these steps: capturing blocks
 * overlapping captures or picks, and ready holds back the back button while a photo is in
 * progress. An OK result from the editor is passed on to this activity's caller, and the activity
 * finishes.
 */
package com.norvador.whatsmock.utility_activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.BaseActivity;
import com.norvador.whatsmock.LoadImagesTask;
import com.norvador.whatsmock.adapters.GalleryImageAdapter;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.models.SortableLabel;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.p.c_2;
import io.fotoapparat.p.i;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The activity is the click listener for its own buttons and for the gallery thumbnails, because
 * GalleryImageAdapter is given this activity. It also receives the loaded gallery list and the
 * save result of processPhoto.
 */
public class CameraActivity extends BaseActivity implements
        View.OnClickListener,
        LoadImagesTask.ImagesLoadedListener,
        MediaFileManager.SaveBitmapTask.SaveCallback {

    // Callback from Photo Editor activity
    private static final int REQUEST_EDIT_PHOTO = 6002;

    private CameraView cameraView;
    private ImageButton flashButton;
    private Fotoapparat camera;
    /**
     * Chooses between the two lens selectors handed to the camera; setupCamera, the change-camera
     * button and setFlash all read it, so it must be toggled before switchTo is called.
     */
    private boolean backCamera = true;
    /**
     * Cycles 0, 1, 2 on each flash tap and wraps back to 0; applyFlashMode maps 0, 1 and 2 to the
     * auto, on and off icons.
     */
    private short flashMode = 0;
    /**
     * Blocks a second capture or gallery pick while one is still being processed; it is cleared in
     * returnImage, in onResume and after a failed capture or gallery pick.
     */
    private boolean capturing = false;
    /**
     * False from the start of a capture or processPhoto until returnImage or an error path sets it
     * again; onBackPressed ignores presses while it is false.
     */
    private boolean ready = true;

    /**
     * Kept in a field so the adapter built later on the UI thread can read it.
     */
    private ArrayList<SortableLabel> galleryItems;
    private RecyclerView galleryView;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Request storage permission
        if (!PermissionManager.getInstance().hasStorageAccess(getApplicationContext()))
            PermissionManager.getInstance().requestWriteStoragePermissions(this, "", 1);

        cameraView = (CameraView) findViewById(R.id.camera_view);
        progressView = findViewById(R.id.progress);
        flashButton = (ImageButton) findViewById(R.id.ibFlash);
        findViewById(R.id.btCameraClick).setOnClickListener(this);
        findViewById(R.id.ibChangeCamera).setOnClickListener(this);
        flashButton.setOnClickListener(this);
        galleryView = (RecyclerView) findViewById(R.id.rvGallery);

        // If the camera cannot be built, the button container and tap hint are hidden, so no
        // capture can be started on it.
        try {
            setupCamera(backCamera);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.showToast(getApplicationContext(), getString(R.string.camera_not_supported));
            findViewById(R.id.rlButtonContainer).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvTapForPhoto).setVisibility(View.INVISIBLE);
        }

        // The gallery loads whether or not the camera was set up, so thumbnails can still be
        // picked.
        loadGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the editor is forwarded; on a cancel this activity stays open for
        // another try.
        if (requestCode == REQUEST_EDIT_PHOTO && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears capturing whenever the activity comes back, for example after the editor closes,
        // so taps are accepted again.
        capturing = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Wrapped because camera stays null when its construction in onCreate threw.
        try {
            camera.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            camera.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCameraClick:
                // Ignores taps while a capture or pick is still being processed.
                if (!capturing) {
                    capturing = true;
                    takePhoto();
                }
                break;

            case R.id.ibChangeCamera:
                try {
                    // The lens is flipped before switchTo, and switchTo gets a config without a
                    // flash selector. That is why applyFlashMode runs afterwards to restore the
                    // chosen flash mode.
                    backCamera = !backCamera;
                    camera.switchTo(backCamera ? io.fotoapparat.p.f_2.c() : io.fotoapparat.p.f_2.a(),
                            createCameraConfig(false, null));
                    applyFlashMode(flashMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ibFlash:
                // With the modulo, 0 becomes 1, 1 becomes 2, and 2 becomes 0.
                flashMode++;
                flashMode %= 3;
                applyFlashMode(flashMode);
                break;

            case R.id.flGalleryImageRoot:

                try {
                    // The progress view is shown first and hidden again when the tag is missing or
                    // is not a valid image file. In those cases capturing stays false.
                    if (!capturing) {
                        progressView.setVisibility(View.VISIBLE);
                        SortableLabel item = (SortableLabel) v.getTag();
                        if (item != null) {
                            if (MediaFileManager.isValidImageFile(item.getLabel())) {
                                capturing = true;
                                // The result arrives later in onFileSaved, which clears capturing
                                // through returnImage.
                                processPhoto(item.getLabel());
                            } else
                                progressView.setVisibility(View.GONE);
                        } else
                            progressView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    capturing = false;
                    progressView.setVisibility(View.GONE);
                }


                break;

        }
    }

    @Override
    public void onBackPressed() {
        if (ready)
            super.onBackPressed();
    }

    /**
     * Camera setup methods
     */
    private void setupCamera(boolean useBackCamera) {
        CameraConfiguration config = createCameraConfig(false, null);

        camera = new Fotoapparat(this,
                cameraView,
                null,
                useBackCamera ? io.fotoapparat.p.f_2.c() : io.fotoapparat.p.f_2.a(),
                ScaleType.CenterCrop,
                config,
                new Function1<CameraException, Unit>() {
                    @Override
                    public Unit invoke(CameraException cameraException) {
                        return null;
                    }
                });

        try {
            boolean frontAvail = camera.isAvailable(io.fotoapparat.p.f_2.a());
            if (!frontAvail) {
                findViewById(R.id.ibChangeCamera).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyFlashMode(flashMode);
    }

    /**
     * Values outside 0 to 2 change neither the flash nor the icon.
     */
    private void applyFlashMode(int flashMode) {
        switch (flashMode) {
            case 0:
                setFlash(c_2.a());
                flashButton.setImageResource(R.drawable.ic_flash_auto_black_24dp);
                break;
            case 1:
                setFlash(c_2.c());
                flashButton.setImageResource(R.drawable.ic_flash_on_black_24dp);
                break;

            case 2:
                setFlash(c_2.b());
                flashButton.setImageResource(R.drawable.ic_flash_off_black_24dp);
                break;
        }
    }

    /**
     * A flash change switches to the current lens with a fresh config that carries the selector,
     * so every flash change reconfigures the camera.
     */
    private void setFlash(Function1<Iterable<? extends io.fotoapparat.l.b_2>, io.fotoapparat.l.b_2> flashSelector) {
        camera.switchTo(backCamera ? io.fotoapparat.p.f_2.c() : io.fotoapparat.p.f_2.a(),
                createCameraConfig(true, flashSelector));
    }

    /**
     * Every config sets the same value through builder.b. A selector is added through builder.a
     * only when useFilter is true; if that throws, the config is still built without it.
     */
    private CameraConfiguration createCameraConfig(boolean useFilter,
            Function1<? super Iterable<? extends io.fotoapparat.l.b_2>, ? extends io.fotoapparat.l.b_2> filter) {
        CameraConfiguration.Builder builder = CameraConfiguration.builder();
        builder.b(i.a(io.fotoapparat.p.d_2.b(), io.fotoapparat.p.d_2.a(), io.fotoapparat.p.d_2.c()));
        if (useFilter) {
            try {
                builder.a(filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder.build();
    }

    /**
     * Take photo and pass it on for editing
     */
    private void takePhoto() {
        try {
            ready = false;
            io.fotoapparat.n.e_2 photoResult = camera.c();
            final File photoFile = MediaFileManager.getTmpFile("editing.png");
            if (photoFile != null)
                photoResult.a(photoFile).a(new io.fotoapparat.n.f_2<Unit>() {
                    @Override
                    public void a(Unit photo) {
                        try {

                            processPhoto(photoFile.getAbsolutePath());
                        } catch (Exception e) {
                            ready = true;
                            capturing = false;
                            progressView.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            else {
                // Without a temporary file nothing is handed to the camera result, so both flags
                // are reset here.
                ready = true;
                capturing = false;
            }
        } catch (Exception e) {
            ready = true;
            capturing = false;
            e.printStackTrace();
        }
    }

    /**
     * Saves the result in the TMP directory under editing.png with this activity as callback, so
     * onFileSaved continues the flow.
     */
    private void processPhoto(String path) {
        ready = false;
        progressView.setVisibility(View.VISIBLE);
        Bitmap photo = MediaFileManager.decodeFileSampled(path, 1024, 1024);
        photo = MediaFileManager.rotateBitmapByExif(photo, path);

        MediaFileManager.getInstance().saveBitmapNamed(photo, null, "editing.png", MediaFileManager.Directory.TMP, this);
    }

    /**
     * Load gallery images
     */
    private void loadGallery() {
        // The result is delivered to onImagesLoaded.
        new LoadImagesTask(getApplicationContext(), this).execute();
    }

    @Override
    public void onImagesLoaded(ArrayList<SortableLabel> galleryItems) {
        this.galleryItems = galleryItems;
        if (galleryItems != null && galleryItems.size() > 0)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GalleryImageAdapter adapter = new GalleryImageAdapter(CameraActivity.this.galleryItems, CameraActivity.this);
                    galleryView.setAdapter(adapter);
                }
            });
    }

    @Override
    public void onFileSaved(String fileName) {
        returnImage(MediaFileManager.getInstance().getFilePath(fileName, null, MediaFileManager.Directory.TMP, false));
    }

    /**
     * Uses the caller's extras when present, or an empty Bundle otherwise, and adds
     * SELECTED_IMAGE_PATH. The editor then opens under REQUEST_EDIT_PHOTO, so onActivityResult can
     * forward its result.
     */
    private void returnImage(String path) {
        Bundle extras = (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getExtras() : new Bundle();
        extras.putString("SELECTED_IMAGE_PATH", path);
        ActivityNavigator.openPhotoEditor(this, extras, REQUEST_EDIT_PHOTO);
        progressView.setVisibility(View.GONE);
        capturing = false;
        ready = true;
    }
}
