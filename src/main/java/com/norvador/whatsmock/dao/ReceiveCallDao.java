/*
 * Declares scheduled incoming-call storage: inserting an entry, observable schedules and a pending
 * count, and deleting by id or by call type.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.models.ReceiveCallSchedule;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import java.util.List;

public interface ReceiveCallDao {
    long insertReceiveCall(ReceiveCallEntity receiveCallEntity);

    LiveData<List<ReceiveCallSchedule>> getReceiveCallSchedules();

    LiveData<Integer> getPendingReceiveCallCount();

    void deleteReceiveCall(long receiveCallId);

    void deleteReceiveCallsByType(int callType);
}
