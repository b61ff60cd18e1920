/*
 * isToday and isYesterday shift now back by 0 or 1 days and match year plus day-of-year against
 * the time. Calendar.add rolls the year over, so yesterday from a year's first day is still found.
 */
package fm.nassifzeytoun.utilities;

import java.util.Calendar;

/**
 * Calendar-day checks of a time in milliseconds, in the device's time zone.
 */
public class DateUtils {

    public static boolean isToday(long time) {
        return isDaysAgo(time, 0);
    }

    public static boolean isYesterday(long time) {
        return isDaysAgo(time, 1);
    }

    private static boolean isDaysAgo(long time, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
