package dvr.oneed.com.ait_wifi_lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.standin.DvrStandIn;
import okhttp3.Call;

/** RequestManager against the DVR stand-in on loopback, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {
    @Rule
    public TemporaryFolder sdCard = new TemporaryFolder();

    private Context context;
    private DvrStandIn dvr;
    private File older;

    @Before
    public void setUp() throws Exception {
        // This creates Video/F nested under the root, which is the directory the tests address as
        // /SD/Video/F/.
        File recordings = sdCard.newFolder("Video", "F");
        // The names hold the times: 2024-01-01 12:00:00 for this file and 2024-01-02 08:30:00 for
        // the next. The sizes differ (2048 and 1024 bytes) so the fileSize assertion shows which
        // file was parsed.
        older = new File(recordings, "20240101120000.MP4");
        Files.write(older.toPath(), new byte[2048]);
        Files.write(new File(recordings, "20240102083000.MP4").toPath(), new byte[1024]);
        dvr = new DvrStandIn(0, sdCard.getRoot());
        context = RuntimeEnvironment.getApplication();
        // The tests depend on this address being the one that RequestManager's requests go to.
        new Command(context).setIp("127.0.0.1:" + dvr.getPort());
    }

    @After
    public void tearDown() {
        // Each test gets its own server and folder, so this one is stopped before the next setUp
        // starts another.
        dvr.stop();
    }

    /** Sends one request and runs the main looper until its callback has the reply. */
    private String reply(Consumer<StringCallback> request) throws InterruptedException {
        // A one-element array lets the anonymous callback pass its result out, because captured
        // locals must be effectively final.
        final String[] result = new String[1];
        request.accept(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failure becomes text beginning with "error ". The test's assertions then fail
                // on the content instead of on a null.
                result[0] = "error " + e;
            }

            @Override
            public void onResponse(String response) {
                result[0] = response;
            }
        });
        // This polls up to 1000 times, every 10 ms, so for about 10 seconds. Each pass runs the
        // tasks queued on the main looper, because okhttputils delivers callbacks there and
        // Robolectric does not run that looper by itself. On timeout the method returns null.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void sdStatusIsReadFromTheReply() throws Exception {
        String response = reply(cb -> RequestManager.getInstance().getSdStatus(context, cb));
        assertTrue(response.contains(Command.RESULT_OK));
        // The reply is made of key=value lines; the value is taken from after the key up to the
        // next newline.
        assertEquals("ON", response.split("Camera.Menu.SDInfo=")[1].split("\n")[0]);
    }

    @Test
    public void aSettingIsReadBackInTheMenu() throws Exception {
        // Level 1 is expected to come back in the menu as LEVEL4.
        assertTrue(reply(cb -> RequestManager.getInstance().setGSensor(context, 1, cb)).contains(Command.RESPONSE_OK));
        String menu = reply(cb -> RequestManager.getInstance().getRecorderMenu(context, cb));
        assertEquals("LEVEL4", menu.split("Camera.Menu.GSensor=")[1].split("\n")[0]);
    }

    @Test
    public void aFileListIsParsedNewestFirstAndPaged() throws Exception {
        // Both recordings are expected on this page, with the 01-02 file ahead of the 01-01 file.
        String page = reply(cb -> RequestManager.getInstance().requestList(context, 1, 0, 8, cb, "load_data", 0));
        ArrayList<FileBrowser> files = new ListParser(context).parse(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, files.size());
        FileBrowser newest = files.get(0);
        assertEquals("20240102083000.MP4", newest.fileName);
        // Searching for "/" from index 15 drops everything in filePath before the path, so only
        // the part from /SD onward is compared.
        assertEquals("/SD/Video/F/20240102083000.MP4", newest.filePath.substring(newest.filePath.indexOf("/", 15)));
        // The create time comes from the name 20240102083000, formatted with dashes and colons.
        assertEquals("2024-01-02 08:30:00", newest.createTime);
        assertEquals(1024, newest.fileSize);

        // This request is expected to return only the older file.
        page = reply(cb -> RequestManager.getInstance().getFileList(context, 1, 1, 6, cb, "load_data", 0));
        files = new ListParser(context).parse(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, files.size());
        assertEquals(older.getName(), files.get(0).fileName);
    }

    @Test
    public void aDeletedFileLeavesTheCard() throws Exception {
        // After the delete, the file must also be gone from the folder on disk, not just reported
        // as deleted.
        String response = reply(cb -> RequestManager.getInstance().deleteRequest(context, "/SD/Video/F/" + older.getName(), "del_tag", cb));
        assertTrue(response.contains(Command.RESPONSE_OK));
        assertFalse(older.exists());
        // A second delete of the same path, through deleteFile, is expected not to return
        // RESPONSE_OK, because the file no longer exists.
        assertFalse(reply(cb -> RequestManager.getInstance().deleteFile(context, "/SD/Video/F/" + older.getName(), cb)).contains(Command.RESPONSE_OK));
    }

    @Test
    public void anUnknownListGetsTheNotFoundPage() throws Exception {
        // No list has number 99, so the whole reply must equal the not-found page.
        String response = reply(cb -> RequestManager.getInstance().getFileList(context, 99, 0, 8, cb, "load_data", 0));
        assertEquals(AppEnvironment.notFoundPage, response);
    }
}
