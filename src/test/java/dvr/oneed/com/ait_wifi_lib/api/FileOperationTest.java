/*
 * Robolectric tests for how FileOperation turns DVR file names into list rows: merging two pages
 * under date headers, keeping only images or only videos from a page, and listing a folder on the
 * phone. The files helper builds FileBrowser entries whose time comes from the name. The names
 * helper flattens any result back into strings, a DateHeader giving its date and a file giving its
 * name, so each test compares one plain list.
 */
package dvr.oneed.com.ait_wifi_lib.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import dvr.oneed.com.ait_wifi_lib.bean.DateHeader;
import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.ListItem;
import dvr.oneed.com.ait_wifi_lib.utils.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileOperationTest {
    /**
     * JUnit makes a new empty directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FileOperation operation = FileOperation.getInstance();

    /** Files as the DVR lists them: a name, and the time read from it. */
    private static ArrayList<FileBrowser> files(String... names) {
        ArrayList<FileBrowser> files = new ArrayList<>();
        for (String name : names) {
            FileBrowser file = new FileBrowser();
            file.setFileName(name);
            // The time comes only from the name, so grouping and order follow the name; for
            // example, 2022_0625_103000_001F.MP4 gives 2022-06-25 10:30:00, as DateUtilsTest
            // expects.
            file.setCreateTime(DateUtils.parseCreateTime(name));
            files.add(file);
        }
        return files;
    }

    private static List<String> names(List<? extends ListItem> items) {
        List<String> names = new ArrayList<>();
        for (ListItem item : items) {
            // Any row that is not a DateHeader is cast to FileBrowser, so another ListItem type
            // would throw ClassCastException here.
            names.add(item instanceof DateHeader ? ((DateHeader) item).date : ((FileBrowser) item).fileName);
        }
        return names;
    }

    @Test
    public void mergesAPageIntoTheListUnderOneHeaderPerDayNewestFirst() {
        ArrayList<ListItem> rows = new ArrayList<>();
        // 001F appears in both lists but is expected only once. The 06-25 day comes before 06-24,
        // and within that day 11:00 (003F) comes before 10:30 (001F).
        operation.addGroupedByDateSorted(files("2022_0625_103000_001F.MP4", "2022_0624_090000_002F.MP4"),
                files("2022_0625_110000_003F.MP4", "2022_0625_103000_001F.MP4"), rows);
        assertEquals(Arrays.asList("2022-06-25", "2022_0625_110000_003F.MP4", "2022_0625_103000_001F.MP4",
                "2022-06-24", "2022_0624_090000_002F.MP4"), names(rows));
    }

    @Test
    public void aPhotoPageKeepsImagesAndAVideoPageKeepsVideosOnce() {
        // The MP4 is in the page twice, so the video check also expects duplicates to collapse to
        // one entry.
        ArrayList<FileBrowser> page = files("2022_0625_103000_001F.JPG", "2022_0625_103000_002F.MP4", "2022_0625_103000_002F.MP4");
        assertEquals(Arrays.asList("2022_0625_103000_001F.JPG"), names(operation.distinctImages(page)));
        assertEquals(Arrays.asList("2022_0625_103000_002F.MP4"), names(operation.mergeVideos(page)));
    }

    @Test
    public void listsTheJpgPngAndAviFilesOfAPhoneFolder() throws Exception {
        File dir = folder.newFolder("Photo");
        // The extensions are lower case here. notes.txt is expected to be left out of the listing.
        for (String name : new String[]{"2022_0625_103000_001F.jpg", "2022_0626_080000_002F.png", "2022_0627_120000_003F.avi", "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
        ArrayList<FileBrowser> listed = operation.listLocalFiles(dir.getPath());
        // Expected newest first by the date in the name: 06-27, then 06-26, then 06-25.
        assertEquals(Arrays.asList("2022_0627_120000_003F.avi", "2022_0626_080000_002F.png", "2022_0625_103000_001F.jpg"), names(listed));
        assertEquals(listed.get(2).filePath, listed.get(2).thumbPath);
        assertEquals(1, listed.get(2).downLoadStatus);
    }
}
