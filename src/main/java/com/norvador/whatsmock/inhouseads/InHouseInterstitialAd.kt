/*
 * Carries one in-house interstitial ad (an image resource, a title, a description and a package
 * name) and makes it Parcelable so it can be passed as an Intent extra. writeToParcel writes the
 * four fields in a fixed order, and the nested creator reads them back in that same order. The
 * companion exposes that creator as the static CREATOR field that Android's Parcelable contract
 * requires. equals and hashCode both use all four fields.
 */
package com.norvador.whatsmock.inhouseads

import android.os.Parcel
import android.os.Parcelable

class InHouseInterstitialAd(imageId: Int, title: String, description: String, packageName: String) : Parcelable {
  val imageResId: Int
  val title: String
  val description: String
  val packageName: String

  /**
   * The write order here must match createFromParcel: one int, then three strings. Swapping any
   * two writes would load values into the wrong fields when the object is read back.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(imageResId)
    parcel.writeString(title)
    parcel.writeString(description)
    parcel.writeString(packageName)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun toString(): String {
    return "InHouseInterstitialAd(imageId=" + imageResId + ", title=" + title + ", description=" + description + ", packageName=" + packageName + ")"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other is InHouseInterstitialAd) {
      val that = other as InHouseInterstitialAd?
      return imageResId == that!!.imageResId && title == that.title && description == that.description && packageName == that.packageName
    }
    return false
  }

  override fun hashCode(): Int {
    var result = imageResId
    // Each step multiplies by 31 and adds the next field's hash, over the same four fields that
    // equals compares, so equal ads get equal hashes.
    result = 31 * result + title.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + packageName.hashCode()
    return result
  }

  class InHouseAdParcelCreator : Parcelable.Creator<InHouseInterstitialAd> {
    override fun createFromParcel(parcel: Parcel): InHouseInterstitialAd {
      // The non-null assertions hold because writeToParcel writes only the three non-null String
      // properties.
      return InHouseInterstitialAd(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
      )
    }

    override fun newArray(size: Int): Array<InHouseInterstitialAd?> {
      return arrayOfNulls(size)
    }
  }

  companion object InHouseAdCompanion {
    @JvmField
    val CREATOR: Parcelable.Creator<InHouseInterstitialAd> = InHouseAdParcelCreator()
  }

  init {
    imageResId = imageId
    this.title = title
    this.description = description
    this.packageName = packageName
  }
}
