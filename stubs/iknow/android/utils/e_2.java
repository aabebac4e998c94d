/* Stand-in for a file helper of iknow.android.utils (obfuscated name e_2): deletes a file, or a folder with all it holds. */
package iknow.android.utils;

import java.io.File;

public class e_2 {
    /** Deletes path; returns whether it is gone. */
    public static boolean a(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
