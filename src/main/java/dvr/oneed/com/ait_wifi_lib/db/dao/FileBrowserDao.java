/*
 * Builds the phone-side file list by asking FileOperation's singleton for the media in the video,
 * event and picture folders and merging the results. Nothing is stored between calls, so every
 * getFileList rescans the folders.
 */
package dvr.oneed.com.ait_wifi_lib.db.dao;

import android.content.Context;

import dvr.oneed.com.ait_wifi_lib.api.FileOperation;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The DVR's files kept on the phone: what lies in the app's video, event and picture folders.
 */
public class FileBrowserDao {

    public FileBrowserDao(Context context) {
    }

    /** Newest first. */
    public ArrayList<FileBrowser> getFileList() {
        FileOperation operation = FileOperation.getInstance();
        ArrayList<FileBrowser> files = operation.listLocalFiles(AppEnvironment.videoDir);
        files.addAll(operation.listLocalFiles(AppEnvironment.eventDir));
        files.addAll(operation.listLocalFiles(AppEnvironment.pictureDir));
        // Sorting after the merge interleaves the three folders by create time, so one day's files
        // sit together whatever folder they came from.
        Collections.sort(files);
        return files;
    }
}
