/*
 * Builds the lists of local media files that a file browser shows. Folders are scanned with
 * extension filters, and each match becomes a FileBrowser holding its name, path, thumbnail path,
 * size and a creation date parsed from the file name. The merge and distinct methods put lists
 * into a HashSet to drop duplicates, so they rely on FileBrowser's equals and hashCode; they then
 * keep only images or only videos by file name and sort by FileBrowser's natural order. The
 * grouping methods flatten a sorted list into ListItems with a DateHeader before each run of equal
 * dates. Two download methods fetch a file either through Downloader or straight through
 * OkHttpUtils.
 */
package dvr.oneed.com.ait_wifi_lib.api;

import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import dvr.oneed.com.ait_wifi_lib.bean.DateHeader;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.utils.DateUtils;
import dvr.oneed.com.ait_wifi_lib.net.Downloader;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileOperation implements FileProvider {
    /**
     * Created lazily on the first getInstance call and then shared; the class keeps no
     * per-instance state.
     */
    private static FileOperation instance = null;
    private static final String LOG_TAG = "FileOparetion";
    public static int index;


    private FileOperation() {

    }

    public static FileOperation getInstance() {
        if (instance == null) {
            instance = new FileOperation();
        }
        return instance;
    }

    /**
     * Accepts video and image names by exact-case suffix, so ".Mp4" or ".AVI" are rejected. accept
     * adds ".TS" in any case through toUpperCase, which acceptsName does not.
     */
    class MediaFilter implements FilenameFilter {


        public boolean acceptsName(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                return fileName.endsWith(".MOV")
                        || fileName.endsWith(".mov")
                        || fileName.endsWith(".MP4")
                        || fileName.endsWith(".mp4")
                        || fileName.endsWith(".avi")
                        || fileName.endsWith(".jpeg")
                        || fileName.endsWith(".jpg")
                        || fileName.endsWith(".JPEG")
                        || fileName.endsWith(".png")
                        || fileName.endsWith(".PNG")
                        || fileName.endsWith(".JPG")
                        ;
            }
        }


        /**
         * The directory argument is ignored; only the name decides, and "x.ts", "x.Ts" and "x.TS"
         * all pass here.
         */
        @Override
        public boolean accept(File file, String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                return fileName.endsWith(".MOV")
                        || fileName.endsWith(".mov")
                        || fileName.endsWith(".MP4")
                        || fileName.endsWith(".mp4")
                        || fileName.endsWith(".avi")
                        || fileName.endsWith(".jpeg")
                        || fileName.endsWith(".jpg")
                        || fileName.endsWith(".JPEG")
                        || fileName.endsWith(".png")
                        || fileName.endsWith(".PNG")
                        || fileName.endsWith(".JPG")
                        ||fileName.toUpperCase().endsWith(".TS");
            }
        }
    }

    @Override
    public ArrayList<FileBrowser> listLocalFiles(String filePath) {
        Log.i(LOG_TAG, "getLocalFileList: path---" + filePath);
        ArrayList<FileBrowser> fileList = new ArrayList<>();
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // listFiles returns null when the path is not a directory or cannot be read; the folder is
        // listed again for each test and for the loop, so it is read from disk several times.
        if (f.listFiles() != null) {
            if (f.listFiles(new MediaFilter()) == null) {

                return fileList;
            } else if (f.listFiles(new MediaFilter()).length > 0) {

                for (File picFile : f.listFiles(new MediaFilter())) {
                    FileBrowser fileBrowser = new FileBrowser();

                    Log.i(LOG_TAG, "getLocalFileList: pic name---" + picFile.getName());
                    // The date comes from the file name, not from the file system's timestamps.
                    String shortDate = DateUtils.parseCreateTime(picFile.getName());
                    fileBrowser.setFileName(picFile.getName());
                    fileBrowser.setFilePath(picFile.getPath());
                    fileBrowser.setThumbPath(thumbPathOf(picFile.getPath()));
                    fileBrowser.setCreateTime(shortDate);
                    // Only this scan sets a download status; listVideos and listImages leave it
                    // untouched.
                    fileBrowser.setDownloadStatus(1);
                    fileBrowser.setFileSize(picFile.length());

                    fileList.add(fileBrowser);
                }
            }
        }
        Collections.sort(fileList);
        return fileList;
    }

    /**
     * Accepts only .jpeg, .jpg and .png names, each in all lower or all upper case; both methods
     * check the same set.
     */
    class ImageFilter implements FilenameFilter {


        public boolean acceptsName(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                return fileName.endsWith(".jpeg")
                        || fileName.endsWith(".jpg")
                        || fileName.endsWith(".JPEG")
                        || fileName.endsWith(".png")
                        || fileName.endsWith(".PNG")
                        || fileName.endsWith(".JPG");
            }
        }


        @Override
        public boolean accept(File file, String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                return fileName.endsWith(".jpeg")
                        || fileName.endsWith(".jpg")
                        || fileName.endsWith(".JPEG")
                        || fileName.endsWith(".png")
                        || fileName.endsWith(".PNG")
                        || fileName.endsWith(".JPG");
            }
        }
    }

    /**
     * Unlike the other merge methods, the result is neither filtered nor sorted, so its order is
     * whatever the HashSet yields. Media from eventDir may include images as well as videos.
     */
    public ArrayList<FileBrowser> mergeWithEvents(ArrayList<FileBrowser> fileBrowsers) {
        ArrayList<FileBrowser> localEventFile = listLocalFiles(AppEnvironment.eventDir);
        Set<FileBrowser> mergedFileBrowsers = new HashSet<>();
        mergedFileBrowsers.addAll(fileBrowsers);
        mergedFileBrowsers.addAll(localEventFile);
        return new ArrayList<>(mergedFileBrowsers);
    }

    /**
     * Drops duplicates, keeps image names only and sorts; no folder is read.
     */
    public ArrayList<FileBrowser> distinctImages(ArrayList<FileBrowser> fileBrowsers) {
        Set<FileBrowser> mergedFileBrowsers = new HashSet<>();
        mergedFileBrowsers.addAll(fileBrowsers);
        ArrayList<FileBrowser> mergedFB = new ArrayList<>(mergedFileBrowsers);
        removeNonImages(mergedFB);
        Collections.sort(mergedFB);
        return mergedFB;
    }

    /**
     * listLocalFiles uses MediaFilter, so images from shareVideoDir enter the set and are then
     * removed by removeNonVideos before sorting.
     */
    public ArrayList<FileBrowser> mergeWithSharedVideos(ArrayList<FileBrowser> fileBrowsers) {
        ArrayList<FileBrowser> localFiles = listLocalFiles(AppEnvironment.shareVideoDir);
        Set<FileBrowser> mergedFileSet = new HashSet<>();
        mergedFileSet.addAll(fileBrowsers);
        mergedFileSet.addAll(localFiles);
        ArrayList<FileBrowser> mergedFolder = new ArrayList<>(mergedFileSet);
        removeNonVideos(mergedFolder);
        Collections.sort(mergedFolder);
        return mergedFolder;
    }

    @Override
    public ArrayList<FileBrowser> listVideos(String filePath) {
        ArrayList<FileBrowser> fileList = new ArrayList<>();
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        if (f.listFiles(new VideoFilter()) == null) {
            return fileList;
        } else if (f.listFiles(new VideoFilter()).length > 0) {
            for (File videoFile : f.listFiles(new VideoFilter())) {
                String shortDate = DateUtils.parseCreateTime(videoFile.getName());
                FileBrowser fileBrowser = new FileBrowser();
                fileBrowser.setFileName(videoFile.getName());
                fileBrowser.setFilePath(videoFile.getPath());
                fileBrowser.setThumbPath(thumbPathOf(videoFile.getPath()));
                fileBrowser.setFileSize(videoFile.length());
                fileBrowser.setCreateTime(shortDate);
                fileList.add(fileBrowser);
            }
        }
        removeNonVideos(fileList);
        Collections.sort(fileList);
        return fileList;
    }

    // Maps a media file path to its thumbnail path in the .thumbnails folder
    public String thumbPathOf(String videoPath) {

        // A path with none of the listed extensions (.jpg, .png, .avi, ...) is its own thumbnail.
        // Checks run in order and the first hit wins. replace swaps every occurrence in the path,
        // not only the suffix.
        String thumbPath = videoPath;
        // lastIndexOf != -1 only tests that the extension occurs somewhere in the path, not that
        // it ends it.
        if (videoPath.lastIndexOf(".mp4") != -1) {
            thumbPath = videoPath.replace(".mp4", ".TMP");
        } else if (videoPath.lastIndexOf(".MP4") != -1) {
            thumbPath = videoPath.replace(".MP4", ".TMP");
        } else if (videoPath.lastIndexOf(".JPG") != -1) {
            thumbPath = videoPath.replace(".JPG", ".TMP");
        } else if (videoPath.lastIndexOf(".MOV") != -1) {
            thumbPath = videoPath.replace(".MOV", ".TMP");
        } else if (videoPath.lastIndexOf(".mov") != -1) {
            thumbPath = videoPath.replace(".mov", ".TMP");
        } else if (videoPath.lastIndexOf(".TS") != -1) {
            thumbPath = videoPath.replace(".TS", ".TMP");
        } else if (videoPath.lastIndexOf(".ts") != -1) {
            thumbPath = videoPath.replace(".ts", ".TMP");
        }
        // Worked example: "/sd/Video/A.mp4" becomes "/sd/Video/A.TMP" and then
        // "/sd/.thumbnails/A.TMP"; a path under "/Event" maps to the same thumbnails folder.
        thumbPath = thumbPath.replace("/Video", "/.thumbnails");
        thumbPath = thumbPath.replace("/Event", "/.thumbnails");
        return thumbPath;

    }

    /**
     * Accepts .MOV, .mov, .MP4, .mp4, .avi, .TS and .ts exactly; both methods check the same set.
     * acceptsName is the test removeNonVideos applies to stored names.
     */
    class VideoFilter implements FilenameFilter {


        public boolean acceptsName(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                return fileName.endsWith(".MOV")
                        || fileName.endsWith(".mov")
                        || fileName.endsWith(".MP4")
                        || fileName.endsWith(".mp4")
                        || fileName.endsWith(".avi")
                        || fileName.endsWith(".TS")
                        || fileName.endsWith(".ts");
            }
        }


        @Override
        public boolean accept(File file, String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                return fileName.endsWith(".MOV")
                        || fileName.endsWith(".mov")
                        || fileName.endsWith(".MP4")
                        || fileName.endsWith(".mp4")
                        || fileName.endsWith(".avi")
                        || fileName.endsWith(".TS")
                        || fileName.endsWith(".ts")
                        ;
            }
        }
    }

    /**
     * Drops duplicates, keeps video names only and sorts; no folder is read.
     */
    public ArrayList<FileBrowser> distinctVideos(ArrayList<FileBrowser> fileBrowsers) {
        Set<FileBrowser> mergedFileBrowsers = new HashSet<>();
        mergedFileBrowsers.addAll(fileBrowsers);
        ArrayList<FileBrowser> mergedFB = new ArrayList<>(mergedFileBrowsers);
        removeNonVideos(mergedFB);
        Collections.sort(mergedFB);
        return mergedFB;
    }


    /**
     * Union of both lists with duplicates removed, reduced to videos and sorted. Both arguments
     * must be non-null, since addAll is called on each.
     */
    public ArrayList<FileBrowser> unionFiles(ArrayList<FileBrowser> fileBrowsers, ArrayList<FileBrowser> moreFileBrowsers) {
        Set<FileBrowser> mergedFileSet = new HashSet<>();
        mergedFileSet.addAll(fileBrowsers);
        mergedFileSet.addAll(moreFileBrowsers);
        ArrayList<FileBrowser> folder = new ArrayList<>(mergedFileSet);
        removeNonVideos(folder);
        Collections.sort(folder);
        return folder;


    }

    public ArrayList<FileBrowser> mergeVideos(ArrayList<FileBrowser> members) {
        // The scan's returned list is not used; its effects here are creating videoDir when
        // missing and logging, so the result holds only the members' videos.
        listLocalFiles(AppEnvironment.videoDir);
        Set<FileBrowser> set = new HashSet<>();
        set.addAll(members);
        ArrayList<FileBrowser> folder = new ArrayList<>(set);
        removeNonVideos(folder);
        Collections.sort(folder);
        return folder;
    }


    /**
     * Merges both lists, sorts them and appends them to listItems, each date group led by a
     * DateHeader. localFileList must not be null, but moreFiles may be. listItems is appended
     * to, never cleared.
     */
    public void addGroupedByDateSorted(ArrayList<FileBrowser> localFileList, ArrayList<FileBrowser> moreFiles, ArrayList<ListItem> listItems) {
        Set<FileBrowser> set1 = new HashSet<>();
        set1.addAll(localFileList);

        if (moreFiles != null) {
            set1.addAll(moreFiles);
        }
        ArrayList<FileBrowser> fileBrowsers = new ArrayList<>(set1);
        if (!fileBrowsers.isEmpty()) {
            Collections.sort(fileBrowsers);
            // lastDate starts as "", so the first file always gets a header unless its short date
            // is itself "".
            String lastDate = "";
            for (FileBrowser fileBrowser : fileBrowsers) {
                String shortDate = fileBrowser.getShortDate();
                // Worked example: sorted dates A, A, B give Header A, file1, file2, Header B,
                // file3. A header appears only on a change, so this relies on the sort putting
                // equal dates next to each other.
                if (!lastDate.equals(shortDate)) {
                    listItems.add(new DateHeader(shortDate));
                }
                lastDate = fileBrowser.getShortDate();
                // itemType is set on the caller's own FileBrowser objects, so the input entries
                // are changed, not copied.
                fileBrowser.itemType = 2;
                listItems.add(fileBrowser);
            }
        }
    }

    public void addGroupedByDate(ArrayList<FileBrowser> fileList, ArrayList<ListItem> listItems) {

        if (fileList != null && !fileList.isEmpty()) {
            Collections.sort(fileList);
            String lastDate = "";
            for (FileBrowser fileBrowser : fileList) {
                String shortDate = fileBrowser.getShortDate();
                if (!lastDate.equals(shortDate)) {
                    listItems.add(new DateHeader(shortDate));
                }
                lastDate = fileBrowser.getShortDate();
                fileBrowser.itemType = 2;
                listItems.add(fileBrowser);
            }
        }
    }

    public void removeNonVideos(List<FileBrowser> fileList) {


        VideoFilter videoFilter = new VideoFilter();

        // Walking backwards means remove(i) only shifts entries that have already been checked, so
        // none is skipped.
        for (int i = fileList.size() - 1; i >= 0; i--) {

            FileBrowser item = fileList.get(i);

            if (item != null && !videoFilter.acceptsName(item.getFileName())) {
                fileList.remove(i);
            }
        }

    }

    // type 1 lists images, 2 lists videos
    public void loadByType(String folderPath, int type, ArrayList<ListItem> listItems) {
        // Any type other than 1 or 2 leaves items null, so nothing is added.
        List<FileBrowser> items = null;
        if (type == 1) {
            items = listImages(folderPath);
        } else if (type == 2) {
            items = listVideos(folderPath);
        }

        if (items == null || items.isEmpty()) return;
        // The list from listImages or listVideos is already sorted, so this sort does not change
        // its order.
        Collections.sort(items);
        String lastDate = "";
        for (FileBrowser fileBrowser : items) {
            String shortDate = fileBrowser.getShortDate();
            if (!lastDate.equals(shortDate)) {
                listItems.add(new DateHeader(shortDate));
            }
            lastDate = fileBrowser.getShortDate();
            fileBrowser.itemType = 2;
            listItems.add(fileBrowser);
        }

    }



    @Override
    public ArrayList<FileBrowser> listImages(String filePath) {
        ArrayList<FileBrowser> mImagesList = new ArrayList<>();
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        if (f.listFiles(new ImageFilter()) == null) {
            return mImagesList;
        } else if (f.listFiles(new ImageFilter()).length > 0) {
            for (File imageFile : f.listFiles(new ImageFilter())) {
                FileBrowser fileBrowser = new FileBrowser();
                String shortDate = DateUtils.parseCreateTime(imageFile.getName());
                fileBrowser.setFileName(imageFile.getName());
                fileBrowser.setFilePath(imageFile.getPath());
                fileBrowser.setThumbPath(thumbPathOf(imageFile.getPath()));
                fileBrowser.setFileSize(imageFile.length());
                fileBrowser.setCreateTime(shortDate);
                mImagesList.add(fileBrowser);
            }
        }
        removeNonImages(mImagesList);
        Collections.sort(mImagesList);
        return mImagesList;
    }

    public void removeNonImages(List<FileBrowser> fileList) {

        ImageFilter imageFilter = new ImageFilter();

        for (int i = fileList.size() - 1; i >= 0; i--) {

            FileBrowser item = fileList.get(i);

            if (item != null && !imageFilter.acceptsName(item.getFileName())) {
                fileList.remove(i);
            }
        }
    }


    @Override
    public void downloadFile(FileBrowser fileBrowser, FileCallBack listener) {
        try {
            Downloader.download(new URL(fileBrowser.getFilePath()), listener);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadUrl(String urlParam, FileCallBack fileCallBack) {
        try {
            // validates the address before the download starts
            new URL(urlParam);
            OkHttpUtils.get()
                    .url(urlParam)
                    .tag("gps_download")
                    .build()
                    .execute(fileCallBack);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FileBrowser> filterFileBrowsers(ArrayList<ListItem> data) {
        // Keeps, in their original order, only the entries that are FileBrowser instances. Null
        // entries and any other ListItem kind are dropped.
        ArrayList<FileBrowser> events = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ListItem listItem = data.get(i);
            if (!(listItem instanceof FileBrowser)) {
                continue;
            }
            events.add((FileBrowser) listItem);
        }
        return events;
    }
}
