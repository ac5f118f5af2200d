/*
 * Declares bulk insert, update and delete operations on trigger-word entities, each taking a whole
 * list.
 */
package com.norvador.whatsmock.dao;

import com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity;

import java.util.List;

public interface AutoConversationTriggerWordDao {

   void insertAll(List<AutoConversationTriggerWordEntity> autoConversationEntityList);

    void updateAll(List<AutoConversationTriggerWordEntity> autoConversationEntityList);

    void deleteAll(List<AutoConversationTriggerWordEntity> autoConversationEntityList);
}
