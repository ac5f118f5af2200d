/*
 * Parcelable description of an incoming call: an int id, a call date as a long, an audio or video
 * type, a contact id and a schedule code. The nested CallType enum is stored as its ordinal, so
 * the writer and the reader must agree both on the field order and on the order of the enum
 * constants.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiveCallEntity implements Parcelable {

    public static enum CallType {
        AUDIO, VIDEO;

        /**
         * Maps an ordinal back to a constant by a linear scan and falls back to AUDIO when nothing
         * matches: fromOrdinal(1) gives VIDEO and fromOrdinal(7) gives AUDIO. The argument must be
         * non-null, because the comparison unboxes it.
         */
        public static CallType fromOrdinal(Integer i) {
            CallType result = AUDIO;
            for(CallType c : CallType.values()) {
                if(c.ordinal() == i) {
                    result = c;
                    break;
                }
            }
            return result;
        }
    }


    private int receiveCallId;

    private long callDate;

    private CallType type;

    private long refContactId;

    private int scheduleCode;


    public ReceiveCallEntity(){

    }

    public void setType(CallType type) {
        this.type = type;
    }

    public CallType getType() {
        return type;
    }

    public int getReceiveCallId() {
        return receiveCallId;
    }

    public long getRefContactId() {
        return refContactId;
    }

    public int getScheduleCode() {
        return scheduleCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.receiveCallId);
        dest.writeLong(this.callDate);
        dest.writeLong(this.refContactId);
        dest.writeInt(this.scheduleCode);
        // A null type is written as -1, which no ordinal can equal, and the constructor turns -1
        // back into null; AUDIO is written as 0 and VIDEO as 1.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    protected ReceiveCallEntity(Parcel in) {
        this.receiveCallId = in.readInt();
        this.callDate = in.readLong();
        this.refContactId = in.readLong();
        this.scheduleCode = in.readInt();
        int tmpType = in.readInt();
        // Indexes values() directly by the stored ordinal, so reordering or inserting constants
        // changes which type a stored number maps to.
        this.type = tmpType == -1 ? null : CallType.values()[tmpType];
    }

    public long getCallDate() {
        return callDate;
    }

    public void setRefContactId(long refContactId) {
        this.refContactId = refContactId;
    }

    public void setCallDate(long callDate) {
        this.callDate = callDate;
    }

    public void setScheduleCode(int scheduleCode) {
        this.scheduleCode = scheduleCode;
    }

    public static final Creator<ReceiveCallEntity> CREATOR = new Creator<ReceiveCallEntity>() {
        @Override
        public ReceiveCallEntity createFromParcel(Parcel source) {
            return new ReceiveCallEntity(source);
        }

        @Override
        public ReceiveCallEntity[] newArray(int size) {
            return new ReceiveCallEntity[size];
        }
    };
}
