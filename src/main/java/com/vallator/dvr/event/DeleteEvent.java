package com.vallator.dvr.event;

/**
 * Asks the media list of this type to delete its checked files, after asking the user.
 */
public class DeleteEvent {
    /** The media type of the list: 0 photos, 1 videos. */
    public int type;
}
