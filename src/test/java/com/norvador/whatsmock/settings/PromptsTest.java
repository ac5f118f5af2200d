/*
 * Covers the dialogs and hints the main screen raises on its own. These are the rate prompt,
 * driven by an open count and a first-open time kept in the RatePreference file, and the one-time
 * tap-target hints. They also include the follow-us dialog behind the status tab's search button
 * and the pro upgrade dialog. Each test starts fresh MainActivity instances through open and looks
 * dialogs up by fragment tag, treating one that is not showing as absent. Opened links are read
 * from the intents the activity starts.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.tabs.TabLayout;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app-rate prompt, the one-shot tutorial hints, the follow-us and pro-upgrade dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * Returns the tagged dialog fragment only while its dialog exists and is showing, else null,
     * so callers can assert absence and a fragment still attached after dismissal counts as gone.
     */
    private static DialogFragment dialog(MainActivity main, String tag) {
        DialogFragment found = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return found == null || found.getDialog() == null || !found.getDialog().isShowing() ? null : found;
    }

    private static MainActivity open() {
        return TestSupport.start(MainActivity.class, new Intent()).get();
    }

    private static void rateState(int opens, long lastOpen) {
        // commit writes synchronously, so the next started activity reads these values.
        TestSupport.app().getSharedPreferences("RatePreference", Context.MODE_PRIVATE).edit()
                .putInt("TOTAL_OPEN", opens).putLong("LAST_OPEN_TIME", lastOpen).commit();
    }

    @Test
    public void ratePromptAfterEnoughOpensOrDaysUntilRated() {
        // an install updated from an old version, where the application turns the prompt on
        AppPreferences.getInstance().setShowWm(false);
        long now = System.currentTimeMillis();
        // With 28 stored opens the next open is the 29th and shows nothing; the one after, the
        // 30th, shows the prompt.
        rateState(28, now);
        assertNull(dialog(open(), "RateDialog"));            // 29 opens
        MainActivity thirtieth = open();
        DialogFragment rate = dialog(thirtieth, "RateDialog");
        // Closing with the cross is the later choice.
        rate.getDialog().findViewById(R.id.ivClose).performClick();   // later
        TestSupport.settle();
        assertNull(dialog(open(), "RateDialog"));             // counting starts again

        // Few opens, but a first-open time 11 days back, still brings the prompt.
        rateState(3, now - 11L * 24 * 3600 * 1000);          // ten days passed
        MainActivity later = open();
        dialog(later, "RateDialog").getDialog().findViewById(R.id.tvRateButtonText).performClick();
        TestSupport.settle();
        // Rating opens the market page for this package.
        assertEquals("market://details?id=" + later.getPackageName(), shadowOf(later).getNextStartedActivity().getDataString());
        rateState(40, now - 11L * 24 * 3600 * 1000);
        assertNull(dialog(open(), "RateDialog"));             // rated: never again
    }

    @Test
    public void tutorialHintsShowOnce() {
        MainActivity first = open();
        TestSteps.tapDialogButton(Steps.YES);   // what's new
        TestSupport.settle();
        TapTargetView appNameHint = TestSteps.find(first.getWindow().getDecorView(), TapTargetView.class);
        assertNotNull(appNameHint);
        appNameHint.dismiss(false);
        MainActivity second = open();
        // Hints appear after a delay, so the main looper is advanced 500 ms before searching.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(TestSteps.find(second.getWindow().getDecorView(), TapTargetView.class));   // the new-contact hint
        MainActivity third = open();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The third open shows no hint at start.
        assertNull(TestSteps.find(third.getWindow().getDecorView(), TapTargetView.class));
        TabLayout tabs = third.findViewById(R.id.tlIndicator);
        tabs.getTabAt(2).select();   // no statuses yet: the status hint
        TestSupport.settle();
        TapTargetView statusHint = TestSteps.find(third.getWindow().getDecorView(), TapTargetView.class);
        assertNotNull(statusHint);
        statusHint.dismiss(false);
        tabs.getTabAt(1).select();   // no chats: the new-contact hint
        // Advances time so the delayed hint for the chats tab can show.
        TestSteps.pass(500);
        TapTargetView chatsHint = TestSteps.find(third.getWindow().getDecorView(), TapTargetView.class);
        // The chats hint has to be a different view from the dismissed status hint.
        assertNotSame(statusHint, chatsHint);
        chatsHint.dismiss(false);
        tabs.getTabAt(2).select();
        TestSteps.pass(500);
        assertNull(TestSteps.find(third.getWindow().getDecorView(), TapTargetView.class));   // each once
    }

    @Test
    public void followUsAndProUpgradeOpenTheirLinks() {
        MainActivity main = open();
        ((TabLayout) main.findViewById(R.id.tlIndicator)).getTabAt(2).select();
        TestSupport.settle();
        int[] links = {R.id.rlTwitter, R.id.rlInstagram};
        String[] opened = new String[2];
        for (int i = 0; i < 2; i++) {
            // On the status tab the search button opens the follow-us dialog; each round reopens
            // it, because a link tap closes it.
            main.findViewById(R.id.ibSearch).performClick();
            TestSupport.settle();
            dialog(main, "FollowUsDialog").getDialog().findViewById(links[i]).performClick();
            TestSupport.settle();
            opened[i] = shadowOf(main).getNextStartedActivity().getDataString();
            assertNull(dialog(main, "FollowUsDialog"));
        }
        assertEquals("https://twitter.com/SampleStudio", opened[0]);
        assertEquals("https://www.instagram.com/samplestudio/", opened[1]);

        // no screen offers the upgrade (its menu item and button stay hidden); the activity's call shows it
        main.showProUpgrade(false);
        TestSupport.settle();
        // Declining starts no activity.
        dialog(main, "ALERT_PRO_UPGRADE").getDialog().findViewById(R.id.tvNegative).performClick();
        TestSupport.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.showProUpgrade(false);
        TestSupport.settle();
        View features = dialog(main, "ALERT_PRO_UPGRADE").getDialog().findViewById(R.id.tvProFeaturesLabel);
        // Called with false, the dialog hides its pro features label.
        assertEquals(View.GONE, features.getVisibility());
        // Accepting opens the market page of the pro package.
        dialog(main, "ALERT_PRO_UPGRADE").getDialog().findViewById(R.id.tvPositive).performClick();
        TestSupport.settle();
        assertEquals("market://details?id=com.norvador.whatsmock.pro", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
