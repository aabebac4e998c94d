/*
 * Supplies praise rows for the shared article list base. It passes the RecyclerView and
 * ArticleIntro list to ArticleBaseAdapter, keeps the list in the inherited items field, and builds
 * each row from praise_rec_item as a PraiseHolder given that same list.
 */
package com.vallator.dvr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.holders.ArticleBaseHolder;
import com.vallator.dvr.holders.PraiseHolder;
import com.vallator.dvr.model.ArticleIntro;

import java.util.List;

public class PraiseListAdapter extends ArticleBaseAdapter {

    public PraiseListAdapter(RecyclerView rec, List<ArticleIntro> items) {
        super(rec, items);
        // Sets the inherited field so onCreateViewHolder can hand the list to each PraiseHolder.
        this.items = items;
    }

    @Override
    public ArticleBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.praise_rec_item, viewGroup, false);
        return new PraiseHolder(view, items);
    }
}
