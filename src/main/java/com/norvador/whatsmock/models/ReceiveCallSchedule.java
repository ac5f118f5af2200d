/*
 * Describes an incoming call that is set to happen later: who calls, the call type, the time as a
 * long, the picture, the call id and a schedule code. It is passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must read and write fields in the same
 * order, which here puts callType last, unlike the field declarations.
 */
package com.norvador.whatsmock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

public class ReceiveCallSchedule implements Parcelable {
    private String userName;

    private ReceiveCallEntity.CallType callType;
    private long scheduledTime;
    private long refContactId;
    private String profilePic;
    private long receiveCallId;
    private int scheduleCode;

    public long getScheduledTime() {
        return scheduledTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getRefContactId() {
        return refContactId;
    }

    public long getReceiveCallId() {
        return receiveCallId;
    }

    public void setReceiveCallId(long receiveCallId) {
        this.receiveCallId = receiveCallId;
    }

    public String getUserName() {
        return userName;
    }

    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public ReceiveCallEntity.CallType getCallType() {
        return callType;
    }

    public void setRefContactId(long refContactId) {
        this.refContactId = refContactId;
    }

    public int getScheduleCode() {
        return scheduleCode;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setScheduleCode(int scheduleCode) {
        this.scheduleCode = scheduleCode;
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
        parcel.writeString(userName);
        parcel.writeLong(scheduledTime);
        parcel.writeString(profilePic);
        parcel.writeLong(receiveCallId);
        parcel.writeLong(refContactId);
        parcel.writeInt(scheduleCode);
        // Written last, with -1 standing for a null type; any other value is the ordinal, so
        // reordering CallType constants changes how already-written parcels decode.
        parcel.writeInt(callType == null ? -1: callType.ordinal());
    }

    /**
     * Mirrors writeToParcel's order: name, time, picture, receiveCallId, refContactId,
     * scheduleCode, then type. Swapping the two id reads here would silently exchange them, since
     * both are longs.
     */
    protected ReceiveCallSchedule(Parcel in) {
        userName = in.readString();
        scheduledTime = in.readLong();
        profilePic = in.readString();
        receiveCallId = in.readLong();
        refContactId = in.readLong();
        scheduleCode = in.readInt();


        int tmpInt = in.readInt();
        // An ordinal outside CallType.values() throws ArrayIndexOutOfBoundsException, while -1
        // restores null.
        callType = tmpInt == -1 ? null :ReceiveCallEntity.CallType.values()[tmpInt];

    }

    /**
     * Leaves every field at its Java default, with callType and the strings null and all numbers
     * 0, until the setters fill it.
     */
    public ReceiveCallSchedule() {
    }
}
