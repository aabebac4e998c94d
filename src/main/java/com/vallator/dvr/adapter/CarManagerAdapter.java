/*
 * Shows traffic car entries as rows of the choose-car layout. Binding, clicks and counts are
 * inherited from ArticleBaseAdapter.
 */
package com.vallator.dvr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.holders.CarManagerHolder;
import com.vallator.dvr.model.TrafficCarListInfo;

import java.util.List;

public class CarManagerAdapter extends ArticleBaseAdapter {

    public CarManagerAdapter(RecyclerView recyclerView, List<TrafficCarListInfo> items) {
        super(recyclerView, items);
        // Required because the base constructor drops its list argument. Without it the adapter
        // reports zero rows.
        this.items = items;
    }

    @Override
    public CarManagerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choose_car_rec_item, viewGroup, false);
        // The holder gets the adapter's own list reference, so both see the same items.
        return new CarManagerHolder(v, items);
    }

}
