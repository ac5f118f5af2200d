/*
 * A fixed, read-only list of date formats, each pairing a formatting pattern with the label shown
 * for it; toString returns the label, so any adapter that displays items by toString shows the
 * label while code reads the pattern through getPattern.
 */
package com.norvador.whatsmock.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The date formats the chat settings offer; the stored index picks one.
 */
public class DateFormatList {

    /**
     * One choice: pattern is what gets formatted with, label is only for display, and both are
     * fixed at construction.
     */
    public static class DateFormatItem {
        private final String pattern;
        private final String label;

        public DateFormatItem(String pattern, String label) {
            this.pattern = pattern;
            this.label = label;
        }

        /** A SimpleDateFormat pattern. */
        public String getPattern() {
            return pattern;
        }

        /** The spinner shows the label. */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Positions in this list are what an index refers to, so only appending keeps existing indices
     * on the same format; the wrapper is unmodifiable, so add or set throws
     * UnsupportedOperationException.
     */
    public static final List<DateFormatItem> DATE_FORMATS = Collections.unmodifiableList(Arrays.asList(
            new DateFormatItem("dd/MM/yyyy", "DD/MM/YYYY"),
            new DateFormatItem("MM/dd/yyyy", "MM/DD/YYYY"),
            new DateFormatItem("yyyy/MM/dd", "YYYY/MM/DD"),
            new DateFormatItem("dd.MM.yyyy", "DD.MM.YYYY"),
            new DateFormatItem("dd-MM-yyyy", "DD-MM-YYYY"),
            new DateFormatItem("yyyy-MM-dd", "YYYY-MM-DD"),
            new DateFormatItem("MMMM d, yyyy", "MONTH D, YYYY"),
            new DateFormatItem("d MMMM yyyy", "D MONTH YYYY")
    ));
}
