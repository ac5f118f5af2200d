package com.norvador.whatsmock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import java.util.Date;

/**
 * Call-log row that can travel between Android components as a Parcelable. The fields are written
 * and read in a fixed order.
 */
public class CallLog implements Parcelable {
    private String phoneNumber;
    private Date date;
    private ReceiveCallEntity.CallType callType;
    private String displayName;
    private int missedCount;
    private long timestamp;
    private long duration;

    public Date getDate() {
        return date;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public ReceiveCallEntity.CallType getCallType() {
        return callType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMissedCount() {
        return missedCount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMissedCount(int missedCount) {
        this.missedCount = missedCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCallType(ReceiveCallEntity.CallType callType) {
        this.callType = callType;
    }



    /**
     * Parcelable requires this public static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<CallLog> CREATOR = new Creator<CallLog>() {
        @Override
        public CallLog createFromParcel(Parcel in) {
            return new CallLog(in);
        }

        @Override
        public CallLog[] newArray(int size) {
            return new CallLog[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(phoneNumber);
        // -1 stands for a null date. A Date of exactly -1 ms would also read back as null.
        parcel.writeLong(date != null ? date.getTime() : -1);
        // Stores the enum ordinal, with -1 for null. Reordering or inserting CallType constants
        // changes what already-parceled values mean.
        parcel.writeInt(callType == null ? -1: callType.ordinal());
        parcel.writeString(displayName);
        parcel.writeInt(missedCount);
        parcel.writeLong(timestamp);
        parcel.writeLong(duration);
    }

    protected CallLog(Parcel in) {
        phoneNumber = in.readString();
        long tmpLong = in.readLong();
        date = tmpLong == -1 ? null : new Date(tmpLong);
        int tmpInt = in.readInt();
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
        callType = tmpInt == -1 ? null :ReceiveCallEntity.CallType.values()[tmpInt];
        displayName = in.readString();
        missedCount = in.readInt();
        timestamp = in.readLong();
        duration = in.readLong();
    }

    public CallLog() {
    }
}
