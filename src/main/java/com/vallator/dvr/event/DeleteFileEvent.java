/*
 * Carries the deleted DVR file to the event's subscribers; it holds no logic.
 */
package com.vallator.dvr.event;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

/**
 * Posted by a viewer after it deleted a file, so the lists drop it.
 */
public class DeleteFileEvent {
    public FileBrowser file;
}
