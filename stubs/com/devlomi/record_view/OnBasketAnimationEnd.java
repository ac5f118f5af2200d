package com.devlomi.record_view;

/**
 * Stand-in for record-view's OnBasketAnimationEnd (com.devlomi record-view is not on Maven
 * Central): called once a cancelled recording has been thrown away.
 */
public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
