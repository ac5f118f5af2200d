/*
 * Shows a list of colour ints as clickable swatches and reports the tapped colour to an optional
 * OnColorSelectedListener. Each bound row gets a layered background of a white oval under an oval
 * in the row's colour, built afresh on every bind.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.pro.R;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {
    private LayoutInflater inflater;
    private List<Integer> colors;
    /**
     * Null until setOnColorSelectedListener is called, and taps before then are ignored. It is
     * read at click time, so it can be set after the rows exist.
     */
    private OnColorSelectedListener selectionListener;

    public ColorPickerAdapter(Context context, List<Integer> colors) {
        inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        ColorViewHolder viewHolder = new ColorViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        applyColorBackground(holder.colorView, colors.get(position));
    }

    @Override
    public int getItemCount() {
        // There is no null check: the colour list passed in must not be null.
        return colors.size();
    }

    /**
     * LayerDrawable paints its layers in array order, so the colour oval is drawn over the white
     * one. The 20 and 5 pixel bounds are only initial, because as a view background the drawable
     * is resized to the view.
     */
    private void applyColorBackground(View colorView, int color) {
        colorView.setVisibility(View.VISIBLE);

        final ShapeDrawable colorDrawable = new ShapeDrawable(new OvalShape());
        colorDrawable.setIntrinsicHeight(20);
        colorDrawable.setIntrinsicWidth(20);
        colorDrawable.setBounds(new Rect(0, 0, 20, 20));
        colorDrawable.getPaint().setColor(color);

        final ShapeDrawable whiteDotDrawable = new ShapeDrawable(new OvalShape());
        whiteDotDrawable.setIntrinsicHeight(5);
        whiteDotDrawable.setIntrinsicWidth(5);
        whiteDotDrawable.setBounds(new Rect(0, 0, 5, 5));
        whiteDotDrawable.getPaint().setColor(Color.WHITE);
        // Under LayerDrawable's default nesting mode, this padding of 10 on each side insets the
        // layers after it, here the colour oval.
        whiteDotDrawable.setPadding(10, 10, 10, 10);

         Drawable[] drawArray = new Drawable[]{whiteDotDrawable, colorDrawable};
        LayerDrawable drawable = new LayerDrawable(drawArray);
        colorView.setBackgroundDrawable(drawable);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.color_picker_view);
            // The colour is looked up by adapter position at click time, so the tapped row reports
            // the colour it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectionListener != null) {
                        selectionListener.onColorSelected(colors.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectionListener = listener;
    }


    public interface OnColorSelectedListener{
        void onColorSelected(int color);
    }
}
