/*
 * Base row type that list adapters switch on through itemType; each subclass sets the type in its
 * constructor.
 */
package dvr.oneed.com.ait_wifi_lib.bean;

import java.io.Serializable;

/**
 * A row of a media list: 1 is a date header, 2 a file, 3 the load-more footer.
 */
public class ListItem implements Serializable {
    public int itemType;
}
