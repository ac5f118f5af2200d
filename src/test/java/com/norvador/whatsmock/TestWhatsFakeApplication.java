package com.norvador.whatsmock;

/**
 * The app's Application for the tests (robolectric.properties): the tests share one JVM, so the
 * singletons the last test left are forgotten before the real onCreate runs.
 */
public class TestWhatsFakeApplication extends WhatsFakeApplication {
    @Override
    public void onCreate() {
        try {
            TestSupport.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
