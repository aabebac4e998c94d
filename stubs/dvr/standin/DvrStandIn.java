/*
 * DVR stand-in: a plain stand-in for the Wi-Fi dashcam the app talks to. A device is not rebuilt;
 * this only lets the app run. It is a small HTTP server on 127.0.0.1 that answers every request
 * RequestManager sends from its own state (recording, mode, camera, settings, SD card), serves the
 * SD card's files from a folder it is given (the folder stands for /SD), and sends the UDP notices
 * the app listens for to loopback when its state changes. Plain JDK only, so it also runs by hand:
 *     java stubs/dvr/standin/DvrStandIn.java <port> <folder> [udp port]
 */
package dvr.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class DvrStandIn {
    /** The DVR's answer to a request it doesn't know (the app's AppEnvironment.notFoundPage). */
    public static final String NOT_FOUND = "<html><body><h1>404 Not Found</h1></body></html>";
    private static final String OK = "0\nOK\n", REFUSED = "709\n?\n";

    /** Settings and device information as the menu reports them, Camera.Menu.<key>=<value>. */
    private static final String[][] DEFAULTS = {
            {"DeviceType", "DVR_STANDIN"}, {"DeviceLanguage", "0"}, {"PlayBackMode", "0"},
            {"FWversion", "DVR:STANDIN:V1.0.0$1000001000"}, {"DeviceID", "DVR:STANDIN:1.0:standin:0001"},
            {"VideoRes", "1080P30"}, {"ImageRes", "5MP"}, {"GSensor", "LEVEL2"}, {"ParkingGuard", "OFF"},
            {"GesturePhoto", "OFF"}, {"WarnSound", "ON"}, {"SoundRecord", "ON"}, {"VideoClipTime", "1MIN"},
            {"SnapSound", "ON"}, {"RecStamp", "ON"}, {"Flicker", "50Hz"}, {"Timelapse", "OFF"},
            {"TimelapsePowerOff", "OFF"}, {"Volume", "5"}, {"MirrorFlip", "11"}, {"Bitrate", "2500000"},
            {"PWD", "12345678"}, {"SpeedUnit", "KMH"}, {"SpeedLimitAlert", "0"}, {"TimeZone", "12"},
            {"TimeSync", "ON"}};

    /** List type -> folder under the SD card: recordings, events, photos, shared clips. */
    private static final Map<String, String> FOLDERS = new HashMap<>();

    static {
        FOLDERS.put("1", "Video");
        FOLDERS.put("7", "Video");
        FOLDERS.put("3", "Event");
        FOLDERS.put("2", "Picture");
        FOLDERS.put("6", "Picture");
        FOLDERS.put("5", "Share");
    }

    private final HttpServer server;
    private final File root;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private int udpPort = 49142;
    private String mode = "PREVIEW";
    private boolean recording;
    private boolean sdCard = true;
    private boolean rearCamera = true;
    private int camera;
    private long clockOffset;
    private int heartbeats;

    /** Starts serving on 127.0.0.1:port (0 picks a free port) with folder as the SD card. */
    public DvrStandIn(int port, File folder) throws IOException {
        root = folder.getCanonicalFile();
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DvrStandIn dvr = new DvrStandIn(Integer.parseInt(args[0]), new File(args[1]));
        if (args.length > 2) {
            dvr.setUdpPort(Integer.parseInt(args[2]));
        }
        System.out.println("DVR stand-in on 127.0.0.1:" + dvr.getPort() + ", SD card " + dvr.root
                + ", UDP notices to 127.0.0.1:" + dvr.udpPort);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** How many heartbeats the app has sent. */
    public synchronized int getHeartbeats() {
        return heartbeats;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public void stop() {
        server.stop(0);
    }

    /** The card taken out or put back: the SD notice; without a card recording stops. */
    public synchronized void setSdCard(boolean inserted) {
        if (sdCard != inserted) {
            sdCard = inserted;
            notice("action=sd_status\nstatus=" + (inserted ? "ON" : "OFF") + "\n");
            if (!inserted) {
                setRecording(false);
            }
        }
    }

    /** The rear camera plugged or unplugged; unplugged while shown, the stream switches to the front one. */
    public synchronized void setRearCamera(boolean connected) {
        rearCamera = connected;
        if (!connected && camera == 1) {
            camera = 0;
            notice("set_stream=f\n");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/SD/")) {
            File file = resolve(path);
            if (file != null && file.isFile()) {
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/html", NOT_FOUND.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String answer;
        synchronized (this) {
            answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
        }
        // Like the device, unknown requests get the 404 page with status 200.
        String type = answer.startsWith("<?xml") ? "text/xml" : answer.equals(NOT_FOUND) ? "text/html" : "text/plain";
        reply(exchange, 200, type + "; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String path, Map<String, String> query) throws IOException {
        String property = query.get("property");
        switch (path) {
            case "/cgi-bin/menu":
                StringBuilder menu = new StringBuilder(OK).append(line("UIMode"));
                for (String key : settings.keySet()) {
                    menu.append(line(key));
                }
                return menu.append(line("SDInfo")).append(line("RearStarus")).append(line("record")).toString();
            case "/cgi-bin/get":
                String line = property == null ? null : line(property);
                return line == null ? NOT_FOUND : OK + line;
            case "/cgi-bin/status":
                return OK + line("record") + line("RearStarus") + line("SDInfo");
            case "/cgi-bin/set":
                String value = query.get("value");
                if ("TimeSettings".equals(property) && value != null) {
                    try {
                        clockOffset = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(value).getTime()
                                - System.currentTimeMillis();
                        return OK;
                    } catch (ParseException e) {
                        return REFUSED;
                    }
                }
                if (value == null || !settings.containsKey(property)) {
                    return REFUSED;
                }
                settings.put(property, value);
                return OK;
            case "/cgi-bin/reset":
                reset();
                return OK;
            case "/cgi-bin/mode":
                String set = query.get("set");
                if (!Arrays.asList("preview", "playback", "setting").contains(set)) {
                    return REFUSED;
                }
                mode = set.toUpperCase(Locale.US);
                return OK;
            case "/cgi-bin/record":
                boolean start = "start".equals(query.get("action"));
                if (start && !sdCard) {
                    return REFUSED;
                }
                setRecording(start);
                return OK;
            case "/cgi-bin/camera":
                String id = query.get("id");
                if (!"0".equals(id) && !("1".equals(id) && rearCamera)) {
                    return REFUSED;
                }
                camera = Integer.parseInt(id);
                return OK;
            case "/cgi-bin/capture":
                return sdCard && capture("video".equals(query.get("type"))) ? OK : REFUSED;
            case "/cgi-bin/lock":
                File clip = newest(folder("Video", camera));
                return sdCard && clip != null && move(clip, folder("Event", camera)) ? OK : REFUSED;
            case "/cgi-bin/list":
                String kind = FOLDERS.get(query.get("type"));
                return kind == null ? NOT_FOUND : list(kind, query);
            case "/cgi-bin/delete":
                File file = query.get("path") == null ? null : resolve(query.get("path"));
                return file != null && file.isFile() && file.delete() ? OK : REFUSED;
            case "/cgi-bin/format":
                if (!sdCard) {
                    return REFUSED;
                }
                setRecording(false);
                empty(root);
                notice("action=sd_format\nstatus=0\n");
                return OK;
            case "/cgi-bin/heartbeat":
                heartbeats++;
                return OK;
            default:
                return NOT_FOUND;
        }
    }

    /** One reply line for a state or setting name, or null for an unknown name. */
    private String line(String name) {
        switch (name) {
            case "record":
                return "Camera.Preview.MJPEG.status.record=" + (recording ? "Recording" : "Standby") + "\n";
            case "UIMode":
                return "Camera.Menu.UIMode=" + mode + "\n";
            case "SDInfo":
                return "Camera.Menu.SDInfo=" + (sdCard ? "ON" : "OFF") + "\n";
            case "RearStarus":
                return "Camera.Menu.RearStarus=" + (rearCamera ? "ON" : "OFF") + "\n";
            default:
                return settings.containsKey(name) ? "Camera.Menu." + name + "=" + settings.get(name) + "\n" : null;
        }
    }

    private void reset() {
        settings.clear();
        for (String[] setting : DEFAULTS) {
            settings.put(setting[0], setting[1]);
        }
    }

    private void setRecording(boolean on) {
        if (recording != on) {
            recording = on;
            notice("action=record\nstatus=" + (on ? "1" : "0") + "\n");
        }
    }

    /** A photo of the current camera, or a clip: the newest recording copied to the shared folder. */
    private boolean capture(boolean video) throws IOException {
        if (video) {
            File clip = newest(folder("Video", camera));
            if (clip == null) {
                return false;
            }
            File share = folder("Share", 0);
            share.mkdirs();
            Files.copy(clip.toPath(), new File(share, clip.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        File dir = folder("Picture", camera);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + clockOffset));
        File photo = new File(dir, stamp + ".JPG");
        for (int n = 1; photo.exists(); n++) {
            photo = new File(dir, stamp + "_" + n + ".JPG");
        }
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(camera == 0 ? Color.DARK_GRAY : Color.BLUE);
        graphics.fillRect(0, 0, 160, 90);
        graphics.dispose();
        return ImageIO.write(image, "jpg", photo);
    }

    /** The file-list reply: count files from offset from, newest (highest name) first. */
    private String list(String kind, Map<String, String> query) {
        List<File> files = new ArrayList<>();
        File[] listed = folder(kind, "1".equals(query.get("camera")) ? 1 : 0).listFiles(File::isFile);
        if (sdCard && listed != null) {
            files.addAll(Arrays.asList(listed));
        }
        files.sort((a, b) -> b.getName().compareTo(a.getName()));
        int from = Math.min(Math.max(number(query.get("from")), 0), files.size());
        int to = Math.min(from + Math.max(number(query.get("count")), 0), files.size());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list total=\"")
                .append(files.size()).append("\">\n");
        for (File file : files.subList(from, to)) {
            String path = "/SD/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
            xml.append("<file path=\"").append(path.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                    .append("\" size=\"").append(file.length()).append("\"/>\n");
        }
        return xml.append("</list>\n").toString();
    }

    private File folder(String kind, int cameraId) {
        return new File(new File(root, kind), cameraId == 1 ? "R" : "F");
    }

    private static File newest(File dir) {
        File newest = null;
        File[] files = dir.listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            if (newest == null || file.getName().compareTo(newest.getName()) > 0) {
                newest = file;
            }
        }
        return newest;
    }

    private static boolean move(File file, File dir) {
        dir.mkdirs();
        return file.renameTo(new File(dir, file.getName()));
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                empty(file);
            }
            file.delete();
        }
    }

    /**
     * A device path such as /SD/Video/F/x.MP4 as a file inside the folder, or null outside it. A
     * photo is also found by its bare name, /SD/Picture/x.JPG or /SD/Snapshot/x.JPG, in either
     * camera's folder.
     */
    private File resolve(String devicePath) throws IOException {
        if (!devicePath.startsWith("/SD/")) {
            return null;
        }
        File file = new File(root, devicePath.substring(4)).getCanonicalFile();
        String name = devicePath.replaceFirst("^/SD/(Picture|Snapshot)/", "");
        for (int camera = 0; camera < 2 && !file.exists() && !name.equals(devicePath) && !name.contains("/"); camera++) {
            file = new File(folder("Picture", camera), name).getCanonicalFile();
        }
        return file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    /**
     * A UDP notice to the app on loopback: key=value lines and then CHKSUM=<sum of the char codes
     * of everything before it>, with nothing after the number.
     */
    private void notice(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum += c;
        }
        byte[] data = (body + "CHKSUM=" + sum).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), udpPort));
        } catch (IOException e) {
            System.err.println("DVR stand-in: notice not sent: " + e);
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
