/*
 * Hosts four editor tabs (contact, conversation, profile, status) in a ViewPager and can open at a
 * page named in the intent. A first launch is judged by a missing preference flag named after this
 * class. On first launch it shows a welcome dialog that cannot be cancelled, hides the OK button,
 * calls onAdsChanged(false) and builds the pager and tabs only after the user taps OK. Otherwise
 * it calls onAdsChanged(true) and builds them at once. The first back press may be consumed so an
 * interstitial can run.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvador.whatsmock.adapters.TabPagerAdapter;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.editor.ContactEditorFragment;
import com.norvador.whatsmock.editor.ConversationEditorFragment;
import com.norvador.whatsmock.editor.ProfileEditorFragment;
import com.norvador.whatsmock.editor.StatusEditorFragment;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.AdGate;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class UIEditorActivity extends AdBaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView okButton;

    /**
     * Tab index taken from WHATSMOCK_EDITOR_PAGE; 0 when the extra is absent.
     */
    private int startPage;

    private boolean isFirstLaunch;

    /**
     * Set on the first back press, so the interstitial check happens at most once per activity
     * instance.
     */
    private boolean exitAdShown = false;

    /**
     * Returns the four tab titles in upper case, in the same order as buildFragments, so each
     * title labels the matching fragment.
     */
    private List<String> refreshAdState(){
        List<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.contact_editor).toUpperCase());
        tabNames.add(getString(R.string.conversation_editor).toUpperCase());
        tabNames.add(getString(R.string.profile_editor).toUpperCase());
        tabNames.add(getString(R.string.status_screen_editor).toUpperCase());
        return tabNames;
    }

    /**
     * Each fragment receives its tab title through newInstance. The order here fixes the page
     * indices that startPage refers to.
     */
    private List<Fragment> buildFragments(){
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(ContactEditorFragment.newInstance(getString(R.string.contact_editor).toUpperCase()));
        fragments.add(ConversationEditorFragment.newInstance(getString(R.string.conversation_editor).toUpperCase()));
        fragments.add(ProfileEditorFragment.newInstance(getString(R.string.profile_editor).toUpperCase()));
        fragments.add(StatusEditorFragment.newInstance(getString(R.string.status_screen_editor).toUpperCase()));
        return fragments;
    }

    private void bindViews(){
        viewPager = (ViewPager) findViewById(R.id.vpMainViewPager);
        tabLayout = (TabLayout)findViewById(R.id.tlIndicator);
        okButton = (TextView)findViewById(R.id.tvOk);

        findViewById(R.id.ibBack).setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Looks tabLayout up again before linking it to the pager. Both callers run this after
     * setupViewPager, so the adapter that supplies the tab titles is already set.
     */
    private void setupTabs(){
        tabLayout = (TabLayout)findViewById(R.id.tlIndicator);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(){

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), buildFragments(), refreshAdState()));

        // Jump to the requested page once the pager has been laid out
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Out-of-range pages are ignored; for example, with four tabs a startPage of 4
                // leaves the pager on tab 0.
                if( viewPager.getAdapter()!=null &&
                        startPage < viewPager.getAdapter().getCount())
                    viewPager.setCurrentItem(startPage, true);

            }
        });
    }

    /**
     * The dialog can only be closed with OK, and on first launch OK is the only place the pager is
     * built. If showing the dialog throws, the pager stays empty.
     */
    private void showWelcomeDialog(){
        try {
            AlertDialog.Builder alertDialogBuilder = new ThemedAlertDialogBuilder(UIEditorActivity.this);
            alertDialogBuilder.setTitle(R.string.whatsmock_editor);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(R.string.whatsmock_editor_description);
            alertDialogBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setupViewPager();
                    try{
                        setupTabs();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            alertDialogBuilder.show();

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // On the first back press, if AdGate allows an interstitial, the press is consumed and the
        // activity stays open. The next press, or a first press with no interstitial allowed, sets
        // RESULT_OK and closes.
        if (!exitAdShown) {
            exitAdShown = true;
            if (AdGate.INSTANCE.isInterstitialAllowed(this, false)) {
                return;
            }
        }
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // OK and back both just finish, without the RESULT_OK that onBackPressed sets.
            case R.id.tvOk:
            case R.id.ibBack:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uieditor);

        isFirstLaunch = !PreferenceHelper.getFlag(getApplicationContext(), UIEditorActivity.class.getSimpleName());

        try {
            Intent startupIntent = getIntent();
            if( startupIntent!= null && startupIntent.hasExtra("WHATSMOCK_EDITOR_PAGE")){
                startPage = startupIntent.getIntExtra("WHATSMOCK_EDITOR_PAGE", 0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        bindViews();

        // Here setupViewPager waits inside the dialog's OK handler, so startPage is applied only
        // after the user dismisses the dialog.
        if( isFirstLaunch){
            showWelcomeDialog();
            okButton.setVisibility(View.GONE);
            onAdsChanged(false);

        } else {
            onAdsChanged(true);
            setupViewPager();

            try{
                setupTabs();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }
}
