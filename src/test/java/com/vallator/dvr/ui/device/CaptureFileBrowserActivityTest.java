/*
 * Robolectric tests drive CaptureFileBrowserActivity's photo list, and a shared-clip
 * CaptureVideoFragment laid over it, through clicks, refresh layouts and scroll states, then check
 * both the screen and the dvr rule's files. setUp seeds one front photo, builds the activity and
 * waits until the list holds two files, because the dvr already holds a second one. Loading runs
 * asynchronously, so every check after an action polls with StandInDvr.await or lets pending work
 * finish with settle. The FileRows helpers read rows as date headers followed by photo times, with
 * markers for selection and local copies. Tests share static state (DvrApp fields, AppEnvironment
 * folders and the Command address) and repoint or reset it as they go.
 */
package com.vallator.dvr.ui.device;

import static com.vallator.dvr.ui.device.FileRows.files;
import static com.vallator.dvr.ui.device.FileRows.put;
import static com.vallator.dvr.ui.device.FileRows.row;
import static com.vallator.dvr.ui.device.FileRows.rows;
import static com.vallator.dvr.ui.device.FileRows.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.ui.activity.ImageDetailsActivity;
import com.vallator.dvr.ui.activity.VideoDetailsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceUtils;
import dvr.oneed.com.ait_wifi_lib.config.Command;

/** The DVR's photos: CaptureFileBrowserActivity and its CapturePhotoFragment. */
@RunWith(RobolectricTestRunner.class)
public class CaptureFileBrowserActivityTest {
    /**
     * The rule supplies the dvr whose folders the tests seed and inspect; dvr.get sends an HTTP
     * request to it and returns the reply text.
     */
    @Rule
    public StandInDvr dvr = new StandInDvr();
    private ActivityController<CaptureFileBrowserActivity> controller;
    private CaptureFileBrowserActivity activity;
    /**
     * The activity's content root: the photo fragment's views are found under it, and sharedClips
     * adds the clip fragment into the same container.
     */
    private View photos;

    @Before
    public void setUp() throws Exception {
        // Statics on DvrApp outlive a test, so they are set again before each activity is built.
        DvrApp.previewActive = false;
        DvrApp.clientId = "DVR_STANDIN";
        // Registers blocks free and available for external storage so the space check before a
        // download passes; the download test re-registers one available block to make that check
        // fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // A 256-byte front photo; the download test expects its local copy to keep exactly that
        // length.
        dvr.put("Picture/F/20240101090000.JPG", 256);
        // setup() takes the activity through create, start and resume, so the first page request
        // is already under way when it returns.
        controller = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup();
        activity = controller.get();
        photos = activity.findViewById(android.R.id.content);
        // Tests must not start before the first page arrives, or row positions would not exist
        // yet.
        assertTrue(StandInDvr.await(() -> photos.findViewById(R.id.xrv_media) != null && files(photos) == 2));
    }

