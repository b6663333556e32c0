/*
 * Extends the shared AlrafenUtils so its static helpers are reachable under this package, and adds
 * date formatting.
 */
package ru.alrafen.in.other;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The helpers of ru.alrafen.starlinestore.other.AlrafenUtils under this package's name, plus
 * the date format of saved orders.
 */
public class AlrafenUtils extends ru.alrafen.starlinestore.other.AlrafenUtils {

    public static final String ShortDateFormat = "dd.MM.yyyy";

    public static String createDateString(Date date, String format) {
        // A new SimpleDateFormat per call, since instances are not thread-safe; the default locale
        // decides month and day names.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
