/*
 * Covers the start on SplashScreenActivity: the licence check and its alert dialogs, the
 * once-a-day recheck based on the stored last-check time, the terms dialog, and the hand-over to
 * MainActivity. Each test seeds preferences or connectivity before starting the splash. It then
 * reads the latest dialog through ShadowDialog, clicks its buttons and idles the main looper so
 * that delayed starts can run. Each licence check these tests trigger is refused, so the flows
 * past the check begin from a stored verified flag.
 */
package com.norvador.whatsmock.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.SplashScreenActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.BillingManager;
import com.norvador.whatsmock.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start through the splash screen, its licence check, the terms dialog and the step to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the most recent dialog and fails if there is none or it is not showing; the cast
     * throws if it is not an androidx AlertDialog.
     */
    private static AlertDialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void freshStartIsRefusedByTheLicenceCheck() throws Exception {
        TestSupport.grantAll();
        SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, null).get();

        AlertDialog dialog = shownAlert();
        assertEquals(splash.getString(R.string.licence_invalid), message(dialog));
        assertFalse(AppPreferences.getInstance().isLicenceVerified());

        // Purchase opens the app's own Play Store page and stays; Cancel ends the splash.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Purchase must start an intent whose data names this package, and the splash must stay
        // open.
        TestSupport.settle();
        Intent store = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertTrue(store.getData().toString().contains(splash.getPackageName()));
        assertFalse(splash.isFinishing());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertTrue(splash.isFinishing());
        // Idling 3 s gives any delayed start time to run, so the null result shows that cancel
        // started nothing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkRetryChecksAgain() throws Exception {
        TestSupport.grantAll();
        // The active NetworkInfo is kept so it can be restored later; setting it to null makes the
        // device look offline.
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, null).get();

        AlertDialog dialog = shownAlert();
        assertEquals(splash.getString(R.string.licence_no_network), message(dialog));
        // Without network the positive button is Retry rather than Purchase.
        assertEquals(splash.getString(R.string.retry), dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());

        // Back online, Retry asks the licence check again, which refuses.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored, Retry runs the check again, and the refused message replaces
        // the no-network one.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(splash.getString(R.string.licence_invalid), message(shownAlert()));
    }

    @Test
    public void storedLicenceIsRecheckedAfterADayThenTermsLeadToMain() throws Exception {
        TestSupport.grantAll();
        android.app.Application app = TestSupport.app();
        // The state an earlier verified start left: licence flag set, last check over 24 h ago.
        BillingManager.getInstance().setLicenceVerified(app, true);
        // 25 × 3600 × 1000 = 90,000,000 ms, more than a day (86,400,000 ms), so the start must
        // recheck; the L suffix makes the product a long.
        AppPreferences.getInstance().setLastLicenseCheck(System.currentTimeMillis() - 25 * 3600 * 1000L);
        SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, null).get();

        // The recheck is refused: the flag is cleared and the check time kept; the start goes on.
        assertFalse(AppPreferences.getInstance().isLicenceVerified());
        // The refused recheck still stores a new check time, so the stored time lies within 60 s
        // of now.
        assertTrue(System.currentTimeMillis() - AppPreferences.getInstance().getLastLicenseCheck() < 60000);

        // First run: the terms dialog; agreeing stores the flag and MainActivity follows.
        TextView agree = ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive);
        // The terms dialog uses its own tvPositive and tvNegative views, not AlertDialog buttons.
        assertEquals(splash.getString(R.string.i_agree), agree.getText().toString());
        agree.performClick();
        // Agreeing stores the flag under the key "TermsAndCondition".
        assertTrue(AppPreferences.getInstance().isFlagSet("TermsAndCondition"));
        // MainActivity is started only after a delay, so the looper is idled 3 s before the splash
        // and the next intent are checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declinedTermsEndTheStart() throws Exception {
        TestSupport.grantAll();
        BillingManager.getInstance().setLicenceVerified(TestSupport.app(), true);
        // A check stamped now is less than a day old, so the verified flag must survive the start.
        AppPreferences.getInstance().setLastLicenseCheck(System.currentTimeMillis());
        SplashScreenActivity splash = TestSupport.start(SplashScreenActivity.class, null).get();

        // A check less than a day old is not repeated.
        assertTrue(AppPreferences.getInstance().isLicenceVerified());
        // Declining closes the start: the splash finishes, the terms flag stays unset and no
        // activity follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertFalse(AppPreferences.getInstance().isFlagSet("TermsAndCondition"));
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void storageIsAskedForOnlyWhenNotGranted() throws Exception {
        // Without grantAll the splash requests permissions, and WRITE_EXTERNAL_STORAGE must be
        // among them.
        SplashScreenActivity asked = TestSupport.start(SplashScreenActivity.class, null).get();
        assertNotNull(shadowOf(asked).getLastRequestedPermission());
        assertTrue(java.util.Arrays.asList(shadowOf(asked).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        TestSupport.grantAll();
        SplashScreenActivity granted = TestSupport.start(SplashScreenActivity.class, null).get();
        // Once permissions are granted, a new splash's shadow holds no request at all.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
