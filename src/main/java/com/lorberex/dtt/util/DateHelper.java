package com.lorberex.dtt.util;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.Days;

/**
 * Helpers for working with joda-time, not found in joda-time itself
 */
public class DateHelper {
    /**
     * Checks whether date1 has the same day as date2, correctly handling nulls
     */
    public static boolean sameDayAs(DateTime date1, DateTime date2) {
        // A null on either side counts as a different day, so isToday(null) returns false.
        if (date2 == null || date1 == null) {
            return false;
        }
        //Date only comparisons (they compare just the bits with greater magnitudes than days).
        DateTimeComparator dtc = DateTimeComparator.getDateOnlyInstance();
        // Only the date fields are compared. 23:59 and 00:01 of the next day count as different
        // days.
        if (dtc.compare(date1, date2) == 0) {
            return true;
        }
        return false;
    }

    public static boolean isToday(DateTime date) {
        return sameDayAs(date, new DateTime());
    }

    public static int daysBetween(DateTime date1, DateTime date2) {
        DateMidnight date1Midnight = date1.toDateMidnight();
        DateMidnight date2Midnight = date2.toDateMidnight();
        Days days = Days.daysBetween(date1Midnight, date2Midnight);
        // Both dates are truncated to midnight, and the result is absolute, so argument order does
        // not matter. 23:00 one day and 01:00 the next give 1. Both arguments must be non-null.
        return Math.abs(days.getDays());
    }
}
