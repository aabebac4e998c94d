/*
 * Drives DvrFileBrowserActivity through Robolectric against the StandInDvr rule, which holds the
 * clip files and answers the cgi-bin queries. Each test opens the screen with open(), acts through
 * the views that page(), tab() and the FileRows helpers reach, and then polls with
 * StandInDvr.await until the screen shows the DVR's reply. FileRows.rows gives a list as strings:
 * each date header is followed by that day's clip times, newest first. A time carries "[x]" or "[
 * ]" while the list is selecting, and "*" once the clip has a copy on the phone. The static DvrApp
 * fields are shared across tests, so setUp resets them before every test.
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

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.ui.activity.JieChaoActivity;
import com.vallator.dvr.ui.ijk.VideoActivity;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.config.Command;

/** The DVR's videos: the loop tab (CycleVideoFragment) and the event tab (ExigencyVideoFragment). */
@RunWith(RobolectricTestRunner.class)
public class DvrFileBrowserActivityTest {
    @Rule
    public StandInDvr dvr = new StandInDvr();
    /**
     * Kept so tests can pause, resume, recreate or destroy the screen; after a recreate the
     * activity field has to be read again from it.
     */
    private ActivityController<DvrFileBrowserActivity> controller;
    private DvrFileBrowserActivity activity;

    @Before
    public void setUp() {
        // The lists use this static flag as their shared busy mark, and pullUpAfterAShortFirstPage
        // waits for it to clear. Resetting it here keeps a value left by an earlier test from
        // carrying over.
        DvrApp.previewActive = false;
        // The client id decides which player a tapped clip opens: with this value it is
        // VideoActivity, and with the id set in aTappedClipPlaysWhileTheDvrStaysInPlayback it is
        // JieChaoActivity.
        DvrApp.clientId = "DVR_STANDIN";
        // Downloads write into AppEnvironment's video and event folders, so external storage
        // access is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets 100000 available blocks so every download has room;
        // cancelsARunningDownloadAndStopsOnLowStorage lowers the available count to 10 to reach
        // the low-storage refusal.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * setup() runs the activity through create, start and resume. The wait ends only once the loop
     * tab's fragment has a view and its list has at least one row, so callers can read rows at
     * once.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(DvrFileBrowserActivity.class).setup();
        activity = controller.get();
        // page(0) is null until the loop fragment's view exists, so that check has to run before
        // rows(page(0)).
        assertTrue(StandInDvr.await(() -> page(0) != null && !rows(page(0)).isEmpty()));
    }

    @Test
    public void entersPlaybackListsByDateReloadsAndSwitchesCameraAndTab() throws Exception {
        open();
        // Opening the screen alone switches the DVR into playback.
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PLAYBACK"));
        assertEquals("Front camera videos", title());
        // The two loop clips sit on different days, so each time follows its own date header, and
        // the later day comes first.
        assertEquals(asList("2024-01-02", "08:30:00", "2024-01-01", "12:00:00"), rows(page(0)));

        // A clip on a new, later day adds a header and a time at the top, so after the pull-down
        // the list grows from 4 rows to 6.
        dvr.put("Video/F/20240103070000.MP4", 100);
        ((TwinklingRefreshLayout) page(0).findViewById(R.id.refresh)).startRefresh();
        assertTrue(StandInDvr.await(() -> rows(page(0)).size() == 6));
        assertEquals(asList("2024-01-03", "07:00:00"), rows(page(0)).subList(0, 2));

        // The activity's right button followed by the page's tv_select_all button ends on the rear
        // camera: the title changes and the list holds only the 08:30 clip, without selection
        // marks.
        activity.findViewById(R.id.tv_right).performClick();
        page(0).findViewById(R.id.tv_select_all).performClick();
        assertTrue(StandInDvr.await(() -> rows(page(0)).equals(asList("2024-01-02", "08:30:00"))));
        assertEquals("Rear camera videos", title());

        // The event tab loads its own list, separate from the loop list.
        tab(1);
        assertTrue(StandInDvr.await(() -> rows(page(1)).equals(asList("2024-01-02", "09:00:00"))));
    }

