/*
 * Declares the file operations the app needs: listing a phone folder's media (all of it, only
 * videos or only images) and downloading a DVR file or any URL, with progress and result reported
 * to an okhttputils FileCallBack.
 */
package dvr.oneed.com.ait_wifi_lib.api;

import com.zhy.http.okhttp.callback.FileCallBack;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

import java.util.ArrayList;

/**
 * Lists the media files of a local folder and downloads files from the DVR.
 */
public interface FileProvider {

    ArrayList<FileBrowser> listLocalFiles(String filePath);

    ArrayList<FileBrowser> listVideos(String filePath);

    ArrayList<FileBrowser> listImages(String filePath);

    void downloadFile(FileBrowser fileBrowser, FileCallBack listener);

    void downloadUrl(String urlParam, FileCallBack fileCallBack);
}
