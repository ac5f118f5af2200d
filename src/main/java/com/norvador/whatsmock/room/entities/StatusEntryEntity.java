package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Parcelable status entry. writeToParcel and the Parcel constructor must list the fields in the
 * same order: sourceId, targetId, text, preview, mediaPath, label, type, sequence, size, priority,
 * read, expiresAt.
 */
public class StatusEntryEntity implements Parcelable {

    public static enum EntryType {
        TEXT, IMAGE, VIDEO;

        /**
         * Falls back to TEXT when i matches no ordinal, so the result is never null.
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

    private Long sourceId;

    private Long targetId;

    private String text;

    private String label;

    private int sequence;

    private String mediaPath;

    private EntryType type;

    private Date expiresAt;

    private String preview;

    private long size;

    private int priority;

    private boolean read;

    public StatusEntryEntity() {

    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPreview() {
        return preview;
    }

    public Long getTargetId() {
        return targetId;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public EntryType getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed ids go through writeValue so that null ids survive. The reader casts them back
        // to Long.
        dest.writeValue(this.sourceId);
        dest.writeValue(this.targetId);
        dest.writeString(this.text);
        dest.writeString(this.preview);
        dest.writeString(this.mediaPath);
        dest.writeString(this.label);
        // The ordinal is stored with -1 for a null type. Reordering TEXT, IMAGE or VIDEO changes
        // how existing parcels decode.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.sequence);
        dest.writeLong(this.size);
        dest.writeInt(this.priority);
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        // A null expiry is encoded as -1 and restored as null by the reader.
        dest.writeLong(this.expiresAt != null ? this.expiresAt.getTime() : -1);
    }

    protected StatusEntryEntity(Parcel in) {
        this.sourceId = (Long) in.readValue(Long.class.getClassLoader());
        this.targetId = (Long) in.readValue(Long.class.getClassLoader());
        this.text = in.readString();
        this.preview = in.readString();
        this.mediaPath = in.readString();
        this.label = in.readString();
        int tmpType = in.readInt();
        // Reads the ordinal through values() directly. The TEXT fallback of fromOrdinal does not
        // apply here.
        this.type = tmpType == -1 ? null : EntryType.values()[tmpType];
        this.sequence = in.readInt();
        this.size = in.readLong();
        this.priority = in.readInt();
        // Any non-zero byte reads as true.
        this.read = in.readByte() != 0;
        long tmpExpiresAt = in.readLong();
        this.expiresAt = tmpExpiresAt == -1 ? null : new Date(tmpExpiresAt);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setType(EntryType type) {
        this.type = type;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public static final Creator<StatusEntryEntity> CREATOR = new Creator<StatusEntryEntity>() {
        @Override
        public StatusEntryEntity createFromParcel(Parcel source) {
            return new StatusEntryEntity(source);
        }

        @Override
        public StatusEntryEntity[] newArray(int size) {
            return new StatusEntryEntity[size];
        }
    };
}
