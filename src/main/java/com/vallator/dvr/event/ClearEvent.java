package com.vallator.dvr.event;

/**
 * Asks the media list of this type to leave selection mode and reload.
 */
public class ClearEvent {
    /** The media type of the list: 0 photos, 1 videos. */
    public int type;
}
