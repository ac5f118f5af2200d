/*
 * Runs the launch splash, which gates entry to MainActivity behind a storage permission prompt,
 * profile and chat setting reloads, a license check and terms acceptance; when launched with
 * SPLASH_SCREEN_BG set to true it instead becomes an editor for a custom splash background.
 * onCreate picks a fresh license check, a recheck once a day, or neither; the checker callbacks
 * post their results onto uiHandler, and every outcome that lets startup go on calls
 * continueSetup. continueSetup shows the terms dialog until it is accepted, and then
 * scheduleSplashExit posts navigateRunnable, which opens MainActivity after one or two seconds.
 * License dialogs answer through onButtonClicked and the terms dialog answers through onChoice.
 * The background image name lives in AppPreferences and is read by loadWallpaper.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.norvador.whatsmock.analytics.AnalyticsTracker;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.BillingManager;
import com.norvador.whatsmock.analytics.ChatSettingsStore;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.dialogs.ConfirmDialog;
import com.norvador.whatsmock.dialogs.ProUpgradeDialog;
import com.norvador.whatsmock.dialogs.TermsDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.utils.ShareUtils;

import java.io.File;

public class SplashScreenActivity extends BaseActivity implements TermsDialog.TermsResultListener, ConfirmDialog.ButtonListener, View.OnClickListener, ProUpgradeDialog.Listener {

    // Generate 20 random bytes, and put them here.
    private static final byte[] salt = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Kept so that onDestroy can remove the pending navigateRunnable; otherwise a splash closed
     * early would still open MainActivity when the delay ran out.
     */
    private Handler startupHandler;

    /**
     * Loaded from the TermsAndCondition flag and set again in onChoice; continueSetup shows the
     * terms dialog while it is false.
     */
    private boolean termsAccepted;
    /**
     * Loaded from the GDPRConsent flag and set when option 201 is picked in dialog 2 of onChoice.
     */
    private boolean gdprConsented;
    /**
     * True only when the launching intent has SPLASH_SCREEN_BG set to true; it skips the whole
     * startup flow and enables the wallpaper buttons.
     */
    private boolean wallpaperMode;

    /**
     * Holds a FirstLicenseCallback, created in onCreate only when the stored state says the app is
     * not licensed, and reused by the retry buttons through verifyLicense.
     */
    private com.google.android.vending.licensing.d_2 freshLicenseCallback;
    /**
     * Holds a RecheckLicenseCallback, created only on the daily recheck branch; recheckLicense
     * continues directly when it is null.
     */
    private com.google.android.vending.licensing.d_2 recheckLicenseCallback;
    private com.google.android.vending.licensing.c_2 licenseChecker;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the license callbacks
     * run on that thread and may touch views and show dialogs.
     */
    private Handler uiHandler;

    /**
     * A single field instance is needed so that onDestroy can remove exactly the runnable that
     * scheduleSplashExit posted.
     */
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            proceedToNextScreen();
        }
    };

    /**
     * Uses dialog id 1; the user's choice returns through onChoice with dialogId 1 as option 201
     * (agree) or 202 (cancel).
     */
    private void showTermsDialog() {
        TermsDialog dialog = TermsDialog.newInstance(
                1, getString(R.string.terms_and_conditions), getString(R.string.intro_desc2), this);
        dialog.setPositiveText(getString(R.string.i_agree));
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.show(getSupportFragmentManager(), TermsDialog.class.getSimpleName());
    }

    /**
     * The codes come from postLicenseResult and verifyLicense: 0 stores the license as verified
     * and continues, 3 continues without storing anything, and 1, 2 and 4 show a dialog whose id
     * equals the code, so onButtonClicked can tell which question was answered. Any other code
     * does nothing.
     */
    private void handleLicenseResult(int responseCode) {
        switch (responseCode) {
            case 0:
                BillingManager.getInstance().setLicenceVerified(getApplicationContext(), true);
                continueSetup();
                break;

            case 1:
                showOptionDialog(1, R.string.licence_invalid,
                        new String[]{getString(R.string.purchase), getString(R.string.cancel)}, this);
                break;

            case 2:
                showOptionDialog(2, R.string.licence_verification_failed,
                        new String[]{getString(R.string.retry), getString(R.string.cancel)}, this);
                break;

            case 3:
                continueSetup();
                break;

            case 4:
                showOptionDialog(4, R.string.licence_no_network,
                        new String[]{getString(R.string.retry), getString(R.string.cancel)}, this);
                break;
        }
    }

    /**
     * Handles recheck results: only code 1 clears the stored verified flag, but every code stamps
     * the check time and continues startup, so the next recheck waits another 24 hours. For
     * example, code 100 just stamps and continues.
     */
    private void onLicenseVerified(final int responseCode) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (responseCode == 1) {
                    BillingManager.getInstance().setLicenceVerified(getApplicationContext(), false);
                }
                AppPreferences.getInstance().setLastLicenseCheck(System.currentTimeMillis());
                continueSetup();
            }
        });
    }

    /**
     * Turns off the indeterminate progress that verifyLicense switched on, then maps the code on
     * the main thread.
     */
    private void postLicenseResult(final int responseCode) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                handleLicenseResult(responseCode);
            }
        });
    }

    private void scheduleSplashExit() {
        DatabaseManager.getInstance(getApplicationContext()).getDatabase();

        //Show splash for minimum 1 sec.
        if (PreferenceHelper.isIntroComplete(getApplicationContext())) {
            startupHandler = new Handler();
            startupHandler.postDelayed(navigateRunnable, 1000);
        } else {
            startupHandler = new Handler();
            startupHandler.postDelayed(navigateRunnable, 2000);
        }
    }

    /**
     * Without a network it skips the checker and goes straight to code 4, which shows the
     * no-network dialog with a retry button; retry and the invalid-result dialogs come back here.
     */
    private void verifyLicense() {
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            setProgressBarIndeterminateVisibility(true);
            licenseChecker.a(freshLicenseCallback);
        } else {
            handleLicenseResult(4);
        }
    }

    /**
     * Lets startup continue whenever the recheck cannot run, whether the checker is missing, the
     * callback is missing or there is no network.
     */
    private void recheckLicense() {
        if (licenseChecker == null || recheckLicenseCallback == null) {
            continueSetup();
            return;
        }

        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            licenseChecker.a(recheckLicenseCallback);
        } else {
            continueSetup();
        }
    }

    /**
     * IS_WALLPAPER is checked again on the data returned to onActivityResult, which then stores
     * this same file name.
     */
    private Bundle wallpaperArguments() {
        Bundle args = new Bundle();
        args.putBoolean("IS_WALLPAPER", true);
        args.putString("IMAGE_NAME", "splash_screen_bg.png");
        return args;
    }

    /**
     * First-run path: with storage access it starts an async directory clear, then marks the intro
     * complete so that later launches use the one-second delay and the startMainActivity branch.
     */
    private void openMainActivity() {
        if (PermissionManager.getInstance().hasStorageAccess(getApplicationContext())) {
            if (PermissionManager.getInstance().hasStorageAccess(getApplicationContext())) {
                MediaFileManager.clearDirectoriesAsync(true);
            }
        }

        PreferenceHelper.setIntroComplete(getApplicationContext(), true);
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * finish() only marks the activity to end, so starting MainActivity afterwards still works,
     * and the splash is not left in the back stack.
     */
    private void proceedToNextScreen() {
        if (PreferenceHelper.isIntroComplete(getApplicationContext())) {
            finish();
            startMainActivity();
        } else {
            finish();
            openMainActivity();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * The preference is cleared before reloading, so loadWallpaper falls back to the default
     * background.
     */
    private void resetWallpaper() {
        AppPreferences.getInstance().setSplashScreenBg(null);
        MediaFileManager.getInstance().deleteFileFromDirectoryAsync("splash_screen_bg.png", MediaFileManager.Directory.MEDIA);
        loadWallpaper();
    }

    /**
     * Without storage access, nothing here changes and the layout's default views stay as they
     * are.
     */
    private void loadWallpaper() {
        ImageView bgImageView = (ImageView) findViewById(R.id.ivBG);
        View tellavio = findViewById(R.id.ivTellavio);

        if (PermissionManager.getInstance().hasStorageAccess(getApplicationContext())) {
            String bgImagePath = AppPreferences.getInstance().getSplashScreenBg();
            Button resetWallpaper = (Button) findViewById(R.id.btResetWallpaper);

            if (bgImagePath != null) {
                bgImagePath = MediaFileManager.getInstance().getFilePath(bgImagePath, null, MediaFileManager.Directory.MEDIA, false);
                if (!TextUtils.isEmpty(bgImagePath)) {
                    File bgImageFile = new File(bgImagePath);
                    // Files 50 bytes long or shorter are treated as unusable, and the default is
                    // shown instead; a valid file is decoded with 1024 by 1024 bounds through
                    // decodeFileSampled.
                    if (bgImageFile.exists() && bgImageFile.length() > 50) {
                        bgImageView.setImageBitmap(MediaFileManager.decodeFileSampled(bgImagePath, 1024, 1024));
                        if (wallpaperMode) {
                            resetWallpaper.setVisibility(View.VISIBLE);
                        }
                        tellavio.setVisibility(View.GONE);
                    } else {
                        showDefaultBackground(bgImageView, tellavio, resetWallpaper);
                    }
                } else {
                    showDefaultBackground(bgImageView, tellavio, resetWallpaper);
                }
            } else {
                showDefaultBackground(bgImageView, tellavio, resetWallpaper);
            }
        }
    }

    /**
     * Can be called again after the terms are accepted; the second call schedules the exit.
     */
    private void continueSetup() {
        if (!termsAccepted) {
            showTermsDialog();
        } else {
            scheduleSplashExit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes with RESULT_OK and an IS_WALLPAPER extra set to true store
        // the fixed file name; any other result leaves the background unchanged.
        if ((requestCode == 6003 || requestCode == 6001) && resultCode == Activity.RESULT_OK) {
            boolean isWallpaper = data != null && data.getBooleanExtra("IS_WALLPAPER", false);
            if (isWallpaper) {
                AppPreferences.getInstance().setSplashScreenBg("splash_screen_bg.png");
                loadWallpaper();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btChangeWallpaper:
                pickWallpaper(true);
                break;
            case R.id.btResetWallpaper:
                resetWallpaper();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window flags are set before super.onCreate; a failure here is only logged, and
            // startup goes on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        wallpaperMode = false;
        Intent intent = getIntent();
        if (intent != null) {
            wallpaperMode = intent.getBooleanExtra("SPLASH_SCREEN_BG", false);
        }

        loadWallpaper();
        // Wallpaper mode wires the two buttons and stops there, so no permission prompt, store
        // reload or license check happens.
        if (wallpaperMode) {
            Button changeWallpaper = (Button) findViewById(R.id.btChangeWallpaper);
            Button resetWallpaper = (Button) findViewById(R.id.btResetWallpaper);
            changeWallpaper.setVisibility(View.VISIBLE);
            changeWallpaper.setOnClickListener(this);
            resetWallpaper.setOnClickListener(this);
        } else {
            try {
                // The storage prompt appears only when neither read nor write permission is held.
                if (!(PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext()) || PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext()))) {
                    PermissionManager.getInstance().requestStoragePermissions(this, "", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                // getActionBar() returns null when the window has no action bar; catching
                // Throwable keeps the resulting NullPointerException from stopping startup.
                getActionBar().hide();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                ProfileStore.getInstance().reloadProfile(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ChatSettingsStore.getInstance().reload(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            termsAccepted = AppPreferences.getInstance().isFlagSet("TermsAndCondition");
            gdprConsented = AppPreferences.getInstance().isFlagSet("GDPRConsent");

            boolean isLicensed = BillingManager.getInstance().isLicensed(getApplicationContext());
            long lastLicenseCheck = AppPreferences.getInstance().getLastLicenseCheck();

            try {
                uiHandler = new Handler();
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                com.google.android.vending.licensing.a_2 obf = new com.google.android.vending.licensing.a_2(salt, getPackageName(), deviceId);
                licenseChecker = new com.google.android.vending.licensing.c_2(this,
                        new com.google.android.vending.licensing.k(this, obf), "BASE64_PUBLIC_KEY_PLACEHOLDER");
                // An unlicensed state runs a full check; a licensed state is rechecked only when
                // more than 86,400,000 ms (24 hours) have passed since the last stamp. For
                // example, a stamp at t followed by a launch at t plus 90,000,000 is past t plus
                // 86,400,000, so a recheck runs.
                if (!isLicensed) {
                    freshLicenseCallback = new FirstLicenseCallback();
                    verifyLicense();
                } else if (System.currentTimeMillis() > (lastLicenseCheck + 86400000L)) {
                    recheckLicenseCallback = new RecheckLicenseCallback();
                    recheckLicense();
                } else {
                    continueSetup();
                }
            } catch (Exception e) {
                // Any exception while building the checker is logged, and startup continues
                // without a license check.
                e.printStackTrace();
                continueSetup();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending navigation so a destroyed splash never launches MainActivity.
        if (startupHandler != null) {
            startupHandler.removeCallbacks(navigateRunnable);
        }
        if (licenseChecker != null) {
            licenseChecker.a();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5006) {
            // 5006 is the request code used by pickWallpaper; passing false means a denied
            // permission is not requested again in a loop.
            pickWallpaper(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Converts checker results into handleLicenseResult codes: a gives 0, b gives 3, and c gives 2
     * when its argument is 291 and 1 otherwise. Each method ignores results that arrive once the
     * activity is finishing.
     */
    private class FirstLicenseCallback implements com.google.android.vending.licensing.d_2 {

        @Override
        public void a(int i) {
            if (isFinishing()) {
                return;
            }

            postLicenseResult(0);
        }

        @Override
        public void b(int i) {
            if (isFinishing()) {
                return;
            }

            postLicenseResult(3);
        }

        @Override
        public void c(int i) {
            if (isFinishing()) {
                return;
            }

            if (i == 291) { //Retry
                postLicenseResult(2);
            } else {
                postLicenseResult(1);
            }
        }
    }

    /**
     * Every recheck outcome continues startup; only c with an argument other than 291 passes 1,
     * which clears the stored verified flag.
     */
    private class RecheckLicenseCallback implements com.google.android.vending.licensing.d_2 {

        @Override
        public void a(int i) {
            if (isFinishing()) {
                return;
            }

            onLicenseVerified(100);
        }

        @Override
        public void b(int i) {
            if (isFinishing()) {
                return;
            }

            onLicenseVerified(100);
        }

        @Override
        public void c(int i) {
            if (isFinishing()) {
                return;
            }

            if (i == 291) { //Retry
                onLicenseVerified(100);
            } else {
                onLicenseVerified(1);
            }
        }
    }

    /**
     * Also clears the stored name, so an invalid or missing image is not looked up again on the
     * next load.
     */
    private void showDefaultBackground(ImageView bgImageView, View tellavio, Button resetWallpaper) {
        tellavio.setVisibility(View.VISIBLE);
        AppPreferences.getInstance().setSplashScreenBg(null);
        bgImageView.setImageBitmap(null);
        resetWallpaper.setVisibility(View.INVISIBLE);
    }

    /**
     * Dialog ids match the license codes; button 0 is the first title (purchase or retry) and
     * button 1 is cancel, which closes the app. Purchase opens the store page for this app's own
     * package.
     */
    @Override
    public void onButtonClicked(int dialogId, int buttonId) {
        switch (dialogId) {
            case 1:
                if (buttonId == 0) {
                    ShareUtils.openPlayStoreById(getApplicationContext(), getPackageName());
                } else if (buttonId == 1) {
                    finish();
                }
                break;
            case 2:
                if (buttonId == 0) {
                    verifyLicense();
                } else if (buttonId == 1) {
                    finish();
                }
                break;
            case 4:
                if (buttonId == 0) {
                    verifyLicense();
                } else if (buttonId == 1) {
                    finish();
                }
                break;
        }
    }

    private void showOptionDialog(int dialogId, int messageResource, String[] buttonTitles, ConfirmDialog.ButtonListener listener) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(dialogId, messageResource, buttonTitles, listener);
        // Not cancelable, because dismissing the dialog without a button would leave startup with
        // no next step.
        confirmDialog.setCancelable(false);
        confirmDialog.show(getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    /**
     * Only a user tap requests the permission; the call after a permission result passes false and
     * does nothing if access is still missing.
     */
    private void pickWallpaper(boolean isUserAction) {
        if (PermissionManager.getInstance().hasStorageAccess(getApplicationContext())) {
            ActivityNavigator.openMediaPicker(this, wallpaperArguments());
        } else if (isUserAction) {
            PermissionManager.getInstance().requestWriteStoragePermissions(this, "Permission Required", 5006);
        }
    }

    @Override
    public void onChoice(int dialogId, int optionId) {
        // Option 201 accepts and continues and 202 finishes; in dialog 2, option 203 opens the
        // store page for the pro package and finishes. Dialog 999 comes from showProUpgrade, and
        // any option there only logs a click event.
        if (dialogId == 1) {
            switch (optionId) {
                case 201:
                    termsAccepted = true;
                    AppPreferences.getInstance().setBooleanFlag("TermsAndCondition", true);
                    continueSetup();
                    break;

                case 202:
                    finish();
                    break;
            }
        } else if (dialogId == 2) {
            switch (optionId) {
                case 201:
                    gdprConsented = true;
                    AppPreferences.getInstance().setBooleanFlag("GDPRConsent", true);
                    AppPreferences.getInstance().setConsentTimestamp(System.currentTimeMillis());
                    continueSetup();
                    break;

                case 202:
                    finish();
                    break;

                case 203:
                    ShareUtils.openPlayStoreById(getApplicationContext(), "com.norvador.whatsmock.pro");
                    finish();
                    break;
            }
        } else if (dialogId == 999) {
            AnalyticsTracker.sendNoAdsUpgradeEvent(AnalyticsTracker.AnalyticsAction.CLICK);
        }
    }

    @Override
    public void showProUpgrade(boolean isRemoveAdOption) {
        // Uses id 999 so that its choice is routed to the analytics branch of onChoice.
        ProUpgradeDialog proUpgradeDialog = ProUpgradeDialog.Factory.create(999, isRemoveAdOption, this);
        proUpgradeDialog.show(getSupportFragmentManager(), "ALERT_PRO_UPGRADE");
    }
}
