/*
 * An image carousel: given a list of URLs, it inflates a pager with one image view per URL and a
 * row of dot indicators, then advances every four seconds from a background scheduler. The
 * scheduler thread only advances currentIndex and posts an empty message to a handler; page
 * selection from swipes or code writes currentIndex back and recolours the dots. Nothing appears
 * until setImageUrls, which shuts down the previous scheduler and clears the previous views and
 * lists before rebuilding. Detaching shuts the scheduler down and reattaching starts a new one.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.callback.IndexCallback;
import com.kj2100.xhkjkt.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {
    private Context context;
    //装LIst<imageviews>的list
    private List<ImageView> imageViews;
    private List<View> dotViews;

    //图片slideIndex
    int currentIndex = 0;

    //分发主线程handler
    private Handler handler = new SlideShowHandler(this);

    private ScheduledExecutorService scheduler;
    ViewPager viewPager;
    private List<String> imageUrls;
    private long lastSwitchTime = 0;

    IndexCallback itemListener;

    public SlideShowView(Context context) {
        this(context,null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        //初始化imageviews和dotviews
        imageViews = new ArrayList<>();
        dotViews = new ArrayList<>();
    }

    //初始化inflate和添加层
    private void initViews(){
        if(imageUrls == null || imageUrls.size() == 0){
            return;
        }
        // setImageUrls clears the views, lists and scheduler of an earlier call first.
        LayoutInflater.from(context).inflate(R.layout.slideshow_view,this,true);
        LinearLayout dotLayout = findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();
        for(int i =0;i<imageUrls.size();i++){
            ImageView view = new ImageView(context);
            view.setBackgroundResource(R.drawable.item_white_rectangle);
            view.setOnClickListener(new SlideShowClickListener(this, i));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageUtils.loadImage(context,imageUrls.get(i),view);
            imageViews.add(view);

            View dotView = new View(context);
            // The first dot starts red to match page 0 being shown.
            dotView.setBackgroundResource(i == 0 ? R.drawable.item_red_rectangle : R.drawable.item_grid_gray2);
            // 10 × 10 and the 4-unit margins are raw pixels, not dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    10,10
            );
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            dotLayout.addView(dotView,layoutParams);
            dotViews.add(dotView);
        }
        viewPager = findViewById(R.id.viewPager);
        // The adapter reads imageViews, so the loop above must fill it before the adapter is set.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void startAutoScroll() {
        // A new executor is created on each start; the old one is shut down in setImageUrls or
        // onDetachedFromWindow.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 每四秒切换一次图片显示
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

    //传递url地址list来初始化广告栏
    public void setImageUrls(List<String> urls,IndexCallback listener){
        // A null or empty list is ignored, so the current carousel stays as it is.
        if(urls ==null || urls.size() <=0){
            return;
        }
        imageUrls = urls;
        itemListener = listener;
        if (scheduler != null) scheduler.shutdown();
        removeAllViews();
        imageViews.clear();
        dotViews.clear();
        initViews();
        startAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when a scheduler was created earlier and later shut down, so attaching
        // before setImageUrls starts nothing.
        if (scheduler != null && scheduler.isShutdown()) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scheduler != null) scheduler.shutdown();
    }

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // Locks the same object as onPageSelected, so this read-modify-write cannot interleave
            // with a swipe. Example with 3 images: 0 → 1 → 2 → 0.
            synchronized (viewPager) {
                currentIndex = (currentIndex + 1) % imageViews.size();
                // The message carries no payload; the new index exists only in currentIndex.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Each page is one of the prebuilt image views, which also serves as the key object compared
     * by identity in isViewFromObject.
     */
    private class ImagePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            // Returning the view itself as the key matches the identity check in isViewFromObject.
            return imageViews.get(position);
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Set false when a drag begins and true when the pager settles, so at IDLE it is false
         * only if no SETTLING came after the last DRAGGING, as when a drag at an end page is
         * released without changing page.
         */
        boolean isDragging = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                    isDragging = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isDragging) {
                        viewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (viewPager.getCurrentItem() == 0 && !isDragging) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            synchronized (viewPager) {
                // Keeps the auto-scroll counter in step with manual swipes, so the next tick moves
                // on from the page the user chose.
                currentIndex = pos;
            }
            // Only the dot at pos turns red; every other dot is reset to grey.
            for(int i = 0;i < dotViews.size();i++){
                if(i == pos){
                    dotViews.get(i).setBackgroundResource(R.drawable.item_red_rectangle);
                }else{
                    dotViews.get(i).setBackgroundResource(R.drawable.item_grid_gray2);
                }
            }
        }

    }
}
