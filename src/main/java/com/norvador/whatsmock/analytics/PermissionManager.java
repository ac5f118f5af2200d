/*
 * Checks and requests Android runtime permissions for storage, camera, microphone and contacts
 * through one shared instance that holds no state. Each has-method returns false for a null
 * Context and otherwise compares ContextCompat.checkSelfPermission against PERMISSION_GRANTED. All
 * request methods except requestWriteStoragePermissions first ask ActivityCompat whether a
 * rationale should be shown and, if so, pass the caller's message to Logger.passThrough. They then
 * call requestPermissions, and the result arrives in the activity's permission callback under the
 * given request code.
 */
package com.norvador.whatsmock.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.norvador.whatsmock.utils.Logger;

public class PermissionManager {

    private final static PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    private PermissionManager() {
    }

    /**
     * Requires both write and read storage to be granted; this is the same check as
     * hasStorageAccess.
     */
    public boolean hasStoragePermissions(Context context) {
        if (context == null)
            return false;
        return hasWriteStoragePermission(context) && hasReadStoragePermission(context);
    }

    /**
     * The rationale check looks only at CAMERA, although the request also asks for read storage.
     */
    public void requestCameraAndStorage(FragmentActivity activity, String message, int requestCode) {
        if (activity == null)
            return;
        boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        if (shouldRequest) {
            Logger.passThrough(activity.getApplicationContext(), message);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                requestCode);
    }

    public boolean hasReadStoragePermission(Context context) {
        if (context == null)
            return false;
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasRecordAudioPermission(Context context) {
        if (context == null)
            return false;
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same result as hasStoragePermissions: both write and read storage must be granted.
     */
    public boolean hasStorageAccess(Context context) {
        if (context == null)
            return false;
        return hasWriteStoragePermission(context) && hasReadStoragePermission(context);
    }

    public boolean hasWriteStoragePermission(Context context) {
        if (context == null)
            return false;
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasCameraPermission(Context context) {
        if (context == null)
            return false;
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Unlike the camera request methods, this one has no null guard, so the activity must be
     * non-null. The rationale check looks only at read storage.
     */
    public void requestStoragePermissions(FragmentActivity activity, String message, int requestCode) {
        boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (shouldRequest) {
            Logger.passThrough(activity.getApplicationContext(), message);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    public void requestContactsPermission(FragmentActivity activity, String message, int requestCode) {
        boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
        if (shouldRequest) {
            Logger.passThrough(activity.getApplicationContext(), message);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS},
                requestCode);
    }

    public void requestAudioPermission(FragmentActivity activity, String message, int requestCode) {
        boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        if (shouldRequest) {
            Logger.passThrough(activity.getApplicationContext(), message);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                requestCode);
    }

    /**
     * Ignores message and skips the rationale check; it asks for write and read storage together.
     */
    public void requestWriteStoragePermissions(FragmentActivity activity, String message, int requestCode) {
        if (activity == null)
            return;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                requestCode);
    }

    public void requestCameraPermission(FragmentActivity activity, String message, int requestCode) {
        if (activity == null)
            return;
        boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        if (shouldRequest) {
            Logger.passThrough(activity.getApplicationContext(), message);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                requestCode);
    }

    public boolean hasContactsPermission(Context context) {
        if (context == null)
            return false;
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * With hasBoth true, read storage and camera must both be granted; with false, either one is
     * enough. For example, camera granted alone gives false and true respectively.
     */
    public boolean hasCaptureAccess(Context context, boolean hasBoth) {
        if (context == null)
            return false;
        return hasBoth ? (hasReadStoragePermission(context) && hasCameraPermission(context)) : (hasReadStoragePermission(context) || hasCameraPermission(context));
    }
}
