package com.mivorio.dev22397.app142262;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the feed store and the feeds. Stored dates (last_update, pubdate) use one UTC format
 * that sorts as text; feeds give RFC 822 (RSS) or ISO 8601 (Atom) dates.
 */
public final class DateParser {
    private static final String STORE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] FEED_FORMATS = {
            STORE_FORMAT,
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd"};

    private DateParser() {
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The current time in the store format. */
    public static String formatNow() {
        return formatStored(new Date());
    }

    /** A date in the store format. */
    public static String formatStored(Date date) {
        return utc(STORE_FORMAT).format(date);
    }

    /** Reads a stored or feed date; null when no format fits. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : FEED_FORMATS) {
            try {
                SimpleDateFormat format = utc(pattern);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** Display text: the time for a date on the day of today, the date otherwise. */
    public static String format(Date date, Date today) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar now = Calendar.getInstance();
        now.setTime(today);
        boolean sameDay = day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return (sameDay ? DateFormat.getTimeInstance(DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM)).format(date);
    }
}
