/*
 * Models an automated message: a chat message plus trigger settings, namely a TriggerType, trigger
 * word, trigger date and time, typing duration, delay and an enabled flag. It is built empty,
 * copied from an existing ConversationEntity, or rebuilt from a Parcel through CREATOR. Parcelling
 * writes the inherited fields first through super.writeToParcel and then its own. The Parcel
 * constructor reads them back in that same order after super(in). equals() and hashCode() depend
 * only on autoConversationId.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdvancedAutoConversationEntity extends ConversationEntity implements Parcelable {

    public enum TriggerType {

        TIME, WORD, IMAGE, VIDEO, AUDIO, MUSIC, UNDEFINED;

        /**
         * Linear search over the values, so an ordinal with no match, such as 7 or -1, yields TIME
         * rather than UNDEFINED. val is unboxed in the comparison, so a null argument throws
         * NullPointerException.
         */
        public static TriggerType fromOrdinal(Integer val) {
            TriggerType type = TIME;
            for (TriggerType t : TriggerType.values()) {
                if (t.ordinal() == val) {
                    type = t;
                    break;
                }
            }
            return type;
        }
    }


    private long autoConversationId;
    private long triggerDate;
    private long triggerTime;
    /**
     * typingDuration and delay both start at 3 unless a setter or the Parcel constructor replaces
     * them.
     */
    private long typingDuration = 3;
    private long delay = 3;
    /**
     * A new entity starts at UNDEFINED, but the Parcel constructor sets null when -1 was written.
     */
    private TriggerType triggerType = TriggerType.UNDEFINED;
    private String triggerWord;
    private boolean enabled;

    public AdvancedAutoConversationEntity() {

    }

    public long getAutoConversationId() {
        return autoConversationId;
    }

    public long getDelay() {
        return delay;
    }

    public long getTriggerDate() {
        return triggerDate;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public String getTriggerWord() {
        return triggerWord;
    }

    public long getTypingDuration() {
        return typingDuration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public boolean equals(Object obj) {
        // Only autoConversationId is compared, so entities with different content but the same id
        // are equal, and a plain ConversationEntity never is.
        if (obj instanceof AdvancedAutoConversationEntity) {
            AdvancedAutoConversationEntity temp = (AdvancedAutoConversationEntity) obj;
            return this.autoConversationId == temp.autoConversationId;

        }
        return false;
    }

    /**
     * Sets autoConversationId, which equals() and hashCode() use; the inherited autoId returned by
     * getAutoId() is untouched.
     */
    public void setAutoId(long autoConversationId) {
        this.autoConversationId = autoConversationId;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public int hashCode() {
        // Hashing the decimal string of autoConversationId keeps hashCode() consistent with equals(), since
        // equal ids give equal strings.
        return String.valueOf(this.autoConversationId).hashCode();
    }


    public void setTriggerWord(String triggerWord) {
        this.triggerWord = triggerWord;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setTypingDuration(long typingDuration) {
        this.typingDuration = typingDuration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first because the Parcel constructor calls super(in)
        // before reading the fields below; the write order here and the read order there have to
        // stay identical.
        super.writeToParcel(dest, flags);

        dest.writeLong(autoConversationId);
        dest.writeLong(typingDuration);
        dest.writeLong(delay);
        dest.writeString(triggerWord);
        dest.writeLong(triggerDate);
        dest.writeLong(triggerTime);
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        // A null triggerType is written as -1, which the Parcel constructor turns back into null.
        dest.writeInt(triggerType == null ? -1 : triggerType.ordinal());
    }


    /**
     * Each non-null word is appended through its toString() followed by ", ", so the result keeps
     * a trailing separator: two words printing as a and b give "a, b, ". A null or empty list
     * returns null, and a list holding only nulls returns an empty string.
     */
    public static String formatTriggerWords(List<AutoConversationTriggerWordEntity> words) {
        if (words != null && words.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (AutoConversationTriggerWordEntity tmpTriggerWord : words) {
                if (tmpTriggerWord != null) {
                    builder.append(tmpTriggerWord);
                    builder.append(", ");
                }
            }
            return builder.toString();
        }

        return null;
    }

    public void setTriggerDate(long triggerDate) {
        this.triggerDate = triggerDate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The source's conversation id becomes autoConversationId, while this entity's own conversationId keeps
     * its default of 0.
     */
    public AdvancedAutoConversationEntity(ConversationEntity messageEntity) {
        this.autoConversationId = messageEntity.getConversationId();
        // The source's protected fields are read directly, which the shared package allows;
        // videoUri, encrypted and the reply fields are not among those copied.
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

    protected AdvancedAutoConversationEntity(Parcel in) {
        super(in);

        this.autoConversationId = in.readLong();
        this.typingDuration = in.readLong();
        this.delay = in.readLong();
        this.triggerWord = in.readString();
        this.triggerDate = in.readLong();
        this.triggerTime = in.readLong();
        this.enabled = in.readByte() != 0;
        int tmpTriggerType = in.readInt();
        // -1 restores null; any other value indexes values() directly, so it must lie within 0 to
        // 6 or an ArrayIndexOutOfBoundsException follows.
        this.triggerType = tmpTriggerType == -1 ? null : TriggerType.values()[tmpTriggerType];
    }

    public static final Creator<AdvancedAutoConversationEntity> CREATOR = new Creator<AdvancedAutoConversationEntity>() {
        @Override
        public AdvancedAutoConversationEntity createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the ConversationEntity layout
            // before this class's fields.
            return new AdvancedAutoConversationEntity(source);
        }

        @Override
        public AdvancedAutoConversationEntity[] newArray(int size) {
            return new AdvancedAutoConversationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
