/*
 * Shared base for the app's activities. Before creation it switches to the dark theme when the
 * settings store reports dark mode, and each layout set through setContentView(int) locks the
 * screen to portrait. Results for request 6013 are routed to the conversation, call, video call or
 * profile screen for the returned contact. The pro upgrade dialog is shown with request code 999,
 * and onChoice records an analytics click when a choice comes back for that same code.
 */
package com.norvador.whatsmock

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.norvador.whatsmock.analytics.AnalyticsTracker
import com.norvador.whatsmock.analytics.ChatSettingsStore2
import com.norvador.whatsmock.dialogs.FollowUsDialog
import com.norvador.whatsmock.dialogs.ProUpgradeDialog
import com.norvador.whatsmock.dialogs.TermsDialog
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.room.entities.ContactEntity
import com.norvador.whatsmock.utils.ActivityNavigator

abstract class BaseActivity : AppCompatActivity(), TermsDialog.TermsResultListener, ProUpgradeDialog.Listener {

    open fun showProUpgrade(force: Boolean) {
        // The 999 here is the request code that onChoice matches to log the upgrade click.
        ProUpgradeDialog.create(999, force, this).show(supportFragmentManager, "ALERT_PRO_UPGRADE")
    }

    protected fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so every activity
        // on the current back stack is dropped.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so it applies to the views created
        // afterwards; any failure leaves the default theme in place.
        if (ChatSettingsStore2.getInstance().isDarkMode(applicationContext)) {
            try {
                setTheme(R.style.AppThemeDark)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val decorView = window.decorView
                    // Setting 0 clears every system UI visibility flag on the decor view.
                    decorView.systemUiVisibility = 0
                }
            } catch (e: Exception) {
            }
        }

        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for request 6013 pick the next screen by result code: 1234 opens the
        // conversation, 1235 the call, 1236 the video call and 1237 the profile. A missing or
        // non-ContactEntity extra does nothing.
        if (requestCode == 6013) {
            var contact: ContactEntity? = null
            if (data != null && data.hasExtra("CONTACT")) {
                contact = data.getParcelableExtra<Parcelable>("CONTACT") as? ContactEntity
            }
            if (contact != null) {
                when (resultCode) {
                    1234 -> {
                        ActivityNavigator.openConversation(this, contact)
                    }
                    1235 -> {
                        val args = Bundle()
                        // The call screens receive only the contact's id under CONTACT_ID, while
                        // the conversation and profile screens get the whole entity.
                        args.putLong("CONTACT_ID", contact.contactId)
                        ActivityNavigator.openCall(this, args)
                    }
                    1236 -> {
                        val args = Bundle()
                        args.putLong("CONTACT_ID", contact.contactId)
                        ActivityNavigator.openVideoCall(this, args)
                    }
                    1237 -> {
                        ActivityNavigator.openProfile(this, contact)
                    }
                }
            }
        }
    }

    override fun onChoice(requestCode: Int, which: Int) {
        if (requestCode == 999) {
            AnalyticsTracker.sendNoAdsUpgradeEvent(AnalyticsTracker.AnalyticsAction.CLICK)
        }
    }

    protected fun showInfoDialog() {
        try {
            // Any exception from showing the dialog is swallowed, so the dialog is simply not
            // shown.
            FollowUsDialog.create(1).show(supportFragmentManager, FollowUsDialog::class.java.simpleName)
        } catch (e: Exception) {
        }
    }
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        try {
            // Portrait is requested again after every layout is set; an exception here is ignored
            // so the content already set stays in place.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
    }
}
