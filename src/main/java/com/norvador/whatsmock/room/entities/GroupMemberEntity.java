/*
 * Group member record that Android components can pass to each other as a Parcelable. It carries
 * two ids, a display name, a color, a profile picture string, an admin flag and a source contact
 * id. CREATOR rebuilds a member from exactly the byte sequence that writeToParcel produced.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable group member. writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order (groupMemberId, contactId, name, color, profilePic, admin,
 * memberFromContactId).
 * Otherwise every later field decodes from the wrong bytes.
 */
public class GroupMemberEntity implements Parcelable {
    private long groupMemberId;
    private String name;
    private long contactId;
    private int color;
    private String profilePic;
    private boolean admin;

    /**
     * Starts at -1 rather than 0, so an instance whose setter is never called carries -1 through a
     * parcel round trip.
     */
    private long memberFromContactId = -1;


    public GroupMemberEntity(){

    }

    public void setGroupMemberId(long groupMemberId) {
        this.groupMemberId = groupMemberId;
    }

    public long getGroupMemberId() {
        return groupMemberId;
    }

    public long getMemberFromContactId() {
        return memberFromContactId;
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
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupMemberId);
        dest.writeLong(this.contactId);
        // writeString accepts null and readString gives null back, so name and profilePic may be
        // left unset.
        dest.writeString(this.name);
        dest.writeInt(this.color);
        dest.writeString(this.profilePic);
        // admin is sent as one byte, 1 for true and 0 for false, and the constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.admin ? (byte) 1 : (byte) 0);
        dest.writeLong(this.memberFromContactId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setMemberFromContactId(long memberFromContactId) {
        this.memberFromContactId = memberFromContactId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    /**
     * Used by CREATOR to rebuild a member. It must consume exactly what writeToParcel wrote, since
     * an extra or missing read shifts the bytes for everything that follows in the parcel.
     */
    protected GroupMemberEntity(Parcel in) {
        this.groupMemberId = in.readLong();
        this.contactId = in.readLong();
        this.name = in.readString();
        this.color = in.readInt();
        this.profilePic = in.readString();
        this.admin = in.readByte() != 0;
        this.memberFromContactId = in.readLong();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * The framework looks up this static CREATOR field by name to rebuild instances, and newArray
     * lets it allocate typed arrays when an array or list of members is unparcelled.
     */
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
