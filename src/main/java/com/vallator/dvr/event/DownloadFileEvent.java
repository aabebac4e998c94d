/*
 * Pairs a DVR file with the phone path of its downloaded copy.
 */
package com.vallator.dvr.event;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

/**
 * Tells the lists that a DVR file is now on the phone, at filePath.
 */
public class DownloadFileEvent {
    public FileBrowser browser;
    public String filePath;
}
