/*
 * A JUnit rule. Before each test it fills a temporary SD card folder, starts DvrStandIn on it,
 * points the app's DVR address at its loopback port and makes the system report a connected Wi-Fi
 * named SSID. After the test it stops the server and deletes the folder. await is the shared way
 * tests let the main looper and background work move forward.
 */
package com.vallator.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.standin.DvrStandIn;

/**
 * The DVR stand-in on loopback with a few files on its SD card, and the app's DVR address
 * pointed at it.
 */
public class StandInDvr extends ExternalResource {
    private final TemporaryFolder sdCard = new TemporaryFolder();
    /** The DVR's network name; the app knows a DVR by "-e-" in it. */
    public static final String SSID = "DVR-e-0001";
    public DvrStandIn dvr;

    @Override
    protected void before() throws Throwable {
        sdCard.create();
        // Names are yyyyMMddHHmmss timestamps spread over several folders, so the lists have files
        // to sort and count; Picture/F holds one photo.
        put("Video/F/20240102083000.MP4", 4096);
        put("Video/F/20240101120000.MP4", 2048);
        put("Video/R/20240102083000.MP4", 1024);
        put("Event/F/20240102090000.MP4", 3072);
        put("Picture/F/20240102083500.JPG", 512);
        dvr = new DvrStandIn(0, sdCard.getRoot());
        pointApp();
        joinWifi();
    }

    /** The app's DVR address set to the stand-in. */
    public void pointApp() {
        // Uses the port the running server reports, so no fixed port is assumed.
        new Command(RuntimeEnvironment.getApplication()).setIp("127.0.0.1:" + dvr.getPort());
    }

    /** The phone on the DVR's Wi-Fi network, as the system reports it to the app. */
    public static void joinWifi() {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The system gives the name in quotes, so the extra info does too.
        shadowOf(wifi).setExtraInfo("\"" + SSID + "\"");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // Sticky broadcasts also reach receivers that register later, such as screens created
        // after this rule has run.
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void after() {
        dvr.stop();
        sdCard.delete();
    }

    /** A file of the given size on the SD card, at a path under /SD. */
    public File put(String path, int size) throws Exception {
        File file = new File(sdCard.getRoot(), path);
        file.getParentFile().mkdirs();
        // The content is size zero bytes; only the length matters to the tests.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    public File file(String path) {
        return new File(sdCard.getRoot(), path);
    }

    /** The stand-in's reply to a request, as the DVR's state shows it; "" when it fails. */
    public String get(String path) {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + dvr.getPort() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Runs the main looper, with the clock, until the condition holds or 10 s have passed. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. Each round sleeps in real time so that
        // background threads, such as HTTP calls, progress. It then moves the paused main looper's
        // clock forward 20 ms, so posted and delayed messages run.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // One last check after the final idle, so a condition met in the last round still counts.
        return condition.getAsBoolean();
    }
}
