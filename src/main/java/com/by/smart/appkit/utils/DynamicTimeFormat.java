/*
 * Formats a date leaving out the parts it shares with the current moment. The year and day-of-year
 * of now and of the date are compared in the default calendar, and one of three fixed-pattern
 * formatters is picked. Its text is then put into the wrapper pattern and appended to the buffer.
 */
package com.by.smart.appkit.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date format that drops what is known: "HH:mm:ss" today, "MM-dd HH:mm:ss" this year,
 * "yyyy-MM-dd HH:mm:ss" before. The result is put into a wrapper such as "更新于 %s".
 */
public class DynamicTimeFormat extends SimpleDateFormat {
    private static final Locale LOCALE = Locale.CHINA;
    /**
     * The default wrapper leaves the chosen text unchanged. A custom wrapper needs one %s, because
     * String.format fills it with the time text.
     */
    private static final String WEEK_FREE = "%s";

    private final String mFormat;
    private final SimpleDateFormat mToday = new SimpleDateFormat("HH:mm:ss", LOCALE);
    private final SimpleDateFormat mThisYear = new SimpleDateFormat("MM-dd HH:mm:ss", LOCALE);
    private final SimpleDateFormat mFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LOCALE);

    public DynamicTimeFormat() {
        this(WEEK_FREE);
    }

    public DynamicTimeFormat(String format) {
        // The parent pattern is the full form, so inherited behaviour such as parsing uses it;
        // only format is overridden.
        super("yyyy-MM-dd HH:mm:ss", LOCALE);
        this.mFormat = format;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String text;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // Day-of-year is compared only once the year has matched, so the same day number in
            // another year does not count as today.
            if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
                text = mToday.format(date);
            } else {
                text = mThisYear.format(date);
            }
        } else {
            text = mFull.format(date);
        }
        return toAppendTo.append(String.format(mFormat, text));
    }
}
