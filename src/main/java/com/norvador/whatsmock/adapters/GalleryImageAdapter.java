/*
 * Shows a grid of gallery thumbnails. Each SortableLabel in the list holds a file path, and that
 * file is decoded small with Glide. The whole cell gets the caller's click listener, and the
 * cell's tag holds its SortableLabel so the listener can tell which image was picked.
 */
package com.norvador.whatsmock.adapters;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.models.SortableLabel;
import com.norvador.whatsmock.pro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.GalleryImageViewHolder> {
    private ArrayList<SortableLabel> images;
    private View.OnClickListener clickListener;

    public GalleryImageAdapter(ArrayList<SortableLabel> images, View.OnClickListener clickListener) {
        this.images = images;
        this.clickListener = clickListener;
    }
    @Override
    public GalleryImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_gallery_image, null);
        // One listener instance serves every cell, and the tag set at the end of onBindViewHolder
        // identifies the image.
        view.setOnClickListener(clickListener);
        return new GalleryImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryImageViewHolder galleryImageViewHolder, int i) {
        final SortableLabel label = images.get(i);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                galleryImageViewHolder.thumbnail.setBackgroundColor(galleryImageViewHolder.thumbnail.getContext().getColor(R.color.gallery_thumb_bg));
            } else {
                galleryImageViewHolder.thumbnail.setBackgroundColor(galleryImageViewHolder.thumbnail.getContext().getResources().getColor(R.color.gallery_thumb_bg));
            }

            // The label is treated as a file path, and an empty label skips loading. The override
            // decodes the image to 100×100 pixels, and centerCrop fills that square.
            if (!TextUtils.isEmpty(label.getLabel())) {
                Glide.with(galleryImageViewHolder.thumbnail.getContext())
                        .load(new File(label.getLabel()))
                        .apply(new RequestOptions().centerCrop()
                                .override(100, 100))
                        .into(galleryImageViewHolder.thumbnail);
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing colour resource is caught. Any other exception propagates.
            e.printStackTrace();
        }
        // The tag is set even if setting the background failed, so clicks still resolve to the
        // label.
        galleryImageViewHolder.itemView.setTag(label);
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    class GalleryImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public GalleryImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivGalleryThumb);
        }
    }
}
