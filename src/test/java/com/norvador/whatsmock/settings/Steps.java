package com.norvador.whatsmock.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The user's steps the settings tests share: menu items, the text dialog, alert buttons; Room reads off the main thread. */
final class Steps {
    private Steps() {
    }

    static <T> T db(Callable<T> read) {
        try {
            return Executors.newSingleThreadExecutor().submit(read).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the overflow menu (ibMore) and taps the item with this id. */
    static void menu(FragmentActivity activity, int itemId) {
        activity.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        ListView list = null;
        for (View root : windowRoots()) if (find(root, ListView.class) != null) list = find(root, ListView.class);
        if (list == null) throw new AssertionError("no menu shown");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItemImpl && ((MenuItemImpl) item).getItemId() == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                TestSupport.settle();
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }

    /** Types into the open text dialog (EditTextDialog) and taps its OK. */
    static void type(FragmentActivity activity, String text) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditTextDialog");
        if (dialog == null || dialog.getDialog() == null) throw new AssertionError("no text dialog shown");
        Dialog window = dialog.getDialog();
        ((EditText) window.findViewById(R.id.etAppName)).setText(text);
        window.findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the alert dialog on top. */
    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestSupport.settle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;

    /** Waits until the view shows the text, letting frames pass so lists lay out. */
    static void shown(View view, String text) {
        try {
            TestSupport.await(() -> {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return TestSupport.texts(view).contains(text);
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + TestSupport.texts(view));
        }
    }

    /** Answers the system's permission prompt on top of the activity; returns what was asked: "code permission". */
    static String answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? 0 : -1);
        if (grant) shadowOf(TestSupport.app()).grantPermissions(request.requestedPermissions);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        TestSupport.settle();
        return (request.requestCode & 0xffff) + " " + request.requestedPermissions[0];
    }

    /** A gallery app on the device and a picture in it (400 x 300). */
    static File galleryPicture() throws Exception {
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_GET_CONTENT);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(gallery, images);
        File picture = new File(TestSupport.app().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** Runs the picture picker that from started: the gallery hands back the picture, the user turns it once and saves; the result goes back to from. */
    static void pickPicture(Activity from, ShadowActivity.IntentForResult toPicker, File picture) throws Exception {
        Class<? extends Activity> type = Class.forName(toPicker.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity picker = TestSupport.start(type, toPicker.intent).get();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageView crop = picker.findViewById(R.id.cropImageView);
        TestSupport.await(() -> crop.getCroppedImage() != null);
        picker.findViewById(R.id.ibRotateLeft).performClick();
        picker.findViewById(R.id.tvSave).performClick();
        TestSupport.await(picker::isFinishing);
        shadowOf(from).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.settle();
    }

    @SuppressWarnings("unchecked")
    static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
