package com.norvador.whatsmock.utils

import android.app.Activity

//One place to switch ads off; every ad type is currently disabled
object AdGate {

    /**
     * Both arguments are ignored; the result is false for every activity.
     */
    fun isBannerAllowed(activity: Activity, obtained: Boolean) = false

    fun isInterstitialAllowed(activity: Activity, obtained: Boolean) = false

    fun isAdAllowed(activity: Activity) = false

}
