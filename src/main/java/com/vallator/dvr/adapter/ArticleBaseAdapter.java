package com.vallator.dvr.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.holders.ArticleBaseHolder;

import java.util.List;

/**
 * Base RecyclerView adapter that holds the item list and click wiring for its subclasses, which
 * supply onCreateViewHolder. The constructor ignores its list argument, so each subclass must
 * assign items itself or every row count is zero. onBindViewHolder attaches the click listener if
 * one is set, then passes the position and raw item to the holder's bind. An
 * IllegalArgumentException thrown by bind is swallowed, which leaves that row as it was last
 * bound.
 */
public abstract class ArticleBaseAdapter<T> extends RecyclerView.Adapter<ArticleBaseHolder> {
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    protected List<T> items;
    protected RecyclerView recyclerView;

    public ArticleBaseAdapter(RecyclerView recyclerView, List<T> items) {
        // The item list is assigned by the subclasses.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final ArticleBaseHolder holder, final int position) {
        // The listener is attached only during binding. A listener set after rows are bound
        // reaches them only when they are bound again, and the position is the one captured at
        // that bind.
        if (onItemClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        try {
            // getItem returns Object, so the holder receives an untyped item and must cast it
            // itself.
            holder.bind(position, getItem(position));
        } catch (IllegalArgumentException e) {
        }
    }

    public Object getItem(int i) {
        // A null list yields null rather than an exception. A non-null list still throws for an
        // out-of-range index.
        if (items != null)
            return items.get(i);
        return null;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }


    public List getItems() {
        return items;
    }

    public void addItems(List items) {
        // Appends into the same list the holders read. No change notification is sent here, so the
        // rows refresh only when the caller notifies the adapter.
        this.items.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
