package com.tortaria.chess;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    private final SimpleDateFormat form;
    private final Date date;

	/**
	 * Parses a date string with the given pattern and formats it as a localized date string; a
	 * value that does not match the pattern is returned as it is.
	 */
    public static String getLocalizedString(final String fromPattern, final String fromValue, final int style, final Locale locale){
        // style is a DateFormat constant such as SHORT or LONG; only the date is formatted.
        final DateFormat form = DateFormat.getDateInstance(style, locale);
        // The source pattern is parsed with the default locale, not the given one.
        final SimpleDateFormat format = new SimpleDateFormat(fromPattern);
        Date d=null;
        try {
            d = format.parse(fromValue);
        } catch (ParseException e) {
            e.printStackTrace();
            return fromValue;
        }
        return form.format(d);
    }

    public DateFormatter(final String pattern){
        form= new SimpleDateFormat(pattern);
        // timeToString formats durations, so no time zone offset may be added.
        form.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One Date is reused by every timeToString call.
        date = new Date();
    }

	/**
	 * Not thread-safe.
	 */
    public String timeToString(final long time){
        date.setTime(time);
        return form.format(date);
    }
}
