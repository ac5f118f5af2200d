/*
 * Builds AlertDialogs whose window background depends on the dark mode setting in
 * ChatSettingsStore2, choosing between a dark and a light drawable.
 */
package com.norvador.whatsmock.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.norvador.whatsmock.analytics.ChatSettingsStore2
import com.norvador.whatsmock.pro.R

class ThemedAlertDialogBuilder : AlertDialog.Builder {

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun create(): AlertDialog {
        // Swap the window background depending on the stored setting
        val alertDialog = super.create()

        try {
            // The setting is read each time create runs, so a dialog built before the setting
            // changes keeps its earlier background.
            val isDark = ChatSettingsStore2.getInstance().isDarkMode(context)
            if (isDark) {
                alertDialog?.window?.setBackgroundDrawableResource(
                    R.drawable.shape_alert_dialog_custom_bg_dark
                )
            } else {
                alertDialog?.window?.setBackgroundDrawableResource(
                    R.drawable.shape_alert_dialog_custom_bg
                )
            }
        } catch (ignore: Exception) {
            // If something fails, use the regular background
        }

        return alertDialog
    }

}
