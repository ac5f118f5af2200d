package com.tellavio.apprate

/**
 * Settings read by AppRateManager: how many opens, or how long since the last reset, before the
 * rate dialog may show, and the dialog's texts (null falls back to the string resources).
 */
class AppRateConfig {
    var minOpenCount: Int = 0
    var message: String? = null
    var buttonText: String? = null

    private var initialDelay: Long = 0
    private var repeatDelay: Long = 0

    val repeatDelayMillis: Long
        get() = repeatDelay

    fun setInitialDelayMillis(millis: Long) {
        initialDelay = millis
    }

    fun setRepeatDelayMillis(millis: Long) {
        repeatDelay = millis
    }
}
