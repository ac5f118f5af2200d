/*
 * Lets the user set the text size and the trailing spacing of chat messages, and previews both on
 * sample incoming and outgoing bubbles. Two seek bars call applyFontSize and applyFontSpacing,
 * which update the preview and the fontSize and fontSpacing fields. The Small, Medium and Large
 * buttons only move the size seek bar. Starting values come from AppPreferences, and onPause
 * writes the fields back there.
 */
package com.norvador.whatsmock

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.norvador.whatsmock.analytics.AppPreferences
import com.norvador.whatsmock.analytics.ChatSettingsStore2
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_font_settings.*
import java.util.Calendar

class FontSettingsActivity: AdBaseActivity(), View.OnClickListener {

    /**
     * Current size in sp; replaced by the stored preference in refreshAdState and saved in
     * onPause.
     */
    private var fontSize = 16
    private var fontSpacing = 6
    /**
     * Theme colors resolved in initViews; they must be set before applyFontSize first runs,
     * because it paints the preset buttons with them.
     */
    private var sendMessageBgColor = 0
    private var dimWhiteColor = 0

    private fun applyFontSize(size: Int) {

        fontSize = size
        tvFontSize.text = size.toString()
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
        tvOutgoingMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())

        // Date and group member name stay 2 sp smaller than the message text, e.g. 14 at size 16.
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size - 2).toFloat())
        tvGroupMemberName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size - 2).toFloat())

        // All three presets get the normal background first so that only the matching one stays
        // highlighted; a size with no preset, such as 17, leaves none highlighted.
        tvSmall.setBackgroundColor(sendMessageBgColor)
        tvMedium.setBackgroundColor(sendMessageBgColor)
        tvLarge.setBackgroundColor(sendMessageBgColor)

        // Highlight the preset button matching the current size
        when (fontSize) {
            14 -> tvSmall.setBackgroundColor(dimWhiteColor)
            16 -> tvMedium.setBackgroundColor(dimWhiteColor)
            19 -> tvLarge.setBackgroundColor(dimWhiteColor)
        }
    }


    private fun applyFontSpacing(spacing: Int) {

        fontSpacing = spacing
        tvFontSpacing.text = spacing.toString()

        // Spacing is the number of single_space strings appended after the time placeholder, e.g.
        // 3 gives three copies and 0 gives none.
        val commonExtraSpace = StringBuilder("")
        for (i in 0 until spacing) {
            commonExtraSpace.append(getString(R.string.single_space))
        }

        // The placeholder variant depends on whether the stored setting uses 24-hour time.
        val stringLongSpace = if (ChatSettingsStore2.getInstance().isTwentyFourHourTime(applicationContext)) {
            getString(R.string.long_space) + commonExtraSpace.toString()
        } else {
            getString(R.string.long_space_with_am_pm) + commonExtraSpace.toString()
        }

        val stringExtraSpaceOutgoing = getString(R.string.that_is_so_cool_let_me_adjust_it) + " " +
                getString(R.string.outgoing_extra_space) + stringLongSpace

        val stringExtraIncoming = getString(R.string.you_can_change_the_font_size_here) +
                " " + stringLongSpace

        tvMessage.post {
            tvMessage.text = stringExtraIncoming
        }

        tvOutgoingMessage.post {
            tvOutgoingMessage.text = stringExtraSpaceOutgoing
        }
    }

    private fun refreshAdState() {

        fontSize = AppPreferences.getInstance().msgFontSize
        // Progress 0..6 maps to sizes 14..20.
        sbFontSize.max = 6
        sbFontSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0, 2 and 5 give 14, 16 and 19, the sizes that the Small, Medium and
                // Large presets highlight.
                val updateFontSize = (progress + 14)
                applyFontSize(updateFontSize)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // The listener only fires when the progress changes, so applyFontSize is also called
        // directly to paint the initial state.
        sbFontSize.progress = fontSize - 14
        applyFontSize(fontSize)
    }

    private fun initFontSpacingSeekBar() {

        fontSpacing = AppPreferences.getInstance().msgFontSpacing
        // Spacing runs 0..20 and equals the progress directly.
        sbFontSpacing.max = 20
        sbFontSpacing.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                applyFontSpacing(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        sbFontSpacing.progress = fontSpacing
        applyFontSpacing(fontSpacing)
    }

    private fun initViews() {

        val outValue1 = TypedValue()
        // Uses the theme's color when the attribute resolves, otherwise a fixed resource color.
        sendMessageBgColor = if (theme.resolveAttribute(R.attr.sendMessageBGColor, outValue1, true)) {
            outValue1.data
        } else {
            ContextCompat.getColor(applicationContext, R.color.white)
        }

        val outValue2 = TypedValue()
        dimWhiteColor= if (theme.resolveAttribute(R.attr.dimWhiteColor, outValue2, true)) {
            outValue2.data
        } else {
            ContextCompat.getColor(applicationContext, R.color.dim_white)
        }

        val outValue3 = TypedValue()
        val mainGreenTextColor = if (theme.resolveAttribute(R.attr.mainGreenTextColor, outValue3, true)) {
            outValue3.data
        } else {
            ContextCompat.getColor(applicationContext, R.color.dim_white)
        }

        // Runs after the color lookups because applyFontSize uses those colors.
        refreshAdState()
        initFontSpacingSeekBar()

        // Init Test Message Date and Times
        val calendar = Calendar.getInstance()
        // Fixed sample times 10:10 and 06:47 for the preview bubbles; only hour and minute are
        // changed.
        calendar.set(Calendar.HOUR_OF_DAY, 10)
        calendar.set(Calendar.MINUTE, 10)
        tvTime.text = CommonUtils.formatTime(applicationContext, calendar.time)
        calendar.set(Calendar.HOUR_OF_DAY, 6)
        calendar.set(Calendar.MINUTE, 47)
        tvOutgoingTime.text = CommonUtils.formatTime(applicationContext, calendar.time)

        ivBack.setOnClickListener(this)
        tvSmall.setOnClickListener(this)
        tvMedium.setOnClickListener(this)
        tvLarge.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSmall -> {
                // Changing the progress triggers onProgressChanged, which applies and highlights
                // the preset size.
                sbFontSize.progress = 0
            }
            R.id.tvMedium -> {
                sbFontSize.progress = 2
            }
            R.id.tvLarge -> {
                sbFontSize.progress = 5
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_font_settings)
        // The caller gets RESULT_OK however the screen is closed.
        setResult(Activity.RESULT_OK)
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Saves the last applied values each time the screen leaves the foreground.
        AppPreferences.getInstance().msgFontSize = fontSize
        AppPreferences.getInstance().msgFontSpacing = fontSpacing
    }

}
