/*
 * Holds the DVR address read from the default SharedPreferences, builds camera URLs from it and
 * offers a blocking GET helper; the reply tokens are constants shared with callers. Each instance
 * caches the address at construction and on init, while setIp updates both the cache and the
 * stored setting. Other instances therefore see a change only after their own init. sendRequest
 * uses HttpURLConnection directly and synchronously, whereas release acts on the okhttputils
 * client that RequestManager sends through.
 */
package dvr.oneed.com.ait_wifi_lib.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The DVR's address and the tokens callers look for in its replies.
 * <p>
 * The address is one setting, kept in the app's default preferences under
 * AppEnvironment.wifiGatewayKey and defaulting to AppEnvironment.apHostAddress. getIp, getGateway
 * and getCameraIp all read it, setIp and setGateway both write it. It may carry a port, e.g.
 * "127.0.0.1:18080", which is how tests and the start point the app at the DVR stand-in.
 */
public class Command {
    private static final String TAG = "Command";

    /** Every reply of a command the DVR carried out contains this token; the names are the callers'. */
    public static final String RESPONSE_OK = "OK",
            RESULT_OK = RESPONSE_OK,
            RESPONSE_SUCCESS = RESPONSE_OK,
            RESPONSE_KEYWORD = RESPONSE_OK,
            switchModeOk = RESPONSE_OK;

    /** A product-info reply that carries the device id, "Camera.Menu.DeviceID=a:b:c:d:e". */
    public static final String PRODUCT_MARKER = "Camera.Menu.DeviceID=",
            PRODUCT_INFO_FLAG = PRODUCT_MARKER;

    /**
     * Stored as the application context, so an instance never holds the caller's Activity.
     */
    private final Context context;
    /**
     * The cached address, a host with an optional port; it changes only through init and setIp.
     */
    private String ip;

    public Command(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /** Reads the address setting again, so a change made elsewhere applies to this instance. */
    public void init() {
        ip = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(AppEnvironment.wifiGatewayKey, AppEnvironment.apHostAddress);
    }

    /** Closes the idle connections kept open to the DVR, e.g. when the app goes to the background. */
    public void release() {
        // Evicting empties the shared okhttputils pool, so RequestManager's next request opens a
        // new connection; requests already in flight are not cancelled.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a Command created right after already reads the new address.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AppEnvironment.wifiGatewayKey, ip).apply();
    }

    /** On the DVR's own Wi-Fi the gateway is the DVR, so this is the same setting as the ip. */
    public String getGateway() {
        return getIp();
    }

    public void setGateway(String gateway) {
        setIp(gateway);
    }

    public String getCameraIp() {
        return getIp();
    }

    public URL getFrontCameraUrl() {
        return cameraUrl(0);
    }

    public URL getRearCameraUrl() {
        return cameraUrl(1);
    }

    private URL cameraUrl(int cameraId) {
        try {
            // Built from the cached address, so a port in it carries into the URL; id 0 is the
            // front camera and 1 the rear, as in RequestManager.switchCamera.
            return new URL("http://" + ip + "/cgi-bin/camera?id=" + cameraId);
        } catch (MalformedURLException e) {
            Log.e(TAG, "cameraUrl: " + e);
            // Callers get null for a malformed address and must check for it.
            return null;
        }
    }

    /**
     * Sends a GET and blocks until the reply, so it must not run on the main thread. Returns the
     * reply text, or "" when the DVR can't be reached.
     */
    public static String sendRequest(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Five seconds to connect and ten to read; a timeout is an IOException and returns "".
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // A status of 400 or more makes getInputStream throw, so error pages also return "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The bytes are gathered whole before decoding, so a multi-byte UTF-8 character split
            // across two reads is not garbled.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "sendRequest: " + url + " " + e);
            return "";
        } finally {
            // disconnect runs on every path, including a failure after the connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
