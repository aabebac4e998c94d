/*
 * Shows a list of province names, one text cell per string, inflated from popdialog_province_icon.
 * Binding writes the string into the cell. If a listener is already set, binding also attaches a
 * tap handler that reports the holder's layout position at tap time. Because the handler is added
 * only during binding, setListener must be called before the rows are bound.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;

import java.util.List;

public class ShowProvinceAdapter extends RecyclerView.Adapter<ShowProvinceAdapter.ProvinceHolder> {
    private List<String> provinces;
    private Context context;
    private OnItemClickListener clickListener;
    private RecyclerView recyclerView;

    /**
     * The list is kept by reference, and no method here updates it, so a caller that changes it
     * must notify the adapter itself.
     */
    public ShowProvinceAdapter(RecyclerView recyclerView, Context context, List<String> provinces) {
        this.context = context;
        this.provinces = provinces;
        this.recyclerView=recyclerView;
    }

    /**
     * Returns null when the list itself is null.
     */
    private String getItem(int position) {
        if (provinces != null) {
            return provinces.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return provinces.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ProvinceHolder holder, final int position) {
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This inner position shadows the bind parameter and is read at tap time, so
                    // it stays correct after items move.
                    int position = holder.getLayoutPosition();
                    clickListener.onItemClick(holder.itemView,position);
                }
            });
        }
        holder.bind(position, getItem(position));
    }

    @NonNull
    @Override
    public ProvinceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProvinceHolder(LayoutInflater.from(context).inflate(R.layout.popdialog_province_icon, parent, false));
    }

    class ProvinceHolder extends RecyclerView.ViewHolder {
        TextView provinceText;

        public ProvinceHolder(View itemView) {
            super(itemView);
            provinceText = itemView.findViewById(R.id.pop_province_icon);
        }

        public void bind(int position, String data) {
            provinceText.setText(data);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

}
