/*
 * Joins a named WPA2 Wi-Fi in one of two ways and then waits for it: before Android 10 it adds and
 * enables a WifiConfiguration, and from Android 10 on it asks ConnectivityManager for a network
 * matching a WifiNetworkSpecifier. Both paths end in the poll runnable, which checks every 500 ms
 * on the main looper until the phone reports that SSID and a non-zero DHCP gateway. Poll then
 * calls checkConnection, which hands gateway, phone IP, SSID and password to the listener.
 * Failures go to onConnectError with code 1 or 2. The ssid and password fields carry the current
 * attempt between these steps, so connect must come first.
 */
package dvr.oneed.com.ait_wifi_lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import dvr.oneed.com.ait_wifi_lib.utils.WifiUtils;

/**
 * Joins the phone to the DVR's Wi-Fi and reports the DVR's address (the network's gateway) to
 * its listener. A connect that has not succeeded in time sends message 4 to the screen's handler,
 * which shows the screen's timeout dialog; a success is reported before that.
 */
public class WifiConnector {
    /**
     * What the screen's handler receives when CONNECT_TIMEOUT_MS has passed; cancelConnect removes
     * it.
     */
    private static final int MSG_CONNECT_TIMEOUT = 4;
    private static final long CONNECT_TIMEOUT_MS = 20 * 1000;
    private static final long POLL_MS = 500;
    /**
     * Codes passed to onConnectError: 1 when the join itself fails, 2 when checkConnection finds
     * that the active network is not Wi-Fi.
     */
    private static final int ERROR_JOIN_FAILED = 1;
    private static final int ERROR_NOT_ON_WIFI = 2;

    /** Set by init, cleared by release. */
    public WifiManager client;
    public ConnectListener connectListener;

    private final Context context;
    private final Handler handler;
    /**
     * Runs poll and the failure report on the main thread, whatever thread the network callback is
     * called on.
     */
    private final Handler poller = new Handler(Looper.getMainLooper());
    /**
     * The current attempt's SSID without quotes and its password, set by connect and read by poll,
     * requestNetwork and checkConnection.
     */
    private String ssid;
    private String password;
    /**
     * Kept so that a later requestNetwork can unregister the previous request before it makes a
     * new one.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public interface ConnectListener {
        void onConnected(String gateway, String ip, String ssid, String passwd);

        void onConnectError(int errorCode, String ssid);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Both checks are needed: the name can match before DHCP has given an address, and
            // checkConnection would then report an empty gateway.
            if (WifiUtils.isConnectedTo(ssid, wifiManager()) && gateway() != 0) {
                checkConnection();
            } else {
                // Reschedules itself; only checkConnection or cancelConnect removes it.
                poller.postDelayed(this, POLL_MS);
            }
        }
    };

    public WifiConnector(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void init(Context context) {
        client = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Precondition: ssid is not null. Quotes are stripped, so "\"DVR-e-0001\"" becomes
     * "DVR-e-0001"; the configuration below adds its own quotes, and the specifier takes the bare
     * name.
     */
    public void connect(Context context, String ssid, String password) {
        // Clears a previous attempt's poll and timeout, so only one timeout message is pending.
        cancelConnect();
        this.ssid = ssid.replace("\"", "");
        this.password = password;
        // The timeout is armed before either path starts; cancelConnect and error remove it.
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork();
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + this.ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        // addNetwork returns -1 when the system rejects the configuration; enableNetwork with true
        // also disables the other saved networks, so the phone moves to this one.
        int id = wifiManager().addNetwork(config);
        if (id == -1 || !wifiManager().enableNetwork(id, true)) {
            error(ERROR_JOIN_FAILED);
            return;
        }
        // reconnect makes the phone act on the enabled network now; poll then waits for it.
        wifiManager().reconnect();
        poller.post(poll);
    }

    /** Android 10 and later join a network by asking the system for it. */
    private void requestNetwork() {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A request left from an earlier connect would otherwise stay registered with the system.
        if (networkCallback != null) {
            cm.unregisterNetworkCallback(networkCallback);
        }
        // The DVR's network gives no internet, so the request drops that capability; otherwise the
        // network would not count as a match.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid).setWpa2Passphrase(password).build())
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Routes the whole process's sockets through the DVR network, then hands the wait
                // to poll on the main looper.
                cm.bindProcessToNetwork(network);
                poller.post(poll);
            }

            @Override
            public void onUnavailable() {
                // Posted so that the listener hears the failure on the main thread.
                poller.post(new Runnable() {
                    @Override
                    public void run() {
                        error(ERROR_JOIN_FAILED);
                    }
                });
            }
        };
        cm.requestNetwork(request, networkCallback);
    }

    /**
     * Reports the Wi-Fi the phone is on now: its gateway, which is the DVR, and the phone's own
     * address. The gateway is "" while the network has not given one.
     */
    public void checkConnection() {
        // Stops the poll, so it does not call here again.
        poller.removeCallbacks(poll);
        String current = wifiManager().getConnectionInfo() == null ? null : wifiManager().getConnectionInfo().getSSID();
        // When the system hides the name it reports "<unknown ssid>", so the requested name is
        // used instead.
        if (current == null || current.equals("<unknown ssid>")) {
            current = ssid;
        }
        // Only a connected Wi-Fi as the active network counts; with mobile data active the result
        // is error 2.
        if (!WifiUtils.isConnected(context)) {
            error(ERROR_NOT_ON_WIFI);
        } else if (connectListener != null) {
            int gateway = gateway();
            connectListener.onConnected(gateway == 0 ? "" : Formatter.formatIpAddress(gateway),
                    Formatter.formatIpAddress(wifiManager().getConnectionInfo().getIpAddress()),
                    current == null ? null : current.replace("\"", ""), password);
        }
    }

    /** Stops a connect in progress, with its timeout. */
    public void cancelConnect() {
        poller.removeCallbacks(poll);
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
    }

    /** Stops any connect; the joined network stays, for the app talks to the DVR through it. */
    public void release() {
        cancelConnect();
        client = null;
    }

    /**
     * Cancels the poll and the timeout before reporting, so the screen's timeout dialog does not
     * follow a reported error.
     */
    private void error(int code) {
        cancelConnect();
        if (connectListener != null) {
            connectListener.onConnectError(code, ssid);
        }
    }

    /** The gateway of the Wi-Fi network in the int form of DhcpInfo, 0 while unknown. */
    private int gateway() {
        DhcpInfo dhcp = wifiManager().getDhcpInfo();
        return dhcp == null ? 0 : dhcp.gateway;
    }

    /**
     * Uses the WifiManager from init when there is one and otherwise looks it up again, so calls
     * made before init or after release still work.
     */
    private WifiManager wifiManager() {
        return client != null ? client : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
