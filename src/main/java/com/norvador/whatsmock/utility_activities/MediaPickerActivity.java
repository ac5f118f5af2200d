/*
 * Gets one image from the camera, a gallery or a chooser of image pickers. The user can then crop,
 * turn or flip it; it is saved into the MEDIA directory, and the saved file name is returned to
 * the caller. onCreate reads the caller's extras, and dispatchRequest launches one source.
 * onActivityResult routes the returned image to showImage for a file path, to loadUriBitmap for a
 * URI, or to the crop view's async loader. Both save buttons end in saveBitmap. Its callback
 * onFileSaved sets RESULT_OK with IMAGE_NAME, IMAGE_TYPE and IS_WALLPAPER, or RESULT_CANCELED when
 * no name came back. currentPath and currentUri record where the shown image came from, so the
 * full-image save can decode it again.
 */
package com.norvador.whatsmock.utility_activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norvador.whatsmock.BaseActivity;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPickerActivity extends BaseActivity implements View.OnClickListener, MediaFileManager.SaveBitmapTask.SaveCallback {

    /**
     * Never changes behaviour here: it is read from IMAGE_TYPE and returned unchanged in the
     * result.
     */
    public enum MediaType {
        IMAGE,
        VIDEO,
        AUDIO,
        STICKER,
        GIF
    }

    private MediaType imageType = MediaType.IMAGE;

    /**
     * When true, the full-image save is hidden and the crop frame is locked to the screen's
     * width-to-height ratio.
     */
    private boolean isWallpaper;
    private CropImageView cropImageView;
    private RelativeLayout saveContainer;
    private RelativeLayout taskBar;
    private TextView saveFullImageButton;
    private ProgressBar progressBar;
    /**
     * Set by loadUriBitmap, which also clears currentPath. The full-image save uses this only when
     * currentPath is null.
     */
    private Uri currentUri;
    /**
     * Set by showImage after its empty check; the full-image save prefers it over currentUri.
     */
    private String currentPath;
    /**
     * When non-empty, the result is saved under this name; otherwise saveBitmap lets
     * MediaFileManager name it within subDir.
     */
    private String imageName;
    private String subDir;
    /**
     * A file URI for the temporary capture file. The camera app is given a FileProvider URI for
     * the same file instead, and this one is kept to read the file path back when the camera
     * returns.
     */
    private Uri cameraOutputUri;

    /**
     * The user's turns and flips, applied only by the full-image save: flipped first, then turned
     * by rotation degrees. For example, two right turns and one left turn give 90; a flip after
     * them gives -90 and flipped.
     */
    private int rotation = 0;
    private boolean flipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);

        if (!PermissionManager.getInstance().hasStorageAccess(getApplicationContext()))
            PermissionManager.getInstance().requestWriteStoragePermissions(this, "", 1);

        // Without an INTENT_TYPE extra the chooser of image pickers is used.
        int requestCode = 1003;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("SUB_DIR"))
                subDir = intent.getStringExtra("SUB_DIR");
            if (intent.hasExtra("IS_WALLPAPER"))
                isWallpaper = intent.getBooleanExtra("IS_WALLPAPER", false);
            if (intent.hasExtra("IMAGE_NAME"))
                imageName = intent.getStringExtra("IMAGE_NAME");
            if (intent.hasExtra("IMAGE_TYPE"))
                imageType = (MediaType) intent.getSerializableExtra("IMAGE_TYPE");
            if (intent.hasExtra("INTENT_TYPE"))
                requestCode = intent.getIntExtra("INTENT_TYPE", 1003);
        }

        // Must run after the extras are read, because initViews checks isWallpaper; it must also
        // run before dispatchRequest, since result handling uses these views.
        initViews();
        dispatchRequest(requestCode);
    }

    /**
     * Show the image at the given path in the crop view
     */
    private void showImage(String path) {
        saveContainer.setVisibility(View.VISIBLE);
        taskBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(path)) {
            finishWithError();
            return;
        }
        Bitmap bitmap = MediaFileManager.decodeFileSampled(path, 1024, 1024);
        currentPath = path;
        bitmap = MediaFileManager.rotateBitmapByExif(bitmap, path);
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes straight from the URI within 1024 by 1024 bounds; any failure ends the activity with
     * RESULT_CANCELED.
     */
    private void loadUriBitmap(Uri uri) {
        saveContainer.setVisibility(View.VISIBLE);
        taskBar.setVisibility(View.VISIBLE);
        if (uri == null) {
            finishWithError();
            return;
        }
        try {
            currentUri = uri;
            currentPath = null;
            Bitmap bitmap = MediaFileManager.decodeUriSampled(this, uri, 1024, 1024);
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithError();
        }
    }

    /**
     * Dispatch request
     */
    private void dispatchRequest(int requestCode) {
        // Code 1002 starts the camera, 1001 the gallery and 1003 the picker chooser; any other
        // code starts no source.
        switch (requestCode) {
            case 1002:
                launchCamera();
                break;


            case 1001:
                launchGallery();
                break;

            case 1003:
                launchPicker();
                break;
        }
    }

    /**
     * createTempFile adds a unique part to the Camera_tmp prefix, so repeated captures get
     * separate files. The method also stores cameraOutputUri as a side effect.
     */
    private File createTempImageFile() throws IOException {
        String imageFileName = "Camera_tmp";
        File image = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        cameraOutputUri = Uri.fromFile(image);
        return image;
    }

    private void finishWithError() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        saveContainer = (RelativeLayout) findViewById(R.id.rlSaveContainer);
        taskBar = (RelativeLayout) findViewById(R.id.rlTaskBar);
        saveFullImageButton = (TextView) findViewById(R.id.tvSaveFullImage);

        findViewById(R.id.ibFlip).setOnClickListener(this);
        findViewById(R.id.ibRotateLeft).setOnClickListener(this);
        findViewById(R.id.ibRotateRight).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        saveFullImageButton.setOnClickListener(this);


        if (isWallpaper) {
            saveFullImageButton.setVisibility(View.GONE);
            int width = CommonUtils.getScreenWidth();
            int height = CommonUtils.getScreenHeight();

            cropImageView.setAspectRatio(width, height);
        }
    }

    /**
     * Open camera for photo capture
     */
    private void launchCamera() {
        // If no camera app resolves the intent or the file cannot be created, nothing is started.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createTempImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus .provider; a FileProvider with that
                // authority must exist for getUriForFile to succeed.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request 6009 is handled in onActivityResult by reading cameraOutputUri.
                startActivityForResult(takePictureIntent, 6009);
            }
        }
    }

    /**
     * Open gallery for photo selection
     */
    private void launchGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Uses request code 6003, the same as launchPicker, so both go through handleSelectedUri.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 6003);
    }

    /**
     * Open a chooser of the installed image pickers
     */
    private void launchPicker() {
        Intent intent = createPickerChooser();
        startActivityForResult(intent, 6003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 6003) {
                    // A null data counts as a camera result; a null action counts as a pick.
                    // Otherwise it is a camera result only when the action equals
                    // ACTION_IMAGE_CAPTURE.
                    boolean fromCamera = data == null ? true : (data.getAction() == null ? false : data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
                    handleSelectedUri(fromCamera ? cameraOutputUri : data == null ? null : data.getData(), fromCamera);
                } else if (requestCode == 6009) {
                    if (cameraOutputUri != null) {
                        // Reads the capture through the file path behind cameraOutputUri, not
                        // through the provider URI.
                        showImage(new File(cameraOutputUri.getPath()).getAbsolutePath());
                    }
                } else
                    finishWithError();
            } else {
                // Any non-OK result, like an unknown request code or a thrown exception, ends the
                // activity with RESULT_CANCELED.
                finishWithError();
            }

        } catch (Exception e) {
            e.printStackTrace();
            finishWithError();
        }
    }

    /**
     * Returns the column's value from the first row. It returns null when anything in the query
     * throws, such as a null cursor, and showImage then treats the result as empty.
     */
    private String queryColumn(Uri contentUri, String columnName) {
        String result = null;
        try {
            String[] columns = {columnName};
            Cursor cursor = getContentResolver().query(contentUri, columns, null, null, null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(columns[0]);
                result = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibFlip:
                // A horizontal mirror reverses the direction of later turns, so the stored
                // rotation is negated to keep the flip-then-rotate order of the full-image save
                // matching what the crop view shows.
                flipped = !flipped;
                rotation = -rotation;
                cropImageView.flipImageHorizontally();
                break;

            case R.id.ibRotateLeft:
                rotation -= 90;
                cropImageView.rotateImage(-90);
                break;

            case R.id.ibRotateRight:
                rotation += 90;
                cropImageView.rotateImage(90);
                break;

            case R.id.tvSave:
                progressBar.setVisibility(View.VISIBLE);
                // The crop view has already applied the turns and flips, so the cropped bitmap
                // needs no more rotation before being scaled with a 1024 limit.
                Bitmap cropped = cropImageView.getCroppedImage();
                cropped = MediaFileManager.scaleBitmap(cropped, 1024);
                saveBitmap(cropped);
                break;

            case R.id.tvSaveFullImage:
                progressBar.setVisibility(View.VISIBLE);
                // The full image is decoded again from its source, so the user's flip and rotation
                // are reapplied from flipped and rotation rather than taken from the crop view.
                if (currentPath != null) {
                    try {
                        Bitmap bmp = MediaFileManager.decodeFileSampled(currentPath, 1024, 1024);
                        bmp = MediaFileManager.rotateBitmapByExif(bmp, currentPath);
                        bmp = MediaFileManager.rotateBitmap(flipped ? MediaFileManager.flipBitmap(bmp) : bmp, rotation);
                        saveBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishWithError();
                    }
                } else if (currentUri != null) {
                    try {
                        Bitmap bmp = MediaFileManager.decodeUriSampled(this, currentUri, 1024, 1024);
                        bmp = MediaFileManager.rotateBitmap(flipped ? MediaFileManager.flipBitmap(bmp) : bmp, rotation);
                        saveBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishWithError();
                    }
                }
                break;


            case R.id.ibBack:
                finish();
                break;
        }
    }

    /**
     * Open chooser with all possible options to select photo
     */
    public Intent createPickerChooser() {
        List<Intent> intents = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = getPackageManager().queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intents.add(intent);
        }


        // Prefer the system documents picker as the main intent
        Intent mainIntent = intents.isEmpty() ? galleryIntent : intents.get(intents.size() - 1);
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Removed so the main entry is not listed twice; when the list is empty this removes
        // nothing.
        intents.remove(mainIntent);

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));

        return chooserIntent;
    }


    /**
     * Picks one of three routes by the URI text: Google Photos URIs go to loadUriBitmap, and URIs
     * containing /images/ are turned into a file path through the DATA column. Any other URI loads
     * asynchronously with the full-image save hidden, because neither currentPath nor currentUri
     * is set for re-decoding.
     */
    private void handleSelectedUri(Uri uri, boolean fromCamera) {
        if (uri == null)
            finishWithError();

        if (!fromCamera) {
            if (uri.toString().contains("com.google.android.apps.photos"))
                loadUriBitmap(uri);
            else if (uri.toString().contains("/images/")) {
                showImage(queryColumn(uri, MediaStore.Images.Media.DATA));
            } else {
                saveFullImageButton.setVisibility(View.GONE);
                saveContainer.setVisibility(View.VISIBLE);
                taskBar.setVisibility(View.VISIBLE);
                cropImageView.setImageUriAsync(uri);
            }
        }
    }

    private void saveBitmap(Bitmap bitmap) {

        if (bitmap == null)
            finishWithError();

        // A named save keeps the caller's exact file name; the unnamed save passes subDir to
        // MediaFileManager instead.
        if (!TextUtils.isEmpty(imageName))
            MediaFileManager.getInstance().saveBitmapNamed(bitmap, null, imageName, MediaFileManager.Directory.MEDIA, this);
        else
            MediaFileManager.getInstance().saveBitmap(bitmap, subDir, MediaFileManager.Directory.MEDIA, this);
    }

    @Override
    public void onFileSaved(final String fileName) {
        final boolean success = fileName != null;
        final Intent data = new Intent();
        data.putExtra("IMAGE_NAME", fileName);
        data.putExtra("IMAGE_TYPE", imageType);
        data.putExtra("IS_WALLPAPER", isWallpaper);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }
}
