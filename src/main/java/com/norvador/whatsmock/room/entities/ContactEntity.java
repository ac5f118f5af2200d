/*
 * Models a chat contact: name, phone number, about text, presence, profile picture, wallpaper,
 * unread count, group and favorite flags, and a video-call video id. PresenceStatus pairs each
 * state with a label, and getStatusText() combines the presence with lastSeenTime into a status
 * line. It takes that line from string resources when a Context is given and from the built-in
 * labels otherwise. Instances are written to and rebuilt from a Parcel in one fixed field order.
 */
package com.norvador.whatsmock.room.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvador.whatsmock.pro.R;

public class ContactEntity implements Parcelable {

    public enum PresenceStatus {
        /**
         * LAST_SEEN's label holds a $1 placeholder that getStatusText() replaces with
         * lastSeenTime; CUSTOM and NONE carry empty labels.
         */
        ONLINE("online"), TYPING("typing..."), LAST_SEEN("last seen today at $1"), CUSTOM(""), NONE("");

        private final String label;

        PresenceStatus(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * An unmatched ordinal, such as 9 or -1, yields NONE.
         */
        public static PresenceStatus fromOrdinal(int val) {
            PresenceStatus status = NONE;

            for (PresenceStatus s : PresenceStatus.values()) {
                if (s.ordinal() == val) {
                    status = s;
                    break;
                }
            }

            return status;
        }
    }


    public ContactEntity() {
    }

    private long contactId;

    private String displayName;
    private String phoneNumber;
    private String about;
    private String aboutDate;
    private long lastUpdated;
    /**
     * Starts as NONE, but the Parcel constructor sets null when -1 was written.
     */
    private PresenceStatus presence = PresenceStatus.NONE;
    private String profilePic;
    private String wallpaper;
    /**
     * Besides a last-seen time, this holds the whole status text when presence is CUSTOM.
     */
    private String lastSeenTime;
    private int unreadCount;
    private boolean group;
    /**
     * Stays -1 until setVideoCallVideoId() is called.
     */
    private long videoCallVideoId = -1;
    private boolean favorite;

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getContactId() {
        return contactId;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public PresenceStatus getPresence() {
        return presence;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getVideoCallVideoId() {
        return videoCallVideoId;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(displayName);
        dest.writeString(phoneNumber);
        dest.writeString(about);
        dest.writeString(aboutDate);
        dest.writeLong(lastUpdated);
        // A null presence is written as -1; the order of writes here must match the reads in the
        // Parcel constructor.
        dest.writeInt(presence == null ? -1 : presence.ordinal());
        dest.writeString(profilePic);
        dest.writeString(wallpaper);
        dest.writeString(lastSeenTime);
        dest.writeInt(unreadCount);
        dest.writeByte(group ? (byte) 1 : (byte) 0);
        dest.writeLong(videoCallVideoId);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    public String getStatusText(Context context) {
        String statusText;
        // Without a Context the built-in labels are used: LAST_SEEN with lastSeenTime "10:30"
        // gives "last seen today at 10:30". In this branch a null presence reaches getLabel() and
        // throws NullPointerException, and a null lastSeenTime under LAST_SEEN makes
        // String.replace throw as well.
        if (context == null) {
            if (presence == PresenceStatus.LAST_SEEN) {
                statusText = PresenceStatus.LAST_SEEN.getLabel().replace("$1", lastSeenTime);

            } else if (presence == PresenceStatus.CUSTOM) {
                statusText = lastSeenTime;
            } else {
                statusText = presence.getLabel();
            }
        } else {
            // With a Context the text comes from string resources, and the $1 in last_seen_at is
            // replaced the same way; NONE, and also a null presence, fall through to an empty
            // string.
            if (presence == PresenceStatus.LAST_SEEN) {
                statusText = context.getString(R.string.last_seen_at).replace("$1", lastSeenTime);
            } else if (presence == PresenceStatus.CUSTOM) {
                statusText = lastSeenTime;
            } else if (presence == PresenceStatus.ONLINE) {
                statusText = context.getString(R.string.online);
            } else if (presence == PresenceStatus.TYPING) {
                statusText = context.getString(R.string.typing);
            } else {
                statusText = "";
            }
        }

        return statusText;
    }

    public String getAboutDate() {
        return aboutDate;
    }

    public void setLastSeenTime(String lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setVideoCallVideoId(long lastId) {
        this.videoCallVideoId = lastId;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setAboutDate(String aboutDate) {
        this.aboutDate = aboutDate;
    }

    public String getLastSeenTime() {
        return lastSeenTime;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    protected ContactEntity(Parcel in) {
        this.contactId = in.readLong();
        this.displayName = in.readString();
        this.phoneNumber = in.readString();
        this.about = in.readString();
        this.aboutDate = in.readString();
        this.lastUpdated = in.readLong();
        int tmpPresenceStatus = in.readInt();
        // Any value other than -1 indexes values() directly, so it must lie within 0 to 4.
        this.presence = tmpPresenceStatus == -1 ? null : PresenceStatus.values()[tmpPresenceStatus];
        this.profilePic = in.readString();
        this.wallpaper = in.readString();
        this.lastSeenTime = in.readString();
        this.unreadCount = in.readInt();
        this.group = in.readByte() != 0;
        this.videoCallVideoId = in.readLong();
        this.favorite = in.readByte() != 0;
    }


    public void setPresence(PresenceStatus presence) {
        this.presence = presence;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public static final Creator<ContactEntity> CREATOR = new Creator<ContactEntity>() {
        @Override
        public ContactEntity createFromParcel(Parcel source) {
            return new ContactEntity(source);
        }

        @Override
        public ContactEntity[] newArray(int size) {
            return new ContactEntity[size];
        }
    };

    public String getAbout() {
        return about;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAbout(String about) {
        this.about = about;
    }
}
