/*
 * Static helpers shared across the app: keyboard and screen-size queries, day and time labels for
 * chats and conversations, URL span rewriting, status-entry positioning, and small formatting and
 * media helpers. formatTime reads the 24-hour setting from ChatSettingsStore2.
 * buildConversationLabel reads the same setting to choose its spacing, so labels and times stay in
 * step. The day labels compare calendar year and day-of-year with the device clock at the moment
 * of the call, so the same date can give a different label later. The SimpleDateFormat fields are
 * static and shared by every caller.
 */
package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.models.Status;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class CommonUtils {

    /**
     * The locale is read once, when the class loads, so a later change of locale does not alter
     * these patterns; in English this one gives e.g. "March 05, 02:05 PM".
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMMM dd, hh:mm a", Locale.getDefault());
    private static SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    private static SimpleDateFormat dayFormat2 = new SimpleDateFormat("MMM dd", Locale.getDefault());



    /**
     * The view is needed only for its window token; a null activity or view makes the call a
     * no-op.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if(activity == null || view == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The view is only null-checked; SHOW_FORCED flips the soft keyboard for the window whatever
     * has focus.
     */
    public static void toggleKeyboard(Activity activity, View view) {
        if(activity == null || view == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Reads the global system Resources, so no Context is needed.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The int cast truncates the density factor: 1.5 becomes 1 and 2.75 becomes 2; a null context
     * gives 1.
     */
    public static int getScreenDensity(Context context) {
        if(context == null) return 1;

        return (int) context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the short date pattern of the device's date settings, taken from the context.
     */
    private static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * A true isTwentyFourHourTime picks the 24-hour "HH:mm" form, e.g. 14:05; otherwise "hh:mm a", e.g.
     * 02:05 PM.
     */
    public static String formatTime(Context context,  Date date) {
        try {
            if(ChatSettingsStore2.getInstance().isTwentyFourHourTime(context)) {
                return timeFormat24.format(date);
            } else {
                return timeFormat12.format(date);
            }

        }catch (Exception e) {
            // Any exception here, for example from a null date, falls back to the fixed text
            // "10:10" instead of propagating.
            e.printStackTrace();
            return "10:10";
        }
    }

    /**
     * A null date returns null; callers must handle that.
     */
    public static String formatRelativeDate(Context context, Date date) {
        if(date == null) return null;


        String result;

        Calendar today = Calendar.getInstance();
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(date.getTime());
        // Subtracting one calendar day handles the year boundary: on 1 January, yesterday is 31
        // December of the previous year, which is why year and day-of-year are compared together.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        // Only dates before now reach the today and yesterday checks; a later time today (e.g.
        // 23:00 when it is now 10:00) falls to the full date form.
        if(today.getTimeInMillis() > messageDate.getTimeInMillis()) {
            if (today.get(Calendar.DAY_OF_YEAR) == messageDate.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR)) {
                // Today
                result = formatTime(context, date);
            } else if(yesterday.get(Calendar.DAY_OF_YEAR) == messageDate.get(Calendar.DAY_OF_YEAR) && yesterday.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR)) {
                // Yesterday
                result = context.getString(R.string.yesterday);
            } else {
                result = formatDate(context, date);
            }
        }  else {
            result = formatDate(context, date);
        }
        return result;
    }


    public static void openUrl(Activity activity, String url) {
        try {
            // Exceptions such as no app being able to open the URI are caught and only printed.
            if(activity == null || TextUtils.isEmpty(url)) return;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the single_space string once per step of the preferred message font spacing, e.g. 3
     * gives three copies; zero or a negative value gives an empty string.
     */
    public static String getSpaceString(Context context) {
        int count = AppPreferences.getInstance().getMsgFontSpacing();

        if(count > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                sb.append(context.getString(R.string.single_space));
            }
            return sb.toString();
        }

        return "";
    }


    public static boolean isNetworkAvailable(Context context) {
        if(context == null) {
            return false;
        }

        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True whenever an active network record exists; its connected state is not checked.
            return activeNetworkInfo != null;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String generateImageFileName() {
        // A random UUID keeps saved image names distinct.
        return UUID.randomUUID().toString()+".jpg";
    }

    public static int dpToPx(int dps, Context context)
    {
        // Example: 24 dp at density 2.0 gives 48 px; a fractional result is truncated by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }

    /**
     * A null context falls back to English literals and a null date to the today label. With
     * showFullDate false, any date that is neither today nor yesterday also returns the today
     * label. Only with showFullDate true is the date formatted with the pattern from
     * ChatSettingsStore2.
     */
    public static String formatDayLabel(Context context, Date date, boolean showFullDate) {
        String TODAY;
        String YESTERDAY;
        if(context != null) {
            TODAY = context.getString(R.string.today);
            YESTERDAY = context.getString(R.string.yesterday);
        } else {
            TODAY = "Today";
            YESTERDAY = "Yesterday";
        }

        if(date == null) {
            return TODAY;
        }

        try {
            Calendar invocationCal = Calendar.getInstance();
            invocationCal.setTime(date);

            Calendar currentCal = Calendar.getInstance();
            Calendar prevCal = Calendar.getInstance();
            prevCal.add(Calendar.DATE, -1);
            if (invocationCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                    && invocationCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) {
                return TODAY;
            } else if (invocationCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR)
                    && invocationCal.get(Calendar.DAY_OF_YEAR) == prevCal.get(Calendar.DAY_OF_YEAR)) {
                return YESTERDAY;
            } else {
                if(showFullDate) {
                    return ChatSettingsStore2.getInstance().getDateFormat(context).format(date);
                } else {
                    return TODAY;
                }
            }
        } catch (Exception e) {
            // Any failure while formatting also yields the today label, so this method returns a
            // value for any input.
            e.printStackTrace();
            return TODAY;
        }
    }

    /**
     * Unlike formatDayLabel, there is no null-date check and no exception handling here. Today
     * gives e.g. "Today, 14:05" and yesterday "Yesterday, 02:05 PM", with the time taken from
     * formatTime. Older dates use the fixed dateTimeFormat pattern and ignore the 24-hour setting.
     */
    public static String formatConversationDate(Context context, Date date) throws  ParseException {
        String TODAY;
        String YESTERDAY;
        if(context != null) {
            TODAY = context.getString(R.string.today);
            YESTERDAY = context.getString(R.string.yesterday);
        } else {
            TODAY = "Today";
            YESTERDAY = "Yesterday";
        }

        Calendar invocationCal = Calendar.getInstance();
        invocationCal.setTime(date);

        Calendar currentCal = Calendar.getInstance();
        Calendar prevCal = Calendar.getInstance();
        prevCal.add(Calendar.DATE, -1);
        if(invocationCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && invocationCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR)) {
            return TODAY + ", " + formatTime(context, date);
        } else if(invocationCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR) && invocationCal.get(Calendar.DAY_OF_YEAR) == prevCal.get(Calendar.DAY_OF_YEAR)) {
            return YESTERDAY + ", " + formatTime(context, date);
        } else {
            return dateTimeFormat.format(date);
        }
    }

    /**
     * Each channel is drawn from 0 to 199 with alpha 175 of 255, so colors are translucent and
     * never fully bright. The opaque grey is returned only if something throws.
     */
    public static int randomColor() {
        int color = Color.rgb(100, 100, 100);
        try {
            Random rand = new Random();
            int red = rand.nextInt(200);
            int g = rand.nextInt(200);
            int b = rand.nextInt(200);

            color = Color.argb(175, red, g, b);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Returns the index it stores on the status. Example: entries seen, seen, unseen give 2; an
     * empty list gives 0; all seen gives the list size. Null entries are passed over as if seen. A
     * null status or null entry list returns 0 without setting a position.
     */
    public static int markFirstUnseen(Status status) {
        int pos = 0;
        if(status != null && status.getStatusEntries() != null) {
            // Stops at the first unread entry, or past the last one if all are read
            for (; pos < status.getStatusEntries().size(); pos++) {
                StatusEntryEntity entry = status.getStatusEntries().get(pos);
                if (entry != null && !entry.isSeen()) {
                    break;
                }
            }

            status.setPosition(pos);
        }
        return pos;
    }

    public static void replaceUrlSpans(Spannable input) {
        Object[] spans = null;
        try {
            // The spans are collected before the loop, so the replacement spans added below are
            // not visited again.
            spans = input.getSpans(0, input.length(), URLSpan.class);
            for (Object span : spans) {
                int start = input.getSpanStart(span);
                int end = input.getSpanEnd(span);
                input.removeSpan(span);
                span = new URLSpanNoUnderline(((URLSpan) span).getURL());
                // The replacement keeps the same URL and range but with flags 0. If an exception
                // stops the loop, spans already replaced stay replaced.
                input.setSpan(span, start, end, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getSecondsOfDay(Calendar cal) {
        // Example: 13:05:09 gives 13*3600 + 5*60 + 9 = 47109.
        return cal.get(Calendar.HOUR_OF_DAY) * 60 * 60  + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
    }

    /**
     * Example: 3725 gives "01:02:05". Hours are not capped, so 90000 gives "25:00:00".
     */
    public static String formatDuration(long totalSeconds) {
        int hours = (int) (totalSeconds / 3600);
        int minutes = ((int) (totalSeconds % 3600)) / 60;
        int seconds = (int) (totalSeconds % 60);

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static void scanMediaFile(Context context, String filePath) {
        try {
            // Asks the media scanner to index the file so that it shows up in media apps. Null
            // MIME types let the scanner infer the type, and no completion callback is given.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes are applied innermost first: time spacing plus day, then the outgoing spacer, then
     * the starred spacer, then the label and a space. Example: label "Hi", outgoing, starred gives
     * "Hi " + starred_space + outgoing_extra_space + long_space + day. An empty or null label adds
     * nothing.
     */
    public static String buildConversationLabel(Context context, String label, ConversationEntity.Direction dir, boolean starred, String day) {
        String finalLabel;

        // The spacing without AM/PM is used when isTwentyFourHourTime is true, matching the 24-hour time
        // chosen in formatTime.
        if (ChatSettingsStore2.getInstance().isTwentyFourHourTime(context)) {
            finalLabel = context.getString(R.string.long_space) + day;
        } else {
            finalLabel = context.getString(R.string.long_space_with_am_pm) + day;
        }

        if (dir == ConversationEntity.Direction.OUTGOING) {
            finalLabel = context.getString(R.string.outgoing_extra_space) + finalLabel;
        }

        if (starred) {
            finalLabel = context.getString(R.string.starred_space) + finalLabel;
        }

        if (!TextUtils.isEmpty(label)) {
            finalLabel = label + " " + finalLabel;
        }

        return finalLabel;
    }

}
