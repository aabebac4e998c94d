/*
 * Writes a bitmap to disk as a JPEG at quality 90.
 */
package com.vallator.dvr.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** Saves the bitmap as a JPEG at path, making its folder first; false if it could not. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Overwrites any file at path; the stream is closed even when compress fails, and a
        // failure to open or close returns false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
