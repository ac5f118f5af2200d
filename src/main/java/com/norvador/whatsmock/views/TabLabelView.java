/*
 * Builds a horizontal, centred row in code. It holds a 14 sp all-caps title, then an 18 dp high
 * count badge and a 6 dp dot, each placed 6 dp after the item before it. The badge and dot start
 * hidden, and setTabBadgeCount and setBadgeVisible toggle them separately, so both can show at
 * once. Their backgrounds come only from the two drawable setters, so the dot draws nothing until
 * one is given.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvador.whatsmock.pro.R;

/**
 * A tab's label: the title, a count badge (hidden at 0) and a dot that marks new content.
 */
public class TabLabelView extends LinearLayout {

    private TextView titleView;
    private TextView badgeView;
    private View dotView;

    public TabLabelView(Context context) {
        super(context);
        init();
    }

    public TabLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts dp to whole pixels for this screen by truncating; at density 2, dp(6) is 12 and
     * dp(18) is 36.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setAllCaps(true);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        badgeView = new TextView(getContext());
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The number takes the tab bar's colour, so it reads on the light and the coloured circles.
        TypedValue barColor = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the colour value itself,
        // which setTextColor needs.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, barColor, true);
        badgeView.setTextColor(barColor.data);
        badgeView.setGravity(Gravity.CENTER);
        // A minimum width equal to the 18 dp height makes a one-digit badge square. The 4 dp side
        // padding lets longer counts widen it.
        badgeView.setMinWidth(dp(18));
        badgeView.setPadding(dp(4), 0, dp(4), 0);
        // Hidden until setTabBadgeCount gets a positive count. A GONE child's margin is left out
        // of the row's measure, so the row has no gap for it.
        badgeView.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(18));
        badgeParams.leftMargin = dp(6);
        addView(badgeView, badgeParams);

        dotView = new View(getContext());
        dotView.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams(dp(6), dp(6));
        dotParams.leftMargin = dp(6);
        addView(dotView, dotParams);
    }

    public void setTabTitle(String title) {
        titleView.setText(title);
    }

    public void setTabTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTabBadgeBackgroundDrawable(int drawableRes) {
        badgeView.setBackgroundResource(drawableRes);
    }

    public void setTabDotBackgroundDrawable(int drawableRes) {
        dotView.setBackgroundResource(drawableRes);
    }

    /** Shows count on the badge; 0 or less hides it. */
    public void setTabBadgeCount(int count) {
        if (count > 0) {
            // The count is shown in full, e.g. 120 as "120".
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(VISIBLE);
        } else {
            // Only the visibility changes; the previous number stays set until the next positive
            // count replaces it.
            badgeView.setVisibility(GONE);
        }
    }

    /** Shows or hides the new-content dot. */
    public void setBadgeVisible(boolean visible) {
        // Unrelated to the badge count; this controls only the dot.
        dotView.setVisibility(visible ? VISIBLE : GONE);
    }
}
