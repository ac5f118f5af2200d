package com.devlomi.record_view;

import android.view.View;

/**
 * Stand-in for record-view's OnRecordClickListener (com.devlomi record-view is not on Maven
 * Central): a tap on a RecordButton that is not listening for records.
 */
public interface OnRecordClickListener {
    void onClick(View v);
}
