/*
 * Offers a grid of built-in sample photos; picking one hands its bitmap to the host editor
 * activity. The resources listed in photo_editor_photos are decoded once in onCreate, each
 * downsampled toward 120 by 120 pixels, and the resulting list is shared with the adapter built in
 * onCreateView. Clicks come back from that adapter through onImageClick.
 */
package com.norvador.whatsmock.editor;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utility_activities.PhotoEditorActivity;

import java.util.ArrayList;

public class PhotoEditFragment extends Fragment implements PhotoEditImageAdapter.OnImageClickListener {

    private ArrayList<Bitmap> bitmaps;
    public RecyclerView recyclerView;

    /**
     * Two passes: the first only reads the resource's dimensions into options without allocating
     * pixels, and the second decodes using the sample size computed from them.
     */
    public Bitmap decodeSampledBitmap(Resources res, int resource,
                                      int width, int height) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resource, options);


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resource, options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int iconId;
            TypedArray ta = getResources().obtainTypedArray(R.array.photo_editor_photos);
            bitmaps = new ArrayList<>();
            // A failure on any entry, including running out of memory, stops the loop, so the grid
            // shows only the photos decoded before it.
            for (int i = 0; i < ta.length(); i++) {
                try {
                    iconId = ta.getResourceId(i, -1);
                    Bitmap bm = decodeSampledBitmap(getActivity().getResources(), iconId, 120, 120);
                    bitmaps.add(bm);
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
            }
            ta.recycle();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_photo_edit_image, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_main_photo_edit_image_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        PhotoEditImageAdapter adapter = new PhotoEditImageAdapter(getActivity(), bitmaps);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the request. For
     * an 800-wide, 1000-high image and 120 by 120, the halves are 400 and 500: size 1 passes (400,
     * 500) and becomes 2, 2 passes (200, 250) and becomes 4, and 4 fails because 100 is below 120.
     * The result is 4, which gives a 200 by 250 decode. An image that is already within bounds
     * gets 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int width,
                                     int height) {

        // Raw dimensions of bitmap
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;

        int inSampleSize = 1;

        if (rawHeight > height || rawWidth > width) {

            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Double the sample size while both halved dimensions still reach the requested size.
            while (halfHeight / inSampleSize >= height && halfWidth / inSampleSize >= width) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    public void onImageClick(Bitmap bitmap) {
        // Does nothing if the host is not a PhotoEditorActivity.
        if (getActivity() instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) getActivity()).setBitmap(bitmap);
        }
    }
}
