/*
 * An Android service that runs a background thread listening for UDP datagrams on a fixed port.
 * Each message that passes the checksum is handed, as text, to a process-wide static Callback.
 * onCreate starts the UDPThread, and the static running flag is the only stop signal: the thread's
 * loop reads it and onDestroy clears it. Each blocking receive is wrapped in a Wi-Fi multicast
 * lock, so the device keeps accepting broadcast and multicast traffic while it waits. Messages
 * that fail the checksum are logged and dropped.
 */
package com.vallator.dvr.ui.device;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;

public class UdpService extends Service {
    private final static String logTag = "UdpService";
    private Timer timer = null;
    public static final String SERVICE_NAME = "com.lql.service.ServiceDemo";
    /**
     * This flag is static and shared by every UDPThread, so a thread keeps looping only while it
     * is true. onCreate sets it just before each start.
     */
    public static boolean running = true;

    public UdpService() {
        super();
    }

    public int count = 0;


    public static void setRunning(boolean running) {
        UdpService.running = running;
    }


    /**
     * call from service when data received OK
     */
    public interface Callback {
        void onData(String data);
    }

    public  interface Listener {
        void onCommand(String cmd);

        void onStatusChange(String action, boolean value);

        void onError(String errMsg);
    }

    /**
     * Because this is static, whichever component registered last receives the events for the
     * whole process.
     */
    public static Listener listener;

    /**
     * onData is invoked on the receive thread, not the main thread, so receivers must switch
     * threads before touching views.
     */
    public static Callback callback;

    public static void setListener(Listener listener) {
        UdpService.listener = listener;
    }

