/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page object is the view itself: it is
 * added to the container when the page is created and removed when the page is destroyed.
 */
package com.kj2100.xhkjkt.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<View> views;

    public BannerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position; the object argument is not used.
        container.removeView(views.get(position));
    }
}
