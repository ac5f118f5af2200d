/*
 * Declares conversation storage around a contact id. It offers observable queries, one of them
 * filtered by an array of types and a row limit, and a one-shot recent list. It also has inserts,
 * updates and deletes for single entities and lists, plus deletes keyed by one id or by contact.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.room.entities.ConversationEntity;

import java.util.List;

public interface ConversationDao {
    LiveData<List<ConversationEntity>> getConversations(long contactId, Integer[] types, int limit);

    LiveData<List<ConversationEntity>> getContactConversations(long contactId);

    List<ConversationEntity> getRecentConversations(int contactId);

    void deleteConversation(long groupMemberId);

    void deleteConversationsByContact(long contactId);

    void insertConversations(List<ConversationEntity> conversationEntities);

    void updateConversations(List<ConversationEntity> conversationEntities);

    void deleteConversations(List<ConversationEntity> conversationEntities);

    long insertConversation(ConversationEntity conversationEntity);

    void updateConversation(ConversationEntity conversationEntity);
}
