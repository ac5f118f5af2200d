/*
 * Lists the ways a trigger word can match. fromOrdinal maps an ordinal back to its constant and
 * returns PHRASE_EXACT_MATCH when none matches.
 */
package com.norvador.whatsmock.room.entities

enum class TriggerWordType {

  SINGLE_WORD,
  PHRASE_EXACT_MATCH,
  PHRASE_ANY_MATCH;

  companion object {
    fun fromOrdinal(ordinal: Int): TriggerWordType {
      for (`val` in values()) {
        if (`val`.ordinal == ordinal) {
          return `val`
        }
      }
      return PHRASE_EXACT_MATCH
    }
  }
}
