/*
 * Shows one in-house interstitial ad as a full screen. onCreate reads the ad from the
 * INTERSTITIAL_AD extra and finishes the activity when no ad could be read. It then calls bindAd,
 * which fills the image, title and description views and wires up the buttons. The Play button
 * opens the store page for the ad's package name and then closes the screen; when the package name
 * is empty, the button is hidden instead. The close button only finishes the activity.
 */
package com.norvador.whatsmock.inhouseads

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.norvador.whatsmock.BaseActivity
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.utils.ShareUtils

class InHouseInterstitialAdActivity : BaseActivity() {
  /**
   * Set once in onCreate. It stays null if the extra is missing or if reading the parcel throws.
   */
  private var interstitialAd: InHouseInterstitialAd? = null
  private fun bindAd() {
    // This check is needed because finish() does not stop the rest of onCreate, so bindAd still
    // runs when no ad was read.
    if (interstitialAd != null) {
      if (interstitialAd!!.imageResId != 0) {
        (findViewById<View>(R.id.ivAd) as ImageView).setImageResource(interstitialAd!!.imageResId)
      } else {
        // default image not provided.. close the activity
        finish()
      }
      val tvTitle = findViewById<View>(R.id.tvTitle) as TextView
      tvTitle.text = interstitialAd!!.title
      val tvDescription = findViewById<View>(R.id.tvDescription) as TextView
      tvDescription.text = interstitialAd!!.description
      // TextUtils.isEmpty treats both null and "" as empty.
      if (TextUtils.isEmpty(interstitialAd!!.packageName)) {
        (findViewById<View>(R.id.ivGooglePlayButton) as ImageView).visibility = View.GONE
      } else {
        (findViewById<View>(R.id.ivGooglePlayButton) as ImageView).setOnClickListener(
            object : View.OnClickListener {
              override fun onClick(v: View) {
                ShareUtils.openPlayStoreById(
                    applicationContext,
                    interstitialAd!!.packageName
                )
                finish()
              }
            })
      }
      (findViewById<View>(R.id.ibClose) as ImageButton).setOnClickListener(
          object : View.OnClickListener {
            override fun onClick(v: View) {
              finish()
            }
          })
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_inhouse_interstitial_ad)
    if (intent != null && intent.hasExtra("INTERSTITIAL_AD")) {
      try {
        interstitialAd = intent.getParcelableExtra("INTERSTITIAL_AD")
      } catch (e: Exception) {
        // Do nothing
      }
    }
    if (interstitialAd == null) {
      finish() // close the activity as advertisement is not selected ;)
    }
    bindAd()
  }

  companion object InHouseAdActivityCompanion {
  }
}