    @Test
    public void entersPlaybackListsByDatePagesAndSwitchesCamera() throws Exception {
        // Opening the browser must already have switched the dvr into playback.
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PLAYBACK"));
        assertEquals("Front camera photos", title());
        // Rows come as a date header, then that day's photo times, newest day first.
        assertEquals(asList("2024-01-02", "08:35:00", "2024-01-01", "09:00:00"), rows(photos));
        // Clearing the log leaves only the requests made by the load-more below to be matched.
        ShadowLog.clear();
        pull().startLoadMore();
        // After a short first page the next offset is past it, never negative.
        assertTrue(StandInDvr.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("from=10"))));

        // Nine more photos make eleven: the refresh shows a first page of ten, and reaching the
        // end then brings the eleventh.
        for (int i = 0; i < 9; i++) {
            dvr.put("Picture/F/2024010510000" + i + ".JPG", 10);
        }
        pull().startRefresh();
        assertTrue(StandInDvr.await(() -> files(photos) == 10));
        RecyclerView list = photos.findViewById(R.id.xrv_media);
        // Reaching the last adapter position and then reporting an idle scroll is what asks for
        // the next page.
        row(photos, list.getAdapter().getItemCount() - 1);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(StandInDvr.await(() -> files(photos) == 11));

        // A rear-camera photo, so the rear list has exactly one row pair to show after the switch.
        dvr.put("Picture/R/20240103100000.JPG", 10);
        activity.findViewById(R.id.tv_right).performClick();
        photos.findViewById(R.id.tv_select_all).performClick();
        assertTrue(StandInDvr.await(() -> rows(photos).equals(asList("2024-01-03", "10:00:00"))));
        assertEquals("Rear camera photos", title());
    }

    @Test
    public void selectsByLongPressOrTheTitleAndCancels() throws Exception {
        // Position 1 is the first photo row (position 0 is its date header); a long press starts
        // selection with that photo chosen.
        row(photos, 1).performLongClick();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.share_tool_bar).getVisibility());
        row(photos, 3).performClick();
        // "[x]" marks a selected photo; with two photos selected, both rows carry it.
        assertEquals(asList("2024-01-02", "08:35:00[x]", "2024-01-01", "09:00:00[x]"), rows(photos));
        // A pull-down while selecting reloads nothing, and the next one after the cancel does.
        dvr.put("Picture/F/20240103070000.JPG", 10);
        pull().startRefresh();
        // Lets any reload finish, so the rows checked after the cancel would show the new 07:00
        // photo had the pull-down loaded it.
        settle();
        photos.findViewById(R.id.tv_cancel_select).performClick();
        assertEquals(View.GONE, photos.findViewById(R.id.share_tool_bar).getVisibility());
        assertEquals(asList("2024-01-02", "08:35:00", "2024-01-01", "09:00:00"), rows(photos));
        // Outside selection the pull-down reloads, adding the 07:00 photo for three files.
        pull().startRefresh();
        assertTrue(StandInDvr.await(() -> files(photos) == 3));
        // tv_right enters selection with nothing chosen, so every photo row shows "[ ]".
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(asList("2024-01-03", "07:00:00[ ]", "2024-01-02", "08:35:00[ ]", "2024-01-01", "09:00:00[ ]"), rows(photos));
    }

    @Test
    public void downloadsTheSelectedPhotosUnlessStorageIsShort() throws Exception {
        row(photos, 1).performLongClick();
        row(photos, 3).performClick();
        // The progress dialog counts done/total, so two selected photos start at (0/2).
        photos.findViewById(R.id.ib_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("(0/2)...", ((TextView) dialog.findViewById(R.id.dialog_xhf_tv2)).getText().toString());
        // The dialog closes once both downloads end; "*" then marks each photo that has a local
        // copy.
        assertTrue(StandInDvr.await(() -> !dialog.isShowing()));
        assertEquals(asList("2024-01-02", "08:35:00*", "2024-01-01", "09:00:00*"), rows(photos));
        // Copies keep the dvr sizes: 512 bytes for the photo the rule holds, 256 for the one setUp
        // added.
        assertEquals(512, new File(AppEnvironment.pictureDir, "20240102083500.JPG").length());
        assertEquals(256, new File(AppEnvironment.pictureDir, "20240101090000.JPG").length());

        // With its copy deleted and only one block available, a new download of the older photo
        // has to be refused for space.
        new File(AppEnvironment.pictureDir, "20240101090000.JPG").delete();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 1);
        // Position 3 is the older photo; the long press selects it alone.
        row(photos, 3).performLongClick();
        photos.findViewById(R.id.ib_download).performClick();
        assertEquals(activity.getString(R.string.rem_sdcard_memory_not_enough), ShadowToast.getTextOfLatestToast());
        // Waits for pending work, so a download started despite the toast would have produced the
        // file by now.
        settle();
        assertFalse(new File(AppEnvironment.pictureDir, "20240101090000.JPG").exists());
    }

    @Test
    public void deletesTheSelectedPhotosOnTheDvrAndTheirLocalCopies() throws Exception {
        // A local copy of the newer photo, which deleting on the dvr must also remove.
        File copy = put(AppEnvironment.pictureDir, "20240102083500.JPG", 10);
        row(photos, 1).performLongClick();
        row(photos, 3).performClick();
        photos.findViewById(R.id.ib_delete).performClick();
        // Deleting waits for this confirmation dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        // With both photos gone their date headers go too, leaving no rows.
        assertTrue(StandInDvr.await(() -> rows(photos).isEmpty()));
        assertFalse(dvr.file("Picture/F/20240102083500.JPG").exists());
        assertFalse(dvr.file("Picture/F/20240101090000.JPG").exists());
        assertFalse(copy.exists());
    }

    @Test
    public void aTappedPhotoOpensTheViewerWhileTheDvrStaysInPlayback() throws Exception {
        // Viewer positions count photos only: row 3, the second photo, opens position 1, and row 1
        // opens position 0.
        row(photos, 3).performClick();
        assertViewerOf(1);
        // Pausing for the viewer must not send the dvr back to preview, or its files could no
        // longer be listed.
        controller.pause();
        settle();
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PLAYBACK"));
        controller.resume();

        // Tapped while a page is on its way, the viewer opens a little later, the same way.
        pull().startLoadMore();
        // A second lets the page request start, so the tap lands while it is still on its way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(photos, 1).performClick();
        // Three more seconds let the page finish and the held-back viewer open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertViewerOf(0);
    }

    @Test
    public void backLeavesPlayback() throws Exception {
        activity.onBackPressed();
        assertTrue(StandInDvr.await(activity::isFinishing));
        // Leaving the browser switches the dvr back to preview.
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PREVIEW"));
    }

    @Test
    public void sharedClipsDownloadOnceThoughTheListIsPulledDownWhileTheyDo() throws Exception {
        // Two clips of 16 << 20 = 16,777,216 bytes each, large enough that the pull-down lands
        // while the first is still downloading.
        dvr.put("Share/F/20240102083000.MP4", 16 << 20);
        dvr.put("Share/F/20240101120000.MP4", 16 << 20);
        View clips = sharedClips();
        View bar = clips.findViewById(R.id.download_bar);
        // The shared-clip page starts downloading its clips by itself; the bar shows while it
        // runs.
        assertTrue(StandInDvr.await(() -> bar.getVisibility() == View.VISIBLE));
        // Pulled down while the first clip downloads, then once both are in: each comes once.
        pullDown(clips);
        assertTrue(StandInDvr.await(() -> bar.getVisibility() == View.GONE));
        settle();
        // clipRows counts file rows only, so two means neither clip was listed twice.
        assertEquals(2, clipRows(clips));
        pullDown(clips);
        settle();
        // A pull-down once both clips are local starts no new download.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(2, clipRows(clips));
        // The downloaded clip has its full size, so it was written once, not cut off by the
        // reload.
        assertEquals(16 << 20, new File(AppEnvironment.shareVideoDir, "20240102083000.MP4").length());
    }

    @Test
    public void selectAllSelectsEverySharedClip() throws Exception {
        dvr.put("Share/F/20240102083000.MP4", 10);
        dvr.put("Share/F/20240101120000.MP4", 10);
        View clips = sharedClips();
        // Waits for both clips to be listed before starting selection.
        assertTrue(StandInDvr.await(() -> clipRows(clips) == 2));
        row(clips, 1).performLongClick();
        clips.findViewById(R.id.tv_select_all).performClick();
        assertEquals(2, rows(clips).stream().filter(row -> row.endsWith("[x]")).count());
    }

    @Test
    public void aSharedClipTappedAfterLeavingDuringAPageLoadOpens() throws Exception {
        // Ten clips fill a first page, so scrolling to the end asks for another.
        for (int i = 0; i < 10; i++) {
            dvr.put("Share/F/2024010510000" + i + ".MP4", 10);
        }
        View clips = sharedClips();
        assertTrue(StandInDvr.await(() -> clipRows(clips) == 10));
        RecyclerView list = clips.findViewById(R.id.xrv_media);
        row(clips, list.getAdapter().getItemCount() - 1);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Pause and resume while that page request is pending, then a tap must still open the
        // clip.
        controller.pause();
        controller.resume();
        row(clips, 1).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    /**
     * The DVR's shared clips (CaptureVideoFragment) as the host's second page loads them, shown
     * over the photos, with the phone on the DVR's Wi-Fi.
     */
    private View sharedClips() {
        Context app = RuntimeEnvironment.getApplication();
        // The stored DVR SSID and the SSID WifiManager reports must match for the fragment to
        // treat the phone as on the DVR's Wi-Fi.
        PreferenceUtils.putString(app, AppEnvironment.wifiSsidKey, StandInDvr.SSID);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(StandInDvr.SSID);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        CaptureVideoFragment clips = CaptureVideoFragment.newInstance(1);
        // Sets the fragment's server flag directly instead of waiting for the fragment to set it.
        clips.serverReady = true;
        // commitNow creates the view at once, so loadIfNeeded and getView below find it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, clips).commitNow();
        clips.loadIfNeeded();
        return clips.getView();
    }

    /** The file rows of the shared clips' list, which shows their sizes, not their times. */
    private static int clipRows(View clips) {
        // Walks the adapter's view types, where 2 is a file row and the other types are headers,
        // so the result does not depend on how many dates the clips span.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) clips.findViewById(R.id.xrv_media)).getAdapter();
        int rows = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows += adapter.getItemViewType(i) == 2 ? 1 : 0;
        }
        return rows;
    }

    private static void pullDown(View clips) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling its
        // onRefresh does what a finished pull-down gesture does, without animating one.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(clips.findViewById(R.id.srl_video))).onRefresh();
    }

    @Test
    public void aFailedDeleteKeepsThePhotoAndItsCopy() throws Exception {
        // A local copy that a failed delete must leave in place.
        File copy = put(AppEnvironment.pictureDir, "20240102083500.JPG", 10);
        row(photos, 1).performLongClick();
        photos.findViewById(R.id.ib_delete).performClick();
        // Repoints the app's requests to loopback port 1 after the dialog is up, so confirming
        // sends a delete that fails.
        new Command(RuntimeEnvironment.getApplication()).setIp("127.0.0.1:1");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        // Selection ends even when the delete fails.
        assertTrue(StandInDvr.await(() -> photos.findViewById(R.id.share_tool_bar).getVisibility() == View.GONE));
        settle();
        // Both photos are still listed, so a failure removes nothing from the list.
        assertEquals(2, files(photos));
        assertTrue(copy.exists());
        assertTrue(dvr.file("Picture/F/20240102083500.JPG").exists());
    }

    @Test
    public void selectBeforeThePhotosAreThereDoesNothing() throws Exception {
        // A second activity, tapped at once before its first page arrives.
        CaptureFileBrowserActivity early = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup().get();
        early.findViewById(R.id.tv_right).performClick();
        View page = early.findViewById(android.R.id.content);
        // The early tap must not stop the page from loading its two files.
        assertTrue(StandInDvr.await(() -> page.findViewById(R.id.xrv_media) != null && files(page) == 2));
    }

    @Test
    public void backTwiceOrAReconnectAnsweredAfterBackLeavesQuietly() throws Exception {
        // The reconnect's request waits on a DVR that does not answer, while Back's goes through.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A socket that accepts connections but never answers, so the reconnect's request
            // stays open.
            new Command(RuntimeEnvironment.getApplication()).setIp("127.0.0.1:" + silent.getLocalPort());
            // A connectivity broadcast makes the activity reconnect, sending its request to the
            // silent socket.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Points the app back at the dvr so Back's own request goes through.
            dvr.pointApp();
            activity.onBackPressed();
            assertTrue(StandInDvr.await(activity::isFinishing));
        }
        // Closing the socket ends the stalled reconnect; settling lets its late handling run after
        // the activity has finished.
        settle();
        // A second Back on a finishing activity must leave quietly.
        activity.onBackPressed();
        settle();
        // The dvr still ends in preview, so the late reconnect reply did not switch it back to
        // playback.
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PREVIEW"));
    }

    private void assertViewerOf(int position) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next
        // started activity.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageDetailsActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(position, viewer.getIntExtra("image_position", -1));
        // The viewer gets the Wi-Fi image type and the local picture folder for the photos it
        // shows.
        assertEquals("net-wifi", viewer.getStringExtra("image_type"));
        assertEquals(AppEnvironment.pictureDir, viewer.getStringExtra("dir"));
    }

    /**
     * The photo fragment's TwinklingRefreshLayout, whose startRefresh and startLoadMore stand in
     * for the user's pull gestures.
     */
    private TwinklingRefreshLayout pull() {
        return photos.findViewById(R.id.refresh);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }
}
