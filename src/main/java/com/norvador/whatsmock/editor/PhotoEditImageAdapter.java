/*
 * Shows a list of bitmaps as image items and reports a tapped bitmap to an optional listener. The
 * adapter keeps a reference to the list it is given rather than copying it, so items come from the
 * caller's list at bind and click time.
 */
package com.norvador.whatsmock.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;

import java.util.List;

public class PhotoEditImageAdapter extends RecyclerView.Adapter<PhotoEditImageAdapter.ImageViewHolder> {

    private List<Bitmap> bitmaps;
    private LayoutInflater inflater;
    private OnImageClickListener listener;

    public PhotoEditImageAdapter(Context context, List<Bitmap> bitmaps) {
        inflater = LayoutInflater.from(context);
        this.bitmaps = bitmaps;
    }
    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.imageView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    /**
     * May be set after construction or left null; taps are ignored while it is null.
     */
    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.fragment_photo_edit_image_item_list, parent, false);

        return new ImageViewHolder(root);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fragment_photo_edit_image_iv);
            // The position is read at tap time, so a recycled holder reports the bitmap it
            // currently shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(bitmaps.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface OnImageClickListener {
        void onImageClick(Bitmap bitmap);
    }
}
