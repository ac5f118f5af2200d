/*
 * A RelativeLayout whose own size is a square, set as a percentage of the smaller screen side and
 * computed once when it is constructed.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvador.whatsmock.R;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.Logger;

public class SquarePercentView extends RelativeLayout {

  private int percent = 100;
  private int size;

  public SquarePercentView(Context context) {
    super(context);
    initAttributes(null);
  }

  public SquarePercentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  public SquarePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(attrs);
  }

  private void initAttributes(AttributeSet attrs) {
    if (attrs != null) {
      try {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SquarePercentView);
        // Percent comes from styleable index 0 and stays 100 when absent.
        percent = a.getInt(0, percent);
        a.recycle();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    // Example: a 1080 by 1920 screen with percent 50 gives 540 pixels.
    size = (int) ((float) Math.min(CommonUtils.getScreenWidth(), CommonUtils.getScreenHeight()) * percent / 100f);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Super measures the children first; the view's own dimension is then overwritten with the
    // fixed square, ignoring the parent's specs. Every measure pass also logs the size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(size, size);
    Logger.logError("SquarePercentView desiredSize = " + size);
  }
}
