/*
 * Checks that DateUtils reads the recording time from names shaped like 2022_0625_103000_001F.MP4.
 * A name with no date, or with month 13, gives an empty time, yet formatFileNameDate still returns
 * two space-separated parts.
 */
package dvr.oneed.com.ait_wifi_lib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void readsTheRecordingTimeFromTheDvrFileName() {
        assertEquals("2022-06-25 10:30:00", DateUtils.parseCreateTime("2022_0625_103000_001F.MP4"));
        assertEquals("10:30:00", DateUtils.formatFileNameDate("2022_0625_103000_001F.MP4").split(" ")[1]);
    }

    @Test
    public void aNameWithoutADateHasNoTimeButStillATimePart() {
        assertEquals("", DateUtils.parseCreateTime("IMG_0001.JPG"));
        assertEquals("", DateUtils.parseCreateTime("2022_1325_103000_001F.MP4"));
        assertEquals(2, DateUtils.formatFileNameDate("IMG_0001.JPG").split(" ").length);
    }
}
