/*
 * Plays one chapter's audio from a course chapter list, shows that chapter's lecture notes in a
 * WebView, and keeps listening progress per chapter URL in a local database. initData gets the
 * chapter list, from the intent or else from a JSON file cache, and picks the starting chapter by
 * id or by name. loadChapter then fills the chapter fields and the progress record before the
 * AudioPlayer loads the audio. ProgressHandler polls the player every 200 ms and moves the seek
 * bar, the time labels and the in-memory progress record; saveProgress writes that record back on
 * pause, completion and destroy. A completion that reaches the end of a chapter moves playback on
 * to the next chapter in the list.
 */
package com.kj2100.xhkjkt.activity;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.google.gson.Gson;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.bean.ProgressBean;
import com.kj2100.xhkjkt.player.AudioPlayer;
import com.kj2100.xhkjkt.util.ErrorToastUtils;
import com.kj2100.xhkjkt.util.FileCache;
import com.kj2100.xhkjkt.util.LogUtils;
import com.kj2100.xhkjkt.util.StorageUtils;
import com.kj2100.xhkjkt.view.LoadingLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;

public class AudioAct extends BaseAct implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {
    LoadingLayout loadingLayout;
    private AudioPlayer player;
    private ImageButton backButton;
    private SeekBar progressBar;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private TextView chapterNameView;
    private WebView webView;
    private String courseName;
    private String className;
    private String lessonName;
    private int lessonId;
    private String chapterUrl;
    private String localPath;
    private String lectureNotes;
    /**
     * True after a pause from the user, onPause or completion. onClick and onResume use it to
     * decide between resuming the current stream and loading the audio again.
     */
    private Boolean paused=false;
    /**
     * Target position in milliseconds, computed while the seek bar is dragged and applied when the
     * drag ends.
     */
    private int seekPosition;
    /**
     * Track length in milliseconds, written by ProgressHandler on each poll. It is static, so all
     * instances share it. It stays zero until a poll reads a length, and while it is zero
     * onProgressChanged ignores seek bar moves.
     */
    private static int duration;
    private List<ChapterBean> chapters;
    private ChapterBean currentChapter;
    /**
     * Index into chapters of the chapter being played. It stays 0 when nothing in the list matches
     * the intent's id or name.
     */
    private int chapterIndex;
    /**
     * Message 0 drives the polling loop, so removing message 0 stops the polling.
     */
    Handler progressHandler = new ProgressHandler(this);
    /**
     * Progress row for the current chapter, keyed by chapter URL. progress is on the seek bar's
     * scale and currentPosition is in milliseconds.
     */
    private ProgressBean progressBean;
    private DbManager dbManager;

    private void showCurrentTime(int msec) {
        // Example: 125500 ms gives 125 s, which shows as "02:05". Minutes are not capped at 59, so
        // 3725000 ms shows as "62:05".
        int currentSecond = msec / 1000;
        int min = currentSecond / 60;
        int sec = currentSecond % 60;
        currentTimeView.setText(String.format("%02d:%02d", min, sec));
    }

