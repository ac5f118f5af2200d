package com.norvador.whatsmock.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.norvador.whatsmock.analytics.AnalyticsTracker
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.utils.CommonUtils

/**
 * FollowUsDialog - Social Media Follow Dialog
 *
 * Purpose: Allows users to follow the app on Instagram or Twitter
 * Features: Social media links, engagement analytics
 */
class FollowUsDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Factory for creating FollowUsDialog instances
     */
    companion object Factory {
        /**
         * The style value is kept as requestCode, and defaults are turned off.
         */
        fun create(style: Int): FollowUsDialog {
            val dialog = FollowUsDialog()
            dialog.setStyle(style)
            return dialog
        }
    }

    // MARK: - Private Configuration Methods

    /**
     * Set dialog options (internal configuration)
     *
     * @param style Value stored on the dialog
     */
    private fun setStyle(style: Int) {
        this.requestCode = style
        useDefaultStyle = false
    }

    // MARK: - BaseDialogFragment Implementation

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlInstagram -> {
                // Opening the link and sending the event share one try, so if openUrl throws, no
                // follow event is sent.
                try {
                    CommonUtils.openUrl(
                        activity,
                        "https://www.instagram.com/samplestudio/"
                    )
                    AnalyticsTracker.sendFollowEvent(AnalyticsTracker.SocialPlatform.INSTAGRAM)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Runs after the try whether or not the link opened, so the dialog always closes
                // on this click.
                dismiss()
            }
            R.id.rlTwitter -> {
                try {
                    CommonUtils.openUrl(
                        activity,
                        "https://twitter.com/SampleStudio"
                    )
                    AnalyticsTracker.sendFollowEvent(AnalyticsTracker.SocialPlatform.TWITTER)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_follow_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are set here because requireView throws until onCreateView has returned a
        // view.
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // MARK: - Private Setup Methods

    /**
     * Setup click listeners for Instagram and Twitter buttons
     */
    private fun setupClickListeners() {
        val instagramLayout = requireView().findViewById<RelativeLayout>(R.id.rlInstagram)
        instagramLayout.setOnClickListener(this)

        val twitterLayout = requireView().findViewById<RelativeLayout>(R.id.rlTwitter)
        twitterLayout.setOnClickListener(this)
    }

}
