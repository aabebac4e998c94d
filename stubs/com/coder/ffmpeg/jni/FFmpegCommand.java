/*
 * Stand-in for FFmpegCommand (com.coder.ffmpeg), whose native ffmpeg no registry here serves. It
 * hands the command to the system's ffmpeg program on a worker thread, reads its progress from
 * ffmpeg's own report (the input's Duration, then time= while it works) and calls back on the
 * main thread.
 */
package com.coder.ffmpeg.jni;

import android.os.Handler;
import android.os.Looper;

import com.coder.ffmpeg.call.ICallBack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommand {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

    /** Runs cmd, whose first element is the program ("ffmpeg"). */
    public static void runAsync(final String[] cmd, final ICallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(callBack::onStart);
            try {
                Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                Reader reader = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                String lastLine = "";
                double duration = 0;
                int percent = -1;
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    lastLine = line.toString();
                    line.setLength(0);
                    Matcher m = DURATION.matcher(lastLine);
                    if (duration == 0 && m.find()) {
                        duration = seconds(m);
                    }
                    m = TIME.matcher(lastLine);
                    if (duration > 0 && m.find()) {
                        final int p = (int) Math.min(100, seconds(m) * 100 / duration);
                        if (p != percent) {
                            percent = p;
                            main.post(() -> callBack.onProgress(p));
                        }
                    }
                }
                int exit = process.waitFor();
                if (exit == 0) {
                    main.post(callBack::onComplete);
                } else {
                    final String reason = "ffmpeg exited with " + exit + ": " + lastLine;
                    main.post(() -> callBack.onError(new IOException(reason)));
                }
            } catch (IOException | InterruptedException e) {
                main.post(() -> callBack.onError(e));
            }
        }, "ffmpeg").start();
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
