/*
 * Main screen with three fragment pages in a ViewPager that stays in sync with a bottom navigation
 * bar. Tapping a tab moves the pager, and swiping selects the matching tab. The activity and its
 * pager are exposed through static fields so other classes can reach them. initData builds the
 * pages using the pager found in initViews. A double back press within two seconds exits the app.
 */
package com.kj2100.xhkjkt.activity;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.MainFragPagerAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.fragment.CourseListFrag;
import com.kj2100.xhkjkt.fragment.DownLoadFrag;
import com.kj2100.xhkjkt.fragment.MeFrag;
import com.kj2100.xhkjkt.util.ErrorToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainAct extends BaseAct implements ViewPager.OnPageChangeListener {
    /**
     * Static references let other classes reach this activity and its pager. They are set in
     * initViews, so they are null before then, and cleared in onDestroy.
     */
    public static MainAct instance = null;
    public static ViewPager viewPager;
    private BottomNavigationView navigationView;
    private long timeSpace = 0;

    /**
     * Maps each tab id to a pager index. Returning true lets the tab show as selected. It must
     * mirror onPageSelected, or taps and swipes will disagree.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            item -> {
                switch (item.getItemId()) {
                    case R.id.nav_main:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.nav_study_record:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.nav_me:
                        viewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }

                return true;
            };


    // 初始化fragment
    private void initFragments() {
        // List order fixes the page index: CourseListFrag 0, DownLoadFrag 1, MeFrag 2. This
        // matches the nav ids in navListener and onPageSelected.
        List<Fragment> fragments = new ArrayList<>();
        CourseListFrag frag1 = new CourseListFrag();
        DownLoadFrag frag2 = new DownLoadFrag();
        MeFrag frag3 = new MeFrag();

        fragments.add(frag1);
        fragments.add(frag2);
        fragments.add(frag3);
        // 关联adapter
        FragmentManager manager = getSupportFragmentManager();
        MainFragPagerAdapter adapter = new MainFragPagerAdapter(manager, fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        instance = this;
        navigationView = findViewById(R.id.nav_view);
        viewPager = findViewById(R.id.main_view_pager);
        // A limit of 3 keeps all three pages alive while off screen, so their fragments are not
        // rebuilt on tab switches.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected void initData() {
        // Uses the viewPager set in initViews, so initViews must have run first.
        initFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics are cleared only while they still point to this instance. Destroying an
        // older MainAct therefore does not wipe references a newer one has set.
        if (instance == this) {
            instance = null;
            viewPager = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    protected void initListeners() {
        navigationView.setOnNavigationItemSelectedListener(navListener);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTimeSpace = System.currentTimeMillis();
            // The first press after more than 2000 ms shows the hint and records the time. A
            // second press within 2000 ms exits.
            if ((secondTimeSpace - timeSpace) >= 2000) {
                ErrorToastUtils.showMessage("再按一次退出程序");
                timeSpace = secondTimeSpace;
            } else {
                ((MApplication) context.getApplicationContext()).exitApp();
            }
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates the bar to follow swipes. Positions outside 0–2 change nothing.
        switch (position) {
            case 0:
                navigationView.setSelectedItemId(R.id.nav_main);
                break;

            case 1:
                navigationView.setSelectedItemId(R.id.nav_study_record);
                break;

            case 2:
                navigationView.setSelectedItemId(R.id.nav_me);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
