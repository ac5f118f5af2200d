/*
 * Turns either a stored conversation row or a status entry into one chat message model. The
 * setters are private, so all values come from the two constructors.
 */
package com.norvador.whatsmock.models

import com.norvador.whatsmock.room.entities.ConversationEntity
import com.norvador.whatsmock.room.entities.ConversationEntity.Direction
import com.norvador.whatsmock.room.entities.ConversationEntity.MessageType
import com.norvador.whatsmock.room.entities.StatusEntryEntity
import com.norvador.whatsmock.utils.EmojiUtils

class ChatMessage {

  var type: MessageType = MessageType.TEXT
    private set

  var direction: Direction = Direction.INCOMING
    private set

  var fromId: Long = 0
    private set
  var data: String? = null
    private set
  var videoUri: String? = null
    private set

  var mediaLength: String? = null
    private set
  var imageUrl: String? = null
    private set

  // true only for messages built from a status entry
  var isSent: Boolean = false
    private set

  /**
   * Copies the row's fields one to one, including the sender's group member id, the message type
   * and the direction. isSent stays false.
   */
  constructor(conversation: ConversationEntity) {
    fromId = conversation.groupMemberId
    data = conversation.data
    mediaLength = conversation.mediaLength
    imageUrl = conversation.imageUrl
    videoUri = conversation.videoUri
    type = conversation.messageType
    direction = conversation.direction
  }

  /**
   * A status entry has no sender, so fromId is 0 and the caller supplies the direction. The video
   * duration is turned into text by EmojiUtils.formatDurationMmSs.
   */
  constructor(statusEntry: StatusEntryEntity, direction: Direction) {
    fromId = 0
    data = statusEntry.data
    mediaLength = EmojiUtils.formatDurationMmSs(statusEntry.videoDuration)
    imageUrl = statusEntry.imageUrl
    videoUri = statusEntry.videoUri

    // Any entry type other than these three leaves type at its TEXT default.
    if (statusEntry.type == StatusEntryEntity.EntryType.TEXT) {
      type = MessageType.TEXT
    } else if (statusEntry.type == StatusEntryEntity.EntryType.IMAGE) {
      type = MessageType.IMAGE
    } else if (statusEntry.type == StatusEntryEntity.EntryType.VIDEO) {
      type = MessageType.VIDEO
    }

    this.direction = direction
    isSent = true
  }

}
