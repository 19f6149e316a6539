/*
 * Full-screen player for one chapter of a course. It chooses a local or remote video file, keeps
 * playback progress in the xUtils database and moves through the chapter list when a video ends.
 * initData reads the course, the chapter ID or name and the chapter list from the Intent (or from
 * the JSON chapter cache) and finds the chapter's index. loadChapter then picks the URL, the
 * definition button state and the ProgressBean before VideoPlayerController prepares the video.
 * PlaybackHandler handles message 0, which re-posts itself to update the seek bar, the times and
 * the progress record, and message 1, which hides the control and title popups five seconds after
 * they appear. Definition switching swaps start.mp4 and starthd.mp4 in the URL after
 * DefinitionChecker answers through onChecked.
 */
package com.kj2100.xhkjkt.ui;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.PersistableBundle;
import android.os.PowerManager;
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
import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.bean.ProgressBean;
import com.kj2100.xhkjkt.player.VideoPlayerController;
import com.kj2100.xhkjkt.util.CacheStore;
import com.kj2100.xhkjkt.util.DefinitionChecker;
import com.kj2100.xhkjkt.util.FileUtil;
import com.kj2100.xhkjkt.util.MessageUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * @Describe: 播放页面
 */

public class VideoAct extends BaseAct implements MediaPlayer.OnCompletionListener, View.OnClickListener, DefinitionChecker.DefinitionListener {
    /**
     * The popups, seek bar, time views and duration are static, so they are shared across
     * instances and replaced by each initView.
     */
    private static PopupWindow controlPopup = null;//控制条的悬浮框
    private static PopupWindow titlePopup = null;//标题条的悬浮框
    private static SeekBar progressBar;
    private static TextView totalTimeView;
    private static TextView currentTimeView;
    /**
     * Written by every message 0. While it is zero, onProgressChanged skips converting seek bar
     * values to milliseconds.
     */
    private static int duration;
    private VideoPlayerController player;
    public SurfaceView surfaceView;
    private AVLoadingIndicatorView loadingView;
    private RelativeLayout startPanel;
    private TextView startInfoView;
    private Button definitionButton;
    private ImageButton backButton;
    private ImageButton playButton;
    private TextView titleView;
    private String courseName;
    private String courseClassName;
    private int chapterId;
    private String chapterName;
    private String videoPath;
    /**
     * The preferred definition. loadChapter rewrites the URL suffix to match it, and
     * switchDefinition flips it.
     */
    private boolean isHd = false;
    /**
     * Set by switchDefinition so that a completion below 99% shows the switching message instead
     * of the load error.
     */
    private boolean switchingDefinition = false;
    /**
     * Target time in ms computed while the user drags; it is applied only in onStopTrackingTouch.
     */
    private int seekPosition;

    private View titleLayout = null;
    private final int controlHideDelay = 5000;
    /**
     * Set by showPopups and cleared by dismissPopups. A tap on the surface view uses it to choose
     * between showing and hiding the bars.
     */
    private boolean controlsShowing = false;
    private PowerManager.WakeLock wakeLock = null;

    private DbManager dbManager;
    private ProgressBean progressBean;
    private List<ChapterBean> chapters; //章节列表
    /**
     * Index into chapters. onCompletion increments it to move on to the next chapter.
     */
    private int chapterIndex = -1;
    /**
     * The URL actually played: a local file if one is found, otherwise the chapter's videoPath,
     * with the definition suffix adjusted.
     */
    private String currentUrl;

    Handler handler = new PlaybackHandler(this);
    /**
     * True after the user or onPause pauses playback. The play button then resumes with
     * player.start instead of play, and onResume shows the controls.
     */
    private Boolean isPaused = false;

    /**
     * 转换进度条当前时间
     */
    private void formatCurrentTime(int ms) {
        // Minutes are not taken mod 60, so hours stay in them. For example, 3725000 ms is 3725 s,
        // which shows as "62:05".
        int seconds = ms / 1000;
        int minutes = seconds / 60;
        String time = String.format("%02d:%02d", minutes, seconds % 60);
        currentTimeView.setText(time);
    }

    /**
     * 转换进度条总时间
     *
     * @param ms
     */
    public void formatTotalTime(int ms) {
        int seconds = ms / 1000;
        int minutes = seconds / 60;
        String time = String.format("%02d:%02d", minutes, seconds % 60);
        totalTimeView.setText(time);
    }

