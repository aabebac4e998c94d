/*
 * A plain holder whose constructor fills all three fields once; subscribers use type to tell the
 * two lists apart.
 */
package com.vallator.dvr.event;

/**
 * Posted by a media list when its selection changes: selected tells whether any file is checked.
 */
public class SelectionChangedEvent {
    /** The media type of the list: 0 photos, 1 videos. */
    public int type;
    public String text;
    public boolean selected;

    public SelectionChangedEvent(int type, String text, boolean selected) {
        this.type = type;
        this.text = text;
        this.selected = selected;
    }
}
