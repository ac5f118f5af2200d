/*
 * Converts between Date and a Long millisecond timestamp, passing null through unchanged in both
 * directions.
 */
package com.norvador.whatsmock.db.converters;

import java.util.Date;

public class DateConverter {
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
