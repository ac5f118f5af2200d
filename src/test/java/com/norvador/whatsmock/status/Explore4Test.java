package com.norvador.whatsmock.status;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.StatusViewActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Explore4Test {
    static void touch(View button, int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 500, 10, 0));
        TestSupport.settle();
    }
    static void pass(long ms) { org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS); TestSupport.settle(); }

    @Test
    public void explore() throws Exception {
        TestSupport.grantAll();
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(gallery, filter);
        File photo = new File(TestSupport.app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(ExploreTest.MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        DatabaseManager.getInstance(TestSupport.app());
        TestSupport.await(() -> { try { return Explore3Test.db(() -> Explore3Test.dm().getStatus()) != null; } catch (Exception e) { return false; } });
        long cara = Explore3Test.status("Cara", false, false);
        long ben = Explore3Test.status("Ben");
        long mine = Explore3Test.status(null, false);
        Intent intent = new Intent(TestSupport.app(), StatusViewActivity.class).putExtra("STATUS_ID", cara).putExtra("STATUS_VIEWED_COUNT", 0).putExtra("IS_MY_STATUS", false);
        StatusViewActivity sv = TestSupport.start(StatusViewActivity.class, intent).get();
        sv.findViewById(R.id.tvReply).performClick();
        View record = sv.findViewById(R.id.recordButton);
        touch(record, MotionEvent.ACTION_DOWN);
        pass(1000);
        pass(3400);
        touch(record, MotionEvent.ACTION_UP);
        Thread.sleep(300); TestSupport.settle();
        System.out.println("CONV1 " + ExploreTest.rows("SELECT * FROM conversation WHERE isStatusReply=1"));
        sv.findViewById(R.id.tvReply).performClick();
        sv.findViewById(R.id.btAttach).performClick();
        sv.findViewById(R.id.rlChooseImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sv).getNextStartedActivityForResult();
        System.out.println("PICK " + pick.requestCode + " " + pick.intent + pick.intent.getExtras());
        MediaPickerActivity picker = TestSupport.start(MediaPickerActivity.class, pick.intent).get();
        ShadowActivity.IntentForResult galleryRequest = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(galleryRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.await(() -> ((com.theartofdev.edmodo.cropper.CropImageView) picker.findViewById(R.id.cropImageView)).getCroppedImage() != null);
        picker.findViewById(R.id.tvSave).performClick();
        TestSupport.await(picker::isFinishing);
        System.out.println("PICKRES " + shadowOf(picker).getResultIntent().getExtras());
        shadowOf(sv).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Thread.sleep(300); TestSupport.settle();
        sv.findViewById(R.id.tvReply).performClick();
        sv.findViewById(R.id.btAttach).performClick();
        sv.findViewById(R.id.rlChooseVideo).performClick();
        pick = shadowOf(sv).getNextStartedActivityForResult();
        System.out.println("PICKV " + pick.requestCode + " " + pick.intent);
        shadowOf(sv).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        Thread.sleep(300); TestSupport.settle();
        System.out.println("CONV2 " + ExploreTest.rows("SELECT * FROM conversation WHERE isStatusReply=1"));
        sv.finish();
        intent = new Intent(TestSupport.app(), StatusViewActivity.class).putExtra("STATUS_ID", mine).putExtra("STATUS_VIEWED_COUNT", 0).putExtra("IS_MY_STATUS", true);
        StatusViewActivity me = TestSupport.start(StatusViewActivity.class, intent).get();
        System.out.println("ME " + TestSupport.texts(me.getWindow().getDecorView()));
        me.findViewById(R.id.tvSeenCount).performClick();
        TestSupport.settle();
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) me.getSupportFragmentManager().findFragmentByTag("ContactPickerDialog");
        System.out.println("PICKER " + TestSupport.texts(d.getDialog().getWindow().getDecorView()));
        ExploreTest.clickRow((RecyclerView) d.getDialog().findViewById(R.id.rvContact), "Ben");
        ((android.widget.EditText) me.findViewById(R.id.etMessage)).setText("Love it");
        me.findViewById(R.id.ibSendOutGoing).performClick();
        Thread.sleep(300); TestSupport.settle();
        System.out.println("CONV3 " + ExploreTest.rows("SELECT * FROM conversation WHERE isStatusReply=1"));
        System.out.println("FILES " + java.util.Arrays.toString(new File(TestSupport.app().getExternalFilesDir(null), ".").list()));
    }
}
