/*
 * Reads a DVR file list's RecyclerView into one string per row and gives the file browser tests
 * small helpers for timing and for files on disk. rows binds a fresh holder for each adapter
 * position, so every row is read whatever is laid out, and files counts the rows that are files;
 * row instead returns the laid-out view at a position for taps. settle lets requests on other
 * threads reach the rule before Robolectric's clock is run, and put and video write real files
 * where the screens look for them.
 */
package com.vallator.dvr.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rows of a DVR file list as the screen shows them, for the file browser tests. */
public final class FileRows {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private FileRows() {
    }

    /**
     * What each row shows: a date header's date, or a file's time, with "*" when it is
     * downloaded and "[x]" or "[ ]" for its checkbox in select mode.
     */
    public static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.xrv_media);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The last adapter position is the list's footer and is left out.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            // A new holder of that position's view type is created and bound, so no layout or
            // scrolling is needed to read the row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            TextView date = row.findViewById(R.id.tv_date);
            // Only date headers carry tv_date; a header row adds its date and nothing else.
            if (date != null) {
                rows.add(date.getText().toString());
                continue;
            }
            ImageView checkbox = row.findViewById(R.id.iv_selector);
            // A file row becomes e.g. "08:30:00*[x]" when it is downloaded and checked; the check
            // is told by the drawable's resource through Robolectric's shadow.
            rows.add(((TextView) row.findViewById(R.id.tv_time)).getText()
                    + (row.findViewById(R.id.tv_download_desc).getVisibility() == View.VISIBLE ? "*" : "")
                    + (checkbox.getVisibility() != View.VISIBLE ? ""
                    : shadowOf(checkbox.getDrawable()).getCreatedFromResId() == R.mipmap.image_selected ? "[x]" : "[ ]"));
        }
        return rows;
    }

    public static int files(View page) {
        // File rows are counted by the colon in their time, which header rows lack.
        return (int) rows(page).stream().filter(row -> row.contains(":")).count();
    }

    /** The row view at an adapter position, scrolled to and laid out as the screen shows it. */
    public static View row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.xrv_media);
        list.scrollToPosition(position);
        // Running the main looper lets the scroll and the layout happen, so the holder exists;
        // without it findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets requests on their way reach the stand-in, their replies come back and 2 s pass. */
    public static void settle() throws InterruptedException {
        // A real sleep, since requests on other threads are not run by Robolectric's looper; only
        // then are the 2 s of looper time run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** A file of size bytes at dir/name, its folder made. */
    public static File put(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // The file holds size zero bytes.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** A one-second clip made by ffmpeg at file. */
    public static void video(File file) throws Exception {
        // Needs ffmpeg on the PATH; testsrc makes a 1 s, 64x48, 5 frames per second clip, -y
        // overwrites the file, and inheritIO sends ffmpeg's errors to the test output before the
        // exit code is checked.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=5",
                "-f", "mp4", file.getPath()).inheritIO().start().waitFor());
    }
}
