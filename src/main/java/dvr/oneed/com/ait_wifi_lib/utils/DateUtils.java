/*
 * Turns a recording's file name into a readable timestamp by taking the first 14 digits of the
 * name and reformatting them; formatFileNameDate adds a placeholder for names that give nothing.
 */
package dvr.oneed.com.ait_wifi_lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The DVR names each file with the time it was recorded: the first 14 digits of a name are
 * yyyyMMddHHmmss, e.g. "2022_0625_103000_001F.MP4" was made at 2022-06-25 10:30:00.
 */
public class DateUtils {

    /**
     * The time in the file name as "yyyy-MM-dd HH:mm:ss", or "" when the name carries no date.
     */
    public static String parseCreateTime(String fileName) {
        // Keeps only the digits: "2022_0625_103000_001F.MP4" gives "20220625103000001", of which
        // the first 14 are used; a null name counts as empty.
        String digits = fileName == null ? "" : fileName.replaceAll("[^0-9]", "");
        if (digits.length() < 14) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // One zone without daylight saving for both, so every wall-clock time reads back as is.
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        out.setTimeZone(in.getTimeZone());
        // Strict parsing rejects impossible fields, so "20221325103000", with month 13, gives ""
        // instead of rolling over into the next year.
        in.setLenient(false);
        try {
            return out.format(in.parse(digits.substring(0, 14)));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The date and the time of the file name, separated by one space. A name without a date
     * gives "- -", so the time part is always there.
     */
    public static String formatFileNameDate(String fileName) {
        String time = parseCreateTime(fileName);
        return time.isEmpty() ? "- -" : time;
    }
}
