/*
 * Starts an asynchronous GET of the URL through OkHttpUtils; the FileCallBack decides where the
 * body is saved and receives progress, result and completion.
 */
package dvr.oneed.com.ait_wifi_lib.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.net.URL;

/**
 * Fetches one file from the DVR. The callback saves the body to its own folder and name and
 * hears the progress, the result and the end on the main thread.
 */
public class Downloader {

    public static void download(URL url, FileCallBack callBack) {
        OkHttpUtils.get().url(url.toString()).build().execute(callBack);
    }
}
