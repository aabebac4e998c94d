/*
 * Builds help rows on top of ArticleBaseAdapter. The list, of any element type, goes to both the
 * base constructor and the inherited items field, and each row is inflated from
 * vallator_help_rec_item into a VallatorHelpHolder that receives the same list.
 */
package com.vallator.dvr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.holders.VallatorHelpHolder;

import java.util.List;

public class VallatorHelpAdapter extends ArticleBaseAdapter {

    public VallatorHelpAdapter(RecyclerView rec, List<?> items) {
        super(rec, items);
        this.items = items;
    }

    @Override
    public VallatorHelpHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.vallator_help_rec_item, viewGroup, false);
        return new VallatorHelpHolder(view, items);
    }
}
