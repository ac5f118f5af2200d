package com.devlomi.record_view;

/**
 * Stand-in for record-view's OnRecordListener (com.devlomi record-view is not on Maven Central):
 * what RecordView reports while the RecordButton is held.
 */
public interface OnRecordListener {
    /** The button was pressed: recording starts. */
    void onStart();

    /** The finger slid away to the cancel bounds: the recording is dropped. */
    void onCancel();

    /** The button was released after at least a second; time is how long it was held, in ms. */
    void onFinish(long time);

    /** The button was released within a second. */
    void onLessThanSecond();
}
