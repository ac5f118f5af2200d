/*
 * Shows the app version and opens the licences, privacy policy and change log screens, with each
 * row click routed through onClick.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvador.whatsmock.editor.ChangeLogDialogFragment;
import com.norvador.whatsmock.pro.R;

import de.psdev.licensesdialog.LicensesDialog;

/**
 * Activity having basic information of the app.
 */

public class AppInfoActivity extends AdBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        findViewById(R.id.llLicences).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.tvAppInfo).setOnClickListener(this);
        findViewById(R.id.llPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.llChangelog).setOnClickListener(this);

        // The label reads the package's versionName; if the lookup fails, the exception is printed
        // and the label keeps its layout text.
        TextView versionInfoText = findViewById(R.id.tvVersion);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionInfoText.setText("version " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAppInfo:
            // Tapping the title text closes the screen just as the back button does.
            case R.id.ibBack:
                finish();
                break;
            case R.id.llLicences:
                showLicenses();
                break;
            case R.id.llPrivacyPolicy:
                // The page address and toolbar title reach WebViewActivity as URL and TITLE
                // extras.
                Intent intent = new Intent(AppInfoActivity.this, WebViewActivity.class);
                intent.putExtra("URL", "https://policy.example/privacy");
                intent.putExtra("TITLE", "Privacy Policy");
                startActivity(intent);
                break;
            case R.id.llChangelog:
                showChangelog();
                break;
        }
    }

    private void showChangelog() {
        ChangeLogDialogFragment changeLogDialogFragment = new ChangeLogDialogFragment();
        // The change log dialog is tagged with its class name in the fragment manager.
        changeLogDialogFragment.show(getSupportFragmentManager(), ChangeLogDialogFragment.class.getSimpleName());
    }


    public void showLicenses() {
        // Notices come from a raw resource, and the licences library's own licence is added to the
        // list.
        LicensesDialog.Builder lb = new LicensesDialog.Builder(this);
        lb.setNotices(R.raw.license_info);
        lb.setIncludeOwnLicense(true);
        lb.build().show();
    }
}
