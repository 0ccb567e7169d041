/*
 * Formats the current local time, or that time shifted by whole months, as "yyyy-MM-dd HH:mm:ss"
 * through one private helper.
 */
package com.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    private static String format(Calendar calendar) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return format(Calendar.getInstance());
    }

    /** Now plus s32Months months, as "yyyy-MM-dd HH:mm:ss". */
    public static String getNextMonthTime(int s32Months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day of month, so 31 January plus 1 gives the last day of February.
        calendar.add(Calendar.MONTH, s32Months);
        return format(calendar);
    }
}
