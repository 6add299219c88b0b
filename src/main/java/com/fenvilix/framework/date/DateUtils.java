package com.fenvilix.framework.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting for the web services. Dates without a zone are taken as UTC.
 */
public final class DateUtils {

    /**
     * Formats toDate accepts, tried in this order; the first is the one formatUTC writes.
     */
    public static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };

    private static final SimpleDateFormat[] formats = new SimpleDateFormat[DATE_FORMATS.length];

    static {
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            formats[i] = new SimpleDateFormatThreadSafe(DATE_FORMATS[i], Locale.US);
            formats[i].setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    private DateUtils() {
    }

    /**
     * Returns null when the text is null or matches none of DATE_FORMATS in full.
     */
    public static Date toDate(String text) {
        if (text == null) {
            return null;
        }

        // An ISO 8601 offset such as +01:00 is turned into the +0100 form the Z pattern reads.
        String trimmed = text.trim().replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (SimpleDateFormat format : formats) {
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(trimmed, pos);
            if (date != null && pos.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Formats in UTC as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    public static String formatUTC(Date date) {
        return formats[0].format(date);
    }
}
