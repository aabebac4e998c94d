/*
 * Turns the DVR's XML file-list reply into FileBrowser rows, in the order the file elements
 * appear. parse reads the DVR address from Command, then walks the pull parser's events and builds
 * one row from the path and size attributes of each file element. The list element and any other
 * tag are skipped, so its total attribute is ignored. The stream is left open for the caller to
 * close.
 */
package dvr.oneed.com.ait_wifi_lib.api;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.utils.DateUtils;

/**
 * Reads the DVR's file-list reply:
 * <pre>
 * &lt;list total="12"&gt;
 *   &lt;file path="/SD/Video/F/20240101120000.MP4" size="1048576"/&gt;
 * &lt;/list&gt;
 * </pre>
 * Each file becomes a FileBrowser whose filePath is the file's http URL on the DVR, "http://" +
 * Command's address + path, and whose create time comes from the date in its name.
 */
public class ListParser {
    private final Context context;

    public ListParser(Context context) {
        this.context = context;
    }

    public ArrayList<FileBrowser> parse(InputStream in) throws XmlPullParserException, IOException {
        // Read once per parse, so every row of one reply points at the same address even if the
        // setting changes meanwhile.
        String address = new Command(context).getIp();
        ArrayList<FileBrowser> files = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !"file".equals(parser.getName())) {
                continue;
            }
            String path = parser.getAttributeValue(null, "path");
            String size = parser.getAttributeValue(null, "size");
            FileBrowser file = new FileBrowser();
            // The name is everything after the last slash, e.g. 20240101120000.MP4; a path with no
            // slash keeps its whole text.
            file.setFileName(path.substring(path.lastIndexOf('/') + 1));
            file.setFilePath("http://" + address + path);
            // The thumbnail is loaded from the file's own URL.
            file.setThumbPath(file.getFilePath());
            // A missing size gives 0, which setFileSize shows as 0.0KB.
            file.setFileSize(size == null ? 0 : Long.parseLong(size));
            file.setCreateTime(DateUtils.parseCreateTime(file.getFileName()));
            files.add(file);
        }
        return files;
    }
}