    /**
     * 播放切换加载章节
     */
    private void loadChapter() {
        // chapterIndex stays -1 when no chapter matched the ID or name passed in. In that case
        // nothing is loaded, a toast is shown and an empty progress record stands in.
        if (chapterIndex < 0) {
            MessageUtil.showToast(VideoAct.this, "播放有误！");
            progressBean = new ProgressBean();
        } else {
            ChapterBean chapterBean = chapters.get(chapterIndex);
            if (chapterBean != null) {
                videoPath = chapterBean.getVideo_Path();
                chapterId = chapterBean.getL_ID();
                chapterName = chapterBean.getL_Name();
                titleView.setText(chapterName);
            }
            // Lookup order: a local file under the course name, then under the class-name, tab,
            // course-name key, and finally the chapter's remote videoPath.
            currentUrl = FileUtil.getLocalVideoPath(VideoAct.this, courseName, chapterName);
            if (TextUtils.isEmpty(currentUrl)) {
                String keyValue = courseClassName + "\t" + courseName; // 班级名称\t课程名称
                currentUrl = FileUtil.getLocalVideoPath(VideoAct.this, keyValue, chapterName);
            }
            if (TextUtils.isEmpty(currentUrl)) {
                currentUrl = videoPath;
            }

            // Example: with isHd true, a URL ending in start.mp4 becomes one ending in
            // starthd.mp4; with isHd false the change goes the other way.
            if (isHd) {
                if (currentUrl.endsWith("start.mp4")) {
                    currentUrl = currentUrl.replace("start.mp4", "starthd.mp4");
                }
            } else {
                if (currentUrl.endsWith("starthd.mp4")) {
                    currentUrl = currentUrl.replace("starthd.mp4", "start.mp4");
                }
            }
            // The button shows the definition the URL currently names. A URL with neither suffix
            // has no counterpart to switch to, so the button is dimmed to 0.4 and made
            // unclickable.
            if (currentUrl.endsWith("start.mp4")) {
                definitionButton.setText("标清");
                definitionButton.setAlpha(1f);
                definitionButton.setClickable(true);
            } else if (currentUrl.endsWith("starthd.mp4")) {
                definitionButton.setText("高清");
                definitionButton.setAlpha(1f);
                definitionButton.setClickable(true);
            } else {
                definitionButton.setText("高清");
                definitionButton.setAlpha(0.4f);
                definitionButton.setClickable(false);
            }
            try {
                // The record is keyed by videoPath, not currentUrl. Local and remote playback and
                // both definitions of a chapter therefore share one progress row, which
                // switchDefinition relies on to resume at the same time.
                progressBean = dbManager.selector(ProgressBean.class).where("url", "=", videoPath).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (progressBean == null) {
                //如果数据库没有存储该视频观看记录
                progressBean = new ProgressBean();
                progressBean.setL_ID(chapterId);
                progressBean.setUrl(videoPath);
                progressBean.setProgress(0);
                progressBean.setCurrentPosition(0);
                try {
                    //进行保存操作
                    dbManager.save(progressBean);
                    // The saved bean is read back to copy its database id, so later
                    // dbManager.update calls write to this same row.
                    ProgressBean findFirst = dbManager.selector(ProgressBean.class).where("url", "=", videoPath).findFirst();
                    progressBean.setId(findFirst.getId());
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // A chapter already finished (100) starts again from the beginning instead of at its
            // end.
            if (progressBean.getProgress() == 100) {
                progressBean.setProgress(0);
                progressBean.setCurrentPosition(0);
            }
        }
    }

    /**
     * 切换视频清晰度
     */
    @Override
    public void onChecked(Boolean bool) {
        // A true result switches the definition. A false one leaves playback alone and only shows,
        // over the start panel, which definition is missing.
        if (bool) {
            switchDefinition();
        } else {
            if (currentUrl.endsWith("start.mp4")) {
                startInfoView.setText("此视频无高清...");
                loadingView.setVisibility(View.VISIBLE);
                startPanel.setVisibility(View.VISIBLE);
            } else if (currentUrl.endsWith("starthd.mp4")) {
                startInfoView.setText("此视频无标清...");
                loadingView.setVisibility(View.VISIBLE);
                startPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 切换清晰度
     */
    private void switchDefinition() {
        // Saving first stores the current position. loadChapter then reloads that same record, so
        // playback in the other definition starts at the same time.
        saveProgress();
        // Marks the switch so that onCompletion shows the switching message instead of the load
        // error.
        switchingDefinition = true;
        isHd = !isHd;
        loadChapter();
        // The position comes from the record that loadChapter has just reloaded.
        player.startPosition = progressBean.getCurrentPosition();
        player.prepare(currentUrl);
        player.play(currentUrl);
        Log.i("fy", "changeDefinition___Url:" + currentUrl);
        playButton.setSelected(true);
        isPaused = false;
    }

    /**
     * 保存播放进度条记录
     */
    private void saveProgress() {
        // Update errors are only printed, and callers carry on either way.
        try {
            dbManager.update(progressBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initWindow() {
        // Removes the title bar and sets the window to full screen for video.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.sv_video);
        startPanel = (RelativeLayout) findViewById(R.id.video_start);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.video_anim);
        startInfoView = (TextView) findViewById(R.id.video_start_info);

        // The control bar and title bar are inflated outside the activity layout and shown as
        // popups anchored to the surface view.
        View controlLayout = getLayoutInflater().inflate(R.layout.mp4player_controler, null);
        titleLayout = getLayoutInflater().inflate(R.layout.mp4player_title, null);
        controlPopup = new PopupWindow(controlLayout);
        titlePopup = new PopupWindow(titleLayout);
        controlPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        controlPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        titlePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        controlPopup.setAnimationStyle(R.style.popwin_anim_style);
        totalTimeView = (TextView) controlLayout.findViewById(R.id.tv_palymp4_totletime);
        currentTimeView = (TextView) controlLayout.findViewById(R.id.tv_palymp4_currenttime);
        playButton = (ImageButton) controlLayout.findViewById(R.id.btn_playmp4);
        progressBar = (SeekBar) controlLayout.findViewById(R.id.sb_playmp4progress);
        definitionButton = (Button) controlLayout.findViewById(R.id.btn_playmp4_definition);
        // Alpha 20 out of 255 makes the button background almost transparent.
        definitionButton.getBackground().setAlpha(20);
        titlePopup.setAnimationStyle(R.style.popwin_anim_style);
        titleView = (TextView) titleLayout.findViewById(R.id.tv_mp4title);
        backButton = (ImageButton) titleLayout.findViewById(R.id.ib_mp4title_back);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        definitionButton.setOnClickListener(this);
    }

    /**
     * @Describe: 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every case except the definition button writes progressBean to the database, so the
            // latest position is kept whatever the user does.
            case R.id.ib_mp4title_back:
                try {
                    dbManager.update(progressBean);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                onBackPressed();
                break;
            case R.id.sv_video:
                // A tap on the video toggles the bars. Hiding them also removes any pending
                // auto-hide message.
                if (!controlsShowing) {
                    showPopups();
                    try {
                        dbManager.update(progressBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissPopups();
                    cancelHideControls();
                    try {
                        dbManager.update(progressBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_playmp4:
                // A selected play button means the video is playing.
                if (playButton.isSelected()) {
                    player.pause();
                    isPaused = true;
                    playButton.setSelected(false);
                    try {
                        dbManager.update(progressBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A paused player resumes with start, and a message 0 is posted so the seek
                    // bar and times start updating again.
                    if (isPaused) {
                        player.start();
                        handler.sendEmptyMessage(0);
                        try {
                            dbManager.update(progressBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        player.play(currentUrl);
                        player.startPosition = progressBean.getCurrentPosition();
                    }
                    playButton.setSelected(true);
                }
                break;
            case R.id.btn_playmp4_definition:
                // The check is made against the other definition's URL, and its result comes back
                // through onChecked.
                if (currentUrl.endsWith("start.mp4")) {
                    DefinitionChecker.check(currentUrl.replace("start.mp4", "starthd.mp4"), this);
                } else if (currentUrl.endsWith("starthd.mp4")) {
                    DefinitionChecker.check(currentUrl.replace("starthd.mp4", "start.mp4"), this);
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completion below 99% counts as an interrupted stream: either a definition switch or a
        // load failure. At 99% or more the chapter counts as watched.
        if (progressBean.getProgress() < 99) {
            if (switchingDefinition) {
                switchingDefinition = false;
                startInfoView.setText("正在切换清晰度...");
                loadingView.setVisibility(View.VISIBLE);
                startPanel.setVisibility(View.VISIBLE);
            } else {
                startPanel.setVisibility(View.VISIBLE);
                startInfoView.setText("加载异常");
            }
        } else {
            // Stops the update loop and stores 100, so the next visit to this chapter starts from
            // 0 in loadChapter, then moves to the next chapter.
            handler.removeMessages(0);
            progressBean.setProgress(100);
            saveProgress();
            playButton.setSelected(false);
            isPaused = true;
            chapterIndex++;
            // Example: with 3 chapters, finishing index 2 makes the index 3, which is not less
            // than 3. Nothing more loads, and the play button stays unselected.
            if (chapterIndex < chapters.size()) {
                loadChapter();
                player.prepare(currentUrl);
                player.play(currentUrl);
                playButton.setSelected(true);
                isPaused = false;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i("fy", "------onConfigurationChanged-----");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("fy", "onDestroy");
        // Progress is saved before the player is released.
        saveProgress();
        loadingView.hide();
        if (controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
        if (titlePopup.isShowing()) {
            titlePopup.dismiss();
        }
        // Removing both message kinds stops the update loop and the auto-hide, so handleMessage
        // does not run against the released player.
        handler.removeMessages(0);
        handler.removeMessages(1);
        playButton.setSelected(false);
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("fy", "onPause");
        // Releases the wake lock taken in onResume, so the screen can turn off while the video is
        // paused.
        wakeLock.release();
        isPaused = true;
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
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        playButton.setSelected(true);
        Log.i("fy", "onResume");
        // Each resume turns the saved position into the controller's start position.
        player.startPosition = progressBean.getCurrentPosition();
        // After a pause the controls are shown again so the user can resume playback.
        if (!controlsShowing && isPaused) {
            showPopups();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("fy", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("fy", "onStop");
    }

    @Override
    protected void initData() {
        dbManager = MApplication.getDbManager(this);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while it is held between onResume and onPause.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        courseName = getIntent().getStringExtra("CourseName");
        courseClassName = getIntent().getStringExtra("CourseClassName");
        chapterId = getIntent().getIntExtra("L_ID", -1);
        chapterName = getIntent().getStringExtra("L_Name");
        // The list may come in the Intent under Data; otherwise it is rebuilt from the chapter
        // cache below.
        chapters = (List<ChapterBean>) getIntent().getSerializableExtra("Data");  //章节列表
        if (chapters == null) {
            //如果未能传递列表则从缓存中获取
            String json = "";
            // The cache key is the course name alone, or class name, tab, course name when a class
            // name is given; loadChapter uses the same composite form for local files.
            if (TextUtils.isEmpty(courseClassName)) {
                json = CacheStore.get(FileUtil.getCacheDir(context, "chaptercache")).getAsString(courseName);
            } else {
                String keyValue = courseClassName + "\t" + courseName; // 班级名称\t课程名称
                json = CacheStore.get(FileUtil.getCacheDir(context, "chaptercache")).getAsString(keyValue);
            }
            Gson gson = new Gson();
            // A missing cache entry makes fromJson return null, which the next line replaces with
            // an empty list so the searches below can run.
            chapters = gson.fromJson(json, new TypeToken<List<ChapterBean>>() {
            }.getType());
            if (chapters == null) chapters = new ArrayList<>(); // 缓存也没有时，下面找不到章节
        }
        // The loops keep the last match, so with duplicate IDs or names the later chapter wins.
        // With no match, chapterIndex stays -1.
        if (chapterId > -1) {
            //有L_ID时根据L_ID查找，否则根据名字查找
            for (int i = 0; i < chapters.size(); i++) {
                if (chapterId == chapters.get(i).getL_ID()) {
                    chapterIndex = i; //获取到当前章节在chapters链表中的索引
                }
            }
        } else {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapterName.equals(chapters.get(i).getL_Name())) {
                    chapterIndex = i; //获取到当前章节在chapters链表中的索引
                }
            }
        }
        // Must run before the player is built, because progressBean and currentUrl, both used just
        // below, come from loadChapter.
        loadChapter();
        progressBar.setProgress(progressBean.getProgress());

        player = new VideoPlayerController(this, handler, surfaceView, progressBar, startPanel, loadingView, startInfoView);
        // Sends end-of-video events to onCompletion, which advances chapters and reports errors.
        player.mediaPlayer.setOnCompletionListener(this);
        player.prepare(currentUrl);
        // Showing the popups waits until the main looper first goes idle, so showPopups can find
        // the surface view shown. Returning false makes this handler run only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                showPopups();
                return false;
            }
        });
    }

    /**
     * 取消隐藏控制面板
     */
    private void cancelHideControls() {
        handler.removeMessages(1);
    }

    /**
     * scheduleHideControls:延迟隐藏控制面板. <br/>
     */
    private void scheduleHideControls() {
        // A message 1 sent after 5000 ms hides both popups; cancelHideControls removes it.
        handler.sendEmptyMessageDelayed(1, controlHideDelay);
    }

    /**
     * showPopups:显示PopupWindow的控制面板和标题面板. <br/>
     */
    private void showPopups() {
        // Each popup is shown only while the surface view is visible, but the hide timer is
        // scheduled even when neither popup appears.
        if (controlPopup != null && surfaceView.isShown()) {
            //Gravity.BOTTOM是指位于父布局的底部水平居中
            controlPopup.showAtLocation(surfaceView, Gravity.BOTTOM, 0, 0);
            controlsShowing = true;
        }
        if (titlePopup != null && surfaceView.isShown()) {
            titlePopup.showAtLocation(surfaceView, Gravity.TOP, 0, 0);
            controlsShowing = true;
        }
        scheduleHideControls();
    }

    /**
     * dismissPopups:关闭PopupWindow的控制面板和标题面板. <br/>
     */
    private void dismissPopups() {
        if (controlPopup.isShowing()) {
            controlPopup.dismiss();
            controlsShowing = false;
        }
        if (titlePopup.isShowing()) {
            titlePopup.dismiss();
            controlsShowing = false;
        }
    }

    /**
     * Static with a weak reference, so pending messages do not hold the activity. handleMessage
     * uses the activity directly, which is why onDestroy removes both message kinds.
     */
    static class PlaybackHandler extends Handler {
        WeakReference<VideoAct> activityRef;

        PlaybackHandler(VideoAct activity) {
            activityRef = new WeakReference<VideoAct>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoAct activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    // Message 0 is a polling loop. It re-posts itself with no delay while the
                    // duration is positive and stops by itself once the duration is 0 or less.
                    int currentTime = activity.player.mediaPlayer.getCurrentPosition();
                    duration = activity.player.mediaPlayer.getDuration();
                    if (duration > 0) {
                        // calculate progress
                        long pos = progressBar.getMax() * currentTime / duration;
                        progressBar.setProgress((int) pos);
                        activity.progressBean.setProgress((int) pos);
                        activity.progressBean.setCurrentPosition(currentTime);
                        activity.formatCurrentTime(currentTime);
                        activity.formatTotalTime(duration);
                        sendEmptyMessage(0);
                    }
                    break;
                case 1:
                    activity.dismissPopups();
                    break;
            }
        }
    }

    /**
     * @Describe: 进度条拖动监听
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * @Describe: 进度改变时调用，参数fromUser表示进度的改变是否由用户触发
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { //当拖动条的滑块位置发生改变时触发该方法
            // Example: duration 120000 ms and progress 25 of max 100 give 120000 * 25 / 100 =
            // 30000 ms. This also runs when the update loop sets the progress, but the value is
            // used only when a drag ends.
            if (duration != 0) {
                seekPosition = (int) (duration * progress / seekBar.getMax());
            }
        }

        /**
         * @Describe: 用户按住进度条时调用
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging stops both the auto-hide and the update loop, so the loop cannot move the
            // thumb while the user holds it.
            handler.removeMessages(1); //当拖动条开始拖动的时候执行
            handler.removeMessages(0);
        }

        /**
         * @Describe: 用户结束拖动时调用
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { //当拖动条停止拖动的时候执行
            // Seeks to the last computed position, then restarts the auto-hide timer and the
            // update loop.
            player.mediaPlayer.seekTo(seekPosition);
            handler.sendEmptyMessageDelayed(1, controlHideDelay);
            handler.sendEmptyMessage(0);
        }
    }
}
