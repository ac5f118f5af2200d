/*
 * Pairs a contact with one conversation so that callers can read both through one object. Each
 * getter reads from the matching part and returns null when that part is absent, so callers must
 * handle null results.
 */
package com.norvador.whatsmock.models;

import android.content.Context;

import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;

import java.util.Date;

public class ChatInfo {
    public ContactEntity contact;
    public ConversationEntity conversation;

    public ContactEntity getContact() {
        return contact;
    }

    public String getDisplayName() {
        return conversation != null ? conversation.getMediaLength() : null;
    }

    /**
     * Returns the conversation's data.
     */
    public String getPreview() {
        return conversation != null ? conversation.getData() : null;
    }

    public ConversationEntity.ReceiptStatus getStatus() {
        return conversation != null ? conversation.getReceiptStatus() : null;
    }

    public ConversationEntity.Direction getDirection() {
        return conversation != null ? conversation.getDirection() : null;
    }

    public ConversationEntity.MessageType getMessageType() {
        return conversation != null ? conversation.getMessageType() : null;
    }

    public ContactEntity.PresenceStatus getPresence() {
        return contact != null ? contact.getPresence() : null;
    }

    /**
     * The context argument is not read; the result is the conversation's timestamp or null.
     */
    public Date getTimestamp(Context context) {
        if (conversation!= null && conversation.getTimestamp()!= null)
        {
            return conversation.getTimestamp();
        }
        return null;
    }

    

    /**
     * Writes through to the shared conversation object and does nothing when no conversation is
     * set.
     */
    public void setStatus(ConversationEntity.ReceiptStatus receiptStatus) {
        if (conversation != null)
            conversation.setReceiptStatus(receiptStatus);
    }
    
    
}
