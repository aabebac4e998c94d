/*
 * Fills a help row from a string array resource, using the item as the index.
 */
package com.vallator.dvr.holders;

import android.view.View;
import android.widget.TextView;

import com.vallator.dvr.R;

import java.util.List;

/**
 * A help row: the item is the row id, and the row shows that entry of R.array.help_items.
 */
public class VallatorHelpHolder extends ArticleBaseHolder {
    private final TextView helpText;

    /**
     * items is the adapter's whole list; each row gets its own id through bind.
     */
    public VallatorHelpHolder(View itemView, List<?> items) {
        super(itemView);
        // The row's whole view must be a TextView, or this cast throws ClassCastException; items
        // is not kept.
        helpText = (TextView) itemView;
    }

    @Override
    public void bind(int position, Object item) throws IllegalArgumentException {
        String[] helpItems = itemView.getResources().getStringArray(R.array.help_items);
        // Example: with five entries, Integer 2 shows the third entry and 5 throws; an item that
        // is not an Integer also throws.
        if (!(item instanceof Integer) || (Integer) item < 0 || (Integer) item >= helpItems.length) {
            throw new IllegalArgumentException("no help row " + item);
        }
        helpText.setText(helpItems[(Integer) item]);
    }
}
