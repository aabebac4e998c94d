/*
 * Builds VallatorHelpActivity and checks how many rows its list holds. It then checks that the
 * last row shows the last string of help_items.
 */
package com.vallator.dvr.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help screen lists its 23 rows, each with its entry of the help texts. */
@RunWith(RobolectricTestRunner.class)
public class VallatorHelpActivityTest {
    @Test
    public void listsTheTwentyThreeHelpRows() {
        VallatorHelpActivity help = Robolectric.buildActivity(VallatorHelpActivity.class).setup().get();
        RecyclerView rows = help.findViewById(R.id.vallator_help_rec);
        String[] texts = help.getResources().getStringArray(R.array.help_items);
        assertEquals(23, rows.getAdapter().getItemCount());
        // Scrolling, then measuring and a fixed 480 by 800 layout, makes the RecyclerView bind
        // position 22, the last one. Only then does that row have a view holder to read.
        rows.scrollToPosition(22);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        TextView last = (TextView) rows.findViewHolderForAdapterPosition(22).itemView;
        assertEquals(texts[22], last.getText().toString());
    }
}
