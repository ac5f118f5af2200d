/*
 * Parcelable entry within a status, holding text, an image or a video as chosen by EntryType, plus
 * display data such as a font path, a background color, a view count, a video length, a seen flag
 * and a time. Ids are boxed Longs so they can be null. The enum, boolean and date fields are
 * flattened to an int, a byte and a long, using -1 for null and 0 for false, and the Parcel
 * constructor mirrors this.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Parcelable status entry. writeToParcel and the Parcel constructor must list the fields in the
 * same order: statusEntryId, refStatusId, data, imageUrl, videoUri, fontPath, type, viewCount,
 * videoDuration, bgColor, seen, time.
 */
public class StatusEntryEntity implements Parcelable {

    public static enum EntryType {
        TEXT, IMAGE, VIDEO;

        /**
         * Returns the constant whose ordinal equals i, or TEXT when none does: 2 gives VIDEO,
         * while 3 or -1 give TEXT. i must be non-null, because the comparison unboxes it.
         */
        public static EntryType fromOrdinal(Integer i) {
            EntryType result = TEXT;
            for(EntryType c : EntryType.values()) {
                if(c.ordinal() == i) {
                    result = c;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Boxed Long, so null is a valid value here and for refStatusId.
     */
    private Long statusEntryId;

    private Long refStatusId;

    private String data;

    private String fontPath;

    private int viewCount;

    private String videoUri;

    private EntryType type;

    private Date time;

    private String imageUrl;

    private long videoDuration;

    private int bgColor;

    private boolean seen;

    public StatusEntryEntity() {

    }

    public void setRefStatusId(Long refStatusId) {
        this.refStatusId = refStatusId;
    }

    public void setStatusEntryId(Long statusEntryId) {
        this.statusEntryId = statusEntryId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Long getRefStatusId() {
        return refStatusId;
    }

    public Long getStatusEntryId() {
        return statusEntryId;
    }

    public Date getTime() {
        return time;
    }

    public EntryType getType() {
        return type;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isSeen() {
        return seen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null statusEntryId or refStatusId is read
        // back as null rather than 0.
        dest.writeValue(this.statusEntryId);
        dest.writeValue(this.refStatusId);
        dest.writeString(this.data);
        dest.writeString(this.imageUrl);
        dest.writeString(this.videoUri);
        dest.writeString(this.fontPath);
        // -1 stands for a null type; TEXT, IMAGE and VIDEO are written as 0, 1 and 2.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.viewCount);
        dest.writeLong(this.videoDuration);
        dest.writeInt(this.bgColor);
        dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
        // time is the last field written and read; a null time is written as -1 and comes back as
        // null.
        dest.writeLong(this.time != null ? this.time.getTime() : -1);
    }

    protected StatusEntryEntity(Parcel in) {
        this.statusEntryId = (Long) in.readValue(Long.class.getClassLoader());
        this.refStatusId = (Long) in.readValue(Long.class.getClassLoader());
        this.data = in.readString();
        this.imageUrl = in.readString();
        this.videoUri = in.readString();
        this.fontPath = in.readString();
        int tmpType = in.readInt();
        // Indexes values() by the stored ordinal, so a parcel must be read with the same constant
        // order it was written with. Inserting a constant before VIDEO would turn a stored 2 into
        // the new constant.
        this.type = tmpType == -1 ? null : EntryType.values()[tmpType];
        this.viewCount = in.readInt();
        this.videoDuration = in.readLong();
        this.bgColor = in.readInt();
        this.seen = in.readByte() != 0;
        // tmpExpiresAt holds the raw millisecond value for time, and -1 decodes to null.
        long tmpExpiresAt = in.readLong();
        this.time = tmpExpiresAt == -1 ? null : new Date(tmpExpiresAt);
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public void setType(EntryType type) {
        this.type = type;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * CREATOR rebuilds entries through the Parcel constructor, and newArray's argument is the
     * length of the array it allocates.
     */
    public static final Creator<StatusEntryEntity> CREATOR = new Creator<StatusEntryEntity>() {
        @Override
        public StatusEntryEntity createFromParcel(Parcel source) {
            return new StatusEntryEntity(source);
        }

        @Override
        public StatusEntryEntity[] newArray(int videoDuration) {
            return new StatusEntryEntity[videoDuration];
        }
    };
}
