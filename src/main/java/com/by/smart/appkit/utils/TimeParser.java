/*
 * Reads 24-hour "HH:mm" strings with SimpleDateFormat: isValidTime checks them strictly, and
 * parseTime turns them into a Calendar or null on failure.
 */
package com.by.smart.appkit.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeParser {
    private static final String TAG = "TimeParser";
    private static final String TIME_FORMAT = "HH:mm";

    public boolean isValidTime(String timeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        // Non-lenient parsing rejects out-of-range values such as "25:00" or "12:60".
        sdf.setLenient(false); // 严格检查时间合法性
        try {
            sdf.parse(timeStr);
            return true; // 解析成功，格式合法
        } catch (ParseException e) {
            return false; // 解析失败，格式非法
        }
    }

    public Calendar parseTime(String timeStr) {
        // This formatter stays lenient, so "25:00" is accepted and rolls over to 01:00 of the
        // following day, counted from the 1970 epoch date that SimpleDateFormat uses for missing
        // fields.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        try {
            Date date = sdf.parse(timeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            ByLog.e(TAG, "Failed to parse time: " + timeStr + "ex:" + e.toString());
            return null;
        }
    }
}
