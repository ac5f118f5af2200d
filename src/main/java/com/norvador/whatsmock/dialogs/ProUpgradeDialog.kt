package com.norvador.whatsmock.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.utils.ShareUtils

/**
 * ProUpgradeDialog - Premium Feature Upgrade Dialog
 *
 * Purpose: Shows premium features and prompts users to upgrade to Pro
 * Features: Feature list display, customizable message, Play Store integration
 */
class ProUpgradeDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Factory for creating ProUpgradeDialog instances
     */
    companion object Factory {
        fun create(
            style: Int,
            showFeatures: Boolean,
            listener: Listener?
        ): ProUpgradeDialog {
            val dialog = ProUpgradeDialog()
            dialog.setOptions(
                style = style,
                showFeatures = showFeatures,
                listener = listener
            )
            return dialog
        }
    }

    /**
     * Listener interface for Pro upgrade dialog callbacks
     */
    interface Listener {
        /**
         * Called when user makes choice in dialog
         *
         * @param style Value given when the dialog was created
         * @param choice Which button clicked (201=positive, 202=negative)
         */
        fun onChoice(style: Int, choice: Int)
    }

    // MARK: - Configuration Properties

    private var showFeatures = true
    /**
     * When the system recreates the fragment, it comes back with these defaults: showFeatures true
     * and listener null.
     */
    private var listener: Listener? = null

    // MARK: - BaseDialogFragment Implementation

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvPositive -> {
                try {
                    // A listener exception is caught so the Play Store step and dismiss still run.
                    // The callback fires before the store opens.
                    listener?.onChoice(requestCode, 201)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Open app in Play Store
                ShareUtils.openPlayStoreById(context, "com.norvador.whatsmock.pro")
                dismiss()
            }
            R.id.tvNegative -> {
                try {
                    // 202 is the negative choice. Dismiss runs after the try even if the listener
                    // throws.
                    listener?.onChoice(requestCode, 202)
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
        return inflater.inflate(R.layout.dialog_pro_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // MARK: - Private Setup Methods

    /**
     * Setup click listeners and feature text
     *
     * - Loads feature text from resources
     * - Hides message if showFeatures is false
     * - Hides feature label if showFeatures is false
     */
    private fun setupClickListeners() {
        // Positive button
        val positiveButton = requireView().findViewById<TextView>(R.id.tvPositive)
        positiveButton.setOnClickListener(this)

        // Negative button
        val negativeButton = requireView().findViewById<TextView>(R.id.tvNegative)
        negativeButton.setOnClickListener(this)

        // Feature text
        val features1 = getString(R.string.premium_features_1)
        val features2 = getString(R.string.premium_features_2)
        val features3 = getString(R.string.premium_features_3)
        val featuresText = requireView().findViewById<TextView>(R.id.tvProFeatures)
        // The three strings are joined with no separator, so any spacing or line breaks must be
        // inside the strings.
        featuresText.text = features1 + features2 + features3

        // Only the message and label are hidden. The feature text is still set and its view is
        // left as laid out.
        if (!showFeatures) {
            val message = requireView().findViewById<TextView>(R.id.tvMessage)
            message.visibility = View.GONE

            val featuresLabel = requireView().findViewById<TextView>(R.id.tvProFeaturesLabel)
            featuresLabel.visibility = View.GONE
        }
    }

    /**
     * Configure dialog options (internal configuration)
     *
     * @param style Value passed back to the listener
     * @param showFeatures Whether to show feature list
     * @param listener Callback for user's choice
     */
    private fun setOptions(
        style: Int,
        showFeatures: Boolean,
        listener: Listener?
    ) {
        // Passed back unchanged as the first argument of onChoice.
        this.requestCode = style
        this.showFeatures = showFeatures
        this.listener = listener
        this.useDefaultStyle = false
    }

}
