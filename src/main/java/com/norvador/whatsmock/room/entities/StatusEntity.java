/*
 * Parcelable status header holding an id, a timestamp and an optional contact id. Fields are
 * written and read in the same order (statusId, timestamp, refContactId), and each nullable value
 * has its own way of surviving the round trip.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class StatusEntity implements Parcelable {
    private long statusId;

    private Date timestamp;

    private Long refContactId;

    public StatusEntity() {

    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public long getStatusId() {
        return statusId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.statusId);
        // A null timestamp is written as -1, and the constructor maps -1 back to null. Otherwise
        // the Date is written as epoch milliseconds, so a stored 1000 decodes to new Date(1000).
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
        // writeValue records a type tag, so a null refContactId survives the round trip. A plain writeLong
        // could not carry null.
        dest.writeValue(this.refContactId);
    }

    protected StatusEntity(Parcel in) {
        this.statusId = in.readLong();
        long tmpTimestamp = in.readLong();
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        // readValue returns the boxed Long, or null, that writeValue stored; the class loader
        // argument lets it resolve the stored type.
        this.refContactId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Long getRefContactId() {
        return refContactId;
    }

    public void setRefContactId(Long refContactId) {
        this.refContactId = refContactId;
    }

    public static final Creator<StatusEntity> CREATOR = new Creator<StatusEntity>() {
        @Override
        public StatusEntity createFromParcel(Parcel source) {
            return new StatusEntity(source);
        }

        @Override
        public StatusEntity[] newArray(int size) {
            return new StatusEntity[size];
        }
    };
}
