/*
 * Pages a fixed list of ListView instances in a ViewPager, one list per page. Each list is added
 * to the container when its page is created and removed when it is destroyed.
 */
package com.kj2100.xhkjkt.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CourseChapterAdapter extends PagerAdapter {

    private List<ListView> listViews;

    public CourseChapterAdapter(List<ListView> listViews) {
        this.listViews = listViews;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because each page object returned is the ListView itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(listViews.get(position));
        return listViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The list at this position is removed; the object argument is not consulted.
        container.removeView(listViews.get(position));
    }
}
