package com.norvador.whatsmock.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.norvador.whatsmock.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

/** The device around the media screens: pictures in the media store, a list laid out. */
final class Gallery {
    private Gallery() {
    }

    /**
     * A picture in the media store, as a camera app leaves it: the row first, then the file at the
     * path the store gave it. With no size the file is missing, as when it was deleted meanwhile.
     */
    static Uri picture(String name, long takenAt, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put("datetaken", takenAt);
        Uri uri = TestSupport.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file = new File(path(uri));
        file.getParentFile().mkdirs();
        if (width > 0) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return uri;
    }

    static String path(Uri uri) {
        try (Cursor cursor = TestSupport.app().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** Lays a list out on a phone-sized screen, so that it makes its rows. */
    static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
    }
}
