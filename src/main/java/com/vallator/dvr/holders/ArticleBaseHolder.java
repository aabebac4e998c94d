/*
 * Base for list rows that an adapter fills by calling bind with a position and an untyped item.
 */
package com.vallator.dvr.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of an ArticleBaseAdapter list. bind shows the item at the given position and throws
 * IllegalArgumentException for an item it cannot show.
 */
public abstract class ArticleBaseHolder extends RecyclerView.ViewHolder {

    public ArticleBaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Each subclass checks the item's type itself.
     */
    public abstract void bind(int position, Object item) throws IllegalArgumentException;
}
