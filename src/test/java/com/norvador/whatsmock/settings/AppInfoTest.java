/*
 * Checks the app info screen and the what's-new dialog under Robolectric. The first test walks the
 * info screen's rows, each showing a dialog or starting a page, and checks what is shown. The
 * second starts the main screen several times. It expects the dialog on the first start and again
 * after the installed versionCode changes, and on no other start.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvador.whatsmock.AppInfoActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.WebViewActivity;
import com.norvador.whatsmock.editor.WhatsNewDialogFragment;
import com.norvador.whatsmock.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** App info (version, licences, privacy page, changelog) and the what's-new dialog after an update. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void versionLicencesPrivacyAndChangelog() {
        AppInfoActivity info = TestSupport.start(AppInfoActivity.class, new Intent()).get();
        // The version row shows the app's version name with a lower-case prefix.
        assertEquals("version 3.0", ((TextView) info.findViewById(R.id.tvVersion)).getText().toString());

        info.findViewById(R.id.llLicences).performClick();
        TestSupport.settle();
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        WebView notices = TestSteps.find(licences.getWindow().getDecorView(), WebView.class);
        // The licences dialog holds a WebView filled through loadDataWithBaseURL, so the test
        // reads the last HTML handed to it rather than rendered text.
        assertTrue(shadowOf(notices).getLastLoadDataWithBaseURL().data.contains("Glide"));
        licences.dismiss();

        info.findViewById(R.id.llPrivacyPolicy).performClick();
        Intent privacy = shadowOf(info).getNextStartedActivity();
        // Robolectric only records the privacy intent, so the test starts WebViewActivity with it.
        // The page must then load exactly the URL extra the intent carries.
        WebViewActivity page = TestSupport.start(WebViewActivity.class, privacy).get();
        assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(privacy.getStringExtra("URL"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        info.findViewById(R.id.llChangelog).performClick();
        TestSupport.settle();
        TestSteps.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Dark mode.");
    }

    /**
     * Looks the dialog fragment up by its class's simple name as tag; null means it was not shown
     * or has been dismissed.
     */
    private static DialogFragment whatsNew(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(WhatsNewDialogFragment.class.getSimpleName());
    }

    @Test
    public void whatsNewOnceAfterEachVersionChange() throws Exception {
        MainActivity first = TestSupport.start(MainActivity.class, new Intent()).get();
        assertTrue(whatsNew(first).getDialog().isShowing());
        TestSteps.shown(whatsNew(first).getDialog().getWindow().getDecorView(), "Dark mode.");
        TestSteps.tapDialogButton(Steps.YES);
        // Tapping YES dismisses the dialog and removes the fragment.
        assertNull(whatsNew(first));

        assertNull(whatsNew(TestSupport.start(MainActivity.class, new Intent()).get()));
        // Raising the installed versionCode to 2 through the shadow package manager makes the next
        // start count as the first one after an update.
        shadowOf(TestSupport.app().getPackageManager()).getInternalMutablePackageInfo(TestSupport.app().getPackageName()).versionCode = 2;
        assertTrue(whatsNew(TestSupport.start(MainActivity.class, new Intent()).get()).getDialog().isShowing());
        assertNull(whatsNew(TestSupport.start(MainActivity.class, new Intent()).get()));
    }
}
