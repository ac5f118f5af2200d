/*
 * Date dialog that opens on the given calendar's day. When a date is set, it writes that date into
 * the conversation's timestamp and an upper-cased day label, then hands the conversation to the
 * listener.
 */
package com.norvador.whatsmock.analytics;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.norvador.whatsmock.dialogs.SafeDatePickerDialog;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.utils.CommonUtils;

import java.util.Calendar;

public class ConversationDatePicker extends SafeDatePickerDialog {

  private ConversationEntity conversation;

  public ConversationDatePicker(Context context, Calendar calendar, ConversationEntity conversation,
      ConversationDateListener listener) {
    super(context, new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Ignores callbacks that arrive while the picker view is not shown.
        if (!view.isShown()) return;

        if (listener != null && conversation != null) {
          // Starts from the current moment and replaces only the year, month (0-based, as
          // DatePicker supplies it) and day, so the time of day stays the current one.
          Calendar calendar = Calendar.getInstance();
          calendar.set(year, monthOfYear, dayOfMonth);
          conversation.setTimestamp(calendar.getTime());

          // If formatting fails, the timestamp has already been updated and the listener is still
          // called with the old label.
          try {
            conversation.setData(
                CommonUtils.formatDayLabel(context, calendar.getTime(), true).toUpperCase());
          } catch (Exception e) {
            e.printStackTrace();
          }

          listener.onDateSelected(conversation);
        }
      }
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    this.conversation = conversation;
  }

  public interface ConversationDateListener {
    void onDateSelected(ConversationEntity conversation);
  }
}
