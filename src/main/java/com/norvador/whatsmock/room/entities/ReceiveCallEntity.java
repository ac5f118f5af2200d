package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable incoming-call record. The write order and the read order must stay identical.
 */
public class ReceiveCallEntity implements Parcelable {

    public static enum CallType {
        AUDIO, VIDEO;

        /**
         * Returns AUDIO when no constant has ordinal i (for example 5), so callers never get null
         * back.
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


    private int state;

    private long startTime;

    private CallType type;

    private long endTime;

    private int duration;


    public ReceiveCallEntity(){

    }

    public void setType(CallType type) {
        this.type = type;
    }

    public CallType getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.duration);
        // The type is stored as its ordinal, with -1 standing for null. Reordering or removing
        // constants changes how values that are already parcelled decode.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    protected ReceiveCallEntity(Parcel in) {
        this.state = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.duration = in.readInt();
        int tmpType = in.readInt();
        // Unlike fromOrdinal, this indexes values() directly and has no AUDIO fallback.
        this.type = tmpType == -1 ? null : CallType.values()[tmpType];
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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
