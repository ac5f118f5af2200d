/*
 * Shows a title line with an optional subtitle line stacked vertically. The two text views are
 * bound lazily on the first bindTo. Existing children are searched in child order first, and
 * styled single-line, end-ellipsized views are created only for the slots still empty. After that
 * the same two views are reused for every bind.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title over a subtitle, as in the profile's collapsing toolbar. Uses its first two TextView
 * children, or makes them when the layout gives none.
 */
public class HeaderView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    public HeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    private void findOrCreateViews() {
        // titleView is set on the first call and never cleared, so it guards the search. If a
        // layout supplies only one TextView, the subtitle is created on that first call.
        if (titleView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first TextView becomes the title and the second the subtitle. Any further
            // TextViews and all non-text children are ignored.
            if (child instanceof TextView) {
                if (titleView == null) {
                    titleView = (TextView) child;
                } else if (subtitleView == null) {
                    subtitleView = (TextView) child;
                }
            }
        }
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // Created views are appended after any existing children, so they stack below them.
            addView(titleView);
        }
        if (subtitleView == null) {
            subtitleView = new TextView(getContext());
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(subtitleView);
        }
    }

    /** An empty subtitle is hidden. */
    public void bindTo(String title, String subtitle) {
        findOrCreateViews();
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // TextUtils.isEmpty treats null the same as an empty string. GONE frees the line's space,
        // so the title is laid out alone.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
