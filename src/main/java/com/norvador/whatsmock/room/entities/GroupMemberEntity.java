package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable group member. writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order (groupId, contactId, name, role, phoneNumber, admin, localId).
 * Otherwise every later field decodes from the wrong bytes.
 */
public class GroupMemberEntity implements Parcelable {
    private long groupId;
    private String name;
    private long contactId;
    private int role;
    private String phoneNumber;
    private boolean admin;

    /**
     * -1 means no local id has been assigned yet. This default is also what survives a parcel
     * round trip when setLocalId was never called.
     */
    private long localId = -1;


    public GroupMemberEntity(){

    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getContactId() {
        return contactId;
    }

    public boolean isAdmin() {
        return admin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeLong(this.contactId);
        dest.writeString(this.name);
        dest.writeInt(this.role);
        dest.writeString(this.phoneNumber);
        // A boolean goes into the parcel as a byte. The reader treats any non-zero byte as true.
        dest.writeByte(this.admin ? (byte) 1 : (byte) 0);
        dest.writeLong(this.localId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    protected GroupMemberEntity(Parcel in) {
        this.groupId = in.readLong();
        this.contactId = in.readLong();
        this.name = in.readString();
        this.role = in.readInt();
        this.phoneNumber = in.readString();
        this.admin = in.readByte() != 0;
        this.localId = in.readLong();
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public static final Creator<GroupMemberEntity> CREATOR = new Creator<GroupMemberEntity>() {
        @Override
        public GroupMemberEntity createFromParcel(Parcel source) {
            return new GroupMemberEntity(source);
        }

        @Override
        public GroupMemberEntity[] newArray(int size) {
            return new GroupMemberEntity[size];
        }
    };
}
