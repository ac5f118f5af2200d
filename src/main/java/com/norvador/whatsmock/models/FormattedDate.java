/*
 * Formats the current moment once, at construction, with a given pattern in a fixed-offset zone,
 * and keeps the pattern for reuse.
 */
package com.norvador.whatsmock.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class FormattedDate {

	private final String formatted;
	private final String pattern;

	/**
	 * tz is the offset from GMT in milliseconds; e.g. 3600000 formats in GMT+1.
	 */
	public FormattedDate(int tz, String pattern) {
		this.pattern = pattern;
		SimpleDateFormat dateFmt = new SimpleDateFormat(pattern, Locale.getDefault());
		dateFmt.setTimeZone(new SimpleTimeZone(tz, "GMT"));
		formatted = dateFmt.format(new Date());
	}

	public String getPattern() {
		return pattern;
	}

	@Override
	public String toString() {
		return formatted != null ? formatted.toUpperCase() : "";
	}

}
