package com.kj2100.xhkjkt.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Guide pager over a fixed, shared list of views. Each view is its own key object.
 */
public class GuideAdapter extends PagerAdapter {

    /**
     * 存放引导页面视图的变量
     */
    private List<View> views;

    public GuideAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * 判断视图是否与对象对应
     *
     * @param view   视图对象
     * @param object 存入ViewGroup的对象
     * @return 视图与对象相同时为true
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 获得视图的总数
     *
     * @return 视图的个数
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * 从ViewGroup中移出当前View
     *
     * @param container ViewPager
     * @param position  要移出视图的位置
     * @param object    要移出的视图对象
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position. This is the same view as object because instantiateItem returned
        // views.get(position).
        container.removeView(views.get(position));
    }

    /**
     * 将View添加到ViewPager中
     *
     * @param container ViewPager
     * @param position  当前要显示视图的位置
     * @return 返回添加到ViewPager中的View对象
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the view before returning it, since ViewPager expects the page to be attached by
        // this call.
        container.addView(views.get(position));
        return views.get(position);
    }
}
