/*
 * Shows a full-screen pager of four guide images with a row of dots marking the current page.
 * Selecting a page by swipe or by tapping a dot updates the dots. The disabled dot is the current
 * one. Dragging past the last page, detected through the pager's right edge effect read by
 * reflection, or tapping the start button opens LoginAct. Two back presses within one second exit
 * the application.
 */
package com.kj2100.xhkjkt.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.GuidePagerAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideAct extends BaseAct implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The page count comes from this array; dotsLayout must have at least this many children,
     * since initDots reads one per page.
     */
    private static final int[] guideImages = new int[]{
            R.mipmap.ic_guide_1,
            R.mipmap.ic_guide_2,
            R.mipmap.ic_guide_3,
            R.mipmap.ic_guide_4
    };

    private Button startButton;
    private ViewPager viewPager;
    private List<View> pages;
    private GuidePagerAdapter pagerAdapter;

    private ImageView[] dots;
    private int currentPage; // 当前页面
    private LinearLayout dotsLayout; // 点容器

    /**
     * Read by reflection in initView; it stays null if the lookup fails, and then only the start
     * button leads to login.
     */
    private EdgeEffectCompat rightEdge;

    /**
     * 切换页面
     *
     * @param pos 当前位置
     */
    private void selectPage(int pos) {
        // Positions outside 0 to 3 are ignored.
        if ((pos >= 0) && (pos < guideImages.length)) {
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * 切换界面亮点
     */
    private void updateDots(int pos) {

        // 保证位置合法
        if ((pos >= 0) && (pos <= guideImages.length - 1)) {

            // 位置未变化时不处理
            if (pos != currentPage) {

                // Moving from page 0 to 2 disables dots[2], re-enables dots[0] and sets
                // currentPage to 2.
                dots[pos].setEnabled(false);
                dots[currentPage].setEnabled(true);

                currentPage = pos;

            }

        }

    }

    /**
     * 初始化点
     */
    private void initDots() {

        // Takes the first four children of dotsLayout as dots; each dot's tag holds its index, and
        // onClick reads it back.
        dots = new ImageView[guideImages.length];

        for (int i = 0; i < dots.length; i++) {

            dots[i] = (ImageView) dotsLayout.getChildAt(i);
            dots[i].setVisibility(View.VISIBLE);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);

        }

        currentPage = 0;
        dots[currentPage].setEnabled(false);

    }

    @Override
    public void onPageSelected(int pos) {
        updateDots(pos);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // 在最后一页继续向右滑动时进入登录页
        if (rightEdge != null) {
            // An unfinished right edge effect at a scroll-state change means the user dragged past
            // the last page, so this opens login and closes the guide.
            if (!rightEdge.isFinished()) {
                startActivity(new Intent(this, LoginAct.class));
                finish();
            }
        }

    }

    @Override
    protected void setupWindow() {

        // requestWindowFeature only works before the content view is set, so this hook must run
        // before the layout is applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {

        startButton = (Button) findViewById(R.id.btn_guide);
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);

        pages = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(guideImages[i]);
            pages.add(imageView);
        }

        try {
            // A field missing on the pager's runtime class throws; the exception is caught and
            // rightEdge stays null. Only the right edge is read.
            Field mLeftEdge = viewPager.getClass().getDeclaredField("mLeftEdge");
            Field mRightEdge = viewPager.getClass().getDeclaredField("mRightEdge");
            if (mLeftEdge != null && mRightEdge != null) {
                mLeftEdge.setAccessible(true);
                mRightEdge.setAccessible(true);
                rightEdge = (EdgeEffectCompat) mRightEdge.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initDots();

    }

    @Override
    protected void initListener() {

        viewPager.a(this);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path does not finish the guide, unlike the swipe past the last page.
                startActivity(new Intent(GuideAct.this, LoginAct.class));
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The tag is the dot's index. updateDots runs here directly, and if onPageSelected fires
        // too, its updateDots call finds pos equal to currentPage and does nothing.
        int pos = (Integer) view.getTag();
        selectPage(pos);
        updateDots(pos);
    }

    private long lastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curBackTime = System.currentTimeMillis();
            // The first press, or one more than 1000 ms after the last, shows a hint and is
            // consumed. For example, presses at 5000 and 5600 ms exit on the second one, and that
            // press still goes on to super.onKeyDown.
            if ((curBackTime - lastBackTime) > 1000) {
                ToastUtil.show("再按一次退出程序");
                lastBackTime = curBackTime;
                return true;
            }
            MApplication application = MApplication.getInstance();
            application.exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
        // Uses the page views built in initView, so initView must run first.
        pagerAdapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
    }

}
