/*
 * Builds two instants two seconds apart on either side of the latest local midnight and checks
 * which day each one falls on.
 */
package fm.nassifzeytoun.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** Comment dates read "today" / "yesterday" by calendar day, not by 24-hour distance. */
public class DateUtilsTest {

    @Test
    public void daysAreCalendarDays() {
        Calendar justAfterMidnight = Calendar.getInstance();
        justAfterMidnight.set(Calendar.HOUR_OF_DAY, 0);
        justAfterMidnight.set(Calendar.MINUTE, 0);
        justAfterMidnight.set(Calendar.SECOND, 1);
        // Subtracting 2000 ms from 00:00:01 gives 23:59:59 of the day before, only two seconds
        // away but already yesterday.
        long lastNight = justAfterMidnight.getTimeInMillis() - 2000;

        assertTrue(DateUtils.isToday(justAfterMidnight.getTimeInMillis()));
        assertFalse(DateUtils.isToday(lastNight));
        assertTrue(DateUtils.isYesterday(lastNight));
        assertFalse(DateUtils.isYesterday(justAfterMidnight.getTimeInMillis()));
    }
}
