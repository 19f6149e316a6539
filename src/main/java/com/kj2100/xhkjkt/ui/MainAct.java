/*
 * Main screen holding three fragment pages (course list, downloads, personal) in a ViewPager, with
 * a bottom row of three tab labels. A tab click sets the pager's current item, and the pager's
 * onPageSelected callback repaints the tabs so the chosen one gets the darker color; swipes and
 * clicks therefore end with the same highlight. The activity publishes itself and its pager
 * through static fields set in initView and cleared in onDestroy. Back must be pressed twice
 * within two seconds to exit the whole application through MApplication.
 */
package com.kj2100.xhkjkt.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.MainPagerAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.util.ToastUtil;
import com.kj2100.xhkjkt.fragment.CourseListFrag;
import com.kj2100.xhkjkt.fragment.DownLoadFrag;
import com.kj2100.xhkjkt.fragment.MeFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe: 主界面
 */

public class MainAct extends BaseAct implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Static so other classes can switch tabs through MainAct.pager. Each new instance in initView
     * overwrites it and instance; onDestroy clears both.
     */
    public static ViewPager pager;
    /**
     * Tab labels whose order matches the page positions 0, 1 and 2 used by onPageSelected and
     * onClick.
     */
    private TextView courseTab, downloadTab, meTab;
    /**
     * The order of insertion fixes the page positions: 0 course list, 1 downloads, 2 personal. The
     * tab switch statements depend on this order.
     */
    private List<Fragment> fragments;
    public static MainAct instance = null;
    //标记按下Back键时间
    private long lastBackPressTime = 0;

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        fragments = new ArrayList<>();
        CourseListFrag courseListFrag = new CourseListFrag();
        DownLoadFrag downLoadFrag = new DownLoadFrag();
        MeFrag meFragment = new MeFrag();
        fragments.add(courseListFrag);
        fragments.add(downLoadFrag);
        fragments.add(meFragment);
        FragmentManager manager = getSupportFragmentManager();
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(manager, fragments);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * 重置Tab背景
     */
    private void resetTabBackgrounds() {
        // Every tab goes back to plain blue first, so only the tab that onPageSelected darkens
        // afterwards stands out.
        courseTab.setBackgroundResource(R.color.blue);
        downloadTab.setBackgroundResource(R.color.blue);
        meTab.setBackgroundResource(R.color.blue);
    }

    /**
     * @param position
     * @Describe: 当当前page 变化时执行
     */
    @Override
    public void onPageSelected(int position) {
        // A position outside 0 to 2 leaves the tab colors as they are.
        switch (position) {
            case 0:
                resetTabBackgrounds();
                courseTab.setBackgroundResource(R.color.blue_orimarydark);
                break;
            case 1:
                resetTabBackgrounds();
                downloadTab.setBackgroundResource(R.color.blue_orimarydark);
                break;
            case 2:
                resetTabBackgrounds();
                meTab.setBackgroundResource(R.color.blue_orimarydark);
                break;
        }
    }

    /**
     * @param i
     * @Describe: 当滑动状态改变时执行
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * @param i
     * @param v
     * @param i1
     * @Describe: 当当前页面被滑动时执行
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        instance = this;
        courseTab = (TextView) findViewById(R.id.tv_main_course);
        downloadTab = (TextView) findViewById(R.id.tv_main_download);
        meTab = (TextView) findViewById(R.id.tv_main_me);
        pager = (ViewPager) findViewById(R.id.vp_main);
        // With only three pages, a limit of 3 keeps every page retained rather than letting the
        // pager drop one that is two steps away.
        pager.setOffscreenPageLimit(3);
        // initPager sets the adapter on pager, so pager must be assigned before this call.
        initPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer MainAct may already have replaced the statics. The check stops an older instance
        // that is destroyed later from clearing the newer one's references.
        if (instance == this) {
            instance = null;
            pager = null;
        }
    }

    @Override
    protected void initListener() {
        courseTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        // The page-change listener is added after the adapter, so the starting page 0 gets its
        // highlight here instead of through onPageSelected.
        courseTab.setBackgroundResource(R.color.blue_orimarydark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * @Describe: 底部导航栏点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_course:
                // When the page actually changes, setCurrentItem leads to onPageSelected, which
                // updates the tab colors.
                pager.setCurrentItem(0);
                break;
            case R.id.tv_main_download:
                pager.setCurrentItem(1);
                break;
            case R.id.tv_main_me:
                pager.setCurrentItem(2);
                break;
        }
    }

    /**
     * @Describe: 重写此方法使Activity按下back键不会被销毁
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: a first Back at t = 10000 ms shows a toast and stores 10000. A second Back
            // at 11500 ms (1500 < 2000) exits, while one at 12500 ms only shows the toast again
            // and restarts the window. Because lastBackPressTime starts at 0, the first press
            // always shows the toast.
            if (currentTime - lastBackPressTime >= 2 * 1000) {
                ToastUtil.show("再按一次退出程序");
                lastBackPressTime = currentTime;
            } else {
                // The cast requires the application object to be an MApplication. exitApp is
                // called on it instead of finishing only this activity.
                MApplication application = (MApplication) context.getApplicationContext();
                application.exitApp();
            }
            // Back returns false and is handled here. Every other key gets the default handling.
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
