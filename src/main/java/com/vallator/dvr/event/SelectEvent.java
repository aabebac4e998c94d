/*
 * A plain holder: type picks the list, and enabled says whether to enter selection mode.
 */
package com.vallator.dvr.event;

/**
 * Turns selection mode of the media list of this type on (enabled) or leaves it as it is.
 */
public class SelectEvent {
    /** The media type of the list: 0 photos, 1 videos. */
    public int type;
    public boolean enabled;
}
