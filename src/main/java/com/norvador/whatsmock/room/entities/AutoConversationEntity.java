/*
 * Models an automated message as a ConversationEntity keyed by its own autoConversationId. It can
 * be created empty, copied from a ConversationEntity or rebuilt from a Parcel, and equals() and
 * hashCode() depend only on autoConversationId. Unlike AdvancedAutoConversationEntity, it parcels
 * without calling the parent. It uses its own shorter field sequence that omits conversationId,
 * autoId, videoUri, the reply fields and encrypted, so its Parcels are only readable through its
 * own CREATOR.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AutoConversationEntity extends ConversationEntity implements Parcelable {

    private long autoConversationId;

    public AutoConversationEntity() {
    }

    public long getAutoConversationId() {
        return autoConversationId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AutoConversationEntity) {
            AutoConversationEntity temp = (AutoConversationEntity) obj;

            // Only ids are compared, so an entity left at the default id 0 equals every other
            // entity still at 0.
            return (this.autoConversationId == temp.autoConversationId);
        }
        return false;
    }

    /**
     * Sets autoConversationId, the only field equals() and hashCode() compare; the inherited autoId is
     * untouched.
     */
    public void setAutoId(long autoConversationId) {
        this.autoConversationId = autoConversationId;
    }

    @Override
    public int hashCode() {
        // Hashes the id's decimal text, for example 42 as "42", so equal ids give equal hashes as
        // equals() requires.
        return String.valueOf(this.autoConversationId).hashCode();
    }

    public AutoConversationEntity(ConversationEntity messageEntity) {
        // The source's conversation id becomes autoConversationId, while this entity's own conversationId
        // keeps its default of 0.
        this.autoConversationId = messageEntity.getConversationId();
        // Protected parent fields are read straight from the source; videoUri and encrypted are
        // left at their defaults.
        this.data = messageEntity.data;
        this.imageUrl = messageEntity.imageUrl;
        this.messageType = messageEntity.messageType;
        this.direction = messageEntity.direction;
        this.receiptStatus = messageEntity.receiptStatus;
        this.timestamp = messageEntity.timestamp;
        this.mediaLength = messageEntity.mediaLength;
        this.extended = messageEntity.extended;

        this.refContactId = messageEntity.refContactId;
        this.groupMemberId = messageEntity.groupMemberId;
        this.downloaded = messageEntity.downloaded;
        this.starred = messageEntity.starred;
        this.removed = messageEntity.removed;
        this.forwarded = messageEntity.forwarded;
    }

    /**
     * There is no super(in) call here: the parent's no-argument constructor runs, and every field
     * is read from this class's own layout in exactly the order writeToParcel writes them.
     */
    protected AutoConversationEntity(Parcel in) {
        this.autoConversationId = in.readLong();
        this.data = in.readString();
        this.imageUrl = in.readString();
        int tmpMessageType = in.readInt();
        this.messageType = tmpMessageType == -1 ? null : MessageType.values()[tmpMessageType];
        int tmpDirection = in.readInt();
        this.direction = tmpDirection == -1 ? null : Direction.values()[tmpDirection];
        int tmpReceiptStatus = in.readInt();
        this.receiptStatus = tmpReceiptStatus == -1 ? null : ReceiptStatus.values()[tmpReceiptStatus];
        long tmpTimestamp = in.readLong();
        // -1 stands for a null timestamp, so a Date whose time is exactly -1 also comes back as
        // null.
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        this.mediaLength = in.readString();
        this.extended = in.readByte() != 0;
        this.refContactId = in.readLong();
        this.groupMemberId = in.readLong();
        this.downloaded = in.readByte() != 0;
        this.starred = in.readByte() != 0;
        this.removed = in.readByte() != 0;
        this.forwarded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Must stay in step with the Parcel constructor field by field; inserting or reordering a
        // write shifts every later read.
        dest.writeLong(autoConversationId);
        dest.writeString(data);
        dest.writeString(imageUrl);
        dest.writeInt(messageType == null ? -1 : messageType.ordinal());
        dest.writeInt(direction == null ? -1 : direction.ordinal());
        dest.writeInt(receiptStatus == null ? -1 : receiptStatus.ordinal());
        dest.writeLong(timestamp != null ? timestamp.getTime() : -1);
        dest.writeString(mediaLength);
        dest.writeByte(extended ? (byte) 1 : (byte) 0);
        dest.writeLong(refContactId);
        dest.writeLong(groupMemberId);
        dest.writeByte(downloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(starred ? (byte) 1 : (byte) 0);
        dest.writeByte(removed ? (byte) 1 : (byte) 0);
        dest.writeByte(forwarded ? (byte) 1 : (byte) 0);
    }

    public static final Creator<AutoConversationEntity> CREATOR = new Creator<AutoConversationEntity>() {
        @Override
        public AutoConversationEntity createFromParcel(Parcel source) {
            return new AutoConversationEntity(source);
        }

        @Override
        public AutoConversationEntity[] newArray(int size) {
            return new AutoConversationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
