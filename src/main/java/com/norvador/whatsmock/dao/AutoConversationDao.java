/*
 * Declares the store for auto-conversation messages: they are observed per contact id as LiveData,
 * written one entity or one list at a time, and deleted in bulk by row id, group member or member
 * contact.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.room.entities.AutoConversationEntity;

import java.util.List;

public interface AutoConversationDao {

    LiveData<List<AutoConversationEntity>> observeByContact(final long autoId);

    long insert(AutoConversationEntity autoConversationEntity);

    void update(AutoConversationEntity autoConversationEntity);

    void updateAll(List<AutoConversationEntity> autoConversationEntityList);

    void delete(AutoConversationEntity conversationEntity);

    void deleteAll(List<AutoConversationEntity> conversationEntities);

    void deleteById(long autoConversationId);

    void deleteByGroupMember(long groupMemberId);

    void deleteByMemberContact(long fromContactId);


}
