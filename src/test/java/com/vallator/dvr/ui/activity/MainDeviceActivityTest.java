/*
 * Drives MainDeviceActivity through the add-device flow under Robolectric. The flow covers the
 * flashing prompt, the tip and Wi-Fi dialogs, the trip to the system Wi-Fi settings and the
 * return, after which the app probes the network it is on. The StandInDvr rule answers the app's
 * HTTP requests. The Bluetooth adapter, DHCP info and active network are set through Robolectric
 * shadows to pick each branch. setUp builds a resumed screen for every test and keeps its
 * controller so tests can drive the lifecycle, and returnFromWifiSettings is the shared step every
 * add-device test passes through.
 */
package com.vallator.dvr.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.device.UdpService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;

import java.time.Duration;

/** The "no DVR connected" screen: its prompt, "add device", and the return from the Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceActivityTest {
    /**
     * As a JUnit rule the StandInDvr wraps every test. Its listening port is read through dvr.dvr
     * and its answers through dvr.get.
     */
    @Rule
    public StandInDvr dvr = new StandInDvr();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept, not just the activity, so tests can pause and stop when leaving for
     * settings, and can recreate or destroy the screen when counting callbacks.
     */
    private ActivityController<MainDeviceActivity> controller;
    private Activity screen;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainDeviceActivity.class).setup();
        screen = controller.get();
    }

    @Test
    public void addDeviceWithBluetoothOnJoinsTheDvrAndOpensItsScreen() throws Exception {
        TextView prompt = screen.findViewById(R.id.device_not_connect);
        // The prompt must reach red and then white, so its text colour changes over time rather
        // than staying fixed.
        assertTrue(StandInDvr.await(() -> prompt.getCurrentTextColor() == Color.RED));
        assertTrue(StandInDvr.await(() -> prompt.getCurrentTextColor() == Color.WHITE));

        // Bluetooth on selects the branch that shows the tip dialog, with its image, before the
        // Wi-Fi dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen.findViewById(R.id.add_new_device_tv).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // Both dialogs use the same view ids. The tip dialog has dialog_xhf_img visible, while
        // returnFromWifiSettings expects it GONE on the Wi-Fi dialog, and that tells the two
        // apart.
        assertEquals(View.VISIBLE, tip.findViewById(R.id.dialog_xhf_img).getVisibility());
        tip.findViewById(R.id.dialog_xhf_ok).performClick();
        // The DVR's network has the DVR as its gateway: 127.0.0.1, in DhcpInfo's byte order.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        // Set before returning from settings, because the gateway read on the way back is the
        // address the app then contacts.
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        returnFromWifiSettings();
        // WifiConnector reported the gateway as the DVR's address; the stand-in listens on a port of it.
        dvr.pointApp();

        // The DeviceActivity start comes from work that runs after resume, so the test waits for
        // it to be queued before taking it off with getNextStartedActivityForResult.
        assertTrue(StandInDvr.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        Intent device = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("127.0.0.1", device.getStringExtra("gateway"));
        // The live-stream URL is built from the gateway address and the port dvr.dvr listens on.
        assertEquals("rtsp://127.0.0.1:" + dvr.dvr.getPort() + "/liveRTSP/av1", device.getStringExtra("rtspUrl"));
        // The product info and id are saved to preferences from what the DVR reported; the id is
        // the fourth colon-separated field of the info string.
        assertEquals("DVR:STANDIN:1.0:standin:0001", PreferenceUtils.get(app, "product_info", ""));
        assertEquals("standin", PreferenceUtils.get(app, "product_id", ""));
        // UdpService is started together with DeviceActivity.
        assertEquals(UdpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With Bluetooth on the stream is asked at the lower bitrate.
        assertTrue(dvr.get("/cgi-bin/get?property=Bitrate").contains("Bitrate=1750000"));
    }

    @Test
    public void withBluetoothOffTheWifiDialogComesFirstAndAnotherNetworkIsTold() throws Exception {
        // With Bluetooth off there is no tip dialog, so the latest dialog is the Wi-Fi one that
        // returnFromWifiSettings expects.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        NetworkInfo home = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // SSIDs come quoted, as Android reports them, and a network named Home is not the DVR's.
        shadowOf(home).setExtraInfo("\"Home\"");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(home);

        screen.findViewById(R.id.add_new_device_tv).performClick();
        returnFromWifiSettings();
        // Advances the main looper's clock by two seconds, so work posted with a delay of up to
        // that length runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.xhf_dvr_wifi), ShadowToast.getTextOfLatestToast());
        // On the wrong network neither DeviceActivity nor UdpService is started.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutBluetoothAndWithANamelessNetworkTheWifiDialogComesAndTheDvrsNetworkIsAsked() {
        // Having no Bluetooth at all takes the same path as Bluetooth off: straight to the Wi-Fi
        // dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        NetworkInfo nameless = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // This active network has no extra info and so no SSID. The toast asking for the DVR's
        // network comes anyway, and here it is checked without advancing the looper.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(nameless);

        screen.findViewById(R.id.add_new_device_tv).performClick();
        returnFromWifiSettings();
        assertEquals(app.getString(R.string.xhf_dvr_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenGivesUpItsWifiRequestWhenItIsDestroyed() {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The count is taken while the screen is alive, including its own callback, so the test
        // does not depend on callbacks registered elsewhere.
        int withScreen = cm.getNetworkCallbacks().size();
        // Recreate destroys and rebuilds the activity. An unchanged count means the old instance
        // unregistered its callback while the new one registered its own.
        controller.recreate();
        assertEquals(withScreen, cm.getNetworkCallbacks().size());
        controller.pause().stop().destroy();
        // Destroying the last instance removes exactly one callback.
        assertEquals(withScreen - 1, cm.getNetworkCallbacks().size());
    }

    /** Confirms the Wi-Fi dialog, leaves for the system's Wi-Fi settings and comes back. */
    private void returnFromWifiSettings() {
        Dialog wifi = ShadowDialog.getLatestDialog();
        // The Wi-Fi dialog shows its top title and hides the image, which tells it apart from the
        // tip dialog that shares its ids.
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.dialog_xhf_top_title).getVisibility());
        assertEquals(View.GONE, wifi.findViewById(R.id.dialog_xhf_img).getVisibility());
        wifi.findViewById(R.id.dialog_xhf_ok).performClick();
        IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        // The result is delivered later with this same request, so its code has to be
        // MainDeviceActivity.REQUEST_WIFI_SETTINGS.
        assertEquals(MainDeviceActivity.REQUEST_WIFI_SETTINGS, settings.requestCode);
        // Pause and stop, then restart, result and resume copy a real trip away and back. Android
        // delivers the result before onResume, and this order does the same.
        controller.pause().stop();
        controller.restart();
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        controller.resume();
    }
}
