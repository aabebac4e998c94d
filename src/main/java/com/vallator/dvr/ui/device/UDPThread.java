/*
 * Listens on UDP port 49142 on every local address for device notifications and forwards picture,
 * video and SD-format events to listeners. run receives each datagram into a shared 4096-byte
 * buffer, turns it into text, checks its trailing checksum, and passes valid text to
 * dispatchMessage, which reads "action=" and then "path=" or "status=". The socket, buffer,
 * packet, running flag and SD listener are static, so every instance shares them, and openSocket
 * does nothing while a socket exists. A 500 ms receive timeout lets the loop recheck running, and
 * the finally block closes and clears the socket when the loop ends.
 */
package com.vallator.dvr.ui.device;

import android.net.wifi.WifiManager;

import com.vallator.dvr.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPThread extends Thread {
    
    private static String TAG = "demo_recorder";
    
    public final static String ACTION_PREFIX = "action=";
    public final static String STATUS_PREFIX = "status=";
    public final static String PATH_PREFIX = "path=";
    
    public final static String ACTION_VENDOR_INFO = "vendor_info";
    public final static String ACTION_CAPTURE_PIC = "capture_pic";
    public final static String ACTION_CAPTURE_VIDEO = "capture_video";
    public final static String ACTION_SD_FORMAT = "sd_format";
    
    public final static String SD_FORMAT_DONE = "FORMAT_SD_DONE";
    
    public final static String TRUE_VALUE= "1";
    public final static String SUCCESS_VALUE = "0";
    private final String host;
    private final int port = 49142;

    /**
     * The last ticket/time pair parseStatus saw, shared by all instances; starting at 0 means a
     * first message with ticket=0 and time=0 reads as OLD.
     */
    private static int lastTicket = 0;
    private static int lastTime = 0;
    public static boolean running = true;
    private static DatagramSocket datagramSocket;
    private static byte[] buffer = new byte[4096];
    private static DatagramPacket packet;

    enum INFO_STATUS {OLD, NEW, BAD}

    /**
     * Reads the integers after "ticket=" and "time=", each up to the next newline; a missing field
     * or non-number gives BAD. The same pair as last time gives OLD, otherwise the pair is stored
     * and NEW returned, e.g. "ticket=5\ntime=10" twice gives NEW then OLD.
     */
    private INFO_STATUS parseStatus(String info) {
        int ticket = -1;
        int time = -1;
        try {
            ticket = Integer.parseInt(info.split("ticket=")[1].split("\n")[0]);
            time = Integer.parseInt(info.split("time=")[1].split("\n")[0]);
        } catch (Exception e) {
            return INFO_STATUS.BAD;
        }

        if (lastTicket == ticket && lastTime == time) {
            return INFO_STATUS.OLD;
        } else {
            lastTicket = ticket;
            lastTime = time;
            return INFO_STATUS.NEW;
        }
    }

    /**
     * Subtracts every character code before "CHKSUM=" from the number after it, so 0 means a
     * match: "ab" followed by "CHKSUM=195" gives 195-97-98=0. A missing marker or bad number
     * returns 1, which run treats as a failure.
     */
    private int verifyChecksum(String info) {
        try {
            String[] parts = info.split("CHKSUM=");
            int checksum = Integer.parseInt(parts[1]);
            for (char c : parts[0].toCharArray()) {
                checksum -= c;
            }
            return checksum;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Binding to the wildcard address lets datagrams arriving on any interface reach the socket.
     */
    public UDPThread(WifiManager wifiManager) {
        host = "0.0.0.0";
        openSocket();
    }

    /**
     * The 500 ms timeout makes receive throw SocketTimeoutException, an InterruptedIOException,
     * twice a second, which run skips so it can recheck running.
     */
    public void openSocket() {
        if(datagramSocket != null){
            return;
        }
        try {
            packet = new DatagramPacket(buffer, buffer.length);
            datagramSocket = new DatagramSocket(port, InetAddress.getByName(host));
            datagramSocket.setBroadcast(true);
            datagramSocket.setSoTimeout(500);
            LogUtils.print(host + "===Create DatagramSocket Successfully!");
        } catch (IOException e) {
            LogUtils.print(e + "===Create DatagramSocket Failed!");
        }
    }
    /**
     * Clears the static flag and closes the shared socket, which stops the loop for every
     * instance.
     */
    @Override
    public void finalize() throws Throwable {
        running = false;
        if(datagramSocket != null) {
            datagramSocket.close();
        }
        datagramSocket = null;
        
    }

    @Override
    public void run() {
        super.run();
        try {
            while (running) {
                try {
                    if (datagramSocket == null) {
                        packet = new DatagramPacket(buffer, buffer.length);
                        datagramSocket = new DatagramSocket(port, InetAddress.getByName(host));
                    }
                    // receive shrinks the packet length to the last datagram's size, so it is
                    // reset each time; otherwise a later, longer datagram would be cut short.
                    packet.setLength(buffer.length);
                    datagramSocket.receive(packet);
                    String dataStr = packetToString(packet);
                    LogUtils.print("== GET DATA-----"+dataStr);
                    int checksum = verifyChecksum(dataStr);
                    // it computed to 0 if the check is successful
                    if (checksum == 0) {
                        dispatchMessage(dataStr);
                    } else {
                        LogUtils.print("Check sum Error or Data Lost!!!");
                    }
                } catch (InterruptedIOException ex) {
                    continue;
                } catch (IOException e) {
                    LogUtils.print("IOException ---> "+e);
                    openSocket();
                    break;
                }
            }
        } finally {
            LogUtils.print("==CLOSE SOCKET==="+running);
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            datagramSocket = null;
        }
    }
    
    /**
     * Decodes only the received bytes, up to getLength, using the platform default charset.
     */
    static String packetToString(DatagramPacket packet) {
        return new String(packet.getData(), 0, packet.getLength());
    }
    
    public interface CaptureListener {
        void onPictureCaptured(String path);
        void onVideoCaptured(String path);
    }
    
    public interface SdFormatListener {
        void onResult(boolean isSuccess);
    }
    
    /**
     * Matches on the text after the first "action=", testing capture_pic, then capture_video, then
     * sd_format, so one message fires at most one listener; SD success means the status value
     * equals "0". Listeners are called on this thread, not the UI thread.
     */
    public void dispatchMessage(String action) {
        
        String[] splitsForActionType = action.split(ACTION_PREFIX);
        if(splitsForActionType.length > 1 && splitsForActionType[1].contains(ACTION_CAPTURE_PIC)){
            String splitForPath = fieldValue(action, PATH_PREFIX);
            if(splitForPath != null && captureListener != null) {
                captureListener.onPictureCaptured(splitForPath);
            }
            
        } else if(splitsForActionType.length > 1 && splitsForActionType[1].contains(ACTION_CAPTURE_VIDEO)){
            String splitForPath = fieldValue(action, PATH_PREFIX);
            if(splitForPath != null && captureListener != null) {
                captureListener.onVideoCaptured(splitForPath);
            }
        }else if(splitsForActionType.length > 1 && splitsForActionType[1].contains(ACTION_SD_FORMAT)){
            String splitForStatus = fieldValue(action, STATUS_PREFIX);
            if(splitForStatus != null && sdFormatListener != null) {
                sdFormatListener.onResult(splitForStatus.equals(SUCCESS_VALUE));
            }
        }
        
    }

    /**
     * split treats prefix as a regex, which matches literally for the prefixes used here. "x
     * path=" yields one part and returns null; "path=\n" leaves no lines after trailing empties
     * are dropped, giving "".
     */
    private static String fieldValue(String message, String prefix) {
        String[] parts = message.split(prefix);
        if (parts.length < 2) {
            return null;
        }
        String[] lines = parts[1].split("\n");
        return lines.length > 0 ? lines[0] : "";
    }
    
    /**
     * Sets the static flag, so it stops or allows the loop of every instance.
     */
    public void setRunning(boolean running) {
        UDPThread.running = running;
    }
    
    /**
     * Held per instance, while sdFormatListener below is static and shared by all instances.
     */
    public CaptureListener captureListener;

    public void setCaptureListener(CaptureListener listener) {
        this.captureListener = listener;
    }
    public static SdFormatListener sdFormatListener;
    public static void setSdFormatListener(SdFormatListener listener) {
        sdFormatListener = listener;
    }
}
