/*
 * Plays one course chapter's video full-screen with two overlay popups: a bottom bar with seek
 * bar, times, play and definition buttons, and a top bar with title and back button. initData
 * finds the chapter from intent extras or a cached chapter list. loadChapter then picks an offline
 * file or an online URL and loads a progress row keyed by the chapter's base URL. After that the
 * VideoPlayer is created and given the path. A PlaybackHandler reposts a progress update every 200
 * ms and hides the popups five seconds after they are shown. Taps, pauses and lifecycle callbacks
 * write progress back to the database, and a chapter that plays to the end advances to the next
 * one.
 */
package com.kj2100.xhkjkt.activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.VideoUrlAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.bean.ProgressBean;
import com.kj2100.xhkjkt.bean.VideoUrlBean;
import com.kj2100.xhkjkt.player.VideoPlayer;
import com.kj2100.xhkjkt.util.FileCache;
import com.kj2100.xhkjkt.util.NetworkUtils;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;
import com.kj2100.xhkjkt.util.StorageUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;

public class VideoAct extends BaseAct implements View.OnClickListener, MediaPlayer.OnCompletionListener, NetworkUtils.ResultCallback {
    public SurfaceView surfaceView;
    private RelativeLayout loadingContainer;
    private ImageButton backButton;
    private ImageButton playButton;
    private Button definitionButton;
    private TextView popupTitleText;
    private TextView loadingText;
    private AVLoadingIndicatorView loadingView;

    /**
     * Static so the static PlaybackHandler can update the seek bar and time texts without going
     * through the activity.
     */
    private static SeekBar seekBar;
    private static TextView durationText;
    private static TextView positionText;
    private static PopupWindow definitionWindow;
    private static PopupWindow controlWindow;
    private QMUIListPopup definitionPopup; // 清晰度选择器弹窗
    private VideoPlayer player; // 自定义播放器
    private DbManager dbManager; // 数据库管理类
    private ProgressBean progressBean;

    private List<ChapterBean> chapters; // 章节列表数据
    private int chapterId;
    /**
     * Stays -1 when no chapter in the list matches; loadChapter then shows an error and plays
     * nothing.
     */
    private int chapterIndex = -1;
    private String chapterName;
    private String currentUrl;
    private String courseName;
    private String courseClassName;

    /**
     * Milliseconds, computed from the seek bar while the user drags and applied when the drag
     * ends.
     */
    private int seekPosition; // 拖动到的位置
    private final int delayMillis = 5 * 1000; // 隐藏播放条延时
    /**
     * Index into the definition list that loadChapter builds in the order standard, high, super.
     * It starts at 0, so the first available definition plays first.
     */
    private int selectedIndex; // 选择的清晰度

    /**
     * Flipped by switchDefinition. It is read only when a chapter has no per-definition URLs, to
     * choose between the start.mp4 and starthd.mp4 forms of the base URL.
     */
    private boolean isHighDefinition = false; // 是否为高清
    /**
     * Decides what the definition button does: open the definition list when true, or toggle the
     * URL suffix after a reachability check when false.
     */
    private boolean multiDefinition; // 是否存在多种清晰度
    private VideoUrlAdapter definitionAdapter;
    /**
     * Milliseconds, written by the progress handler. It stays 0 until the player reports a
     * duration, and the seek listener skips its calculation while it is 0.
     */
    private static int duration;
    /**
     * Lets onCompletion show a definition-switching message instead of a load error when playback
     * ends early during a switch.
     */
    private boolean switchingDefinition = false; // 切换清晰度
    private boolean popupShowing = false;

