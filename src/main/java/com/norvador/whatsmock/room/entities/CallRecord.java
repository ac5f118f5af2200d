package com.norvador.whatsmock.room.entities;

import java.util.Date;

/**
 * Plain holder with no Parcelable support, unlike the entities in this package. Its type reuses
 * ReceiveCallEntity.CallType, so changing that enum affects both classes.
 */
public class CallRecord {
    private long callId;

    private Date startedAt;

    private ReceiveCallEntity.CallType type;

    private int attempts;

    private long durationMs;

    public Date getStartedAt() {
        return startedAt;
    }

    public long getCallId() {
        return callId;
    }

    public int getAttempts() {
        return attempts;
    }

    public ReceiveCallEntity.CallType getType() {
        return type;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setType(ReceiveCallEntity.CallType type) {
        this.type = type;
    }
}
