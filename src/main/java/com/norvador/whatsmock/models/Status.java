/*
 * Bundles one sender's status with its entries, sender name, profile picture and a position, so
 * that the group can cross component boundaries as a Parcelable. The nested StatusEntity and
 * StatusEntryEntity objects travel through their own Parcelable support. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.norvador.whatsmock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;

import java.util.List;

/**
 * Status with its entries, sender and profile picture, passed as a Parcelable.
 */
public class Status implements Parcelable {
    private StatusEntity statusEntity;
    private List<StatusEntryEntity> statusEntries;
    private String sender;
    /**
     * -1 means no position has been set.
     */
    private int position = -1;
    private String profilePic;

    public void setStatusEntity(StatusEntity statusEntity) {
        this.statusEntity = statusEntity;
    }

    public String getSender() {
        return sender;
    }

    public int getPosition() {
        return position;
    }

    public StatusEntity getStatusEntity() {
        return statusEntity;
    }

    public List<StatusEntryEntity> getStatusEntries() {
        return statusEntries;
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is entity, entries, sender, picture, position; the constructor reads them
        // back in that order.
        parcel.writeParcelable(statusEntity, i);
        parcel.writeTypedList(statusEntries);
        parcel.writeString(sender);
        parcel.writeString(profilePic);
        parcel.writeInt(position);
    }

    public void setStatusEntries(List<StatusEntryEntity> statusEntries) {
        this.statusEntries = statusEntries;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    protected Status(Parcel in) {
        // Uses StatusEntity's class loader so that the nested object's class can be found when the
        // parcel is unpacked.
        statusEntity = in.readParcelable(StatusEntity.class.getClassLoader());
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        statusEntries = in.createTypedArrayList(StatusEntryEntity.CREATOR);
        sender = in.readString();
        profilePic = in.readString();
        position = in.readInt();
    }

    public Status() {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
