/*
 * Holds one trigger word, its match type and the auto-conversation it belongs to, referenced by
 * refAutoConversationId. It parcels these fields in turn, and the nested creator reads back the
 * two longs, the word and the type name in that same order.
 */
package com.norvador.whatsmock.room.entities

import android.os.Parcel
import android.os.Parcelable

class AutoConversationTriggerWordEntity(
  val triggerWordId: Long, var refAutoConversationId: Long,
  var word: String?, val wordType: TriggerWordType
) : Parcelable {
  /**
   * The no-argument form uses ids of 0, a null word and PHRASE_EXACT_MATCH.
   */
  constructor() : this(0, 0, null, TriggerWordType.PHRASE_EXACT_MATCH)

  override fun toString(): String {
    // A null word is printed as an empty string rather than "null".
    return word ?: ""
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    parcel.writeLong(triggerWordId)
    parcel.writeLong(refAutoConversationId)
    parcel.writeString(word)
    // The enum is stored by its name, and valueOf throws on read if the name matches no constant.
    parcel.writeString(wordType.name)
  }

  class TriggerWordParcelCreator : Parcelable.Creator<AutoConversationTriggerWordEntity> {
    override fun createFromParcel(parcel: Parcel): AutoConversationTriggerWordEntity {
      return AutoConversationTriggerWordEntity(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        TriggerWordType.valueOf(parcel.readString()!!)
      )
    }

    override fun newArray(i: Int): Array<AutoConversationTriggerWordEntity?> {
      return arrayOfNulls(i)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AutoConversationTriggerWordEntity> = TriggerWordParcelCreator()
  }
}
