/*
 * Path helpers for phone files and DVR URLs.
 */
package com.vallator.dvr.utils;

import java.io.File;

public class FileUtils2 {

    /** Deletes the file at path; false if there was none or it could not be deleted. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // isFile is false for folders, so a folder is never deleted.
        return file.isFile() && file.delete();
    }

    /** The last segment of a path or URL, e.g. "http://host/SD/Normal/A.MOV" gives "A.MOV". */
    public static String getFileName(String pathOrUrl) {
        // A string with no slash comes back whole, since lastIndexOf gives -1.
        return pathOrUrl.substring(pathOrUrl.lastIndexOf('/') + 1);
    }
}
