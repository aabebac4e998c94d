/*
 * Shows traffic attachment query results as rows of the car-query-info layout. Binding, clicks and
 * counts are inherited from ArticleBaseAdapter.
 */
package com.vallator.dvr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.holders.CarQueryHolder;
import com.vallator.dvr.model.TrafficAttachInfo;

import java.util.List;

public class CarQueryAdapter extends ArticleBaseAdapter {

    public CarQueryAdapter(RecyclerView recyclerView, List<TrafficAttachInfo> items) {
        super(recyclerView, items);
        // Required because the base constructor drops its list argument. Without it the adapter
        // reports zero rows.
        this.items = items;
    }

    @Override
    public CarQueryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choose_car_query_info_rec_item, viewGroup, false);
        // The holder shares the adapter's list reference rather than a copy.
        return new CarQueryHolder(v, items);
    }

}
