/*
 * Models one chat message: its text or media references, type, direction, receipt status,
 * timestamp, media length, status flags and an optional quoted reply. Three nested enums describe
 * type, direction and receipt, each with a fromOrdinal lookup and its own fallback; MessageType
 * also maps media picker choices. Messages can be built empty, copied from the two
 * automated-message subclasses (which fills autoId), or given reply details by copyFromTemplate().
 * They are parcelled in one fixed field order that AdvancedAutoConversationEntity extends by
 * appending its own fields. equals() and hashCode() depend only on conversationId.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvador.whatsmock.models.ChatMessage;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConversationEntity implements Parcelable {

    public enum MessageType {
        TEXT,
        VIDEO,
        IMAGE,
        AUDIO,
        MUSIC,
        STICKER,
        GIF;

        /**
         * An ordinal outside 0 to 6 falls back to TEXT; val is unboxed in the comparison, so null
         * throws NullPointerException.
         */
        public static MessageType fromOrdinal(Integer val) {
            MessageType type = TEXT;
            for (MessageType t : MessageType.values()) {
                if (t.ordinal() == val) {
                    type = t;
                    break;
                }
            }
            return type;
        }

        /**
         * Only AUDIO, VIDEO, IMAGE, STICKER and GIF map across; a null type or any other picker
         * value gives null, and TEXT and MUSIC are never produced here.
         */
        public static MessageType fromPickerType(MediaPickerActivity.MediaType type) {
            if (type == null) return null;

            switch (type) {
                case AUDIO:
                    return AUDIO;

                case VIDEO:
                    return VIDEO;

                case IMAGE:
                    return IMAGE;

                case STICKER:
                    return STICKER;

                case GIF:
                    return GIF;

                default:
                    return null;
            }
        }
    }

    public enum Direction {
        INCOMING,
        OUTGOING,
        DIVIDER;

        /**
         * Unmatched ordinals, such as 3, fall back to INCOMING; a null val throws on unboxing.
         */
        public static Direction fromOrdinal(Integer val) {
            Direction direction = INCOMING;
            for (Direction d : Direction.values()) {
                if (d.ordinal() == val) {
                    direction = d;
                    break;
                }
            }
            return direction;
        }
    }

    public enum ReceiptStatus {
        SENT,
        DELIVERED,
        SEEN,
        WAITING;

        /**
         * The fallback here is WAITING, which differs from SEEN, the field default a freshly
         * constructed entity gets.
         */
        public static ReceiptStatus fromOrdinal(Integer val) {
            ReceiptStatus status = WAITING;
            for (ReceiptStatus s : ReceiptStatus.values()) {
                if (s.ordinal() == val) {
                    status = s;
                    break;
                }
            }
            return status;
        }
    }

    /**
     * conversationId alone drives equals() and hashCode(); it is private, so subclasses reach it
     * only through the getter and setter.
     */
    private long conversationId;
    /**
     * Set only by the two copy constructors, from the source's autoConversationId, and by the
     * Parcel constructor; there is no setter for it.
     */
    private long autoId;

    protected String data;
    protected String imageUrl;
    protected String videoUri;
    protected MessageType messageType = MessageType.TEXT;
    protected Direction direction = Direction.INCOMING;
    protected ReceiptStatus receiptStatus = ReceiptStatus.SEEN;
    protected Date timestamp;
    /**
     * parseDuration() expects this as "mm:ss" text.
     */
    protected String mediaLength;

    protected boolean extended;

    protected long refContactId;
    protected long groupMemberId;
    protected boolean downloaded;
    protected boolean starred;
    protected boolean removed;

    /**
     * The reply fields below describe the quoted message; copyFromTemplate() fills them together,
     * while the copy constructors leave them at their defaults.
     */
    private boolean canBeReplyMessage;
    private boolean replyMessage;
    private long fromId;
    private String replyData;
    private String replyMediaLength;
    private String replyImageUrl;
    private String replyVideoUri;
    private MessageType replyType = MessageType.TEXT;
    private Direction replyMessageDirection = Direction.INCOMING;
    private boolean statusReply;
    protected boolean forwarded;
    protected boolean encrypted;


    /**
     * Copies the shared message fields and stores the source's autoConversationId as autoId. conversationId
     * and the reply fields keep their defaults.
     */
    public ConversationEntity(final AutoConversationEntity autoMessage) {
        this.autoId = autoMessage.getAutoConversationId();
        this.data = autoMessage.data;
        this.imageUrl = autoMessage.imageUrl;
        this.videoUri = autoMessage.videoUri;
        this.messageType = autoMessage.messageType;
        this.direction = autoMessage.direction;
        this.receiptStatus = autoMessage.receiptStatus;
        this.timestamp = autoMessage.timestamp;
        this.mediaLength = autoMessage.mediaLength;
        this.extended = autoMessage.extended;

        this.refContactId = autoMessage.refContactId;
        this.groupMemberId = autoMessage.groupMemberId;
        this.downloaded = autoMessage.downloaded;
        this.starred = autoMessage.starred;
        this.removed = autoMessage.removed;
        this.forwarded = autoMessage.forwarded;
        this.encrypted = autoMessage.encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isReplyMessage() {
        return replyMessage;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isStatusReply() {
        return statusReply;
    }

    public long getAutoId() {
        return autoId;
    }

    public long getConversationId() {
        return conversationId;
    }

    public String getData() {
        return data;
    }

    public ReceiptStatus getReceiptStatus() {
        return receiptStatus;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ConversationEntity) {
            ConversationEntity temp = (ConversationEntity) obj;
            // Any ConversationEntity with the same conversationId is equal whatever its content,
            // so two instances still at the default id 0 are equal too.
            return (this.conversationId == temp.conversationId);
        }

        return false;
    }

    public long getGroupMemberId() {
        return groupMemberId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of conversationId, for example 15 as "15", which keeps equal ids
        // on equal hashes.
        return String.valueOf(this.conversationId).hashCode();
    }

    public void setStatusReply(boolean statusReply) {
        this.statusReply = statusReply;
    }

    public String getMediaLength() {
        return mediaLength;
    }

    // Reads the text as "mm:ss" and returns it in milliseconds, or -1 if it is empty or unparsable.
    public long parseDuration() {
        long duration = -1;
        try {
            // TextUtils.isEmpty covers both null and "", so either one skips parsing and leaves
            // -1.
            if (!TextUtils.isEmpty(mediaLength)) {
                // SimpleDateFormat reads the text as a time of day on the epoch date in the
                // default time zone, so the raw result includes that zone's offset.
                SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
                long durationOutput = format.parse(getMediaLength()).getTime();

                // Subtracting the parsed "00:00" cancels the time-zone offset and leaves only
                // minutes and seconds: "02:05" becomes 2 × 60,000 + 5 × 1,000 = 125,000 ms.
                long startTime = format.parse("00:00").getTime();

                duration = durationOutput - startTime;
            }

        } catch (Exception ex) {
            // A ParseException, for instance from "abc", is printed, and duration stays at -1.
            ex.printStackTrace();
        }

        return duration;
    }

    public Direction getDirection() {
        return direction;
    }

    public long getRefContactId() {
        return refContactId;
    }

    public String getReplyData() {
        return replyData;
    }

    public String getReplyImageUrl() {
        return replyImageUrl;
    }

    public String getReplyMediaLength() {
        return replyMediaLength;
    }

    public Direction getReplyMessageDirection() {
        return replyMessageDirection;
    }

    public MessageType getReplyType() {
        return replyType;
    }

    public String getReplyVideoUri() {
        return replyVideoUri;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public boolean isCanBeReplyMessage() {
        return canBeReplyMessage;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isExtended() {
        return extended;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(conversationId);
        dest.writeLong(autoId);
        dest.writeString(data);
        dest.writeString(imageUrl);
        dest.writeString(videoUri);
        // Enums are stored by ordinal, with -1 for null, so reordering an enum's constants would
        // change what previously written values mean.
        dest.writeInt(messageType == null ? -1 : messageType.ordinal());
        dest.writeInt(direction == null ? -1 : direction.ordinal());
        dest.writeInt(receiptStatus == null ? -1 : receiptStatus.ordinal());
        // A null timestamp becomes -1, so a Date exactly one millisecond before the epoch reads
        // back as null.
        dest.writeLong(timestamp != null ? timestamp.getTime() : -1);
        dest.writeString(mediaLength);
        dest.writeByte(extended ? (byte) 1 : (byte) 0);
        dest.writeLong(refContactId);
        dest.writeLong(groupMemberId);
        dest.writeByte(downloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(starred ? (byte) 1 : (byte) 0);
        dest.writeByte(removed ? (byte) 1 : (byte) 0);
        dest.writeByte(canBeReplyMessage ? (byte) 1 : (byte) 0);
        dest.writeByte(replyMessage ? (byte) 1 : (byte) 0);
        dest.writeLong(fromId);
        dest.writeString(replyData);
        dest.writeString(replyMediaLength);
        dest.writeString(replyImageUrl);
        dest.writeString(replyVideoUri);
        dest.writeInt(replyType == null ? -1 : replyType.ordinal());
        dest.writeInt(replyMessageDirection == null ? -1 : replyMessageDirection.ordinal());
        dest.writeByte(statusReply ? (byte) 1 : (byte) 0);
        dest.writeByte(forwarded ? (byte) 1 : (byte) 0);
        dest.writeByte(encrypted ? (byte) 1 : (byte) 0);
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setReplyMessage(boolean replyMessage) {
        this.replyMessage = replyMessage;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public void setMediaLength(String mediaLength) {
        this.mediaLength = mediaLength;
    }

    public void setReplyData(String replyData) {
        this.replyData = replyData;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getFromId() {
        return fromId;
    }

    public void setReplyImageUrl(String replyImageUrl) {
        this.replyImageUrl = replyImageUrl;
    }

    public void setGroupMemberId(long groupMemberId) {
        this.groupMemberId = groupMemberId;
    }

    public void setReplyMediaLength(String replyMediaLength) {
        this.replyMediaLength = replyMediaLength;
    }

    public void setRefContactId(long refContactId) {
        this.refContactId = refContactId;
    }

    public void setReplyVideoUri(String replyVideoUri) {
        this.replyVideoUri = replyVideoUri;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setReceiptStatus(ReceiptStatus receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public void setReplyMessageDirection(Direction replyMessageDirection) {
        this.replyMessageDirection = replyMessageDirection;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setCanBeReplyMessage(boolean canBeReplyMessage) {
        this.canBeReplyMessage = canBeReplyMessage;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setReplyType(MessageType replyType) {
        this.replyType = replyType;
    }

    /**
     * chatMessage must not be null. Every reply field is overwritten, and both canBeReplyMessage
     * and replyMessage are set.
     */
    public void copyFromTemplate(ChatMessage chatMessage) {
        this.fromId = chatMessage.getFromId();
        this.replyData = chatMessage.getData();
        this.replyMediaLength = chatMessage.getMediaLength();
        this.replyImageUrl = chatMessage.getImageUrl();
        this.replyVideoUri = chatMessage.getVideoUri();
        this.replyType = chatMessage.getType();
        this.replyMessageDirection = chatMessage.getDirection();
        this.canBeReplyMessage = true;
        this.replyMessage = true;
        // Unlike the two flags above, statusReply is not fixed but copied from the template's
        // isSent().
        this.statusReply = chatMessage.isSent();
    }

    /**
     * Same copy as the AutoConversationEntity constructor, but autoId comes from autoConversationId.
     */
    public ConversationEntity(final AdvancedAutoConversationEntity autoMessage) {
        this.autoId = autoMessage.getAutoConversationId();
        this.data = autoMessage.data;
        this.imageUrl = autoMessage.imageUrl;
        this.videoUri = autoMessage.videoUri;
        this.messageType = autoMessage.messageType;
        this.direction = autoMessage.direction;
        this.receiptStatus = autoMessage.receiptStatus;
        this.timestamp = autoMessage.timestamp;
        this.mediaLength = autoMessage.mediaLength;
        this.extended = autoMessage.extended;

        this.refContactId = autoMessage.refContactId;
        this.groupMemberId = autoMessage.groupMemberId;
        this.downloaded = autoMessage.downloaded;
        this.starred = autoMessage.starred;
        this.removed = autoMessage.removed;
        this.forwarded = autoMessage.forwarded;
        this.encrypted = autoMessage.encrypted;
    }

    /**
     * A new entity starts as a TEXT, INCOMING, SEEN message with conversationId and autoId 0 and
     * no timestamp.
     */
    public ConversationEntity() {
    }

    protected ConversationEntity(Parcel in) {
        this.conversationId = in.readLong();
        this.autoId = in.readLong();
        this.data = in.readString();
        this.imageUrl = in.readString();
        this.videoUri = in.readString();
        int tmpMessageType = in.readInt();
        // Enum values other than -1 index values() directly, so an ordinal past the end, such as 7
        // for MessageType, throws ArrayIndexOutOfBoundsException.
        this.messageType = tmpMessageType == -1 ? null : MessageType.values()[tmpMessageType];
        int tmpDirection = in.readInt();
        this.direction = tmpDirection == -1 ? null : Direction.values()[tmpDirection];
        int tmpReceiptStatus = in.readInt();
        this.receiptStatus = tmpReceiptStatus == -1 ? null : ReceiptStatus.values()[tmpReceiptStatus];
        long tmpTimestamp = in.readLong();
        // -1 maps back to a null timestamp; any other value becomes a new Date.
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        this.mediaLength = in.readString();
        this.extended = in.readByte() != 0;
        this.refContactId = in.readLong();
        this.groupMemberId = in.readLong();
        this.downloaded = in.readByte() != 0;
        this.starred = in.readByte() != 0;
        this.removed = in.readByte() != 0;
        this.canBeReplyMessage = in.readByte() != 0;
        this.replyMessage = in.readByte() != 0;
        this.fromId = in.readLong();
        this.replyData = in.readString();
        this.replyMediaLength = in.readString();
        this.replyImageUrl = in.readString();
        this.replyVideoUri = in.readString();
        int tmpMediaType = in.readInt();
        // replyType and replyMessageDirection can come back as null from -1 even though their field
        // defaults are TEXT and INCOMING.
        this.replyType = tmpMediaType == -1 ? null : MessageType.values()[tmpMediaType];
        int tmpDisplayDirection = in.readInt();
        this.replyMessageDirection = tmpDisplayDirection == -1 ? null : Direction.values()[tmpDisplayDirection];
        // statusReply, forwarded and encrypted are the last three reads, matching the tail of
        // writeToParcel; AdvancedAutoConversationEntity's own fields start right after them.
        this.statusReply = in.readByte() != 0;
        this.forwarded = in.readByte() != 0;
        this.encrypted = in.readByte() != 0;
    }

    public static final Creator<ConversationEntity> CREATOR = new Creator<ConversationEntity>() {
        @Override
        public ConversationEntity createFromParcel(Parcel source) {
            // Always builds a plain ConversationEntity; subclasses supply their own CREATOR to
            // read their own layouts.
            return new ConversationEntity(source);
        }

        @Override
        public ConversationEntity[] newArray(int size) {
            return new ConversationEntity[size];
        }
    };

}
