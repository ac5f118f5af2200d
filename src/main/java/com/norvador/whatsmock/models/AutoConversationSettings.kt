/*
 * Groups one advanced auto-conversation entity with its trigger words; both start as null.
 */
package com.norvador.whatsmock.models

import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity
import com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity

class AutoConversationSettings {

  var advancedEntity: AdvancedAutoConversationEntity? = null
  var triggerWords: List<AutoConversationTriggerWordEntity>? = null

}
