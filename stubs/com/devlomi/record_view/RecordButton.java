package com.devlomi.record_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for record-view's RecordButton (com.devlomi record-view is not on Maven Central).
 * While it listens for records, pressing it starts a recording in its RecordView, sliding the
 * finger away cancels it and releasing it finishes it. While it does not listen, a tap goes to the
 * OnRecordClickListener.
 */
public class RecordButton extends ImageView implements View.OnTouchListener, View.OnClickListener {

    private RecordView recordView;
    private boolean listenForRecord = true;
    private OnRecordClickListener onRecordClickListener;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
        setOnClickListener(this);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setListenForRecord(boolean listenForRecord) {
        this.listenForRecord = listenForRecord;
    }

    public void setOnRecordClickListener(OnRecordClickListener onRecordClickListener) {
        this.onRecordClickListener = onRecordClickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!listenForRecord || recordView == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordView.onActionDown(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.onActionMove(event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                recordView.onActionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.cancel();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!listenForRecord && onRecordClickListener != null)
            onRecordClickListener.onClick(v);
    }
}
