/*
 * One list row describing a media file. Screens and downloaders set its display fields and
 * download state directly. setFileSize also fills sSize. createTime drives both the day grouping
 * through getShortDate and the order given by compareTo. Equality and hash rest on fileName alone,
 * so a set or a contains check treats a DVR copy and a phone copy with one name as one file.
 */
package dvr.oneed.com.ait_wifi_lib.bean;

import java.util.Locale;

/**
 * One media file, on the DVR (filePath is its http URL) or on the phone (filePath is its path).
 * Two entries with the same file name are the same file; the newest sorts first, so the files of
 * one day stay together.
 */
public class FileBrowser extends ListItem implements Comparable<FileBrowser> {
    public String fileName;
    public String filePath;
    public String mLocalPath;
    public String thumbPath;
    /** The size and the length as shown, e.g. "12.5MB" and "01:00". */
    public String sSize;
    public String sTime;
    public String createTime;
    public String videoRatio;
    public long fileSize;
    public boolean showSelector, selector, hadThumbnail;
    public boolean isDownloading, isWaitForDownload;
    /** Download progress, 0 to 100. */
    public int progress;
    /** 1 once the file is on the phone. */
    public int downLoadStatus;
    public int downloadTryTimes;

    public FileBrowser() {
        itemType = 2;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /** "yyyy-MM-dd HH:mm:ss", or "" when the name carries no date. */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** The day part of the create time, "yyyy-MM-dd". */
    public String getShortDate() {
        if (createTime == null) {
            return "";
        }
        // A full createTime gives its first ten characters; a value of ten characters or fewer,
        // including "", is returned whole.
        return createTime.length() > 10 ? createTime.substring(0, 10) : createTime;
    }

    public void setDownloadStatus(int status) {
        downLoadStatus = status;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        // sSize is refreshed only here, so writing the public fileSize directly leaves the shown
        // size stale.
        sSize = getVideoSize();
    }

    public String getVideoSize() {
        // Sizes from 1 MB up show in MB with one decimal, smaller ones in KB. For example,
        // 1,048,576 gives 1.0MB, 1,572,864 gives 1.5MB and 512 gives 0.5KB; Locale.US keeps the
        // decimal point a dot.
        if (fileSize >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", fileSize / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fKB", fileSize / 1024f);
    }

    public String getVideoRatio() {
        return videoRatio;
    }

    public boolean isSelected() {
        return selector;
    }

    @Override
    public int compareTo(FileBrowser other) {
        // A null createTime counts as "", which sorts after every dated file because the
        // comparison is reversed.
        String mine = createTime == null ? "" : createTime;
        String theirs = other.createTime == null ? "" : other.createTime;
        // The arguments are swapped so later times come first; the fixed-width yyyy-MM-dd HH:mm:ss
        // text makes string order match time order.
        int byTime = theirs.compareTo(mine);
        if (byTime != 0) {
            return byTime;
        }
        String name = fileName == null ? "" : fileName;
        // Ties fall back to the file name, also in descending order, with a null name counted as
        // "".
        return (other.fileName == null ? "" : other.fileName).compareTo(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileBrowser)) {
            return false;
        }
        String theirs = ((FileBrowser) o).fileName;
        // A null name equals only another null name, and hashCode gives 0 for it, keeping the two
        // in step.
        return fileName == null ? theirs == null : fileName.equals(theirs);
    }

    @Override
    public int hashCode() {
        return fileName == null ? 0 : fileName.hashCode();
    }
}
