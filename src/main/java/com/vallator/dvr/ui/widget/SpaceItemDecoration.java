/*
 * Gives every item the same inset on all four sides, whatever its position.
 */
package com.vallator.dvr.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the given space, in pixels, between the tiles of a media grid: half of it on each side of
 * every item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: space 10 gives 5 per side, 10 between neighbours and 5 at the outer edges; an
        // odd 11 also gives 5.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
