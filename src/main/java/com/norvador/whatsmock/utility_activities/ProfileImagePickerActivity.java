/*
 * Lets the user pick a picture, crop it and save it as a profile image, then returns the saved
 * file name to the caller. onCreate asks for storage permission if it is missing, reads an
 * optional target "IMAGE_NAME", wires the buttons and immediately opens a chooser of image
 * sources. onActivityResult turns the picker's answer into a Uri, and handlePickedUri loads it
 * into the crop view by one of several routes. Save crops, scales and stores the bitmap in the
 * PROFILE directory, and onFileSaved sets the result and finishes. A cancelled pick, an empty path
 * or an exception while handling the result ends with RESULT_CANCELED.
 */
package com.norvador.whatsmock.utility_activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.norvador.whatsmock.BaseActivity;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileImagePickerActivity extends BaseActivity implements View.OnClickListener, MediaFileManager.SaveBitmapTask.SaveCallback {

    private CropImageView cropView;
    private String imageName;
    /**
     * Used by onActivityResult whenever the result is treated as a camera image or carries no Uri.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_image_picker);

        if(!PermissionManager.getInstance().hasStorageAccess(getApplicationContext()))
            PermissionManager.getInstance().requestWriteStoragePermissions(this, "", 1);

        Intent intent = getIntent();
        // When set, cropAndSaveImage saves under this name; otherwise MediaFileManager picks the
        // name.
        if (intent != null && intent.hasExtra("IMAGE_NAME")) {
            imageName = intent.getStringExtra("IMAGE_NAME");
        }

        // The views must be bound before the picker starts, because every result path writes into
        // cropView.
        setupViews();
        launchImagePicker();
    }




    private void launchImagePicker() {
        Intent getImageFromGalleryIntent = buildPickerIntent();
        startActivityForResult(getImageFromGalleryIntent, 6003);
    }

    /**
     * Builds one explicit intent per activity that answers GET_CONTENT for images. The main choice
     * is the system DocumentsActivity when it is present, otherwise the last one found, or the
     * generic intent if none were found. For example, with resolvers A, B and DocumentsActivity,
     * the main entry is DocumentsActivity and A and B become the extra entries.
     */
    public Intent buildPickerIntent() {
        final List<Intent> pickerIntents = new ArrayList<Intent>();
        final PackageManager packageManager = getPackageManager();
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        final List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            final Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            pickerIntents.add(intent);
        }

        Intent mainIntent = pickerIntents.isEmpty() ? galleryIntent : pickerIntents.get(pickerIntents.size() - 1);
        for (Intent intent : pickerIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }

        // Removing the main intent keeps it from being listed twice. When the generic intent is
        // the main one, it is not in the list and nothing is removed.
        pickerIntents.remove(mainIntent);

        final Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pickerIntents.toArray(new Parcelable[pickerIntents.size()]));
        return chooserIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 6003) {
                    // The result counts as a camera result when no data came back or its action is
                    // ACTION_IMAGE_CAPTURE.
                    final boolean isCamera = data == null || (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
                    Uri selectedImageUri = isCamera ? cameraUri : (data == null ? null : data.getData());
                    // Starts as true so that a missing Uri falls back to cameraUri and takes the
                    // camera route. Otherwise it follows isCamera, so a normal gallery Uri gives
                    // false.
                    boolean isCameraImage = true;
                    if (selectedImageUri == null) {
                        selectedImageUri = cameraUri;
                    } else {
                        isCameraImage = isCamera;
                    }
                    handlePickedUri(selectedImageUri, isCameraImage);
                } else {
                    cancelAndFinish();
                }
            } else {
                cancelAndFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelAndFinish();
        }
    }

    /**
     * Non-camera Uris take one of three routes. Google Photos Uris are decoded through the content
     * resolver at sampled size. Uris containing "/images/" are turned into a file path from the
     * media-store DATA column. Any other Uri is loaded asynchronously by the crop view. Camera
     * images use the Uri's path as a file path.
     */
    private void handlePickedUri(Uri uri, boolean isCameraImage) {
        if(!isCameraImage) {
            if(uri.toString().contains("com.google.android.apps.photos")) {
                loadImageFromUri(uri);
            } else if(uri.toString().contains("/images/")) {
                String picturePath = queryColumnValue(uri, MediaStore.Images.Media.DATA);
                showPickedImage(picturePath);
            } else {
                cropView.setImageUriAsync(uri);
            }
        } else {
            String picturePath  = new File(uri.getPath()).getAbsolutePath();
            showPickedImage(picturePath);
        }
    }

    private void showPickedImage(String picturePath) {
        // A null or empty path, for instance from a failed column query, cancels the pick.
        if(TextUtils.isEmpty(picturePath)) {
            cancelAndFinish();
            return;
        }

        // load smaller sized bitmap to display on the layout

        Bitmap resizedBitmap = MediaFileManager.decodeFileSampled(picturePath, 1024, 1024);
        // Rotating by the file's EXIF data makes the crop view show the photo upright.
        resizedBitmap = MediaFileManager.rotateBitmapByExif(resizedBitmap, picturePath);

        cropView.setImageBitmap(resizedBitmap);
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void setupViews() {
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        findViewById(R.id.ibFlip).setOnClickListener(this);
        findViewById(R.id.ibRotateLeft).setOnClickListener(this);
        findViewById(R.id.ibRotateRight).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);

    }

    private void loadImageFromUri(Uri imagePath) {
        if(imagePath == null) {
            cancelAndFinish();
            return;
        }
        try {
            Bitmap getBitmap = MediaFileManager.decodeUriSampled(this, imagePath, 1024, 1024);
            cropView.setImageBitmap(getBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            cancelAndFinish();
        }
    }

    /**
     * Reads the given column from the first row of the query result. Any exception, including one
     * from a null cursor in either the read or the close, is caught, and null is returned, which
     * showPickedImage turns into a cancel.
     */
    private String queryColumnValue(Uri imagePath, String column) {
        String filePathColumn = column;
        String picturePath = null;
        try {
            String[] filePathColumn2 = {filePathColumn};
            Cursor cursor = getContentResolver().query(imagePath, filePathColumn2, null, null, null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn2[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return picturePath;
    }

    /**
     * The crop is scaled with a limit of 500 and saved to PROFILE with no sub directory. On an
     * exception the activity finishes without calling setResult, so the caller gets
     * RESULT_CANCELED.
     */
    private void cropAndSaveImage() {
        try {
            Bitmap croppedImage = cropView.getCroppedImage();
            Bitmap bmp = MediaFileManager.scaleBitmap(croppedImage, 500);
            // do save file
            if(!TextUtils.isEmpty(imageName))
                MediaFileManager.getInstance().saveBitmapNamed(bmp, null, imageName, MediaFileManager.Directory.PROFILE, this);
            else
                MediaFileManager.getInstance().saveBitmap(bmp, null, MediaFileManager.Directory.PROFILE, this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibFlip:
                cropView.flipImageHorizontally();
                break;
            case R.id.ibRotateLeft:
                cropView.rotateImage(-90);
                break;
            case R.id.ibRotateRight:
                cropView.rotateImage(90);
                break;
            case R.id.tvSave:
                cropAndSaveImage();
                break;
            case R.id.ibBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileSaved(String fileName) {
        String message;
        boolean success = true;
        if(fileName != null) {
            success = true;
            message = "Image saved " + fileName;
            Logger.passThrough(getApplicationContext(), message);
        } else {
            message = "Image save failed...";
            success = false;
            Logger.passThrough(getApplicationContext(), message);
        }
        final Intent result = new Intent();
        result.putExtra("IMAGE_NAME", fileName);
        final boolean finalSuccess = success;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(finalSuccess? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                finish();
            }
        });
    }
}
