/*
 * Inflates every XML file found under src/main/res/layout twice, once in AppTheme and once in
 * AppThemeDark. Failures are collected rather than stopping the loop, each reduced to its deepest
 * cause and labelled with layout and theme, so one final assertion reports them all.
 */
package com.norvador.whatsmock;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norvador.whatsmock.pro.R;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every layout of the app (src/main/res/layout) inflates in the app's theme and in AppThemeDark. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesInBothThemes() {
        Application app = RuntimeEnvironment.getApplication();
        // The emoji views need a provider, as WhatsFakeApplication installs at start.
        EmojiManager.install(new IosEmojiProvider());

        // The path is relative, so the test must run from the module directory; otherwise list
        // returns null and the next assertion fails.
        String[] files = new File("src/main/res/layout").list();
        assertTrue("no layouts found", files != null && files.length > 0);
        Arrays.sort(files);

        List<String> failures = new ArrayList<>();
        int[] themes = {R.style.AppTheme, R.style.AppThemeDark};
        for (String file : files) {
            String name = file.replace(".xml", "");
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            for (int theme : themes) {
                ContextThemeWrapper context = new ContextThemeWrapper(app, theme);
                try {
                    // A parent with attachToRoot false lets the root's layout attributes apply
                    // without adding the view; an id of 0 throws here and is recorded.
                    LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
                } catch (Throwable e) {
                    Throwable cause = e;
                    // Walks down to the root cause, stopping on a cause that refers to itself.
                    while (cause.getCause() != null && cause.getCause() != cause) {
                        cause = cause.getCause();
                    }
                    failures.add(name + (theme == R.style.AppTheme ? " (AppTheme): " : " (AppThemeDark): ") + cause);
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
