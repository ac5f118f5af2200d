/*
 * Maps entity enums to integer column values and back: each enum is stored by its ordinal and
 * restored through that enum's fromOrdinal. Every converter returns null for null input in either
 * direction, so a nullable column stays NULL instead of decoding to a default constant. Because
 * the stored values are ordinals, adding constants to any of these enums in the middle, or
 * reordering them, changes what existing rows decode to.
 */
package com.norvador.whatsmock.db.converters;

import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.room.entities.TriggerWordType;

public class EnumConverter {
    /**
     * Decodes a Direction despite the MediaType in its name; pair it with
     * conversationMediaTypeToInteger.
     */
    public static ConversationEntity.Direction integerToConversationMediaType(Integer type) {
        return type == null ? null : ConversationEntity.Direction.fromOrdinal(type);
    }

    public static Integer conversationMediaTypeToInteger(ConversationEntity.Direction type) {
        return type == null ? null : type.ordinal();
    }

    /**
     * A stored 0 decodes to the first MessageType constant; how numbers outside the enum's range
     * are handled is left to fromOrdinal.
     */
    public static ConversationEntity.MessageType integerToConversationType(Integer type) {
        return type == null ? null : ConversationEntity.MessageType.fromOrdinal(type);
    }

    public static Integer advancedAutoConversationTypeToInteger(AdvancedAutoConversationEntity.TriggerType type) {
        return type == null ? null : type.ordinal();
    }

    public static AdvancedAutoConversationEntity.TriggerType integerToAdvancedAutoConversationType(Integer type) {
        return type == null ? null : AdvancedAutoConversationEntity.TriggerType.fromOrdinal(type);
    }

    public static Integer entityTypeToInteger(TriggerWordType type) {
        return type == null ? null : type.ordinal();
    }

    public static TriggerWordType integerToEntityType(Integer type) {
        // TriggerWordType exposes fromOrdinal through its Companion object rather than as a static
        // method.
        return type == null ? null : TriggerWordType.Companion.fromOrdinal(type);
    }

    public static Integer conversationTypeToInteger(ConversationEntity.MessageType type) {
        return type == null ? null : type.ordinal();
    }

    public static Integer conversationStatusToInteger(ConversationEntity.ReceiptStatus receiptStatus) {
        return receiptStatus == null ? null : receiptStatus.ordinal();
    }

    public static Integer presenceStatusToInteger(ContactEntity.PresenceStatus contactType) {
        return contactType == null ? null : contactType.ordinal();
    }

    public static Integer callTypeToInteger(ReceiveCallEntity.CallType callType) {
        return callType == null ? null : callType.ordinal();
    }

    public static Integer entryTypeToInteger(StatusEntryEntity.EntryType entryType) {
        return entryType == null ? null : entryType.ordinal();
    }

    public static ConversationEntity.ReceiptStatus integerToConversationStatus(Integer status) {
        return status == null ? null : ConversationEntity.ReceiptStatus.fromOrdinal(status);
    }

    /**
     * Decodes a PresenceStatus; the name says contact type, but the value returned is the presence
     * enum.
     */
    public static ContactEntity.PresenceStatus integerToContactType(Integer type) {
        return type == null ? null : ContactEntity.PresenceStatus.fromOrdinal(type);
    }

    public static ReceiveCallEntity.CallType integerToReceiveCallType(Integer callType) {
        return callType == null ? null : ReceiveCallEntity.CallType.fromOrdinal(callType);
    }

    public static StatusEntryEntity.EntryType integerToStatusEntryType(Integer type) {
        return type == null ? null : StatusEntryEntity.EntryType.fromOrdinal(type);
    }

}
