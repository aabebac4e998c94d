/*
 * Answers questions about the phone's Wi-Fi through ConnectivityManager and WifiManager, and
 * steers the process's traffic. checkWifi combines isConnected with a name match against the saved
 * DVR name, setWifiBound picks a Wi-Fi network to bind to, and the rest are small wrappers. SSIDs
 * are compared without quotes, since the system reports them quoted.
 */
package dvr.oneed.com.ait_wifi_lib.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi link to the DVR: whether it is up, and whether the app's traffic goes
 * through it.
 */
public class WifiUtils {

    /**
     * True when the phone is on Wi-Fi and on the DVR's network, the one saved as "wifi_ssid".
     */
    public static boolean checkWifi(WifiManager wifiManager, Context context) {
        String dvrSsid = PreferenceUtils.getString(context, AppEnvironment.wifiSsidKey, "");
        // An empty saved name means no DVR has been stored yet, so the answer is false before the
        // system is asked about the connection.
        return isConnected(context) && !dvrSsid.isEmpty() && isConnectedTo(dvrSsid, wifiManager);
    }

    /**
     * Binds the whole process to the Wi-Fi network, so that its sockets reach the DVR even when
     * that network has no internet, or with bound false gives the traffic back to the system.
     */
    public static void setWifiBound(WifiManager wifiManager, Context context, boolean bound) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = null;
        // With bound false or Wi-Fi off the loop is skipped and wifi stays null, which unbinds;
        // when several Wi-Fi networks exist, the last one listed wins.
        if (bound && wifiManager.isWifiEnabled()) {
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    wifi = network;
                }
            }
        }
        // bindProcessToNetwork exists from Android 6; older systems use the static call it
        // replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(wifi);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(wifi);
        }
    }

    /**
     * Joins the current Wi-Fi network again, or with on false leaves it.
     */
    public static void switchWifi(WifiManager wifiManager, Context context, boolean on) {
        if (on) {
            wifiManager.reconnect();
        } else {
            wifiManager.disconnect();
        }
    }

    /**
     * True when the active network is a connected Wi-Fi.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network counts, so a Wi-Fi that is up while mobile data is the default
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the Wi-Fi the phone is on is named ssid; quotes around either name are ignored.
     */
    public static boolean isConnectedTo(String ssid, WifiManager wifiManager) {
        if (ssid == null || wifiManager.getConnectionInfo() == null) {
            return false;
        }
        // A saved "DVR-e-0001" matches a reported "\"DVR-e-0001\""; a null reported SSID becomes
        // "" and matches only an empty name.
        return unquote(ssid).equals(unquote(wifiManager.getConnectionInfo().getSSID()));
    }

    public static List<ScanResult> getScanResults(Activity activity) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        // A null result is turned into an empty list, so callers can iterate without checking.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    private static String unquote(String ssid) {
        return ssid == null ? "" : ssid.replace("\"", "");
    }
}
