package com.norvador.whatsmock.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utility_activities.CameraActivity;
import com.norvador.whatsmock.utility_activities.PhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        TestSupport.grantAll();
        File photo = new File(TestSupport.app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("DECODE " + BitmapFactory.decodeFile(photo.getPath()) + " len " + photo.length());
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "beach.png");
        v.put("datetaken", 1000L);
        Uri u = TestSupport.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        System.out.println("INSERT " + u);
        Cursor c = TestSupport.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null);
        c.moveToFirst();
        File f = new File(c.getString(0)); f.getParentFile().mkdirs();
        try (java.io.OutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("QUERY " + c.getCount() + " " + c.getString(0) + " " + new File(c.getString(0)).length());
        Intent i = new Intent(TestSupport.app(), CameraActivity.class);
        i.putExtra("SUB_DIR", "7");
        CameraActivity cam = TestSupport.start(CameraActivity.class, i).get();
        RecyclerView rv = cam.findViewById(R.id.rvGallery);
        System.out.println("RV " + rv.getAdapter() + " " + rv.getLayoutManager());
        cam.findViewById(R.id.btCameraClick).performClick();
        TestSupport.await(() -> shadowOf(cam).peekNextStartedActivity() != null);
        Intent pe = shadowOf(cam).getNextStartedActivity();
        System.out.println("PE " + pe.getExtras());
        PhotoEditorActivity ed = TestSupport.start(PhotoEditorActivity.class, pe).get();
        System.out.println("ED " + TestSupport.texts(ed.getWindow().getDecorView()));
    }
}
