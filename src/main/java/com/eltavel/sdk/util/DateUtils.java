/*
 * Formats a date with a pattern, creating a new SimpleDateFormat per call since instances are not
 * thread-safe.
 */
package com.eltavel.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String dateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
