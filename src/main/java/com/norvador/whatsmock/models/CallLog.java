/*
 * Carries one entry of a call history, with the caller's name, when the call happened, its type,
 * picture, status and two ids, so it can be handed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor encode the fields in one fixed order and must be kept
 * in step. CREATOR is how the platform rebuilds instances from that stream.
 */
package com.norvador.whatsmock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import java.util.Date;

public class CallLog implements Parcelable {
    private String userName;
    private Date callDate;
    /**
     * Sent through the parcel as its ordinal, so reordering the CallType constants changes how
     * already-written parcels decode.
     */
    private ReceiveCallEntity.CallType callType;
    private String profilePic;
    private int status;
    private long refContactId;
    private long callId;

    public Date getCallDate() {
        return callDate;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ReceiveCallEntity.CallType getCallType() {
        return callType;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public long getRefContactId() {
        return refContactId;
    }

    public int getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public void setCallDate(Date callDate) {
        this.callDate = callDate;
    }

    public long getCallId() {
        return callId;
    }

    public void setRefContactId(long refContactId) {
        this.refContactId = refContactId;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setCallType(ReceiveCallEntity.CallType callType) {
        this.callType = callType;
    }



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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userName);
        // -1 stands for a null date because a long can't carry null; the constructor turns -1 back
        // into null.
        parcel.writeLong(callDate != null ? callDate.getTime() : -1);
        // A null type is written as -1; any other value is the enum ordinal, e.g. the third
        // constant is written as 2.
        parcel.writeInt(callType == null ? -1: callType.ordinal());
        parcel.writeString(profilePic);
        parcel.writeInt(status);
        parcel.writeLong(refContactId);
        parcel.writeLong(callId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; an ordinal outside
     * CallType.values() throws ArrayIndexOutOfBoundsException.
     */
    protected CallLog(Parcel in) {
        userName = in.readString();
        long tmpLong = in.readLong();
        callDate = tmpLong == -1 ? null : new Date(tmpLong);
        int tmpInt = in.readInt();
        callType = tmpInt == -1 ? null :ReceiveCallEntity.CallType.values()[tmpInt];
        profilePic = in.readString();
        status = in.readInt();
        refContactId = in.readLong();
        callId = in.readLong();
    }

    public CallLog() {
    }
}
