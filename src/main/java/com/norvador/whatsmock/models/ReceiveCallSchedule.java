package com.norvador.whatsmock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

/**
 * Scheduled incoming call that is passed between components as a Parcelable.
 */
public class ReceiveCallSchedule implements Parcelable {
    private String phoneNumber;

    private ReceiveCallEntity.CallType callType;
    private long scheduledTime;
    private long duration;
    private String name;
    private long delay;
    private int repeatCount;

    public long getScheduledTime() {
        return scheduledTime;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public ReceiveCallEntity.CallType getCallType() {
        return callType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setCallType(ReceiveCallEntity.CallType callType) {
        this.callType = callType;
    }


    public static final Creator<ReceiveCallSchedule> CREATOR = new Creator<ReceiveCallSchedule>() {
        @Override
        public ReceiveCallSchedule createFromParcel(Parcel in) {
            return new ReceiveCallSchedule(in);
        }

        @Override
        public ReceiveCallSchedule[] newArray(int size) {
            return new ReceiveCallSchedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(phoneNumber);
        parcel.writeLong(scheduledTime);
        parcel.writeString(name);
        parcel.writeLong(delay);
        parcel.writeLong(duration);
        parcel.writeInt(repeatCount);
        // callType is written last as its ordinal, with -1 meaning null. Changing the order of the
        // CallType constants alters what parceled values decode to.
        parcel.writeInt(callType == null ? -1: callType.ordinal());
    }

    protected ReceiveCallSchedule(Parcel in) {
        phoneNumber = in.readString();
        scheduledTime = in.readLong();
        name = in.readString();
        delay = in.readLong();
        duration = in.readLong();
        repeatCount = in.readInt();


        // Read last to mirror writeToParcel. Moving it would misread every field after it.
        int tmpInt = in.readInt();
        callType = tmpInt == -1 ? null :ReceiveCallEntity.CallType.values()[tmpInt];

    }

    public ReceiveCallSchedule() {
    }
}
