/*
 * Wraps Android's VideoView so that a caller opens a URL with play and learns what happens only
 * through a Handler. play installs the prepared, completion and error listeners and then sets the
 * URI. The player's callbacks fill the size fields and post codes through send. Each message goes
 * to whatever handler is set when its event fires, and none is sent while it is null, so
 * setHandler belongs before play.
 */
package dvr.oneed.com.ait_wifi_lib.VideoView;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays a video from the DVR or the phone. It tells its handler, in Message.arg1, when the video's
 * size is known (1002; videoWidth and videoHeight are then set) and when playback has stopped
 * (1001: finished or failed).
 */
public class VideoViewer extends VideoView {
    private static final int MSG_STOPPED = 1001;
    private static final int MSG_SIZE_KNOWN = 1002;

    public int videoWidth;
    public int videoHeight;
    private Handler handler;

    public VideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Opens url and, with autoStart, plays it once it is ready. bufferMs is the buffering the
     * caller asks for; Android's player buffers by itself, so it is not used here.
     */
    public void play(String url, final boolean autoStart, int bufferMs) {
        // Listeners are replaced on every play, so the autoStart of the latest call decides
        // whether the prepared video starts.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // The size is stored before the message goes out, so a handler that reads
                // videoWidth and videoHeight on receipt sees the new values.
                send(MSG_SIZE_KNOWN);
                if (autoStart) {
                    start();
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                send(MSG_STOPPED);
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                send(MSG_STOPPED);
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own and the handler gets a single 1001.
                return true;
            }
        });
        setVideoURI(Uri.parse(url));
    }

    public void stop() {
        stopPlayback();
    }

    private void send(int code) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = code;
            handler.sendMessage(message);
        }
    }
}
