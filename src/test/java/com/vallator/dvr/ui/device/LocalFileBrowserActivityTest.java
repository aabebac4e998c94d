package com.vallator.dvr.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.vallator.dvr.R;
import com.vallator.dvr.StandInDvr;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;

/** The phone's media: LocalFileBrowserActivity's video and photo tabs on files in the app's folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LocalFileBrowserActivityTest {
    @Rule
    public StandInDvr dvr = new StandInDvr();
    private LocalFileBrowserActivity screen;

    @Before
    public void setUp() throws Exception {
        put(AppEnvironment.videoDir, "2024_0102_083000_001F.MP4", 100);
        put(AppEnvironment.videoDir, "2024_0102_083000_001F.TMP", 10);
        put(AppEnvironment.videoDir, "2024_0101_120000_002F.avi", 100);
        put(AppEnvironment.eventDir, "2024_0102_090000_003F.MP4", 100);
        screen = Robolectric.buildActivity(LocalFileBrowserActivity.class).setup().get();
        idle();
    }

    @Test
    public void opensWithTheVideosGroupedByDateWithTheirThumbnailsAndAnEmptyPhotoTab() throws Exception {
        RecyclerView videos = list(LocalVideoFragment.class);
        assertEquals(Arrays.asList("2024-01-02", "09:00:00", "08:30:00", "2024-01-01", "12:00:00"), rows(videos));
        // An event video without a thumbnail shows a frame of itself; a video with one shows its .TMP.
        assertEquals(new File(AppEnvironment.eventDir, "2024_0102_090000_003F.MP4"), thumbnail(videos, 1));
        assertEquals(AppEnvironment.videoDir + "/2024_0102_083000_001F.TMP", thumbnail(videos, 2));
        assertEquals(AppEnvironment.videoDir + "/2024_0101_120000_002F.avi", thumbnail(videos, 4));
        assertEquals(new ArrayList<String>(), rows(list(LocalPhotoFragment.class)));
        assertEquals(screen.getString(R.string.xhf_local_file_title), text(screen.findViewById(R.id.tv_title)));
    }

    @Test
    public void theTabsSwitchAndAPullDownReloadsTheFolders() throws Exception {
        put(AppEnvironment.pictureDir, "2024_0103_100000_004F.JPG", 10);
        put(AppEnvironment.pictureDir, "2024_0103_101500_005F.png", 10);
        tabs().getTabAt(1).performClick();
        RecyclerView photos = list(LocalPhotoFragment.class);
        assertEquals(Arrays.asList("2024-01-03", "10:15:00", "10:00:00"), rows(photos));
        // A photo is its own thumbnail.
        assertEquals(AppEnvironment.pictureDir + "/2024_0103_101500_005F.png", thumbnail(photos, 1));
        // In select mode a pull down reloads nothing, and the header still goes.
        photos.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        put(AppEnvironment.pictureDir, "2024_0103_110000_006F.JPG", 10);
        pullDown(photos);
        assertEquals(3, rows(photos).size());

        tabs().getTabAt(0).performClick();
        put(AppEnvironment.eventDir, "2024_0104_070000_006F.MP4", 100);
        RecyclerView videos = list(LocalVideoFragment.class);
        pullDown(videos);
        assertEquals(Arrays.asList("2024-01-04", "07:00:00", "2024-01-02", "09:00:00", "08:30:00", "2024-01-01", "12:00:00"), rows(videos));
    }

    private com.ogaclejapan.smarttablayout.SmartTabLayout tabs() {
        return screen.findViewById(R.id.dvr_tab);
    }

    /** Pulls the list's refresh layout down, waits out its delay and checks that its header went. */
    private static void pullDown(RecyclerView list) {
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) list.getParent();
        refresh.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof SinaRefreshView) {
                assertEquals(View.GONE, refresh.getChildAt(i).getVisibility());
            }
        }
    }

    private static File put(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(Class<? extends Fragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.xrv_media);
            }
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** What each row shows: a date header's date or a tile's time; the footer shows nothing. */
    private static List<String> rows(RecyclerView list) {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row.findViewById(row.findViewById(R.id.tv_date) != null ? R.id.tv_date : R.id.tv_time)));
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What the tile's image is loaded from, as the adapter handed it to Glide. */
    private static Object thumbnail(RecyclerView list, int position) throws Exception {
        ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_media_image);
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
