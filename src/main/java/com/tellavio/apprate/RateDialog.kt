/*
 * Shows the rating prompt as a non-cancelable dialog fragment whose message, button text, rating
 * and listener are set by newInstance before it is shown. Once the view exists, the close icon and
 * the rate button are wired to onClick. Close reports onDismiss, while rate opens the store
 * through PlayStoreLauncher, reports onRate and stops future prompts via AppRateManager.
 */
package com.tellavio.apprate

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class RateDialog : BaseDialog(), android.view.View.OnClickListener {
    private var listener: RateListener? = null
    private var message: String? = null
    private var buttonText: String? = null

    private fun bindClickListeners() {
        requireView(). findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRateButtonText).setOnClickListener(this)
    }
    /**
     * Both callbacks receive the rating handed to newInstance, which AppRateManager.showIfNeeded
     * sets to 0.
     */
    private fun onRateRequested() {
        PlayStoreLauncher.launch(context)
        listener?.onRate(rating)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> {
                try {
                    listener?.onDismiss(rating)
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.tvRateButtonText -> {
                onRateRequested()
                // This only takes effect if AppRateManager's instance exists; the false value is
                // also saved to preferences.
                AppRateManager.setCanShowDialog(false)
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_app_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        try {
            // A null message or button text falls back to the rate_text and rate_five_star string
            // resources.
            if (message != null)
                setMessage(message!!)
            else
                setMessage(getString(R.string.rate_text))

            if (buttonText != null)
                requireView().findViewById<TextView>(R.id.tvRateButtonText).text = buttonText
            else
                requireView().findViewById<TextView>(R.id.tvRateButtonText).text = getString(R.string.rate_five_star)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setup(rating: Int, message: String?, buttonText: String?, listener: RateListener?) {
        this.rating = rating
        this.message = message
        this.buttonText = buttonText
        this.listener = listener
        isDialogCancelable = false
    }

    fun setMessage(message: String?) {
        // FROM_HTML_MODE_LEGACY is used on API 24 and later, and the older one-argument call below
        // that; both turn the markup in the message into styled text.
        val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(message)
        }
        // requireView throws if the view is not created yet; that is caught and printed, so
        // calling this too early leaves the text unchanged.
        try {
            requireView().findViewById<TextView>(R.id.tvRateText).text = spanned
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface RateListener {
        fun onRate(rating: Int)
        fun onDismiss(rating: Int)
    }

    companion object {

        fun newInstance(rating: Int, message: String?, buttonText: String?, listener: RateListener?): RateDialog {
            val rateDialog = RateDialog()
            rateDialog.setup(rating, message, buttonText, listener)
            return rateDialog
        }
    }

}
