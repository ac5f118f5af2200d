/*
 * Holds the chat screen's display choices: bubble style, read receipts, 12/24-hour clock, seconds,
 * compact mode, status visibility, a default receipt state and a selected date pattern. create
 * fills starting values and takes the clock mode from the device setting. The date pattern is kept
 * twice, as formatIndex into DateFormatList.DATE_FORMATS and as a ready SimpleDateFormat built
 * from it. For that reason the formatter is rebuilt by setFormatIndex and refreshDateFormat
 * whenever the index changes.
 */
package com.norvador.whatsmock.models;

import android.content.Context;
import android.text.format.DateFormat;

import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.DateFormatList;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChatDisplaySettings {

    private boolean bubbleEnabled ;
    private boolean readReceipts ;
    private boolean use24Hour ;
    private boolean showSeconds ;
    private int formatIndex ;
    private boolean showStatus ;
    /**
     * Stored as a code from 1 to 4 (SENT, DELIVERED, SEEN, WAITING) rather than as the enum; 3
     * means SEEN, and create leaves this default untouched.
     */
    private int deliveryState = 3;
    private boolean compact ;
    /**
     * Transient, so serialization that honors the modifier leaves it out; after such a round trip
     * it stays null until refreshDateFormat rebuilds it from formatIndex.
     */
    private transient SimpleDateFormat dateFormat ;

    public static ChatDisplaySettings create(Context context)
    {
        ChatDisplaySettings settings = new ChatDisplaySettings();
        // If reading the system clock setting throws, the trace is printed and use24Hour keeps its
        // false default.
        try {
            settings.use24Hour = DateFormat.is24HourFormat(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        settings.showSeconds = true;
        settings.bubbleEnabled = false;
        settings.readReceipts = true;
        settings.formatIndex = 0;
        settings.showStatus = true;
        settings.dateFormat  = new  SimpleDateFormat(
                DateFormatList.DATE_FORMATS.get(0)
                        .getPattern(), Locale.getDefault());
        settings.compact = false;
        return settings;
    }

    public ConversationEntity.ReceiptStatus getDeliveryState() {
        ConversationEntity.ReceiptStatus status = ConversationEntity.ReceiptStatus.SEEN;
        // Codes outside 1 to 4 fall through to the SEEN preset above; e.g. a code of 0 returns
        // SEEN.
        switch (deliveryState)
        {
            case 1:
                status = ConversationEntity.ReceiptStatus.SENT;
                break;
            case 2:
                status = ConversationEntity.ReceiptStatus.DELIVERED;
                break;
            case 3:
                status = ConversationEntity.ReceiptStatus.SEEN;
                break;
            case 4:
                status = ConversationEntity.ReceiptStatus.WAITING;
                break;
        }
        return status;
    }

    public void setBubbleEnabled(boolean bubbleEnabled) {
        this.bubbleEnabled = bubbleEnabled;
    }

    public void setReadReceipts(boolean readReceipts) {
        this.readReceipts = readReceipts;
    }

    public boolean getShowSeconds() {
        return showSeconds;
    }

    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
    }

    public boolean getReadReceipts() {
        return readReceipts;
    }

    public boolean getShowStatus() {
        return showStatus;
    }

    public boolean getUse24Hour() {
        return use24Hour;
    }

    public void refreshDateFormat() {
         dateFormat  = new  SimpleDateFormat(
                DateFormatList.DATE_FORMATS.get(formatIndex)
                        .getPattern(), Locale.getDefault());
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public boolean getCompact() {
        return compact;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public boolean getBubbleEnabled() {
        return bubbleEnabled;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setShowSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
    }

    public void setDeliveryState(ConversationEntity.ReceiptStatus status) {
        // Switching on a null status throws NullPointerException; a constant not listed below
        // leaves the stored code unchanged.
        switch (status)
        {
            case SENT:
                deliveryState = 1;
                break;
            case DELIVERED:
                deliveryState = 2;
                break;
            case SEEN:
                deliveryState = 3;
                break;
            case WAITING:
                deliveryState = 4;
                break;
        }
    }


    public int getFormatIndex() {
        return formatIndex;
    }

    /**
     * formatIndex must be a valid index into DateFormatList.DATE_FORMATS; the formatter is rebuilt
     * here so getDateFormat matches the new index.
     */
    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
        dateFormat  = new  SimpleDateFormat(
                DateFormatList.DATE_FORMATS.get(this.formatIndex)
                        .getPattern(), Locale.getDefault());
    }


}
