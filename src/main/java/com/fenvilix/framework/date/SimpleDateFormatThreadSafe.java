package com.fenvilix.framework.date;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A SimpleDateFormat that may be shared between threads: format and parse run on a per-thread
 * copy of the same pattern and locale, and the time zone set on this object is applied to every
 * copy before use.
 */
public class SimpleDateFormatThreadSafe extends SimpleDateFormat {

    private final ThreadLocal<SimpleDateFormat> local;

    /**
     * Null until setTimeZone is called; the copies then keep the default time zone.
     */
    private volatile TimeZone timeZone;

    public SimpleDateFormatThreadSafe(final String pattern, final Locale locale) {
        super(pattern, locale);
        local = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, locale);
            }
        };
    }

    private SimpleDateFormat get() {
        SimpleDateFormat format = local.get();
        TimeZone zone = timeZone;
        if (zone != null) {
            format.setTimeZone(zone);
        }
        return format;
    }

    @Override
    public void setTimeZone(TimeZone zone) {
        super.setTimeZone(zone);
        // The super constructor may call this before the fields exist; the copies are made later.
        timeZone = zone;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return get().format(date, toAppendTo, pos);
    }

    @Override
    public Date parse(String text, ParsePosition pos) {
        return get().parse(text, pos);
    }
}
