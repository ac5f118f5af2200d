/*
 * Decides when to show a rating prompt and keeps its counters in the "RatePreference" shared
 * preferences across launches. The single instance comes from getInstance, and init must run
 * first: until then preferences is null, so reads return their defaults and saves are skipped.
 * Each init counts one open. showIfEligible shows RateDialog when prompting is enabled and either
 * the open count or the repeat delay is reached, then resets the counters.
 */
package com.tellavio.apprate

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity

class AppRateManager {
    private var lastOpenTime: Long = 0
    private var openCount: Int = 0
    private var preferences: SharedPreferences? = null
    private val config = AppRateConfig()
    private var canShowDialog = true//user can show dialog or not

    private fun saveOpenCount(value: Int) {
        saveInt(value, "TOTAL_OPEN")
    }

    /**
     * Starts a new cycle after a prompt: the open count goes back to zero, the stored time becomes
     * now, and prompting is enabled again, both in memory and in preferences.
     */
    private fun resetState() {
        lastOpenTime = System.currentTimeMillis()
        openCount = 0
        canShowDialog = true
        saveLastOpenTime(lastOpenTime)
        saveOpenCount(openCount)
        setCanShowDialog(canShowDialog)
    }

    fun setInitialDelayDays(days: Int): AppRateManager {
        // Converting to Long first keeps the product from overflowing Int; 3 days gives
        // 259,200,000 ms.
        config.setInitialDelayMillis(days.toLong() * 24 * 3600 * 1000)
        return this
    }

    fun setRepeatDelayDays(days: Int): AppRateManager {
        config.setRepeatDelayMillis(days.toLong() * 24 * 3600 * 1000)
        return this
    }

    private fun readLong(key: String): Long {
        return preferences?.getLong(key, 0) ?: 0
    }

    private fun readLastOpenTime(): Long {
        return readLong("LAST_OPEN_TIME")
    }

    private fun readOpenCount(): Int {
        return readInt("TOTAL_OPEN")
    }

    private fun readCanShowDialog(): Boolean {
        return readBoolean("CAN_SHOW_DIALOG", true)
    }

    fun init(context: Context): AppRateManager {
        preferences = context.getSharedPreferences("RatePreference", Context.MODE_PRIVATE)
        this.lastOpenTime = readLastOpenTime()
        this.openCount = readOpenCount()
        this.canShowDialog = readCanShowDialog()

        // Every init counts as one open. On the first launch no time is stored yet (0), so the
        // current time becomes the start of the delay.
        this.openCount++
        if (this.lastOpenTime == 0L) {
            this.lastOpenTime = System.currentTimeMillis()
            saveLastOpenTime(this.lastOpenTime)
        }
        saveOpenCount(this.openCount)
        return this
    }

    fun resetConfig(minOpenCount: Int): AppRateManager {
        config.minOpenCount = minOpenCount
        return this
    }
    private fun showDialog(activity: FragmentActivity, rating: Int, listener: RateDialog.RateListener?) {
        val rateDialog = RateDialog.newInstance(rating, config.message, config.buttonText, listener)
        rateDialog.isCancelable = false
        rateDialog.show(activity.supportFragmentManager, RateDialog::class.java.simpleName)
    }

    private fun readInt(key: String): Int {
        return preferences?.getInt(key, 0) ?: 0
    }

    private fun readBoolean(key: String, def: Boolean): Boolean {
        return preferences?.getBoolean(key, def) ?: def
    }

    private fun saveInt(value: Int, key: String) {
        try {
            // apply writes in the background, and any exception here is only printed.
            preferences?.edit()?.putInt(key, value)?.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveLong(value: Long, key: String) {
        try {
            preferences?.edit()?.putLong(key, value)?.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveBoolean(value: Boolean, key: String) {
        try {
            preferences?.edit()?.putBoolean(key, value)?.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveLastOpenTime(value: Long) {
        saveLong(value, "LAST_OPEN_TIME")
    }

    private fun setCanShowDialog(value: Boolean) {
        this.canShowDialog = value
        saveBoolean(value, "CAN_SHOW_DIALOG")
    }


    companion object AppRateManagerCompanion {
        @Volatile private var instance: AppRateManager? = null
        fun getInstance(): AppRateManager {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: createInstance().also { instance = it }
            }
        }

        fun resetState() {
            instance?.resetState()
        }

        fun setCanShowDialog(b: Boolean) {
            instance?.setCanShowDialog(b)
        }


        fun showIfNeeded(activity: androidx.fragment.app.FragmentActivity) {
            showIfEligible(activity, 0, listener = null)
        }

        fun showIfEligible(activity: androidx.fragment.app.FragmentActivity,
                           rating: Int,
                           listener: RateDialog.RateListener?) {

            instance.let {
                if (it != null) {
                    // Example: with minOpenCount 5, three counted opens and a repeat delay of 2
                    // days, the dialog still shows if the stored time is 3 days old. Nothing
                    // happens if getInstance was never called, since instance is then null.
                    if (it.canShowDialog && (it.openCount >= it.config.minOpenCount ||
                                it.lastOpenTime + it.config.repeatDelayMillis <= System.currentTimeMillis())) {
                        it.showDialog(activity, rating, listener)
                        // This runs right after show, so the counters restart while the dialog is
                        // still open. A later tap on rate sets canShowDialog to false, which
                        // blocks further prompts until resetState is called.
                        resetState()
                    }
                }
            }
        }

        private fun createInstance(): AppRateManager = AppRateManager()
    }
}
