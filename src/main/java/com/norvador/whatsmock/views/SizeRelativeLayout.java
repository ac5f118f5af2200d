/*
 * A RelativeLayout that reports each new width and height to one optional listener, after the
 * standard size handling has run.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SizeRelativeLayout extends RelativeLayout {
  public OnSizeChangedListener getSizeChangedListener() {
    return sizeChangedListener;
  }

  public interface OnSizeChangedListener {
    /**
     * Receives only the new size, not the old one.
     */
    void onSizeChanged2(int w, int h);
  }

  private OnSizeChangedListener sizeChangedListener;

  public SizeRelativeLayout(Context context) {
    super(context);
  }

  public SizeRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // With no listener set, the size change is simply not reported.
    if (sizeChangedListener != null) {
      sizeChangedListener.onSizeChanged2(w, h);
    }
  }

  /**
   * Replaces any earlier listener; passing null turns reporting off.
   */
  public void setSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
    this.sizeChangedListener = sizeChangedListener;
  }

}
