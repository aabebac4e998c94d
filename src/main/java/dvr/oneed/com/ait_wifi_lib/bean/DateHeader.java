/*
 * Fixes itemType at 1, so the list shows this row as a heading with the date text.
 */
package dvr.oneed.com.ait_wifi_lib.bean;

/**
 * The header row above the files of one day.
 */
public class DateHeader extends ListItem {
    public String date;

    public DateHeader(String date) {
        this.date = date;
        itemType = 1;
    }
}
