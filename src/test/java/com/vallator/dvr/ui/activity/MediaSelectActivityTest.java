/*
 * Exercises MediaSelectActivity's media grid, and the ImageListFragment and VideoListFragment
 * lists that use the same rv_media RecyclerView id. The files are written into the app's picture,
 * video and share directories before each test. Screens are opened by share_type and read row by
 * row. rows reads headers and tiles, marks reads the selection icons, and thumbnail reads the path
 * handed to Glide. tile idles the main looper first so the adapter has bound its rows, and the
 * tall, narrow window qualifier lets every row used be laid out with a view holder.
 */
package com.vallator.dvr.ui.activity;

import static com.vallator.dvr.ui.device.FileRows.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;
import com.vallator.dvr.event.DeleteEvent;
import com.vallator.dvr.event.SelectAllEvent;
import com.vallator.dvr.ui.device.CapturePhotoFragment;
import com.vallator.dvr.ui.device.LocalFileBrowserActivityTest;
import com.vallator.dvr.ui.fragment.ImageListFragment;
import com.vallator.dvr.ui.fragment.OnFragmentInteractionListener;
import com.vallator.dvr.ui.fragment.VideoListFragment;
import com.vallator.dvr.ui.ijk.VideoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

/** MediaSelectActivity: the grid of the phone's photos or videos that its share_type names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MediaSelectActivityTest {
    @Rule
    public StandInDvr dvr = new StandInDvr();

    @Before
    public void setUp() throws Exception {
        // Each file is 100 bytes, which the video rows show as 0.1KB. The name's leading day and
        // time decide its day header and its order.
        put(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG", 100);
        put(AppEnvironment.sharePicDir, "2024_0102_100000_005F.JPG", 100);
        put(AppEnvironment.videoDir, "2024_0102_083000_001F.MP4", 100);
        put(AppEnvironment.videoDir, "2024_0101_120000_002F.MP4", 100);
        put(AppEnvironment.eventDir, "2024_0102_090000_003F.MP4", 100);
        // No list of the DVR's photos is left from another screen.
        Field pending = CapturePhotoFragment.class.getDeclaredField("pendingMediaList");
        pending.setAccessible(true);
        pending.set(null, null);
    }

    @Test
    public void showsThePhotosOrVideosOfItsShareTypeAndClosesWithNone() throws Exception {
        // Share type 2 lists photos on two days, each day a header row followed by one photo,
        // newest day first. That makes position 3 the sharePicDir photo.
        MediaSelectActivity photos = open(2);
        assertEquals(photos.getString(R.string.image), screenTitle(photos));
        assertEquals(Arrays.asList("2024-01-03", "photo", "2024-01-02", "photo"), rows(photos));
        assertEquals(AppEnvironment.sharePicDir + "/2024_0102_100000_005F.JPG", thumbnail(photos, 3));
        // Share type 3 lists two clips on two days, with position 3 the older videoDir clip. Share
        // type 4 lists a single clip.
        MediaSelectActivity videos = open(3);
        assertEquals(Arrays.asList("2024-01-02", "video 0.1KB", "2024-01-01", "video 0.1KB"), rows(videos));
        assertEquals(AppEnvironment.videoDir + "/2024_0101_120000_002F.MP4", thumbnail(videos, 3));
        assertEquals(Arrays.asList("2024-01-02", "video 0.1KB"), rows(open(4)));
        // With share type 1 nothing is listed, and the screen finishes at once.
        assertTrue(open(1).isFinishing());
    }

    @Test
    public void aTapOpensThePhotoInTheViewerOrPlaysTheVideo() throws Exception {
        // Position 3 is the second of two photos, so the viewer opens on it and titles itself 2/2.
        tile(open(2), 3).performClick();
        ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class, started(ImageDetailsActivity.class)).setup().get();
        assertEquals("2/2", screenTitle(viewer));

        // Position 3 of the video grid is the older clip, and the player titles itself with that
        // clip's file name.
        tile(open(3), 3).performClick();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started(VideoActivity.class)).setup().get();
        assertEquals("2024_0101_120000_002F.MP4", screenTitle(player));
    }

    @Test
    public void aLongPressSelectsTapsToggleAndDeselectingTheLastEndsSelecting() throws Exception {
        MediaSelectActivity photos = open(2);
        // A long press enters selection: both tiles show a mark, and the pressed tile's mark is
        // selected.
        tile(photos, 1).performLongClick();
        assertEquals(Arrays.asList("x", "o"), marks(photos));
        // In selection a tap toggles instead of opening: selecting tile 3 and then deselecting
        // tile 1 swaps the two marks.
        tile(photos, 3).performClick();
        tile(photos, 1).performClick();
        assertEquals(Arrays.asList("o", "x"), marks(photos));
        // Deselecting the only selected tile ends selection and hides every mark.
        tile(photos, 3).performClick();
        assertEquals(Arrays.asList("-", "-"), marks(photos));
        // Out of selection a tap opens the viewer again, and started fails if any other screen was
        // started.
        tile(photos, 1).performClick();
        started(ImageDetailsActivity.class);
    }

    @Test
    public void theListFragmentsDeleteOnlyTheFilesLeftChecked() throws Exception {
        // These files are of a newer day than those from setUp, so in both lists they take
        // positions 1 to 3 under the first header.
        for (String name : new String[]{"2024_0105_080000_006F", "2024_0105_090000_007F", "2024_0105_100000_008F"}) {
            put(AppEnvironment.pictureDir, name + ".JPG", 100);
            put(AppEnvironment.shareVideoDir, name + ".MP4", 100);
        }
        // Type 0 addresses the events to the image list and type 1 to the video list.
        deletesOnlyTheFilesLeftChecked(new ImageListFragment(), 0);
        deletesOnlyTheFilesLeftChecked(new VideoListFragment(), 1);
    }

    /** A plain screen for the list fragments, which need a host that takes their Uris. */
    public static class ListHost extends FragmentActivity implements OnFragmentInteractionListener {
        /**
         * The Uris need no handling; the fragments only require a host that implements the
         * interface.
         */
        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    /** Of three files of one day, checks are dropped by a return to the screen or by unchecking after select all. */
    private static void deletesOnlyTheFilesLeftChecked(Fragment list, int type) throws Exception {
        // commitNow adds the fragment synchronously, so its views exist before the first tile
        // lookup.
        ActivityController<ListHost> host = Robolectric.buildActivity(ListHost.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The paths are read before any delete, while the rows still exist.
        File first = new File((String) thumbnail(host.get(), 1));
        File second = new File((String) thumbnail(host.get(), 2));
        File third = new File((String) thumbnail(host.get(), 3));
        tile(host.get(), 1).performLongClick();
        // Pause and resume drop the first check, so only the second long-pressed file is selected
        // when delete comes.
        host.pause().resume();
        tile(host.get(), 2).performLongClick();
        // Delete is requested through EventBus and confirmed with the positive button of the
        // AlertDialog that follows.
        DeleteEvent delete = new DeleteEvent();
        delete.type = type;
        EventBus.getDefault().post(delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work queued on the main looper by the deletion run before the files are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.exists() && !second.exists() && third.exists());

        // After the first delete the list is header, first, third. Long-pressing position 1,
        // selecting all and then unchecking position 1 leaves only the third file checked.
        tile(host.get(), 1).performLongClick();
        SelectAllEvent all = new SelectAllEvent();
        all.type = type;
        EventBus.getDefault().post(all);
        tile(host.get(), 1).performClick();
        EventBus.getDefault().post(delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.exists() && !third.exists());
        host.pause().stop().destroy();
    }

    /** Each tile's check mark: "-" none, "o" unselected, "x" selected. */
    private static List<String> marks(MediaSelectActivity screen) {
        List<String> marks = new ArrayList<>();
        // Positions 1 and 3 are the two tiles when each day holds one photo; positions 0 and 2 are
        // headers.
        for (int i = 1; i < 4; i += 2) {
            ImageView mark = tile(screen, i).findViewById(R.id.iv_selector);
            // A mark that is not visible means the grid is not selecting. Otherwise the drawable's
            // source resource tells selected from unselected.
            marks.add(mark.getVisibility() != View.VISIBLE ? "-"
                    : shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.image_selected ? "x" : "o");
        }
        return marks;
    }

    /**
     * Fails unless the next started activity is of the given class, and returns its intent so that
     * screen can be built from it.
     */
    private static Intent started(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static MediaSelectActivity open(int shareType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelectActivity.class).putExtra("share_type", shareType);
        MediaSelectActivity screen = Robolectric.buildActivity(MediaSelectActivity.class, intent).setup().get();
        // Idling lets the grid's loading work post its rows before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String screenTitle(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
    }

    private static View tile(android.app.Activity screen, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so a
        // missing row shows up here as a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) screen.findViewById(R.id.rv_media)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row: a header's date, or "photo", or "video" with its size. */
    private static List<String> rows(MediaSelectActivity screen) {
        List<String> rows = new ArrayList<>();
        // Walks every adapter position, which relies on the tall window giving each one a holder.
        for (int i = 0; i < ((RecyclerView) screen.findViewById(R.id.rv_media)).getAdapter().getItemCount(); i++) {
            View row = tile(screen, i);
            TextView date = row.findViewById(R.id.tv_date);
            TextView size = row.findViewById(R.id.tv_video_size);
            // Only header rows have tv_date. Among tiles, a visible video flag marks a video, and
            // its size text is appended.
            rows.add(date != null ? date.getText().toString()
                    : row.findViewById(R.id.iv_video_flag).getVisibility() == View.VISIBLE ? "video " + size.getText() : "photo");
        }
        return rows;
    }

    /** What the tile's image is loaded from, as the adapter handed it to Glide. */
    private static Object thumbnail(android.app.Activity screen, int position) throws Exception {
        // Shared with the device tests, so both read the Glide model the same way.
        return LocalFileBrowserActivityTest.thumbnail(screen.findViewById(R.id.rv_media), position);
    }
}
