/*
 * Plain mutable holder for one call record: an id, a start time, a call type taken from
 * ReceiveCallEntity.CallType, an int status and a contact id, each exposed through a getter and
 * most through a setter.
 */
package com.norvador.whatsmock.room.entities;

import java.util.Date;

public class CallRecord {
    /**
     * callId has only a getter and is never assigned in this class, so instances built here keep
     * the default 0.
     */
    private long callId;

    private Date startedAt;

    private ReceiveCallEntity.CallType type;

    private int callStatus;

    private long refContactId;

    public Date getStartedAt() {
        return startedAt;
    }

    public long getCallId() {
        return callId;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public ReceiveCallEntity.CallType getType() {
        return type;
    }

    public long getRefContactId() {
        return refContactId;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setRefContactId(long refContactId) {
        this.refContactId = refContactId;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public void setType(ReceiveCallEntity.CallType type) {
        this.type = type;
    }
}
