/*
 * Runs as one JUnit test under Robolectric. It grants every permission the manifest requests and
 * builds the start intent from system properties. It launches that activity, then follows
 * in-package start requests for up to five more hops. It renders the final window, plus any dialog
 * still showing, into one bitmap. State passes only through the intent, the current Activity and
 * the bitmap. The static helpers are used in order: launch for each hop, draw, then printTexts for
 * each window.
 */
package com.norvador.whatsmock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start, not a test: starts the app under Robolectric as its host would (the Application from
 * the manifest, then the launcher or the activity named in -Dstart.activity with the extras in
 * -Dstart.extras, "key=value,key=long:5,key=bool:true") on a phone-sized screen, follows the
 * activities it starts, saves a picture of the window to target/screen.png and prints the texts on
 * screen. Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WhatsFakeApplication.class, qualifiers = "w411dp-h891dp-xhdpi")
public class AppStarter {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // All permissions the manifest requests are granted before launch, so the app's permission
        // checks see them as granted.
        shadowOf(app).grantPermissions(info.requestedPermissions);

        String name = System.getProperty("start.activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty name starts the splash screen, and a name with a dot is taken as a full class
        // name. A bare name gets the app's package prepended, e.g. SplashScreenActivity becomes
        // com.norvador.whatsmock.SplashScreenActivity.
        intent.setClassName(app, name.isEmpty() ? SplashScreenActivity.class.getName()
                : name.contains(".") ? name : "com.norvador.whatsmock." + name);
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            // Pairs without "=" are skipped, which also covers the empty default.
            if (!pair.contains("=")) continue;
            // The value is cut at the first "=", so "note=a=b" stores "a=b" under note. Values
            // cannot contain commas, because commas split the pairs.
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // The prefix picks the extra's type: "id=long:5" puts a long 5, "n=int:3" an int and
            // "on=bool:true" a boolean; anything else stays a String. A malformed number throws
            // NumberFormatException and ends the run.
            if (value.startsWith("long:")) intent.putExtra(key, Long.parseLong(value.substring(5)));
            else if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(key, value);
        }

        Activity activity = launch(intent);
        // At most five more activities are followed.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The walk stops at the first missing start request, at one without an explicit
            // component, and at one aimed at another package.
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) break;
            activity = launch(next);
        }

        View root = activity.getWindow().getDecorView();
        // The activity's window is drawn first, so a dialog is composited on top of these pixels.
        Bitmap bitmap = draw(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // The latest dialog may already be dismissed, so isShowing decides whether it is drawn and
        // printed.
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            Bitmap over = draw(dialogRoot);
            Canvas canvas = new Canvas(bitmap);
            // The translucent black scrim goes under the dialog, which is then centred. On the 411
            // dp xhdpi screen (822 px wide), a 600 px wide dialog starts at x 111.
            canvas.drawColor(0x99000000);
            canvas.drawBitmap(over, (bitmap.getWidth() - over.getWidth()) / 2f, (bitmap.getHeight() - over.getHeight()) / 2f, null);
            System.out.println("Dialog:");
            printTexts(dialogRoot);
        }
        File out = new File("target/screen.png");
        // try-with-resources closes the stream even if compress throws. The target directory must
        // already exist, or FileOutputStream throws.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so launch needs one. asSubclass
        // throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // window is attached and laid out before anything is drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advancing the main looper by 3 seconds runs posted and delayed work due in that time.
        // This happens before the next start request is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    /** Draws the window at the size the screen laid it out. */
    private static Bitmap draw(View root) {
        // Math.max keeps both sides at least 1 px, because createBitmap throws on a zero size when
        // a window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows under transparent parts of the window instead of leaving them
        // transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        return bitmap;
    }

    private static void printTexts(View view) {
        // A view that is not visible ends the walk for its whole subtree, so its children's texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each TextView with text, buttons included, prints on its own line with a two-space
        // indent. The order is a parent before its children, and children in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
