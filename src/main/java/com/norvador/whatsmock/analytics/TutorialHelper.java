/*
 * Shows a TapTargetView spotlight over a view with fixed colours, text sizes and typeface, and
 * forwards the user's taps to an optional TutorialListener. showTarget uses a target radius of 60,
 * and showHint shows a title with tinting on, no listener and a radius chosen by the caller; both
 * go through showTargetWithRadius. The singleton is created lazily under synchronization and also
 * holds dismissed, shown and active flags that callers set and read. Nothing in this class changes
 * those flags by itself.
 */
package com.norvador.whatsmock.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.norvador.whatsmock.pro.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class TutorialHelper {
    private static TutorialHelper instance;
    /**
     * These flags are only set and read through their accessors; the spotlight code never updates
     * them.
     */
    private boolean dismissed;
    private boolean shown;
    private boolean active;

    private TutorialHelper() {

    }

    /**
     * Synchronized so that two threads calling at the same moment cannot create two instances.
     */
    public synchronized static TutorialHelper getInstance() {
        if (instance == null)
            instance = new TutorialHelper();
        return instance;
    }

    public void showTarget(Activity activity, View target, String title, String description, boolean outerCircle, boolean shouldDimTarget, boolean dim, TutorialListener listener) {
        showTargetWithRadius(activity, target, title, description, outerCircle, shouldDimTarget, dim, 60, listener);
    }

    public void setMuted(boolean muted) {
    }

    public void setHidden(boolean hidden) {
    }

    public boolean getDismissed() {
        return dismissed;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * context must be an Activity; the cast happens before showTargetWithRadius's try block, so a
     * ClassCastException reaches the caller.
     */
    public void showHint(Context context, View target, String title, boolean outerCircle, int outerRadius) {
        showTargetWithRadius((Activity) context, target, title, "", outerCircle, true, false, outerRadius, null);
    }

    /**
     * Parameters map as follows: outerCircle sets cancelable, shouldDimTarget sets tintTarget, dim
     * sets transparentTarget and outerRadius sets targetRadius. Colours are passed as R.color
     * resource ids. Any exception while building or showing is printed and swallowed, so the
     * spotlight simply does not appear.
     */
    public void showTargetWithRadius(
            final Activity activity,
            final View target,
            String title,
            String description,
            boolean outerCircle,
            boolean shouldDimTarget,
            boolean dim,
            int outerRadius,
            final TutorialListener listener) {

        try {
            TapTarget builder = TapTarget.forView(target, title, description);
            builder.outerCircleColor(R.color.main_green);
            builder.outerCircleAlpha(0.96f);
            builder.targetCircleColor(R.color.white);
            builder.titleTextSize(20);
            builder.titleTextColor(R.color.white);
            builder.descriptionTextSize(10);
            builder.descriptionTextColor(R.color.red);
            builder.textColor(R.color.white);
            builder.textTypeface(Typeface.SANS_SERIF);
            builder.dimColor(R.color.black);
            builder.drawShadow(true);
            builder.cancelable(outerCircle);
            builder.tintTarget(shouldDimTarget);
            builder.transparentTarget(dim);
            builder.targetRadius(outerRadius);
            TapTargetView.showFor(activity, builder, new TapTargetView.Listener() {
                @Override
                public void onOuterCircleClick(TapTargetView view) {
                    // Dismisses the view with false after the library's default handling and then
                    // notifies the listener; listener may be null, as it is for showHint.
                    super.onOuterCircleClick(view);
                    view.dismiss(false);
                    if (listener != null)
                        listener.onOuterCircleClick(target);
                }

                @Override
                public void onTargetCancel(TapTargetView view) {
                    // Only forwards the cancel; dismissing is left to the library's default
                    // handling in super.
                    super.onTargetCancel(view);
                    if (listener != null)
                        listener.onTargetCancel(target);
                }

                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    if (listener != null)
                        listener.onTargetClick(target);
                }

                @Override
                public void onTargetLongClick(TapTargetView view) {
                    super.onTargetLongClick(view);
                    if (listener != null)
                        listener.onTargetLongClick(target);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDismissed(boolean b) {
        this.dismissed = b;
    }

    public boolean getShown() {
        return shown;
    }

    public void setShown(boolean b) {
        this.shown = b;
    }

    /**
     * Every callback receives the original target view rather than the TapTargetView, so one
     * listener can tell which view was tapped.
     */
    public interface TutorialListener {
        void onOuterCircleClick(View target);

        void onTargetCancel(View target);

        void onTargetClick(View target);

        void onTargetLongClick(View target);
    }
}