    @Override
    protected void initViews() {
        surfaceView = findViewById(R.id.videoview);
        loadingContainer = findViewById(R.id.loading_container);
        loadingView = findViewById(R.id.loading_animator_view);
        loadingText = findViewById(R.id.loading_hint_text);

        // Both layouts are inflated without a parent because each becomes the content of its own
        // PopupWindow rather than part of the activity layout.
        View definitionView = getLayoutInflater().inflate(R.layout.video_bottom, null);
        View controlView = getLayoutInflater().inflate(R.layout.video_top, null);

        definitionWindow = new PopupWindow(definitionView);
        controlWindow = new PopupWindow(controlView);
        definitionWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        definitionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        controlWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        controlWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        definitionWindow.setAnimationStyle(R.style.popWindow_animation);

        durationText = definitionView.findViewById(R.id.duration);
        positionText = definitionView.findViewById(R.id.position);
        playButton = definitionView.findViewById(R.id.play_button);
        seekBar = definitionView.findViewById(R.id.progress_seekbar);
        definitionButton = definitionView.findViewById(R.id.definition_button);
        // Alpha 20 out of 255 leaves the button background nearly transparent.
        definitionButton.getBackground().setAlpha(20);

        controlWindow.setAnimationStyle(R.style.popWindow_animation);
        popupTitleText = controlView.findViewById(R.id.video_title_text);
        backButton = controlView.findViewById(R.id.back_button);
    }

    @Override
    protected void preInit() {
        // requestWindowFeature only takes effect before the content view is set, which is why
        // these window settings belong to the pre-init step.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 常亮
    }

