/*
 * Pages through a fixed list of pre-built introduction views. instantiateItem adds the requested
 * page to the ViewPager and returns the view as its key, destroyItem removes it, and
 * isViewFromObject compares the two by identity. On the last page the start image is wired to
 * record in shared preferences that the introduction was shown, then open DeviceActivity and
 * finish the hosting activity.
 */
package com.vallator.dvr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallator.dvr.R;
import com.vallator.dvr.ui.device.DeviceActivity;

import java.util.List;

/**
 * ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private static final String TAG="ViewPagerAdapter";
    private List<View> pages;
    private Activity activity;
    private static final String PREFS_NAME = "vallator";
    private static final String KEY_SHOW_INTRODUCTION = "is_show_introduction";

    public ViewPagerAdapter(List<View> pages, Activity activity) {
        this.pages = pages;
        this.activity = activity;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        if(pages!=null) {
            return pages.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, which matches restoreState doing nothing.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Adds the page at index 0 of the pager. The returned page view is the key later passed to
     * destroyItem and isViewFromObject.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(pages.get(position),0);
        // Only the last page gets the handler. container.findViewById searches every page
        // currently attached, so iv_start_weibo must resolve there, or start is null and
        // setOnClickListener throws.
        if (position==pages.size()-1){
            ImageView start = container.findViewById(R.id.iv_start_weibo);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is written before leaving, while the activity is still alive.
                    markIntroductionShown();
                    goHome();
                }
            });
        }
        return pages.get(position);
    }

    /**
     * 跳转进入主页
     */
    private void goHome(){
        Log.i(TAG, "goHome: -------------77----------");
        // finish removes this activity, so pressing back in DeviceActivity does not return to the
        // introduction.
        Intent intent=new Intent(activity, DeviceActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 标记程序介绍页只显示一次
     */
    private void markIntroductionShown(){
        // Stores true under KEY_SHOW_INTRODUCTION in the private "vallator" preferences file.
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_SHOW_INTRODUCTION, true);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
