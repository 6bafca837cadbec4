package com.briroza.augmentedrealityviewer.app.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date helpers for screenshot file names and the about dialog.
 */
public class CustomDateFormat {

    private CustomDateFormat() {
    }

    /**
     * The current date and time without '/' or ':', e.g. 20200520_134501.
     */
    public static String getFileDateName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Builds a date from its text parts; the month is 1-based ("05" is May).
     */
    public static Date getFormattedDate(String year, String month, String day) {
        return new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1,
                Integer.parseInt(day)).getTime();
    }

    /**
     * The date as a long display string in the default locale, e.g. "May 20, 2020".
     */
    public static String getFormattedDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
    }
}
