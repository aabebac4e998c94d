/*
 * Launches the app in Robolectric the way a phone's launcher would, and walks it from the splash
 * through the agreement to DeviceActivity, printing each screen and saving a picture of it. The
 * StandInDvr rule serves the DVR over loopback. Settings are loaded from
 * target/start/app-data.properties before the start and written back afterwards, so a later run
 * begins with the settings the previous run left.
 */
package com.vallator.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vallator.dvr.ui.activity.SplashActivity;
import com.vallator.dvr.ui.device.DeviceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Starts the app in its host, Robolectric, as a phone would: the application DvrApp, then the
 * launcher SplashActivity, with the DVR stand-in on loopback and the app's DVR address pointed at
 * it. Prints each screen it reaches and saves a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public StandInDvr dvr = new StandInDvr();

    /**
     * Holds the screen pictures and the kept settings; reached creates the folder, and saveAppData
     * relies on that having happened first.
     */
    private static final File DIR = new File("target/start");

    @Test
    public void start() throws Exception {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        loadAppData(prefs);
        // Set again after loadAppData, so the app's DVR address is written last, with this run's
        // port.
        dvr.pointApp();
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        reached(splash.getClass().getSimpleName(), splash.getWindow());
        // Waits up to 10 s for a dialog to show or for the splash to finish by itself.
        StandInDvr.await(() -> ShadowDialog.getLatestDialog() != null || splash.isFinishing());
        Dialog agreement = ShadowDialog.getLatestDialog();
        // With no dialog the splash has moved on by itself, and the next started activity is taken
        // as it is.
        if (agreement != null) {
            reached(agreement.getClass().getSimpleName(), agreement.getWindow());
            System.out.println("Tapping Agree, as a user does on a first run");
            agreement.findViewById(R.id.btn_agree).performClick();
        }
        Intent next = host.getNextStartedActivity();
        Activity device = Robolectric.buildActivity(DeviceActivity.class, next).setup().get();
        // A condition that never holds makes await run all 500 rounds, about 10 s, so
        // DeviceActivity can talk to the DVR before its picture is taken.
        StandInDvr.await(() -> false);
        reached(device.getClass().getSimpleName(), device.getWindow());
        saveAppData(prefs);
    }

    /** The app's stored settings, kept between starts as a phone keeps them. */
    private static void loadAppData(SharedPreferences prefs) throws Exception {
        File file = new File(DIR, "app-data.properties");
        if (!file.exists()) {
            return;
        }
        Properties data = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            data.load(in);
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : data.stringPropertyNames()) {
            String value = data.getProperty(key);
            // Each value carries its type ahead of a colon: "int:3" goes in as 3, "boolean:true"
            // as true, and anything else is taken as "string:" plus text, with the 7 prefix
            // characters cut off.
            if (value.startsWith("int:")) {
                editor.putInt(key, Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("boolean:")) {
                editor.putBoolean(key, Boolean.parseBoolean(value.substring(8)));
            } else {
                editor.putString(key, value.substring(7));
            }
        }
        // commit writes at once, so the settings are in place before SplashActivity reads them.
        editor.commit();
    }

    private static void saveAppData(SharedPreferences prefs) throws Exception {
        Properties data = new Properties();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            // Types other than Integer and Boolean are written as "string:", so they come back as
            // Strings on the next load.
            String type = value instanceof Integer ? "int:" : value instanceof Boolean ? "boolean:" : "string:";
            data.setProperty(entry.getKey(), type + value);
        }
        try (FileOutputStream out = new FileOutputStream(new File(DIR, "app-data.properties"))) {
            data.store(out, "the app's stored settings");
        }
    }

    private void reached(String name, Window window) throws Exception {
        System.out.println("Reached " + name);
        View root = window.getDecorView();
        // createBitmap rejects a zero size, which a window not yet laid out has, so each side is
        // at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        DIR.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
