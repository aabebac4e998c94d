/*
 * Turns a list of advertisements into ViewPager pages on demand. instantiateItem builds a
 * stretched ImageView, loads the ad picture into it with Glide, wires the tap, adds the view to
 * the container and returns that same view as the page key. isViewFromObject and destroyItem both
 * rely on that key being the view itself, so changing what instantiateItem returns means changing
 * all three. A null list reports zero pages, so no page is ever built from it.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallator.dvr.R;
import com.vallator.dvr.constant.AppConstants;
import com.vallator.dvr.model.Advertisement;
import com.vallator.dvr.ui.activity.VallatorWebViewActivity;

import java.util.List;

/**
 * Pager adapter with one full-size image page per advertisement. Tapping a page whose ad has a URL
 * opens that URL in VallatorWebViewActivity.
 */
public class AdvertisePagerViewAdapter extends PagerAdapter {
    /**
     * Held by reference as passed in. Pages index straight into it by position, so the list must
     * not shrink while pages for later positions exist.
     */
    private List<Advertisement> advertisements;
    private Context context;

    public AdvertisePagerViewAdapter(Context context, List<Advertisement> advertisements) {
        this.advertisements = advertisements;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so removing it detaches exactly
        // that page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return advertisements != null ? advertisements.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works only because instantiateItem returns the page view as its key.
        return view == object;

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView view = new ImageView(context);
        // MATCH_PARENT fills the page, and FIT_XY then stretches the picture to that size without
        // keeping its aspect ratio.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // A null or empty picture URL falls back to the bundled backup image. Both branches show
        // the same fixed-colour placeholder until loading finishes.
        if (!TextUtils.isEmpty(advertisements.get(position).getPic())) {
            Glide.with(context).load(advertisements.get(position).getPic()).placeholder(new ColorDrawable(0xFF555555)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(view);
        } else {
            Glide.with(context).load(R.mipmap.ads_backup).placeholder(new ColorDrawable(0xFF555555)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position was fixed when the page was built. An ad without a URL ignores taps
                // instead of opening an empty page.
                if (!TextUtils.isEmpty(advertisements.get(position).getUrl())) {
                    Intent intent = new Intent(context, VallatorWebViewActivity.class);
                    intent.putExtra(AppConstants.ExtraKeys.url, advertisements.get(position).getUrl());
                    context.startActivity(intent);
                }
            }
        });
        // The pager expects the page to be attached to the container before instantiateItem
        // returns.
        container.addView(view);
        return view;
    }
}
