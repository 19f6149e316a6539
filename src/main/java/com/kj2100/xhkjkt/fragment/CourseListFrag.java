/*
 * Shows a pull-to-refresh expandable course list under a banner slideshow. initViews binds the
 * toolbar and views, initData wires the retry click and the refresh listener, and initListeners
 * fires the banner GET and the course POST, whose replies go to BannerLoadCallback and
 * CourseListCallback. parseBanners turns a banner JSON reply into image URLs for the slideshow,
 * while showCourses, rewindPage and the refresh helpers update the list and the spinner. page and
 * the static mState are shared between these steps: page 1 means the rows are replaced, and mState
 * is 1 while a pull refresh waits for data.
 */
package com.kj2100.xhkjkt.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.CourseAdapter;
import com.kj2100.xhkjkt.base.BaseFrag;
import com.kj2100.xhkjkt.bean.BannerBean;
import com.kj2100.xhkjkt.bean.CourseListBean;
import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.view.LoadingLayout;
import com.kj2100.xhkjkt.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xutils.x;

import org.xutils.http.RequestParams;

//------------------------------------------------------------------------------
// 这个类在功能上是复杂的
// 1. 生命周期的管理
// 2. 界面的初始化
//------------------------------------------------------------------------------
public class CourseListFrag extends BaseFrag implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private SlideShowView     slideShow;

    /**
     * Page of the course list being loaded; showCourses clears the adapter first only when this is
     * 1, and rewindPage keeps it at least 1.
     */
    private int page = 1;
    List<BannerBean> banners;
    private List<String>     imageUrls;

    ExpandableListView courseList;
    LoadingLayout     loadingLayout;
    CourseAdapter     adapter;
    List<CourseListBean> courses;
    /**
     * Set to 1 by startRefreshing until showCourses sets it back to 0, and onRefresh ignores pulls
     * while it is 1. Being static, the value is shared by every instance of this fragment.
     */
    public static  int   mState;
    private void initToolbar(View view) {
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView      title   = view.findViewById(R.id.toolbar_title);
        title.setText("课程列表");

        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        // requireNonNull throws at once if the fragment has no activity or the toolbar did not
        // become the support action bar.
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        // The activity title is emptied so only the custom toolbar_title text appears.
        getActivity().setTitle("");
        setHasOptionsMenu(true);
    }

    final void parseBanners(String jsonstr) {
        JsonParser   parser   = new JsonParser();
        JsonObject   rootData = parser.parse(jsonstr).getAsJsonObject();
        final String code     = rootData.get("Code").getAsString();
        final String msg      = rootData.get("Msg").getAsString();


        // Only code "0" is handled; any other code leaves banners and the slideshow as they were.
        if (TextUtils.equals(code, "0")) {
            JsonArray dataArray = rootData.get("Data").getAsJsonArray();
            banners = new Gson().fromJson(dataArray, new BannerTypeToken(this).getType());

            showBanners();
        }
    }

    private void requestCourses() {
        RequestParams params = new RequestParams("https://api.coursecenter.example/StudentCenter/UserCourse.asmx/UserLessionCourseGaiBan");
        params.addParameter("UserID", AppPreferences.getSId());
        // Key is the MD5 of a fixed string, so it is the same on every request.
        params.addParameter("Key", Md5Utils.md5("YOUR_KEY_SALT"));

        x.http().post(params, new CourseListCallback(this));
    }

    private void showBanners() {
        imageUrls = new ArrayList<>();
        for (int i = 0; i < banners.size(); ++i) {
            BannerBean bannerBean = banners.get(i);
            imageUrls.add(bannerBean.getImgUrl());
        }
        // The URLs keep the order of banners, so index i in the slideshow matches banners.get(i).
        slideShow.setImageUrls(imageUrls, new BannerClickListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_list_container;
    }

    @Override
    protected void initViews(View rootView) {
        initToolbar(rootView);

        slideShow = rootView.findViewById(R.id.slideshowView);
        refreshLayout = rootView.findViewById(R.id.refresh);
        courseList = rootView.findViewById(R.id.expand_list_view);
        // Passing null removes the default expand and collapse arrow from group rows.
        courseList.setGroupIndicator(null);
        loadingLayout = rootView.findViewById(R.id.course_loading);
    }

    @Override
    protected void initData() {
        loadingLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.white_100);
    }

    public void requestBanners() {
        RequestParams params = new RequestParams("http://api.coursecenter.example/studentcenter/UserCourse.asmx/UserCourseIMG");
        x.http().get(params, new BannerLoadCallback(this));
    }

    /**
     * Does nothing while adapter is null; otherwise page 1 replaces the rows, later pages append,
     * and the refresh spinner is stopped.
     */
    protected void showCourses(List<CourseListBean> newCourses) {
        if (adapter != null) {
            if (page == 1)
                adapter.clearCourses();

            mState = 0;
            adapter.addCourses(newCourses);
            stopRefreshing();
        }
    }

    /**
     * Steps the page counter back one but never below 1: page 3 becomes 2, page 1 stays 1.
     */
    protected void rewindPage(String msg) {
        if (page != 1) page--;
    }

    protected void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
    }

    protected void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            mState = 1;
            // Disabling the layout blocks a second pull gesture until stopRefreshing enables it
            // again.
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void initListeners() {
        requestBanners();
        requestCourses();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.course_loading:
            requestCourses();
            break;
        }
    }

    @Override
    public void onRefresh() {
        if (mState==1)
            return;
        courseList.setSelection(0);
        startRefreshing();
        // Reset to 1 so showCourses puts the reply in place of the old rows.
        page = 1;
        requestCourses();
    }
}