    @Override
    protected void initData() {
        // 获取数据库操作类实例
        dbManager = MApplication.getDbManager(this);

        courseName = getIntent().getStringExtra("CourseName"); // 课程名称
        courseClassName = getIntent().getStringExtra("CourseClassName"); // 套餐课程名称
        chapterId = getIntent().getIntExtra("L_ID", -1); // 章节id
        chapterName = getIntent().getStringExtra("L_Name"); // 章节名称
        // Optional; when absent, the list is rebuilt from the chapter cache below.
        chapters = (List<ChapterBean>) getIntent().getSerializableExtra("Data"); // 当前课程的全部章节，用于切换下一节

        if (chapters == null) { // 没有传入章节数据时从缓存读取
            // The cache key is the course name alone, or the package name, a tab and the course
            // name when a package name is given. Both keys read from the same chaptercache
            // directory.
            String cacheName = courseName;
            FileCache fileCache;
            if (TextUtils.isEmpty(courseClassName)) {
                fileCache = FileCache.getInstance(StorageUtils.getStorageDir(context, "chaptercache"));
            } else {
                cacheName = courseClassName + "\t" + courseName;
                fileCache = FileCache.getInstance(StorageUtils.getStorageDir(context, "chaptercache"));
            }
            String chapterJson = fileCache.read(cacheName);
            chapters = new Gson().fromJson(chapterJson, new ChapterListTypeToken(this).getType());
            // An empty list keeps the lookups below from failing; with nothing to match,
            // chapterIndex stays -1.
            if (chapters == null) chapters = new ArrayList<>(); // 缓存也没有时，下面找不到章节
        }

        // 获取当前播放视频的章节position
        if (chapterId > -1) { // 根据章节id
            for (int i = 0; i < chapters.size(); i++) {
                if (chapterId == chapters.get(i).getL_ID()) {
                    chapterIndex = i;
                }
            }
        } else {// 根据视频名称
            // Used when no id was passed (-1). It matches on the chapter name instead, and the
            // last match again wins.
            for (int i = 0; i < chapters.size(); i++) {
                if (chapterName.equals(chapters.get(i).getL_Name())) {
                    chapterIndex = i;
                }
            }
        }

        // 加载播放章节设置
        loadChapter();
        // progressBean is set by loadChapter, even when no chapter matched, so this must come after it.
        seekBar.setProgress(progressBean.getProgress());

        player = new VideoPlayer(this, playbackHandler, surfaceView, seekBar, loadingContainer, loadingView, loadingText);
        // Completion drives both the auto-advance to the next chapter and the early-end error
        // handling in onCompletion.
        player.mediaPlayer.setOnCompletionListener(this);

        player.setPath(currentUrl);

        // 当界面初始化完成时显示控制栏
        Looper.myQueue().addIdleHandler(() -> {
            showPopups();
            return false;
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_activity;
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        definitionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch that changes playback state also writes progressBean, so the database keeps
        // the latest position.
        switch (v.getId()) {
            case R.id.back_button:
                try {
                    dbManager.update(progressBean, new String[0]);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                onBackPressed();
                break;

            case R.id.videoview:
                // A tap on the video toggles the overlay. Hiding it also cancels any pending
                // auto-hide.
                if (!popupShowing) {
                    showPopups();
                    try {
                        dbManager.update(progressBean, new String[0]);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }else {
                    dismissPopups();
                    cancelAutoHide();
                    try {
                        dbManager.update(progressBean, new String[0]);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.definition_button:
                // 如果存在多种清晰度，进行选择
                if (multiDefinition) {
                    if (definitionPopup != null) {
                        definitionPopup.setAnimStyle(3);
                        definitionPopup.setPreferredDirection(QMUIListPopup.DIRECTION_TOP);
                        definitionPopup.show(surfaceView, v);
                        // Cancelling the hide keeps the controls up while the definition list is open.
                        playbackHandler.removeMessages(HANDLE_DISMISS_POPUP);
                    }
                } else {
                    // 只有一种清晰度，切换为高清或标清
                    String url;
                    // Example: ".../start.mp4" becomes ".../starthd.mp4" and the reverse. Any URL
                    // with another ending cannot toggle, so the tap does nothing.
                    if (currentUrl.endsWith("start.mp4")) {
                        url = currentUrl.replace("start.mp4", "starthd.mp4");
                    } else if (currentUrl.endsWith("starthd.mp4")) {
                        url = currentUrl.replace("starthd.mp4", "start.mp4");
                    } else return; // 如果高标清都不是，则不可切换清晰度
                    // The reachability answer comes back in onResult, which either switches or
                    // shows a message.
                    NetworkUtils.checkUrl(url, this); // 判断URL地址是否能够访问
                }
                break;

            case R.id.play_button: // 播放暂停
                // A selected play button means playing.
                if (playButton.isSelected()) {
                    player.pause();
                    paused = true;// 暂停
                    playButton.setSelected(false);
                    try {
                        dbManager.update(progressBean, new String[0]);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    // paused tells a resume apart from the very first start, which still has to
                    // open the URL.
                    if (paused) { // 暂停了,再点一下就开始继续播放
                        player.resume();
                        playbackHandler.sendEmptyMessage(HANDLE_SHOW_PROGRESS);// 开始刷新进度
                        try {
                            dbManager.update(progressBean, new String[0]);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {// 第一次初始化播放数据
                        player.play(currentUrl);
                        // The saved position becomes the player's start point for this first play.
                        player.seekPosition = progressBean.getCurrentPosition();
                    }
                    playButton.setSelected(true);
                }
                break;
        }
    }

    /**
     * Each window is dismissed only if showing, and popupShowing is cleared only when something
     * was actually dismissed.
     */
    private void dismissPopups() {
        if (definitionWindow.isShowing()) {
            definitionWindow.dismiss();
            popupShowing = false;
        }
        if (controlWindow.isShowing()) {
            controlWindow.dismiss();
            popupShowing = false;
        }
    }

    private void cancelAutoHide() {
        playbackHandler.removeMessages(HANDLE_DISMISS_POPUP);// 不自动隐藏
    }

    /**
     * Both bars need surfaceView on screen to anchor to. Each call schedules a new hide five
     * seconds later.
     */
    private void showPopups() {
        if (definitionWindow != null && surfaceView.isShown()) {
            definitionWindow.showAtLocation(surfaceView, Gravity.BOTTOM, 0, 0);
            popupShowing = true;
        }
        if (controlWindow != null && surfaceView.isShown()) {
            controlWindow.showAtLocation(surfaceView, Gravity.TOP, 0, 0);
            popupShowing = true;
        }
        scheduleAutoHide();
    }

    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps thumb position to milliseconds. Example: progress 50 of max 100 with a 600000
            // ms duration gives 300000.
            if (duration != 0)
                seekPosition = progress * duration / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Both messages stop during a drag, so the 200 ms refresh cannot move the thumb under
            // the finger and the bar cannot hide mid-drag.
            playbackHandler.removeMessages(HANDLE_DISMISS_POPUP);
            playbackHandler.removeMessages(HANDLE_SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek uses the last value from onProgressChanged, then the refresh and the
            // delayed hide start again.
            player.mediaPlayer.seekTo(seekPosition);
            playbackHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_POPUP, delayMillis);
            playbackHandler.sendEmptyMessage(HANDLE_SHOW_PROGRESS);
        }
    }

    private void saveProgress() {
        try {
            dbManager.update(progressBean, new String[0]);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 加载视频上一节/下一节
    private void loadChapter() {
        if (chapterIndex < 0) {
            ProgressDialogHelper.showProgress(this, "播放有误！");
            // An unsaved empty ProgressBean keeps later progressBean calls from hitting null even
            // though nothing can play.
            progressBean = new ProgressBean(); // 没有章节可播放，进度为空
            return;
        }

        ChapterBean chapterBean = chapters.get(chapterIndex);
        List<VideoUrlBean> videoUrls = new ArrayList<>();

        // The base video path is the progress key. Offline, standard, high and super copies of one
        // chapter therefore share a single progress row.
        String originalUrl = "";
        if (null != chapterBean) {
            // 获取视频章节数据
            String videoPath = chapterBean.getVideo_Path();
            String gqVideoPath = chapterBean.getGQVideo_Path();
            originalUrl = videoPath;
            if (!TextUtils.isEmpty(chapterBean.getL_Mp4_Stan())) {// 标清视频
                videoUrls.add(new VideoUrlBean(chapterBean.getL_Mp4_Stan(), "标清"));
            }
            if (!TextUtils.isEmpty(chapterBean.getL_Mp4_High())) {// 高清视频
                videoUrls.add(new VideoUrlBean(chapterBean.getL_Mp4_High(), "高清"));
            }
            if (!TextUtils.isEmpty(chapterBean.getL_MP4_Super())) {// 超清视频
                videoUrls.add(new VideoUrlBean(chapterBean.getL_MP4_Super(), "超清"));
            }

            chapterId = chapterBean.getL_ID();
            chapterName = chapterBean.getL_Name();
            popupTitleText.setText(chapterName);
        }
        //如果有离线缓存优先播放离线缓存视频
        currentUrl = StorageUtils.getVideoFilePath(this, courseName, chapterName);
        if(TextUtils.isEmpty(currentUrl)){
            currentUrl = StorageUtils.getVideoFilePath(this, courseClassName + "\t" + courseName, chapterName);
        }

        // A local file has only one definition, so the button is dimmed and made unclickable.
        if (!TextUtils.isEmpty(currentUrl)) {
            definitionButton.setText("高清");
            definitionButton.setAlpha(0.4f);
            definitionButton.setClickable(false);
            multiDefinition = false;
        } else {
            // A single per-definition URL is enough to take this path. Example: with standard and
            // high present the list size is 2 and index 0 plays standard. An empty list falls back
            // to the base path.
            if (videoUrls.size() > selectedIndex) { // 视频存在多种清晰度
                currentUrl = videoUrls.get(selectedIndex).url;
                // 改变清晰度按钮tag,显示清晰度文本信息
                definitionButton.setText(videoUrls.get(selectedIndex).name);
                definitionButton.setAlpha(1f);
                definitionButton.setClickable(true);
                multiDefinition = true; // 存在多种清晰度链接
                showDefinitionPopup(videoUrls); // 创建清晰度选择弹窗
            } else {
                currentUrl = originalUrl;
                multiDefinition = false;
                // 没有多种清晰度，通过切换Url中start.mp4/starthd.mp4来切换正常/高清
                if (isHighDefinition) { // 高清
                    if (currentUrl.endsWith("start.mp4")) {
                        currentUrl = currentUrl.replace("start.mp4", "starthd.mp4");
                    }
                } else { // 标清
                    if (currentUrl.endsWith("starthd.mp4")) {
                        currentUrl = currentUrl.replace("starthd.mp4", "start.mp4");
                    }
                }
                // 如果Url中标清/高清都不存在start.mp4/starthd.mp4,则为无清晰度类型视频
                if (currentUrl.endsWith("start.mp4")) {
                    definitionButton.setText("标清");
                    definitionButton.setAlpha(1f);
                    definitionButton.setClickable(true);
                } else if (currentUrl.endsWith("starthd.mp4")) {
                    definitionButton.setText("高清");
                    definitionButton.setAlpha(1f);
                    definitionButton.setClickable(true);
                } else { // 没有多种清晰度的地址
                    definitionButton.setText("高清");
                    definitionButton.setAlpha(0.4f);
                    definitionButton.setClickable(false);
                }
            }
        }

        try {
            Selector selector = dbManager.selector(ProgressBean.class);
            selector.where("url", "=", originalUrl);
            // Looks up progress saved earlier for this chapter by its base URL.
            progressBean = (ProgressBean) selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (progressBean == null) {
            progressBean = new ProgressBean();
            progressBean.setL_ID(chapterId);
            progressBean.setUrl(originalUrl);
            progressBean.setProgress(0);
            progressBean.setCurrentPosition(0);
            try {
                // After saving the new zeroed row, it is read back so the generated id is set on
                // progressBean and later updates hit that row.
                dbManager.save(progressBean);
                Selector selector = dbManager.selector(ProgressBean.class);
                selector.where("url", "=", originalUrl);
                progressBean.setId(((ProgressBean) selector.findFirst()).getId());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // A chapter saved as finished (100) starts again from the beginning.
        if (progressBean.getProgress() == 100) {
            progressBean.setProgress(0);
            progressBean.setCurrentPosition(0);
        }
    }

    /**
     * The adapter and the popup are each created once and reused; later calls only refresh the
     * adapter's URLs.
     */
    private void showDefinitionPopup(List<VideoUrlBean> urls) {
        if (definitionAdapter == null) {
            definitionAdapter = new VideoUrlAdapter(this, urls);
        } else {
            definitionAdapter.updateData(urls);
        }
        if (definitionPopup == null) {
            definitionPopup = new QMUIListPopup(this, 2,
                    definitionAdapter);
            definitionPopup.create(QMUIDisplayHelper.dp2px(this, 70), ViewGroup.LayoutParams.WRAP_CONTENT,
                    (parent, view, position, id) -> {
                        // Picking an item stores its index for loadChapter, switches, then closes
                        // the list.
                        selectedIndex = position;
                        switchDefinition();
                        definitionPopup.dismiss();
                    });
            definitionPopup.setOnDismissListener(() -> {
                // Closing the list hides the control bars at once, with no five-second delay.
                playbackHandler.sendEmptyMessage(HANDLE_DISMISS_POPUP);
            });
        }
    }

    @Override
    public void onResult(Boolean isValid) {
        // The other-definition URL answered, so switchDefinition flips isHighDefinition and
        // loadChapter rebuilds currentUrl with the other suffix.
        if (isValid) {
            switchDefinition(); // 切换清晰度
        } else { // 地址不可访问
            // The message reflects the current suffix: while on start.mp4 the unreachable URL was
            // the high-definition one, and the reverse.
            if (currentUrl.endsWith("start.mp4")) {
                loadingText.setText("此视频无高清...");
                loadingView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
            } else if (currentUrl.endsWith("starthd.mp4")) {
                loadingText.setText("此视频无标清...");
                loadingView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // 切换高清/标清
    private void switchDefinition() {
        saveProgress();
        switchingDefinition = true;
        isHighDefinition = !isHighDefinition; // 改变标识为switch后类型
        loadChapter();
        player.seekPosition = progressBean.getCurrentPosition();
        player.setPath(currentUrl);
        player.play(currentUrl);
        Log.i("fy", "changeDefinition___Url:" + currentUrl);
        playButton.setSelected(true);
        paused = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Progress below 99 means playback stopped before the end, which is treated as a loading
        // problem rather than completion.
        if (progressBean.getProgress() < 99) {// 未播放完就结束，视为加载异常
            if (switchingDefinition) {
                switchingDefinition = false;
                loadingText.setText("正在切换清晰度...");
                loadingView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
            } else {
                loadingContainer.setVisibility(View.VISIBLE);
                loadingText.setText("加载异常");
            }
            return;
        }
        playbackHandler.removeMessages(HANDLE_SHOW_PROGRESS);// 播放完毕停止刷新进度
        progressBean.setProgress(100); // 播放完毕进度为100%
        saveProgress();
        playButton.setSelected(false);
        paused = true;// 播放结束和暂停一样
        // Past the last chapter, nothing more loads and playback stays paused.
        chapterIndex++;// 下一个
        if (chapterIndex < chapters.size()) { // 章节列表数据
            loadChapter();
            player.seekPosition = progressBean.getCurrentPosition();
            player.setPath(currentUrl);
            player.play(currentUrl);
            playButton.setSelected(true);
            paused = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("fy", "------onConfigurationChanged-----");
    }

    private void scheduleAutoHide() {
        playbackHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_POPUP, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // Progress is saved and both handler messages are removed before the player is released,
        // so no queued refresh reads a released player.
        super.onDestroy();
        Log.i("fy", "onDestroy");
        saveProgress();
        loadingView.hide();
        if (definitionWindow.isShowing()) definitionWindow.dismiss();
        if (controlWindow.isShowing()) controlWindow.dismiss();
        playbackHandler.removeMessages(HANDLE_SHOW_PROGRESS);
        playbackHandler.removeMessages(HANDLE_DISMISS_POPUP);
        playButton.setSelected(false);
        player.release();
    }

    private Boolean paused = false; // 播放器是否暂停状态

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("fy", "onPause");
        // Marks the player as paused, so tapping play later resumes instead of starting over.
        paused = true; // 界面暂停时视频停止,界面显示出来时视频继续
        saveProgress();
        player.pause();
        playButton.setSelected(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("fy", "onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("fy", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        playButton.setSelected(true);
        Log.i("fy", "onResume");
        // 在此设置播放视频的初始进度
        player.seekPosition = progressBean.getCurrentPosition();
        if (!popupShowing && paused) {
            showPopups();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("fy", "onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    /**
     * Message codes for PlaybackHandler: 0 refreshes progress, 1 hides the popups.
     */
    private final static int HANDLE_SHOW_PROGRESS = 0;
    private final static int HANDLE_DISMISS_POPUP = 1;

    Handler playbackHandler = new PlaybackHandler(this);

    /**
     * Holds the activity weakly so queued delayed messages do not keep a finished activity alive.
     */
    static class PlaybackHandler extends Handler {
        WeakReference<VideoAct> activityRef;

        PlaybackHandler(VideoAct activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoAct activity = activityRef.get();
            switch (msg.what) {
                case HANDLE_SHOW_PROGRESS:
                    int position = activity.player.mediaPlayer.getCurrentPosition();
                    duration = activity.player.mediaPlayer.getDuration();
                    if (duration > 0) {
                        // Example: max 100, position 30000 ms, duration 120000 ms gives progress
                        // 25. The value goes to both the seek bar and progressBean.
                        int progress = seekBar.getMax() * position / duration;
                        seekBar.setProgress(progress);
                        activity.progressBean.setProgress(progress);
                        activity.progressBean.setCurrentPosition(position);
                        activity.showPosition(position);
                        activity.showDuration(duration);
                        // Reposts itself every 200 ms until removed or duration is 0.
                        sendEmptyMessageDelayed(HANDLE_SHOW_PROGRESS, 200);
                    }
                    break;
                case HANDLE_DISMISS_POPUP:
                    activity.dismissPopups();
                    break;
            }
        }
    }

    /**
     * Formats as mm:ss; minutes do not wrap at 60, so 3725000 ms shows 62:05.
     */
    private void showPosition(int position) {
        position /= 1000; // (毫秒->秒)
        int minute = position / 60;
        int second = position % 60;
        positionText.setText(String.format("%02d:%02d", minute, second));
    }

    /**
     * Uses the same minutes:seconds format as showPosition, including minutes above 59.
     */
    public void showDuration(int duration) {
        duration /= 1000; // (毫秒->秒)
        int minute = duration / 60;
        int second = duration % 60;
        durationText.setText(String.format("%02d:%02d", minute, second));
    }

}
