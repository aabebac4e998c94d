/*
 * Help screen that lists help entries in a vertical RecyclerView through VallatorHelpAdapter.
 * initParams inflates the layout and binds the view, initView builds the item list and the
 * adapter, and initListener sets up the title bar buttons.
 */
package com.vallator.dvr.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.ArticleBaseAdapter;
import com.vallator.dvr.adapter.VallatorHelpAdapter;

import java.util.ArrayList;
import java.util.List;

public class VallatorHelpActivity extends BaseActivity implements  ArticleBaseAdapter.OnItemClickListener {
    @Bind(R.id.vallator_help_rec)
    RecyclerView mRecView;
    private VallatorHelpAdapter helpAdapter;
    private List<Integer> helpItemIds = new ArrayList<>();

    @Override
    protected void initView() {
        // Builds the 23 item ids, 0 to 22, that the adapter receives; the adapter is also given
        // the RecyclerView itself.
        for (int i = 0; i < 23; i++) {
            helpItemIds.add(i);
        }
        // mRecView must already be bound by ButterKnife in initParams, otherwise this
        // dereference fails.
        helpAdapter = new VallatorHelpAdapter(mRecView, helpItemIds);
        helpAdapter.setOnItemClickListener(this);
        mRecView.setLayoutManager(new LinearLayoutManager(this));
        mRecView.setAdapter(helpAdapter);
    }

    @Override
    protected void initListener() {
        setTitleBarEnabled(true);
        setLeftButton(0, null, true, null);
        setRightButton(0, null, false, null);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_vallator_help);
        ButterKnife.bind(this);
    }

    @Override
    public void onItemClick(View view, int position) {
    }


}
