/*
 * Shows article items as thumbnail rows by inflating the article image layout for each holder.
 * Binding, clicks and counts come from ArticleBaseAdapter.
 */
package com.vallator.dvr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.holders.ArticleBaseHolder;
import com.vallator.dvr.holders.ArticleThumbnailHolder;

import java.util.List;

public class ArticleThumbnailAdapter extends ArticleBaseAdapter {

    public ArticleThumbnailAdapter(RecyclerView recyclerView, List items) {
        super(recyclerView, items);
        // The base constructor does not store the list, so this assignment is what getItemCount
        // and getItem read.
        this.items = items;
    }

    @Override
    public ArticleBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.article_rec_image_item, viewGroup, false);
        // The holder receives the same list reference that the adapter binds from.
        return new ArticleThumbnailHolder(v, items);
    }
}
