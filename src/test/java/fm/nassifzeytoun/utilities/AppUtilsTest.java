/*
 * Pins AppUtils' file-name, timestamp and count helpers to concrete inputs and their expected
 * outputs.
 */
package fm.nassifzeytoun.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** The helper rules screens depend on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void karaokeDownloadsAreFoundUnderTheNamesThePlayerChecks() {
        assertEquals(AppUtils.getFileName("g1" + ".mov"), AppUtils.getVideoName("g1"));
        // A profile video's name puts an "l" before the id and uses .mp4, where a plain video uses
        // .mov.
        assertEquals(AppUtils.getFileName("l" + "g1" + ".mp4"), AppUtils.getProfileVideoName("g1"));
        assertTrue(AppUtils.getVideosDir().endsWith("/"));
    }

    @Test
    public void utcTimestampIsShownInLocalTimeInTheFormatCommentsParseBack() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            // At GMT+3, 22:15 UTC on Jan 31 is 01:15 AM on Feb 1, so a formatter that skipped the
            // zone shift would show the wrong day and month.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
            String shown = AppUtils.formatUtcTimestamp("2020-01-31T22:15:00");
            SimpleDateFormat back = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The text is parsed back in the same local zone, so it must give the original UTC
            // instant.
            assertEquals(utc.parse("2020-01-31T22:15:00"), back.parse(shown));
            // Text that cannot be parsed is returned unchanged.
            assertEquals("not a date", AppUtils.formatUtcTimestamp("not a date"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void countsAreShortened() {
        assertEquals("999", AppUtils.formatCount(999));
        assertEquals("1.5K", AppUtils.formatCount(1550));
        // Whole millions show no ".0" decimal.
        assertEquals("2M", AppUtils.formatCount(2000000));
    }
}
