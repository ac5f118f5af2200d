/*
 * Imitates Spectrum's colour dialog with a plain four-column grid of round swatches, which
 * onCreateDialog builds from the arguments that the Builder stores.
 */
package com.thebluealliance.spectrum;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for Spectrum's SpectrumDialog (com.thebluealliance:spectrum 0.7.1 is built on the
 * com.android.support libraries, which Maven Central does not serve). A dialog with a grid of
 * colour swatches from an int array resource. A tap selects a swatch; with dismissOnColorSelected
 * it reports the colour at once, otherwise the positive button reports the selected colour. Any
 * other close reports a negative result with the colour selected last.
 */
public class SpectrumDialog extends DialogFragment {

    private static final String COLORS = "colors", TITLE = "title", POSITIVE = "positive",
            DISMISS_ON_SELECT = "dismissOnSelect", SELECTED = "selected";

    private OnColorSelectedListener listener;
    private int selectedColor;
    private boolean reported;

    public interface OnColorSelectedListener {
        void onColorSelected(boolean positiveResult, int color);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Context context = requireContext();
        int[] colors = args.getIntArray(COLORS) != null ? args.getIntArray(COLORS) : new int[0];
        selectedColor = savedInstanceState != null ? savedInstanceState.getInt(SELECTED)
                : (colors.length > 0 ? colors[0] : Color.BLACK);
        final boolean dismissOnSelect = args.getBoolean(DISMISS_ON_SELECT, true);

        final GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        final int size = dp(context, 48), margin = dp(context, 8);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin);
        for (final int color : colors) {
            View swatch = new View(context);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    markSelected(grid);
                    if (dismissOnSelect) {
                        report(true);
                        dismiss();
                    }
                }
            });
            swatch.setTag(color);
            grid.addView(swatch);
        }
        markSelected(grid);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(args.getCharSequence(TITLE))
                .setView(grid);
        if (!dismissOnSelect) {
            CharSequence positive = args.getCharSequence(POSITIVE);
            builder.setPositiveButton(positive != null ? positive : context.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            report(true);
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.create();
    }

    private void markSelected(GridLayout grid) {
        int stroke = dp(grid.getContext(), 3);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View swatch = grid.getChildAt(i);
            int color = (Integer) swatch.getTag();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (color == selectedColor)
                circle.setStroke(stroke, Color.DKGRAY);
            swatch.setBackground(circle);
        }
    }

    private void report(boolean positive) {
        if (reported)
            return;
        reported = true;
        if (listener != null)
            listener.onColorSelected(positive, selectedColor);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        report(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED, selectedColor);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private final Bundle args = new Bundle();
        private OnColorSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The swatches: an int array resource of colours. */
        public Builder setColors(int colorsArrayRes) {
            args.putIntArray(COLORS, context.getResources().getIntArray(colorsArrayRes));
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            args.putCharSequence(POSITIVE, text);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(TITLE, title);
            return this;
        }

        public Builder setDismissOnColorSelected(boolean dismiss) {
            args.putBoolean(DISMISS_ON_SELECT, dismiss);
            return this;
        }

        public Builder setOnColorSelectedListener(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public SpectrumDialog build() {
            SpectrumDialog dialog = new SpectrumDialog();
            dialog.setArguments(new Bundle(args));
            dialog.listener = listener;
            return dialog;
        }
    }
}
