package com.tellavio.apprate

import androidx.fragment.app.DialogFragment

/**
 * Base of the rate dialog: holds the rating it reports back and whether it may be cancelled by a
 * back press or an outside tap.
 */
open class BaseDialog : DialogFragment() {
    var rating: Int = 0

    var isDialogCancelable: Boolean = true
        set(value) {
            field = value
            isCancelable = value
        }
}
