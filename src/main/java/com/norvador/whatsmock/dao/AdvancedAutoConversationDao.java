/*
 * Declares the data-access contract for advanced auto-conversation rules. Each observe method
 * returns a LiveData list filtered by an owner id, and optionally by trigger type, by a keyword or
 * by a long "from" value. The write methods insert, update and delete entities singly or in lists,
 * and insert returns a long id.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.models.AutoConversationSettings;
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity;

import java.util.List;

public interface AdvancedAutoConversationDao {

    /**
     * Unlike the other observers, it yields AutoConversationSettings objects rather than entities.
     */
    LiveData<List<AutoConversationSettings>> observeByContact(final long autoId);

    LiveData<List<AdvancedAutoConversationEntity>> observeByType(long autoId, AdvancedAutoConversationEntity.TriggerType type);

    LiveData<List<AdvancedAutoConversationEntity>> observeByKeywordAndType(long autoId, String keyword,  AdvancedAutoConversationEntity.TriggerType type);

    LiveData<List<AdvancedAutoConversationEntity>> observeByRangeAndType(long autoId, long from, AdvancedAutoConversationEntity.TriggerType type);

    long insert(AdvancedAutoConversationEntity advancedAutoConversationEntity);

    void update(AdvancedAutoConversationEntity advancedAutoConversationEntity);

    void updateAll(List<AdvancedAutoConversationEntity> list);
    void deleteAll(List<AdvancedAutoConversationEntity> list);

    void delete(AdvancedAutoConversationEntity advancedAutoConversationEntity);

    void deleteById(long triggerWordId);
}