    /**
     * Needs chapterIndex in range and dbManager set. Afterwards lectureNotes, chapterUrl,
     * lessonId, lessonName, localPath and progressBean all describe chapters[chapterIndex], and
     * callers pass localPath and the stored position to the player.
     */
    private void loadChapter() {
        currentChapter = chapters.get(chapterIndex);
        if (currentChapter != null) {
            lectureNotes = currentChapter.getLectureNotes();
            chapterUrl = currentChapter.getAuto_Path();
            lessonId = currentChapter.getL_ID();
            lessonName = currentChapter.getL_Name();
            chapterNameView.setText(lessonName);
        }

        // prefer a downloaded file, fall back to the remote url
        localPath = StorageUtils.getMusicFilePath(this, courseName, lessonName);

        // The second lookup uses the class name and course name joined by a tab, the same key form
        // initData uses for the chapter cache.
        if (TextUtils.isEmpty(localPath)) {
            localPath = StorageUtils.getMusicFilePath(this, className + "\t" + courseName, lessonName);
        }
        if (TextUtils.isEmpty(localPath)) {
            // When neither download exists, the remote URL is played directly, so localPath may
            // hold a URL instead of a file path.
            localPath = chapterUrl;
        }
        try {
            // Progress is looked up by the remote chapter URL, not by the local path, so a
            // downloaded copy and a streamed copy of a chapter share one record.
            Selector selector = dbManager.selector(ProgressBean.class);
            selector.where("url", "=", chapterUrl);
            progressBean = (ProgressBean) selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // With no record yet, this creates one at zero and saves it. It then reads the row back by
        // URL to copy the database id onto the in-memory object, so later update calls target that
        // row.
        if (progressBean == null) {
            progressBean = new ProgressBean();
            progressBean.setL_ID(lessonId);
            progressBean.setUrl(chapterUrl);
            progressBean.setProgress(0);
            progressBean.setCurrentPosition(0);
            try {
                dbManager.save(progressBean);
                Selector selector = dbManager.selector(ProgressBean.class);
                selector.where("url", "=", chapterUrl);
                progressBean.setId(((ProgressBean) selector.findFirst()).getId());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // A chapter stored as finished (100) restarts from the beginning instead of opening at its
        // end.
        if (progressBean.getProgress() == 100) {
            progressBean.setProgress(0);
            progressBean.setCurrentPosition(0);
        }
        // Shows the stored progress before playback starts. The handler overwrites it once polling
        // runs.
        progressBar.setProgress(progressBean.getProgress());
        LogUtils.log(lectureNotes);
        webView.loadUrl(lectureNotes);
    }

    /**
     * Sets up the lecture notes page: JavaScript on, pinch zoom with the on-screen zoom buttons
     * hidden, fit-to-width layout, and cache-first loading so pages seen before can come from
     * cache.
     */
    private void initWebView() {
        webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new AudioWebChromeClient(this));
    }

    /**
     * Writes progressBean back to its row, using the id set in loadChapter. A DbException is only
     * printed, and playback carries on.
     */
    private void saveProgress() {
        try {
            dbManager.update(progressBean, new String[0]);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mm:ss formatting as showCurrentTime, used for the track length.
     */
    public void showTotalTime(int msec) {
        int totalSecond = msec / 1000;
        int min = totalSecond / 60;
        int sec = totalSecond % 60;
        totalTimeView.setText(String.format("%02d:%02d", min, sec));
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        playButton = findViewById(R.id.iv_play);
        progressBar = findViewById(R.id.progress);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        chapterNameView = findViewById(R.id.tv_kpoint_name);
        loadingLayout = findViewById(R.id.layout_loading);
        backButton = findViewById(R.id.btn_back);
        findViewById(R.id.btn_test).setVisibility(View.INVISIBLE);

        initWebView();
    }

    @Override
    protected void initData() {
        // The database manager comes first because loadChapter queries it.
        dbManager = MApplication.getDbManager(this);
        courseName = getIntent().getStringExtra("CourseName");
        className = getIntent().getStringExtra("CourseClassName");
        lessonId = getIntent().getIntExtra("L_ID", -1);
        lessonName = getIntent().getStringExtra("L_Name");
        // Unchecked cast. The value is null when the intent has no "Data" extra, which sends the
        // code to the cache branch.
        chapters = (List<ChapterBean>) getIntent().getSerializableExtra("Data");
        titleView.setText(courseName);

        // no chapter list passed in: read it from the local chapter cache
        if (chapters == null) {
            String json;
            // The cache key is the course name alone, or the class name, a tab and the course name
            // when a class name was given.
            if (TextUtils.isEmpty(className)) {
                json = FileCache.getInstance(StorageUtils.getStorageDir(context, "chaptercache")).read(courseName);
            } else {
                json = FileCache.getInstance(StorageUtils.getStorageDir(context, "chaptercache")).read(className + "\t" + courseName);
            }
            // getType supplies the generic list type that Gson needs to build a List<ChapterBean>
            // from the cached JSON.
            Type type = new AudioChapterTypeToken(this).getType();
            chapters = new Gson().fromJson(json, type);
            if (chapters == null) { // 缓存也没有章节列表时无法播放
                ErrorToastUtils.showMessage("播放有误！");
                finish();
                return;
            }
        }

        // Chooses the starting chapter by id when the intent carried one (the default -1 means
        // none), and otherwise by name. The loops do not break, so with duplicate matches the last
        // one wins. Example: ids [5, 7, 9] with L_ID 7 give index 1.
        if (lessonId > -1) {
            for (int i = 0; i < chapters.size(); i++) {
                if (lessonId == chapters.get(i).getL_ID()) {
                    chapterIndex = i;
                }
            }
        } else {
            for (int i = 0; i < chapters.size(); i++) {
                if (TextUtils.equals(lessonName, chapters.get(i).getL_Name())) {
                    chapterIndex = i;
                }
            }
        }
        // This must run before the player is set up, because the lines below read progressBean and
        // localPath.
        loadChapter();

        player = new AudioPlayer(this, progressHandler, progressBar);
        player.mediaPlayer.setOnCompletionListener(this);
        // The stored position is handed to the player before load.
        player.seekPosition=progressBean.getCurrentPosition();
        player.load(localPath);
        // A selected play button means "playing", and onClick branches on this state.
        playButton.setSelected(true);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.act_audio;
    }

    @Override
    protected void initListeners() {
        playButton.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.iv_play:
                // While playing: pause, set paused, show the play state and save progress.
                if (playButton.isSelected()) {
                    player.pause();
                    paused = true;
                    playButton.setSelected(false);
                    saveProgress();
                } else {
                    // After a pause the current stream resumes. Otherwise the audio is loaded
                    // again from localPath and given the stored position.
                    if (paused) {
                        player.resume();
                    } else {
                        player.load(localPath);
                        player.seekPosition=progressBean.getCurrentPosition();
                    }
                    playButton.setSelected(true);
                }
                break;
            case R.id.layout_loading:
                // Tapping the loading layout reloads the lecture notes page.
                webView.loadUrl(lectureNotes);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i("fy", "onCompletion");
        // A completion counts only when the last poll reached at least 99 on the seek bar's scale.
        // Otherwise the method returns and leaves the record and the button unchanged.
        if (progressBean.getProgress() < 99) {
            return;
        }
        // Polling stops, and the chapter is marked finished and saved before the switch, because
        // loadChapter replaces progressBean.
        progressHandler.removeMessages(0);
        progressBean.setProgress(100);
        saveProgress();
        playButton.setSelected(false);
        paused = true;
        // continue with the next chapter, if any
        chapterIndex++;
        // After the last chapter, playback stays stopped with paused set to true.
        if (chapterIndex < chapters.size()) {
            loadChapter();
            player.seekPosition=progressBean.getCurrentPosition();
            player.load(localPath);
            playButton.setSelected(true);
            paused = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player == null) return; // 没有章节列表时已直接关闭
        // Polling stops before the player is released, so no queued poll reaches the released
        // player.
        progressHandler.removeMessages(0);
        saveProgress();
        playButton.setSelected(false);
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the activity leaves the foreground, playback pauses and progress is saved.
        player.pause();
        paused = true;
        playButton.setSelected(false);
        saveProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (duration==0){
            return;
        }
        // Maps the thumb to milliseconds. Example: progress 50 with max 100 and duration 240000
        // gives 120000.
        seekPosition = progress * duration / seekBar.getMax();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused does not tell a user pause from an onPause pause, so either one makes playback
        // resume here.
        if (player.mediaPlayer != null && paused) {
            player.resume();
            playButton.setSelected(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops while the thumb is dragged, so the handler does not move the thumb under
        // the finger.
        progressHandler.removeMessages(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the dragged position, then restarts polling by sending message 0.
        player.mediaPlayer.seekTo(seekPosition);
        progressHandler.sendEmptyMessage(0);
    }

    // polls the player position and keeps the seek bar and time labels in sync
    static class ProgressHandler extends Handler {
        /**
         * Holds the activity weakly, so delayed messages in the queue do not keep it reachable.
         */
        WeakReference<AudioAct> activity;

        ProgressHandler(AudioAct activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioAct activity = this.activity.get();
            if (msg.what == 0) {
                int currentPosition = activity.player.mediaPlayer.getCurrentPosition();
                duration = activity.player.mediaPlayer.getDuration();
                // The poll reschedules itself only while the duration is positive. Example:
                // position 30000 of 120000 with max 100 gives progress 25.
                if (duration > 0) {
                    int progress = activity.progressBar.getMax() * currentPosition / duration;
                    activity.progressBar.setProgress(progress);
                    activity.progressBean.setProgress(progress);
                    activity.progressBean.setCurrentPosition(currentPosition);

                    activity.showCurrentTime(currentPosition);
                    activity.showTotalTime(duration);
                    sendEmptyMessageDelayed(0, 200);
                }
            }
        }
    }
}
