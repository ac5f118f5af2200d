/*
 * Turns a few user actions into system intents or files. Store pages open through the market
 * scheme and fall back to the web address. App sharing builds one text line from the app name and
 * its web store address, and sends it either through the system chooser or to a single named
 * package after checking that the package is installed. Screenshots draw the activity's window
 * into a bitmap and write it as a PNG under a per-app pictures folder. Each method is static,
 * holds no state, and returns quietly or reports through a toast when its context or target is
 * missing.
 */
package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.norvador.whatsmock.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Screenshots, the Play Store and sharing the app.
 */
public class ShareUtils {

    /**
     * The market scheme opens the store app; the https form below is the fallback when no activity
     * handles the market scheme, and it also works in a browser.
     */
    private static final String PLAY_STORE_URI = "market://details?id=";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
            // reaching the next line means the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** This app's store page. */
    public static void openPlayStore(Activity activity) {
        if (activity == null) return;
        openPlayStoreById(activity, activity.getPackageName());
    }

    /** The store page of packageName in the Play Store app, or in the browser without it. */
    public static void openPlayStoreById(Context context, String packageName) {
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URI + packageName));
        // NEW_TASK is needed because this method accepts any Context, and starting an activity
        // from a non-Activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e1) {
                // When neither the store app nor a browser can take the intent, nothing opens and
                // the call returns normally.
                e1.printStackTrace();
            }
        }
    }

    private static String shareText(Context context) {
        return context.getString(R.string.app_name) + " " + PLAY_STORE_URL + context.getPackageName();
    }

    /** Shares the app's store link through the system chooser. */
    public static void shareApp(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText(activity));
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Sends the app's store link with WhatsApp (packageName). */
    public static void openWhatsApp(Activity activity, String packageName) {
        if (activity == null) return;
        // The install check comes first, so a missing package shows the toast instead of an
        // ActivityNotFoundException.
        if (!isPackageInstalled(activity, packageName)) {
            Logger.showToast(activity, "WhatsApp" + " " + activity.getString(R.string.is_not_installed));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage limits the send intent to that one package, so no chooser appears.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, shareText(activity));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The package can be installed yet have no activity for text/plain sends; that case
            // shows the same toast.
            Logger.showToast(activity, "WhatsApp" + " " + activity.getString(R.string.is_not_installed));
        }
    }

    /**
     * Draws the activity's window into a PNG in the app's pictures folder. Returns the file's
     * path, or null on failure.
     */
    public static String takeScreenshot(Activity activity) {
        if (activity == null || activity.getWindow() == null) return null;
        View root = activity.getWindow().getDecorView().getRootView();
        // Before the first layout the decor view measures 0 x 0, and Bitmap.createBitmap rejects a
        // zero size, so this returns null early.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return null;
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback is a
        // Pictures folder inside internal storage.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) return null;
        File file = new File(dir, "Screenshot_" + System.currentTimeMillis() + ".png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw renders the whole view hierarchy as it is at this moment into the bitmap's
            // canvas.
            root.draw(canvas);
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return null;
                }
            } finally {
                // Recycling in finally frees the pixel memory whether compress succeeded, returned
                // false or threw.
                bitmap.recycle();
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Deleting removes a partly written file left by a failed write.
            file.delete();
            return null;
        }
    }
}