    @Test
    public void pullUpAndScrollToTheEndLoadTheNextPage() throws Exception {
        open();
        // After a short first page the next offset is past it, never negative.
        pullUpAfterAShortFirstPage(page(0));
        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 1));
        pullUpAfterAShortFirstPage(page(1));

        // Adds eight clips, 20240105100000 to 20240105100007, to each folder. The event folder
        // then holds 9 clips and the loop folder 10, both more than one page of 8.
        for (int i = 0; i < 8; i++) {
            dvr.put("Video/F/2024010510000" + i + ".MP4", 10);
            dvr.put("Event/F/2024010510000" + i + ".MP4", 10);
        }
        ((TwinklingRefreshLayout) page(1).findViewById(R.id.refresh)).startRefresh();
        // The pull-down reloads only the first page, so 8 of the 9 event clips show.
        assertTrue(StandInDvr.await(() -> files(page(1)) == 8));
        RecyclerView events = page(1).findViewById(R.id.xrv_media);
        // Reaching the last row and letting the list go idle asks for the next page, which brings
        // in the ninth clip.
        row(page(1), events.getAdapter().getItemCount() - 1);
        events.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 9));
        // Row 0 is the date header, so row 1 is the first clip.
        row(page(1), 1).performClick();
        assertEquals(VideoActivity.class.getName(), started().getComponent().getClassName());

        tab(0);
        ((TwinklingRefreshLayout) page(0).findViewById(R.id.refresh)).startRefresh();
        // The loop list shows 8 of its 10 clips, and the pull-up brings in the remaining 2.
        assertTrue(StandInDvr.await(() -> files(page(0)) == 8));
        ((TwinklingRefreshLayout) page(0).findViewById(R.id.refresh)).startLoadMore();
        assertTrue(StandInDvr.await(() -> files(page(0)) == 10));
    }

    /**
     * The caller's first page is short (2 loop clips or 1 event clip), yet the pull-up asks for
     * the next page at offset 8, the page size. The logs are cleared first so only this request
     * can match "from=8".
     */
    private static void pullUpAfterAShortFirstPage(View page) throws InterruptedException {
        ShadowLog.clear();
        ((TwinklingRefreshLayout) page.findViewById(R.id.refresh)).startLoadMore();
        assertTrue(StandInDvr.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("from=8"))));
        // The lists share one busy flag: the next list loads once this page is in.
        assertTrue(StandInDvr.await(() -> !DvrApp.previewActive));
    }

    @Test
    public void selectsByLongPressOrTheTitleAndCancels() throws Exception {
        open();
        View cycle = page(0);
        // A long press on a clip enters selection mode: it shows the share toolbar and marks that
        // clip, while the other clips show as unmarked.
        row(cycle, 1).performLongClick();
        assertEquals(View.VISIBLE, cycle.findViewById(R.id.share_tool_bar).getVisibility());
        assertEquals(asList("2024-01-02", "08:30:00[x]", "2024-01-01", "12:00:00[ ]"), rows(cycle));
        // In selection mode a plain tap toggles the clip's mark instead of playing it.
        row(cycle, 3).performClick();
        assertEquals(asList("2024-01-02", "08:30:00[x]", "2024-01-01", "12:00:00[x]"), rows(cycle));
        // A pull-down while selecting reloads nothing, and the next one after the cancel does.
        dvr.put("Video/F/20240103070000.MP4", 100);
        ((TwinklingRefreshLayout) cycle.findViewById(R.id.refresh)).startRefresh();
        // Lets the ignored pull-down finish, so the later row check sees the list as it was before
        // the new clip was added.
        settle();
        cycle.findViewById(R.id.tv_cancel_select).performClick();
        assertEquals(View.GONE, cycle.findViewById(R.id.share_tool_bar).getVisibility());
        // Cancelling hides the toolbar, drops every mark and still shows only the two clips loaded
        // before.
        assertEquals(asList("2024-01-02", "08:30:00", "2024-01-01", "12:00:00"), rows(cycle));
        ((TwinklingRefreshLayout) cycle.findViewById(R.id.refresh)).startRefresh();
        assertTrue(StandInDvr.await(() -> files(cycle) == 3));

        tab(1);
        assertTrue(StandInDvr.await(() -> !rows(page(1)).isEmpty()));
        // On the event tab the right button starts selection with nothing marked.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(asList("2024-01-02", "09:00:00[ ]"), rows(page(1)));
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.share_tool_bar).getVisibility());
    }

    @Test
    public void downloadsSelectedClipsTranscodedToMp4() throws Exception {
        video("Video/F/20240102083000.MP4");
        video("Video/F/20240101120000.MP4");
        open();
        View cycle = page(0);
        row(cycle, 1).performLongClick();
        row(cycle, 3).performClick();
        cycle.findViewById(R.id.ib_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog counts through the selected clips: "(1/2)..." while the first clip downloads
        // and "(2/2)..." at the end.
        assertEquals("(1/2)...", ((TextView) dialog.findViewById(R.id.dialog_xhf_tv2)).getText().toString());
        assertTrue(StandInDvr.await(() -> !dialog.isShowing()));
        assertEquals("(2/2)...", ((TextView) dialog.findViewById(R.id.dialog_xhf_tv2)).getText().toString());
        assertEquals(asList("2024-01-02", "08:30:00*", "2024-01-01", "12:00:00*"), rows(cycle));
        // Each copy is saved under the clip's own name with a lower-case mp4 extension, and the
        // temp file used along the way is gone afterwards.
        assertTrue(new File(AppEnvironment.videoDir, "20240102083000.mp4").length() > 0);
        assertTrue(new File(AppEnvironment.videoDir, "20240101120000.mp4").length() > 0);
        assertFalse(new File(AppEnvironment.videoDir, "temp").exists());

        // A clip that already has a copy is refused with a toast instead of being downloaded
        // again.
        row(cycle, 1).performLongClick();
        cycle.findViewById(R.id.ib_download).performClick();
        assertEquals(activity.getString(R.string.xhf_already_down), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelsARunningDownloadAndStopsOnLowStorage() throws Exception {
        // 8 << 20 is 8 MiB, large enough that the download is still running when the cancel button
        // is tapped.
        dvr.put("Video/F/20240102083000.MP4", 8 << 20);
        open();
        View cycle = page(0);
        row(cycle, 1).performLongClick();
        cycle.findViewById(R.id.ib_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_xhf_no).performClick();
        // Cancelling changes the dialog's first line to the cancel message. After the dialog
        // closes, selection mode has ended and no copy is left behind.
        assertEquals(activity.getString(R.string.xhf_cancel_down),
                ((TextView) dialog.findViewById(R.id.dialog_xhf_tv1)).getText().toString());
        assertTrue(StandInDvr.await(() -> !dialog.isShowing()));
        assertEquals(View.GONE, cycle.findViewById(R.id.share_tool_bar).getVisibility());
        assertFalse(new File(AppEnvironment.videoDir, "20240102083000.mp4").exists());

        // Lowers the available blocks from 100000 to 10, so the next download is refused before it
        // starts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 10);
        row(cycle, 3).performLongClick();
        cycle.findViewById(R.id.ib_download).performClick();
        assertEquals(activity.getString(R.string.rem_sdcard_memory_not_enough), ShadowToast.getTextOfLatestToast());
        settle();
        // The refusal keeps selection mode on: only the long-pressed 12:00 clip is marked.
        assertEquals(asList("2024-01-02", "08:30:00[ ]", "2024-01-01", "12:00:00[x]"), rows(cycle));
    }

    @Test
    public void downloadsAndCancelsEventClips() throws Exception {
        // An 8 MiB event clip for the cancel case, then a real one-second clip that transcodes.
        // Both fall on the same day, so the list has one header over 10:00 and 09:00.
        dvr.put("Event/F/20240102100000.MP4", 8 << 20);
        video("Event/F/20240102090000.MP4");
        open();
        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 2));
        View events = page(1);
        row(events, 1).performLongClick();
        events.findViewById(R.id.ib_download).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.dialog_xhf_no).performClick();
        assertTrue(StandInDvr.await(() -> !cancelled.isShowing()));
        assertFalse(new File(AppEnvironment.eventDir, "20240102100000.mp4").exists());

        row(events, 2).performLongClick();
        events.findViewById(R.id.ib_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StandInDvr.await(() -> !dialog.isShowing()));
        assertTrue(new File(AppEnvironment.eventDir, "20240102090000.mp4").length() > 0);
        assertEquals(asList("2024-01-02", "10:00:00", "09:00:00*"), rows(events));
    }

    @Test
    public void aClipThatFailsToTranscodeEndsItsDownloadUnmarked() throws Exception {
        open();
        download(page(0), 1);
        assertEquals(asList("2024-01-02", "08:30:00", "2024-01-01", "12:00:00"), rows(page(0)));
        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 1));
        download(page(1), 1);
        assertEquals(asList("2024-01-02", "09:00:00"), rows(page(1)));
    }

    @Test
    public void aTranscodedClipGoesToTheGalleryAsMp4AndOneAlreadyThereEndsTheDownloadToo() throws Exception {
        video("Video/F/20240102083000.MP4");
        video("Video/F/20240101120000.MP4");
        video("Event/F/20240102090000.MP4");
        open();
        download(page(0), 1);
        // The transcoded copy is added to the gallery as an MP4 video.
        assertEquals(asList("video/mp4"), gallery("20240102083000.mp4"));

        // The gallery already holds clips of these names: their downloads end all the same.
        for (String name : asList("20240101120000.mp4", "20240102090000.mp4")) {
            ContentValues entry = new ContentValues();
            entry.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            DvrApp.getInstance().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entry);
        }
        // Row 3 is the second loop clip, whose name the gallery already has; its download still
        // completes and the clip is marked.
        download(page(0), 3);
        assertEquals(asList("2024-01-02", "08:30:00*", "2024-01-01", "12:00:00*"), rows(page(0)));
        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 1));
        download(page(1), 1);
        assertEquals(asList("2024-01-02", "09:00:00*"), rows(page(1)));
        // The event clip's gallery count stays at the one entry inserted above, so no second entry
        // is added under the same name.
        assertEquals(1, gallery("20240102090000.mp4").size());
    }

    /** The MIME types of the gallery's videos of that name. */
    private static List<String> gallery(String name) {
        List<String> types = new ArrayList<>();
        try (Cursor cursor = DvrApp.getInstance().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.MIME_TYPE}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            while (cursor.moveToNext()) {
                types.add(cursor.getString(0));
            }
        }
        return types;
    }

    /** Selects the row by a long press, downloads it and waits for the dialog to close. */
    private static void download(View page, int position) throws InterruptedException {
        row(page, position).performLongClick();
        page.findViewById(R.id.ib_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StandInDvr.await(() -> !dialog.isShowing()));
    }

    @Test
    public void aPullDownLeftWithinASecondEndsQuietly() throws Exception {
        open();
        ((TwinklingRefreshLayout) page(0).findViewById(R.id.refresh)).startRefresh();
        controller.pause().stop().destroy();
        settle();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void aClipTappedAfterLeavingDuringAnEventPageLoadOpens() throws Exception {
        // Eight new event clips plus the existing one make 9, so the scroll to the end below asks
        // for a second page.
        for (int i = 0; i < 8; i++) {
            dvr.put("Event/F/2024010510000" + i + ".MP4", 10);
        }
        open();
        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 8));
        RecyclerView events = page(1).findViewById(R.id.xrv_media);
        row(page(1), events.getAdapter().getItemCount() - 1);
        events.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Pausing and resuming while that page loads must leave the list responsive to taps.
        controller.pause();
        controller.resume();
        row(page(1), 1).performClick();
        assertEquals(VideoActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void deletesTheSelectedFilesOnTheDvrAndTheirLocalCopies() throws Exception {
        // Local copies named after the DVR clips, in lower case, make those rows show "*".
        File copy = put(AppEnvironment.videoDir, "20240102083000.mp4", 10);
        File eventCopy = put(AppEnvironment.eventDir, "20240102090000.mp4", 10);
        open();
        View cycle = page(0);
        assertEquals("08:30:00*", rows(cycle).get(1));
        row(cycle, 1).performLongClick();
        row(cycle, 3).performClick();
        cycle.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        assertTrue(StandInDvr.await(() -> rows(cycle).isEmpty()));
        // A confirmed delete removes the clips from the DVR, removes their phone copies and
        // empties the list.
        assertFalse(dvr.file("Video/F/20240102083000.MP4").exists());
        assertFalse(dvr.file("Video/F/20240101120000.MP4").exists());
        assertFalse(copy.exists());

        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 1));
        row(page(1), 1).performLongClick();
        page(1).findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
        assertTrue(StandInDvr.await(() -> rows(page(1)).isEmpty()));
        assertFalse(dvr.file("Event/F/20240102090000.MP4").exists());
        assertFalse(eventCopy.exists());
    }

    @Test
    public void aFailedDeleteKeepsTheClipsAndTheirCopies() throws Exception {
        File copy = put(AppEnvironment.videoDir, "20240102083000.mp4", 10);
        File eventCopy = put(AppEnvironment.eventDir, "20240102090000.mp4", 10);
        open();
        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 1));
        tab(0);
        // The loop list's clip count, taken before the failed delete, is the count it must still
        // show afterwards.
        int loops = files(page(0));
        for (int tab = 0; tab < 2; tab++) {
            View list = page(tab);
            new Command(RuntimeEnvironment.getApplication()).setIp("127.0.0.1:1");
            row(list, 1).performLongClick();
            list.findViewById(R.id.ib_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_xhf_ok).performClick();
            assertTrue(StandInDvr.await(() -> list.findViewById(R.id.share_tool_bar).getVisibility() == View.GONE));
            settle();
            // After the failed delete, selection mode ends but each list keeps all its clips, and
            // both phone copies stay.
            assertEquals(tab == 0 ? loops : 1, files(list));
            dvr.pointApp();
        }
        assertTrue(copy.exists() && eventCopy.exists());
    }

    @Test
    public void aTappedClipPlaysWhileTheDvrStaysInPlayback() throws Exception {
        File copy = put(AppEnvironment.eventDir, "20240102090000.mp4", 10);
        open();
        row(page(0), 1).performClick();
        Intent play = started();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the DVR file's entry, the folder its copy would go to, and the type
        // "Remote".
        assertEquals("20240102083000.MP4", ((FileBrowser) play.getSerializableExtra("localMediaFile")).fileName);
        assertEquals(AppEnvironment.videoDir, play.getStringExtra("dir"));
        assertEquals("Remote", play.getStringExtra("VideoType"));
        stayInPlaybackOverPause();

        // With this client id, taps open JieChaoActivity instead of VideoActivity.
        DvrApp.clientId = "AE-DC4328-K5";
        tab(1);
        assertTrue(StandInDvr.await(() -> files(page(1)) == 1));
        row(page(1), 1).performClick();
        Intent event = started();
        assertEquals(JieChaoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(AppEnvironment.eventDir, event.getStringExtra("dir"));
        // A downloaded clip plays from its copy on the phone.
        assertEquals(copy.getPath(), ((FileBrowser) event.getSerializableExtra("localMediaFile")).mLocalPath);
        stayInPlaybackOverPause();

        tab(0);
        row(page(0), 3).performClick();
        assertEquals(JieChaoActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backLeavesPlayback() throws Exception {
        open();
        // Back switches the DVR to preview before the screen finishes.
        activity.onBackPressed();
        assertTrue(StandInDvr.await(activity::isFinishing));
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PREVIEW"));
    }

    @Test
    public void aScreenResumedAgainReconnectsOncePerBroadcast() throws Exception {
        open();
        // Two pause and resume cycles, then a single connectivity broadcast, must lead to exactly
        // one playback re-entry request. Resuming more than once must not leave several receivers
        // reacting to one broadcast.
        controller.pause().resume();
        controller.pause().resume();
        settle();
        settle();
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StandInDvr.await(() -> reconnects() > 0));
        settle();
        assertEquals(1, reconnects());
    }

    /**
     * Counts the log lines that name requestEnterPlayback, one for each reconnect attempt.
     */
    private static long reconnects() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains("requestEnterPlayback")).count();
    }

    @Test
    public void selectBeforeTheListIsThereOrAfterARecreateDoesNotCrash() throws Exception {
        // Taps the right button before any list has loaded, then again on the recreated screen.
        // The test has no row checks and passes when neither tap throws.
        controller = Robolectric.buildActivity(DvrFileBrowserActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(StandInDvr.await(() -> page(0) != null && !rows(page(0)).isEmpty()));
        controller.recreate();
        activity = controller.get();
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(StandInDvr.await(() -> ((SmartTabLayout) activity.findViewById(R.id.dvr_tab)).getTabAt(1) != null));
        tab(1);
        settle();
    }

    @Test
    public void backTwiceLeavesPlaybackQuietly() throws Exception {
        open();
        activity.onBackPressed();
        assertTrue(StandInDvr.await(activity::isFinishing));
        // A second back press while the screen is already finishing must leave the DVR in preview.
        activity.onBackPressed();
        settle();
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PREVIEW"));
    }

    /** The screen paused under the player and resumed: the DVR is still in playback. */
    private void stayInPlaybackOverPause() throws Exception {
        controller.pause();
        settle();
        assertTrue(dvr.get("/cgi-bin/get?property=UIMode").contains("PLAYBACK"));
        controller.resume();
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Position 0 means the CycleVideoFragment and any other position the first other fragment with
     * a view. Returns null while no such view exists yet.
     */
    private View page(int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && (position == 0) == (fragment instanceof CycleVideoFragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private void tab(int position) {
        ((SmartTabLayout) activity.findViewById(R.id.dvr_tab)).getTabAt(position).performClick();
    }

    /** A one-second clip in place of the stand-in's file. */
    private void video(String path) throws Exception {
        FileRows.video(dvr.file(path));
    }
}
