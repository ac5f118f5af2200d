package com.norvador.whatsmock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The user's steps and the device's stand-ins that the area tests share: menus, dialogs, lists, the gallery, the database. */
public final class TestSteps {
    private TestSteps() {
    }

    /** Room refuses the main thread, which is the test thread here. */
    public static <T> T db(Callable<T> work) {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            worker.shutdown();
        }
    }

    public static DatabaseManager dm() {
        return DatabaseManager.getInstance(TestSupport.app());
    }

    /** A contact as the contact editor stores it, with only its name. */
    public static ContactEntity contact(String name) {
        ContactEntity c = new ContactEntity();
        c.setDisplayName(name);
        c.setContactId(db(() -> dm().insertContact(c)));
        return c;
    }

    /** MainActivity started as the launcher leaves it, then moved to the given tab. */
    public static MainActivity mainOnTab(int tab) {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        ((ViewPager) main.findViewById(R.id.vpMainViewPager)).setCurrentItem(tab);
        TestSupport.settle();
        return main;
    }

    /** Opens the screen's overflow (ibMore) and taps the item with the given id. */
    public static void menu(Activity activity, int itemId) {
        activity.findViewById(R.id.ibMore).performClick();
        TestSupport.settle();
        tapPopupItem(itemId);
    }

    /** Taps the item with the given id in the popup menu on screen (the topmost that shows it). */
    public static void tapPopupItem(int itemId) {
        List<View> roots = windowRoots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find(roots.get(r), ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItemImpl && ((MenuItemImpl) item).getItemId() == itemId) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                    TestSupport.settle();
                    return;
                }
            }
        }
        throw new AssertionError("menu item not shown");
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    public static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((android.app.AlertDialog) dialog).getButton(which).performClick();
        TestSupport.settle();
    }

    public static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Lets the screen's delayed tasks run. */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        TestSupport.settle();
    }

    /** A finger on the screen at (x, y) in the window, held for the given time: DOWN and UP through the window. */
    public static void press(Activity activity, float x, float y, long hold) {
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pass(hold);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.settle();
    }

    /** A finger at the middle of the view where it is on screen. */
    public static void press(Activity activity, View view, long hold) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        press(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, hold);
    }

    /** Waits until the view shows the text, letting frames pass so lists lay out. */
    public static void shown(View view, String text) {
        try {
            TestSupport.await(() -> {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return TestSupport.texts(view).contains(text);
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + TestSupport.texts(view));
        }
    }

    /** Lays the list out on a phone-sized screen so its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row of a list (dialog or screen) whose texts contain the given text, after a layout. */
    public static View row(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + TestSupport.texts(list));
    }

    public static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        TestSupport.settle();
    }

    /** The device's media store, as far as the app asks it: a stand-in answers query; nothing is written. */
    public abstract static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Registers the stand-in as the device's media store. */
    public static void mediaStore(Class<? extends MediaStoreStandIn> type) {
        Robolectric.setupContentProvider(type, MediaStore.AUTHORITY);
    }

    /** A gallery app on the device that answers "get an image". */
    public static void galleryApp() throws Exception {
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_GET_CONTENT);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(gallery, images);
    }

    /** A picture of the given size in the app's cache, as a gallery app hands one back. */
    public static File cachedPicture(String name, int width, int height) throws Exception {
        File picture = new File(TestSupport.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * Runs the picture picker that from started: the gallery hands back the picture, the user taps the
     * given buttons (turn, flip...) once the crop is ready and saves; the result goes back to from.
     */
    public static void pickPicture(Activity from, ShadowActivity.IntentForResult toPicker, File picture, int... taps) {
        Class<? extends Activity> type = ReflectionHelpers.loadClass(TestSteps.class.getClassLoader(), toPicker.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity picker = TestSupport.start(type, toPicker.intent).get();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageView crop = picker.findViewById(R.id.cropImageView);
        TestSupport.await(() -> crop.getCroppedImage() != null);
        for (int tap : taps) picker.findViewById(tap).performClick();
        picker.findViewById(R.id.tvSave).performClick();
        TestSupport.await(picker::isFinishing);
        shadowOf(from).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.settle();
    }

    /** The root views of all windows on screen (activities, dialogs, popups), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(instance);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first visible view of the type under the view. */
    public static <T extends View> T find(View view, Class<T> type) {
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
