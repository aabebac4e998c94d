/*
 * Declares the operations of a networked device client in one interface: recording, capture,
 * playback and live view, stream opening, file download, status queries, and many paired get and
 * set calls for device parameters. Nearly every operation takes an okhttp-utils StringCallback,
 * through which a string response is delivered, and most also take an Android Context. Only a few
 * calls hand back a value directly (Strings, a DeviceStatus, StreamHandles or a boolean), so the
 * void calls that take a callback can report only through it.
 */
package dvr.oneed.com.ait_wifi_lib.api;

import android.content.Context;
import android.view.SurfaceView;

import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.bean.DeviceStatus;
import dvr.oneed.com.ait_wifi_lib.stream.StreamHandle;
import dvr.oneed.com.ait_wifi_lib.config.Command;
import dvr.oneed.com.ait_wifi_lib.utils.listener.ProgressListener;

public interface DeviceApi {
    void startRecord(Context context,StringCallback listener);
    void stopRecord(Context context,StringCallback listener);
    void startCapture(Context context,StringCallback listener);
    /**
     * startPlayback takes a media path and a SurfaceView to render into, and returns a String as
     * well as answering through the callback.
     */
    String startPlayback(String path, SurfaceView rendererView, StringCallback listener);
    /**
     * setResolution is the only setter taking two ints, a stream id and a resolution id, rather
     * than one value.
     */
    void setResolution(Context context,int streamId,int resId,StringCallback listener);
    void stopCapture(Context context,StringCallback listener);
    /**
     * sendCommand, fetchItem and removeItem are the only calls taking a Command object and no
     * Context; sendCommand and fetchItem also return a String.
     */
    String sendCommand(Command cmd,StringCallback listener);
    /**
     * FileCallBack is the okhttp-utils callback that writes a response body to a file and reports
     * progress, so downloadFile is the one transfer call not answered with a string; it still
     * returns a String itself.
     */
    String downloadFile(Context context, String storagePath, String fileName, FileCallBack listener);
    /**
     * queryStatus returns a DeviceStatus directly while also taking a StringCallback, so the
     * signature offers both a value and a string response.
     */
    DeviceStatus queryStatus(StringCallback listener);
    void queryDetails(StringCallback listener);
    void queryInfo(StringCallback listener);
    void setOption(Context context,int optionNumber,StringCallback listener);
    void setSpeed(Context context,int w,StringCallback listener);
    void setMode(Context context,int mode,StringCallback listener);
    void setNamedValue(Context context,String command, String value,StringCallback listener);
    void removeNamed(Context context,String mDeleteCommand, StringCallback listener);
    void applyNamed(Context context,String command,StringCallback listener);
    void setNamedOption(Context context,String command,StringCallback listener);
    void setLevel(Context context,int level,StringCallback listener);
    void getSettings(Context context,StringCallback listener);
    void resetSettings(Context context,StringCallback listener);
    void setToggle(Context context,boolean isOn,StringCallback listener);
    void getRate(Context context,StringCallback listener);
    void getFlag(Context context,StringCallback listener);
    void getNamedFlag(Context context,String command, StringCallback listener);
    void setFlag(Context context,int value,StringCallback listener);
    void setRate(Context context,int rateNumber,StringCallback listener);
    void clearState(Context context,StringCallback listener);
    void setFocus(Context context,int focus,StringCallback listener);
    void setContrast(Context context,int contrast,StringCallback listener);
    void setVolume(Context context,int value,StringCallback listener);
    void setAngle(Context context,int angle,StringCallback listener);
    void setZoom(Context context,int zoom,StringCallback listener);
    void setPan(Context context,int pan,StringCallback listener);
    void setTilt(Context context,int tilt,StringCallback listener);
    void setBrightness(Context context,int brightness,StringCallback listener);
    void getBrightness(Context context,StringCallback listener);
    void setSaturation(Context context,int saturation,StringCallback listener);
    void setSharpness(Context context,int sharpness,StringCallback listener);
    void deleteNamed(Context context,String command,StringCallback listener);
    void updateNamed(Context context,String command,String value,StringCallback listener);
    /**
     * openChannel selects by an int channel and returns a StreamHandle; closeChannel takes no
     * channel argument.
     */
    StreamHandle openChannel(Context context,int channel,StringCallback listener);
    void closeChannel(Context context,StringCallback listener);
    void getPan(Context context,StringCallback listener);
    void getTilt(Context context,StringCallback listener);
    void getZoom(Context context,StringCallback listener);
    void getAngle(Context context,StringCallback listener);
    void getSharpness(Context context,StringCallback listener);
    void getContrast(Context context,StringCallback listener);
    void getSaturation(Context context,StringCallback listener);
    void getVolume(Context context,StringCallback listener);
    void getSpeed(Context context,StringCallback listener);
    void getFocus(Context context,StringCallback listener);
    void setCount(Context context,int amount,StringCallback listener);

    /**
     * init and release are the only calls taking just a Context, with neither a callback nor a
     * return value.
     */
    void init(Context context);
    void release(Context context);

    /**
     * startLiveView renders into the given SurfaceView and returns a boolean, the only boolean
     * result in the interface.
     */
    boolean startLiveView( Context context,SurfaceView renderer, StringCallback listener);

    void stopStream(Context context,StringCallback listener);
    /**
     * The four stream openers differ only in how the endpoint is given: openStream takes an id and
     * a size, openStreamAt adds an ip and a port, openNamedStream an ip alone, and
     * openIndexedStream an ip plus a count.
     */
    StreamHandle openStream(Context context,int id, int width, int height, StringCallback listener);
    StreamHandle openStreamAt(Context context,int channel,int wideImageSize, int height, StringCallback listener, String ip, int port);
    StreamHandle openNamedStream(Context context,int channel,int wideImageSize, int height, StringCallback listener, String ip);
    StreamHandle openIndexedStream(Context context,int channel,int wideImageSize, int height, StringCallback listener, String ip, int count);

    /**
     * buildCommandUrl takes an address and a password and returns a String without any callback.
     */
    String buildCommandUrl(Context context,String address,String password);
    /**
     * registerListener stores a ProgressListener under a name instead of taking a StringCallback.
     */
    void registerListener(String name,Context context,ProgressListener listener);
    String fetchItem(Command cmd, StringCallback listener);
    void removeItem(Command cmd, StringCallback listener);
}
