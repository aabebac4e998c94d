/*
 * Shows share targets as icon-and-label cells built from a list of ShareIconInfo.
 * onCreateViewHolder inflates popdialog_share_icon, and onBindViewHolder has the IconHolder set
 * the image resource and text. Taps are reported with the holder's current layout position. The
 * click handler is attached during binding only if a listener is already set, so setListener must
 * be called before rows are bound.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.model.ShareIconInfo;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.IconHolder> {
    private List<ShareIconInfo> icons;
    private Context context;
    private OnItemClickListener clickListener;
    private RecyclerView recyclerView;

    public ShareAdapter(RecyclerView recyclerView, Context context, List<ShareIconInfo> icons) {
        this.context = context;
        this.icons = icons;
        this.recyclerView=recyclerView;
    }

    /**
     * Returns null when icons is null.
     */
    private ShareIconInfo getItem(int position) {
        if (icons != null) {
            return icons.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final IconHolder holder, final int position) {
        // With no listener at bind time, the row gets no click handler; a listener set later
        // reaches only rows bound after that.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the layout position at tap time instead of using the bind-time
                    // position, so the index reflects moves made since binding.
                    int position = holder.getLayoutPosition();
                    clickListener.onItemClick(holder.itemView,position);
                }
            });
        }
        holder.bind(position, getItem(position));
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconHolder(LayoutInflater.from(context).inflate(R.layout.popdialog_share_icon, parent, false));
    }

    class IconHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.pop_share_icon);
            label = itemView.findViewById(R.id.pop_share_icon_text);
        }

        public void bind(int position, ShareIconInfo data) {
            // getImgResource must give a drawable resource id; getImgInfo supplies the label text.
            icon.setImageResource(data.getImgResource());
            label.setText(data.getImgInfo());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

}
