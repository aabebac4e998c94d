package com.vallator.dvr.event;

/**
 * Asks the media list of this type to check all its files.
 */
public class SelectAllEvent {
    /** The media type of the list: 0 photos, 1 videos. */
    public int type;
}
