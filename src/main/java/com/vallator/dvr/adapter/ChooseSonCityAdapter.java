/*
 * Shows traffic query entries as city rows of the choose-city layout. Binding, clicks and counts
 * are inherited from ArticleBaseAdapter.
 */
package com.vallator.dvr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.holders.ChooseSonCityHolder;
import com.vallator.dvr.model.TrafficQueryInfo;

import java.util.List;

public class ChooseSonCityAdapter extends ArticleBaseAdapter {

    public ChooseSonCityAdapter(RecyclerView recyclerView, List<TrafficQueryInfo> items) {
        super(recyclerView, items);
        // Required because the base constructor drops its list argument. Without it the adapter
        // reports zero rows.
        this.items = items;
    }

    @Override
    public ChooseSonCityHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choose_city_rec_item, viewGroup, false);
        // The holder shares the adapter's list reference rather than a copy.
        return new ChooseSonCityHolder(v, items);
    }

}
