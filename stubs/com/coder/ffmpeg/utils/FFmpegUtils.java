/* Stand-in for FFmpegCommand's FFmpegUtils: builds ffmpeg command lines, one array element per argument. */
package com.coder.ffmpeg.utils;

public class FFmpegUtils {
    /** Copies the video and audio streams of srcFile into the container that targetFile's extension names, e.g. .mp4. */
    public static String[] transformVideo(String srcFile, String targetFile) {
        return new String[]{"ffmpeg", "-y", "-i", srcFile, "-vcodec", "copy", "-acodec", "copy", targetFile};
    }
}
