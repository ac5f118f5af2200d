/*
 * Declares the status operations: single and batch writes for statuses and their entries, blocking
 * lookups, and LiveData streams of current, per-id and historical statuses.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;

import java.util.List;

public interface StatusDao {

    long insertStatus(StatusEntity status);

    void updateStatusEntry(StatusEntryEntity entry);

    void deleteStatus(StatusEntity status);

    void deleteStatusEntry(StatusEntryEntity entry);

    void deleteAllStatuses();

    LiveData<List<Status>> observeStatuses();

    Status getStatusByContactId(Long contactId);

    LiveData<Status> observeStatusById(Long statusId);

    LiveData<Status> observeCurrentStatus();

    LiveData<List<Status>> observeStatusHistory();

    Status getLatestStatus();

    void deleteStatusEntries(List<StatusEntryEntity> statusEntryEntity);

    /**
     * Returns the stored entry's new id.
     */
    long insertStatusEntry(StatusEntryEntity latestStatusEntry);

    void clearStatusEntries();
}