    public static void setCallback(Callback callback) {
        UdpService.callback = callback;
    }


    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(logTag, " onBind");
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.d(logTag, "onStreamStatus onCreate");
        // A previous receiver is stopped by clearing the shared flag and interrupting it, and then
        // a fresh one is started. setRunning(true) must come before start, or the new thread would
        // leave its loop at once.
        if (receiveThread!=null){
            setRunning(false);
            receiveThread.interrupt();
            receiveThread=null;

            receiveThread = new UDPThread();
            setRunning(true);
            receiveThread.start();
        }else {
            receiveThread = new UDPThread();
            setRunning(true);
            receiveThread.start();
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the receive loop end after its current receive returns or times
        // out. The thread's finally block then releases the lock and closes the socket.
        running = false;
        LogUtils.d("onStreamStatus ---this is onDestroy----server");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startid) {
        LogUtils.d(logTag, " onStart");
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(logTag, " onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * UDP listening thread that receives UDP messages.
     */

    UDPThread receiveThread;

    public static class UDPThread extends Thread {

        /**
         * These are the results of parseInfoStatus. NEW means ticket or time changed, OLD means
         * both match the stored values, and BAD means either value could not be parsed.
         */
        enum INFO_STATUS {OLD, NEW, BAD}

        public static final String STATUS_PREFIX = "status=";
        public static final String ACTION_PREFIX = "action=";
        public static final String PATH_PREFIX = "path=";
        public static final String VALUE_ONE = "1";
        public static final String FORMAT_SD_DONE_MSG = "FORMAT_SD_DONE";
        public static final String VALUE_ZERO = "0";
        public static final String CMD_SET_STREAM_STATUS = "set_stream_status";
        public static final String CMD_UPDATE_FW = "update_fw";
        public static final String CMD_VENDOR_INFO = "vendor_info";
        public static final String CMD_LOCK_VIDEO = "lock_video";
        public static final String CMD_CAPTURE_VIDEO = "capture_video";
        public static final String CMD_CAPTURE_PIC = "capture_pic";
        public static final String CMD_SD_FORMAT = "sd_format";
        private final int port = 49142;
        private WifiManager.MulticastLock multicastLock;
        private DatagramSocket socket = null;
        private DatagramPacket packet;
        /**
         * A datagram longer than 4096 bytes is cut to the buffer size, and DatagramSocket discards
         * the rest.
         */
        private byte[] buffer = new byte[4096];
        private int ticket;
        private int time;
        private String address = "0.0.0.0";


        /**
         * Returns 0 when the checksum matches or the message is exempt from checking.
         */
        private int checkChecksum(String fullCmd) {
            try {
                // These known messages are accepted without a checksum by returning 0 before any
                // parsing.
                if (fullCmd.contains(CMD_SD_FORMAT)) return 0;
                if (fullCmd.contains("action=record\nstatus=0\n")) return 0;
                if (fullCmd.contains("action=record\nstatus=1\n")) return 0;
                if (fullCmd.contains("set_stream=f")) return 0;
                if (fullCmd.contains("set_stream=b")) return 0;
                // The checksum is the sum of the char values of everything before CHKSUM=,
                // subtracted from the number that follows it. For example, "a=1" plus a newline
                // sums to 97+61+49+10=217, so that text followed by CHKSUM=217 yields 0, and any
                // mismatch gives a non-zero result. A missing CHKSUM= or trailing text after the
                // digits makes split or parseInt throw, which yields 1.
                String realCmdString = fullCmd.split("CHKSUM=")[0];
                int calculatedSum = Integer.parseInt(fullCmd.split("CHKSUM=")[1]);
                char[] cmdStringMessage = realCmdString.toCharArray();
                int cmdsize = cmdStringMessage.length;
                for (int i = 0; i < cmdsize; i++) {
                    calculatedSum = calculatedSum - cmdStringMessage[i];
                }
                return calculatedSum;
            } catch (Exception e) {
                return 1;
            }
        }


        /**
         * The constructor runs on the caller's thread, here the service's onCreate, so the socket
         * is opened before the thread starts. The lock field is always null in a new instance, so
         * a new lock is created each time.
         */
        public UDPThread() {
            if (multicastLock == null) {
                multicastLock = ((WifiManager) DvrApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("udp");
            }
            openSocket();
        }


        public void openSocket() {
            if (socket != null) return;
            try {
                packet = new DatagramPacket(buffer, buffer.length);
                InetAddress broadcastAddress = InetAddress.getByName(address);
                socket = new DatagramSocket(port, broadcastAddress);
                socket.setBroadcast(true);
                socket.setSoTimeout(1000);
            } catch (IOException e) {
            }
        }

        @Override
        public void finalize() throws Throwable {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        }

        private INFO_STATUS parseInfoStatus(String data) {
            try {
                // The value is taken from the text between ticket= and the next newline, and
                // likewise for time=. For example, ticket=5 and time=30 on separate lines yield 5
                // and 30. A missing key throws an index error, which is reported as BAD. Both
                // fields start at 0, so a first message with both values 0 counts as OLD.
                int tmpTicket = Integer.parseInt(data.split("ticket=")[1].split("\n")[0]);
                int tmpTime = Integer.parseInt(data.split("time=")[1].split("\n")[0]);
                if (ticket != tmpTicket || time != tmpTime) {
                    ticket = tmpTicket;
                    time = tmpTime;
                    return INFO_STATUS.NEW;
                } else {
                    return INFO_STATUS.OLD;
                }
            } catch (Exception e) {
                return INFO_STATUS.BAD;
            }
        }

        @Override
        public void run() {
            super.run();
            try {
                while (running) {
                    try {
                        if (socket == null) {
                            packet = new DatagramPacket(buffer, buffer.length);
                            InetAddress broadcastAddress = InetAddress.getByName(address);
                            socket = new DatagramSocket(port, broadcastAddress);

                        }
                        // The lock is taken before each blocking receive and released once a
                        // packet arrives or the wait times out, so it is held only while waiting.
                        multicastLock.acquire();
                        // receive shrinks the packet length to the size of the last datagram, so
                        // it is reset to the full buffer before every call.
                        packet.setLength(buffer.length);
                        socket.receive(packet);
                        String data = toText(packet);
                        multicastLock.release();
                        LogUtils.log("onStreamStatus===alive=" + running);
                        // A result of zero means the message is valid or exempt. If no callback is
                        // registered, the message is simply dropped.
                        if (checkChecksum(data) == 0) {
                            if (callback != null) {
                                callback.onData(data);
                            } else {
                                continue;
                            }
                        } else {
                            LogUtils.log("Check sum Error or Data Lost!!!");
                        }
                    } catch (InterruptedIOException timeout) {
                        multicastLock.release();
                    }
                }
            } catch (IOException e) {
                // Any other I/O error ends the loop and the thread. The finally block releases a
                // lock that is still held and closes the socket.
                LogUtils.log("IOException ---> " + e);
                openSocket();
            } finally {
                LogUtils.log("==CLOSE SOCKET===" + running);
                if (multicastLock.isHeld()) {
                    multicastLock.release();
                }
                if (socket != null) {
                    socket.close();
                }
                socket = null;
            }
        }

        String toText(DatagramPacket packet) {
            // Only the received bytes are decoded, using the platform default charset.
            return new String(packet.getData(), 0, packet.getLength());
        }
    }
}
