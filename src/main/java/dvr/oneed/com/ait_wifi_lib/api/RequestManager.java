package dvr.oneed.com.ait_wifi_lib.api;

import android.content.Context;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dvr.oneed.com.ait_wifi_lib.config.AppEnvironment;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import okhttp3.Call;

/**
 * Sends the app's requests to the DVR's HTTP interface at Command's address, through okhttputils,
 * and hands each reply text to the caller's StringCallback on the main thread. A null callback
 * sends the request and ignores the reply.
 * <p>
 * Replies are text: a carried-out command answers "0\nOK\n" followed by any "key=value\n" lines
 * it reports (Camera.Menu.&lt;Key&gt;=..., Camera.Preview.MJPEG.status.record=...), a refused one
 * "709\n?\n"; a file list is the XML that ListParser reads; an unknown request gets
 * AppEnvironment.notFoundPage.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    /**
     * Created on the first getInstance call; the class keeps no other mutable state, so sharing it
     * across screens is harmless.
     */
    private static RequestManager instance;

    // Device values by the level numbers the settings screen sends and parses back from the menu.
    private static final String[] OFF_ON = {"OFF", "ON"};
    /**
     * Level 0 is off, and higher levels run LEVEL4, LEVEL2, LEVEL0, so level 1 sends LEVEL4 and
     * level 3 sends LEVEL0.
     */
    private static final String[] G_SENSOR = {"OFF", "LEVEL4", "LEVEL2", "LEVEL0"};
    private static final String[] CLIP_TIME = {"30SEC", "1MIN", "2MIN", "3MIN"};
    /**
     * Here level 3 turns time-lapse off, unlike OFF_ON, where 0 is off; level 0 sends 1fps.
     */
    private static final String[] TIME_LAPSE = {"1fps", "2fps", "5fps", "OFF"};
    /**
     * Level 3 is 8H, after 12H and 24H, so the order does not follow the hours.
     */
    private static final String[] TIME_LAPSE_POWER_OFF = {"OFF", "12H", "24H", "8H"};
    private static final String[] FLICKER = {"50Hz", "60Hz"};
    private static final String[] SPEED_UNIT = {"KMH", "MPH"};
    /**
     * Reversed from OFF_ON: level 0 sends ON and level 1 sends OFF.
     */
    private static final String[] TIME_SYNC = {"ON", "OFF"};
    /**
     * Levels 0 to 2 have no entry, so valueOf sends them as digits, e.g. level 1 sends "1"; level
     * 3 sends 5MP.
     */
    private static final String[] IMAGE_SIZE = {null, null, null, "5MP", "3MP", "2MP"};
    /**
     * Indexed by level up to 23. Levels 6 to 11 are null and go out as their numbers, and several
     * levels share a value, e.g. 4, 15 and 16 all send 1080P30.
     */
    private static final String[] VIDEO_RES = {"1080P30fpsHDR", "1080P27.5fpsHDR", "720P30fpsHDR",
            "720P27.5fpsHDR", "1080P30", "720P30", null, null, null, null, null, null, "1080P30FPS",
            "1440P30FPS", "2160P30FPS", "1080P30", "1080P30", "720P30", "720P30HDR", "720P30FPS",
            "2160P30FPS", "1440P30FPS", "1080P30FPS", "1080P60FPS"};

    /**
     * Used by send whenever the callback is null, so okhttputils always gets a callback; failures
     * are logged and successful replies dropped.
     */
    private static final StringCallback NO_REPLY = new StringCallback() {
        @Override
        public void onError(Call call, Exception e) {
            Log.i(TAG, "onError: " + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
        }
    };

    private RequestManager() {
    }

    /**
     * Synchronized, so two threads calling first at the same moment cannot create two instances.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * The only place a URL is built and a request executed. address may carry a port. The tag lets
     * okhttputils cancel a group of requests together, e.g. all heartbeats under
     * AppEnvironment.heartbeatKey; null leaves the request untagged.
     */
    private void send(String address, String path, Object tag, StringCallback callback) {
        OkHttpUtils.get()
                .url("http://" + address + path)
                .tag(tag)
                .build()
                .execute(callback != null ? callback : NO_REPLY);
    }

    /**
     * Reads the address setting afresh through a new Command on every request.
     */
    private void send(Context context, String path, Object tag, StringCallback callback) {
        send(new Command(context).getIp(), path, tag, callback);
    }

    private void send(Context context, String path, StringCallback callback) {
        send(context, path, null, callback);
    }

    /**
     * Only the value is encoded; the property names are literals written into the query as is. For
     * example, VideoClipTime with level 1 sends set?property=VideoClipTime&value=1MIN.
     */
    private void set(Context context, String property, String value, StringCallback callback) {
        send(context, "/cgi-bin/set?property=" + property + "&value=" + encode(value), callback);
    }

    /**
     * URLEncoder turns spaces into + and reserved characters into %XX, e.g. "my pw&1" becomes
     * my+pw%261. The catch only answers the checked exception and sends the raw value.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** A level the table has no value for is sent as the number itself. */
    private static String valueOf(String[] values, int level) {
        // A negative level, one past the end of the table, or a null slot all fall back to the
        // number, e.g. valueOf(FLICKER, 2) sends "2".
        return level >= 0 && level < values.length && values[level] != null ? values[level] : String.valueOf(level);
    }

    // Device information and state.

    public void getRecorderMenu(Context context, StringCallback callback) {
        // getSettings delegates here, so both read the same menu reply with one Camera.Menu line
        // per setting.
        send(context, "/cgi-bin/menu", callback);
    }

    public void getSettings(Context context, StringCallback callback) {
        getRecorderMenu(context, callback);
    }

    /**
     * getFwVersion delegates here.
     */
    public void getFirmwareVersion(Context context, StringCallback callback) {
        send(context, "/cgi-bin/get?property=FWversion", callback);
    }

    public void getFwVersion(Context context, StringCallback callback) {
        getFirmwareVersion(context, callback);
    }

    /**
     * A reply that carries the device id contains Command.PRODUCT_MARKER followed by it.
     */
    public void getProductInfo(Context context, StringCallback callback) {
        send(context, "/cgi-bin/get?property=DeviceID", callback);
    }

    /**
     * getSdInfo delegates here.
     */
    public void getSdStatus(Context context, StringCallback callback) {
        send(context, "/cgi-bin/get?property=SDInfo", callback);
    }

    public void getSdInfo(Context context, StringCallback callback) {
        getSdStatus(context, callback);
    }

    public void getRearStatus(Context context, StringCallback callback) {
        send(context, "/cgi-bin/get?property=RearStarus", callback);
    }

    /**
     * getRecordStatus delegates here; the reply reports the record state in a
     * Camera.Preview.MJPEG.status.record line.
     */
    public void queryRecordStatus(Context context, StringCallback callback) {
        send(context, "/cgi-bin/get?property=record", callback);
    }

    public void getRecordStatus(Context context, StringCallback callback) {
        queryRecordStatus(context, callback);
    }

    /** Record state, rear camera and SD card in one reply. */
    public void getStatus(Context context, StringCallback callback) {
        // One request in place of the separate record, rear and SD queries.
        send(context, "/cgi-bin/status", callback);
    }

    /**
     * Tagged with AppEnvironment.heartbeatKey like sendHeartbeat, so cancelling that tag stops
     * both. interval and id go out as plain numbers, and sendHeartbeat sends neither.
     */
    public void heartbeat(Context context, int interval, int id, StringCallback callback) {
        send(context, "/cgi-bin/heartbeat?interval=" + interval + "&id=" + id, AppEnvironment.heartbeatKey, callback);
    }

    public void sendHeartbeat(Context context, StringCallback callback) {
        send(context, "/cgi-bin/heartbeat", AppEnvironment.heartbeatKey, callback);
    }

    // Modes: preview (live stream and recording), playback (file browsing), setting.

    public void startPreview(Context context, StringCallback callback) {
        // Tagged "setStreamStatus", the same tag setStream uses, so cancelling that tag covers
        // both; switchToPreview sends the same path untagged.
        send(context, "/cgi-bin/mode?set=preview", "setStreamStatus", callback);
    }

    /**
     * exitPlayback, notifyActivityPaused and exitSetting all end up here.
     */
    public void switchToPreview(Context context, StringCallback callback) {
        send(context, "/cgi-bin/mode?set=preview", callback);
    }

    public void exitPlayback(Context context, StringCallback callback) {
        switchToPreview(context, callback);
    }

    /** Sent when the app leaves the foreground, so the DVR goes back to preview. */
    public void notifyActivityPaused(Context context, StringCallback callback) {
        switchToPreview(context, callback);
    }

    /**
     * openPlayback, requestPlaybackMode and switchToPlayback all delegate here.
     */
    public void enterPlayback(Context context, StringCallback callback) {
        send(context, "/cgi-bin/mode?set=playback", callback);
    }

    public void openPlayback(Context context, StringCallback callback) {
        enterPlayback(context, callback);
    }

    public void requestPlaybackMode(Context context, StringCallback callback) {
        enterPlayback(context, callback);
    }

    public void switchToPlayback(Context context, StringCallback callback) {
        enterPlayback(context, callback);
    }

    /**
     * Setting mode is left through exitSetting, which is the same request as entering preview.
     */
    public void enterSetting(Context context, StringCallback callback) {
        send(context, "/cgi-bin/mode?set=setting", callback);
    }

    public void exitSetting(Context context, StringCallback callback) {
        switchToPreview(context, callback);
    }

    // Recording, capture and cameras.

    public void startRecord(Context context, StringCallback callback) {
        // Start and stop are separate requests, and neither checks the DVR's current state first.
        send(context, "/cgi-bin/record?action=start", callback);
    }

    public void stopRecord(Context context, StringCallback callback) {
        send(context, "/cgi-bin/record?action=stop", callback);
    }

    /**
     * Takes a Command instead of a Context, so it uses that instance's cached address, which is
     * stale if another Command changed the setting after this one's last init.
     */
    public void getPhotoShot(Command command, StringCallback callback) {
        send(command.getIp(), "/cgi-bin/capture?type=photo", null, callback);
    }

    /**
     * Same addressing as getPhotoShot; only the capture type differs.
     */
    public void getVideoShot(Command command, StringCallback callback) {
        send(command.getIp(), "/cgi-bin/capture?type=video", null, callback);
    }

    /** Locks the current recording: the DVR moves it to its event folder. */
    public void lockVideo(Context context, StringCallback callback) {
        send(context, "/cgi-bin/lock", callback);
    }

    /** true asks for the rear camera, false for the front one. */
    public void switchCamera(Context context, boolean rear, StringCallback callback) {
        // The camera ids match Command's camera URLs: 0 is the front camera and 1 the rear.
        send(context, "/cgi-bin/camera?id=" + (rear ? 1 : 0), callback);
    }

    // Files on the SD card.

    /**
     * Lists count files of a kind from offset from, newest first. type: 1 and 7 recordings, 3 events,
     * 6 and 2 photos, 5 shared clips; camera 1 is the rear camera, any other value the front one.
     */
    public void getFileList(Context context, int type, int from, int count, StringCallback callback, String tag, int camera) {
        // All values go out as unencoded decimal numbers, and the tag groups the request for
        // cancellation. For example, type=1&from=0&count=20&camera=0 asks for the 20 newest front
        // recordings, answered in the XML that ListParser reads.
        send(context, "/cgi-bin/list?type=" + type + "&from=" + from + "&count=" + count + "&camera=" + camera, tag, callback);
    }

    /**
     * requestList and requestFileList send exactly the getFileList request.
     */
    public void requestList(Context context, int type, int from, int count, StringCallback callback, String tag, int camera) {
        getFileList(context, type, from, count, callback, tag, camera);
    }

    public void requestFileList(Context context, int type, int from, int count, StringCallback callback, String tag, int camera) {
        getFileList(context, type, from, count, callback, tag, camera);
    }

    /** path is the file's path on the DVR, e.g. "/SD/Video/F/20240101120000.MP4". */
    public void deleteFile(Context context, String path, String tag, StringCallback callback) {
        // The path is encoded, so its slashes go out as %2F, e.g. /SD/Video/F/x.MP4 becomes
        // %2FSD%2FVideo%2FF%2Fx.MP4.
        send(context, "/cgi-bin/delete?path=" + encode(path), tag, callback);
    }

    /**
     * Without a tag of its own, the request is grouped under "del_tag".
     */
    public void deleteFile(Context context, String path, StringCallback callback) {
        deleteFile(context, path, "del_tag", callback);
    }

    public void deleteRequest(Context context, String path, String tag, StringCallback callback) {
        deleteFile(context, path, tag, callback);
    }

    /**
     * startFormat delegates here; the DVR erases the card when it carries the command out.
     */
    public void formatSdcard(Context context, StringCallback callback) {
        send(context, "/cgi-bin/format", callback);
    }

    public void startFormat(Context context, StringCallback callback) {
        formatSdcard(context, callback);
    }

    // Settings; each value is read back in the menu as Camera.Menu.<property>=<value>.

    public void resetDefault(Context context, StringCallback callback) {
        // All settings go back at once, so the menu must be read again to see the new values.
        send(context, "/cgi-bin/reset", callback);
    }

    /** Sets the DVR's clock to the phone's. */
    public void setCameraTime(Command command, StringCallback callback) {
        // The phone's default time zone is used, and Locale.US keeps the fourteen digits ASCII
        // whatever the phone's language, so the value needs no encoding.
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        send(command.getIp(), "/cgi-bin/set?property=TimeSettings&value=" + now, null, callback);
    }

    /**
     * The bit rate goes out encoded, exactly as given; setBitRate delegates here.
     */
    public void requestRate(Context context, String bitRate, StringCallback callback) {
        set(context, "Bitrate", bitRate, callback);
    }

    public void setBitRate(Context context, String bitRate, StringCallback callback) {
        requestRate(context, bitRate, callback);
    }

    /**
     * Unlike requestRate, this adds a stream number, sends both numbers unencoded and uses the
     * "setStreamStatus" tag it shares with startPreview.
     */
    public void setStream(Context context, int bitRate, int stream, StringCallback callback) {
        send(context, "/cgi-bin/set?property=Bitrate&value=" + bitRate + "&stream=" + stream, "setStreamStatus", callback);
    }

    /**
     * The password is encoded, so characters such as & or = cannot split the query.
     */
    public void setWifiPassword(Context context, String password, StringCallback callback) {
        set(context, "PWD", password, callback);
    }

    /**
     * The code is sent as given, encoded, with no table.
     */
    public void setMirrorFlip(Context context, String code, StringCallback callback) {
        set(context, "MirrorFlip", code, callback);
    }

    /**
     * For example, level 13 sends 1440P30FPS and level 8 sends "8".
     */
    public void setVideoResolution(Context context, int level, StringCallback callback) {
        set(context, "VideoRes", valueOf(VIDEO_RES, level), callback);
    }

    /**
     * Levels 3 to 5 send 5MP, 3MP and 2MP; lower levels go out as their numbers.
     */
    public void setImageSize(Context context, int level, StringCallback callback) {
        set(context, "ImageRes", valueOf(IMAGE_SIZE, level), callback);
    }

    /**
     * Level 0 sends OFF and level 2 sends LEVEL2.
     */
    public void setGSensor(Context context, int level, StringCallback callback) {
        set(context, "GSensor", valueOf(G_SENSOR, level), callback);
    }

    /**
     * With OFF_ON, 0 sends OFF, 1 sends ON and any other level its number; the next five settings
     * map the same way.
     */
    public void setParkGuard(Context context, int level, StringCallback callback) {
        set(context, "ParkingGuard", valueOf(OFF_ON, level), callback);
    }

    public void setGesturePhoto(Context context, int level, StringCallback callback) {
        set(context, "GesturePhoto", valueOf(OFF_ON, level), callback);
    }

    public void setSoundRecord(Context context, int level, StringCallback callback) {
        set(context, "SoundRecord", valueOf(OFF_ON, level), callback);
    }

    public void setWarnSound(Context context, int level, StringCallback callback) {
        set(context, "WarnSound", valueOf(OFF_ON, level), callback);
    }

    public void setSnapSound(Context context, int level, StringCallback callback) {
        set(context, "SnapSound", valueOf(OFF_ON, level), callback);
    }

    public void setTimeStamp(Context context, int level, StringCallback callback) {
        set(context, "RecStamp", valueOf(OFF_ON, level), callback);
    }

    /**
     * Level 2 sends 2MIN; level 4 has no entry and sends "4".
     */
    public void setVideoClipTime(Context context, int level, StringCallback callback) {
        set(context, "VideoClipTime", valueOf(CLIP_TIME, level), callback);
    }

    /**
     * Level 0 sends 1fps and level 3 sends OFF.
     */
    public void setTimeLapse(Context context, int level, StringCallback callback) {
        set(context, "Timelapse", valueOf(TIME_LAPSE, level), callback);
    }

    /**
     * Level 1 sends 12H and level 3 sends 8H.
     */
    public void setTimeLapsePowerOff(Context context, int level, StringCallback callback) {
        set(context, "TimelapsePowerOff", valueOf(TIME_LAPSE_POWER_OFF, level), callback);
    }

    /**
     * Level 0 sends 50Hz and level 1 sends 60Hz.
     */
    public void setFlicker(Context context, int level, StringCallback callback) {
        set(context, "Flicker", valueOf(FLICKER, level), callback);
    }

    /**
     * Volume has no table; the level itself is the value.
     */
    public void setVolume(Context context, int level, StringCallback callback) {
        set(context, "Volume", String.valueOf(level), callback);
    }

    /**
     * Level 0 sends KMH and level 1 sends MPH.
     */
    public void setSpeedUnit(Context context, int level, StringCallback callback) {
        set(context, "SpeedUnit", valueOf(SPEED_UNIT, level), callback);
    }

    /** The level is the speed-limit index: 0 off, 1..16 in km/h, 17..32 in mph, 33 off in mph. */
    public void setSpeedLimitAlert(Context context, int level, StringCallback callback) {
        set(context, "SpeedLimitAlert", String.valueOf(level), callback);
    }

    /** The level is the time-zone index: 0 is GMT-12:00, 12 GMT+00:00, 26 GMT+14:00. */
    public void setTimeZone(Context context, int level, StringCallback callback) {
        set(context, "TimeZone", String.valueOf(level), callback);
    }

    /**
     * Because TIME_SYNC is reversed, level 0 turns sync on.
     */
    public void setTimeSync(Context context, int level, StringCallback callback) {
        set(context, "TimeSync", valueOf(TIME_SYNC, level), callback);
    }
}
