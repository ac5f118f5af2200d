/*
 * Declares call-log storage: inserting a call record, an observable list of logs, and deleting all
 * calls or one by id.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.room.entities.CallRecord;

import java.util.List;

public interface CallLogDao {
    long insertCall(CallRecord callRecord);

    LiveData<List<CallLog>> getCallLogs();

    void deleteAllCalls();

    void deleteCallById(long callId);
}
