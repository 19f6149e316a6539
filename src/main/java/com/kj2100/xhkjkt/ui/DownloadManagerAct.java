/*
 * Builds a checkable list of a course's chapters from intent extras and starts downloads for the
 * checked ones. buildDownloadInfos turns each chapter into a DownloadInfo for video or audio,
 * depending on mediaType, with a target path under the app's movies or music directory. Confirm
 * hands each checked entry to addDownloadTask, which checks the URL and may swap between the plain
 * and HD file names before starting the task. It then stores the chapter list as JSON keyed by the
 * course and refreshes the task count. initData must read mediaType before readIntentExtras,
 * because buildDownloadInfos branches on it.
 */
package com.kj2100.xhkjkt.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.ChapterListAdapter;
import com.kj2100.xhkjkt.adapter.ChapterViewHolder;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.dm.DownloadInfo;
import com.kj2100.xhkjkt.dm.DownloadManager;
import com.kj2100.xhkjkt.util.CacheStore;
import com.kj2100.xhkjkt.util.DefinitionChecker;
import com.kj2100.xhkjkt.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
public class DownloadManagerAct extends BaseAct implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;       // 标题
    private TextView countView;       // 缓存数量
    private LinearLayout cacheEntry;  // 缓存列表入口
    private Button checkAllButton;    // 全选按钮
    private Button confirmButton;     // 确定缓存按钮
    private ListView chapterList;     // 章节列表
    private ChapterListAdapter chapterAdapter;

    private List<ChapterBean> chapters; // 章节列表
    private String courseClassName;
    private String courseName;
    private List<DownloadInfo> downloadInfos; // 封装的下载信息实体

    /**
     * Any value other than 0 or 1 makes buildDownloadInfos leave the list empty.
     */
    private int mediaType; // 0视频，1音频
    /**
     * Tracks how many entries in chapterAdapter.checkedStates are true; the confirm label shows
     * it.
     */
    private int checkedCount; // 选中数量

    /**
     * 添加下载任务
     *
     * @param dho 下载信息
     */
    private void addDownloadTask(final DownloadInfo dho) {

        // 任务未存在
        if (!DownloadManager.getInstance().isDownloading(dho)) {

            // A task that DownloadManager already reports as downloading is skipped. Otherwise
            // DefinitionChecker reports whether the URL exists. If it does not, the file name is
            // swapped: for example, ".../starthd.mp4" becomes ".../start.mp4". Then the task is
            // started without checking again. URLs with other endings are started unchanged.
            final String url = dho.getUrl();
            DefinitionChecker.check(dho.getUrl(), new DefinitionChecker.DefinitionListener() {
                @Override
                public void onResult(Boolean exist) {

                    // 判断请求地址是否可用
                    if (exist) {
                        DownloadManager.getInstance().startTask(dho);
                    } else {

                        // 不可用时切换到另一个地址
                        if (url.endsWith("start.mp4")) {

                            // String.replace changes every occurrence of the text in the URL, not
                            // just the ending.
                            dho.setUrl(url.replace("start.mp4", "starthd.mp4"));

                        } else if (url.endsWith("starthd.mp4")) {

                            dho.setUrl(url.replace("starthd.mp4", "start.mp4"));

                        }

                        DownloadManager.getInstance().startTask(dho);

                    }

                }
            });

        }

    }

    /**
     * 刷新缓存数量
     */
    private void refreshCacheCount() {

        // Counts every task in DownloadManager, not only this course's tasks.
        int count = DownloadManager.getInstance().getTasks().size();

        // When there are no tasks the view is left untouched, so its visibility stays as the
        // layout or an earlier call set it.
        if (count > 0) {
            countView.setText(String.format("%d", count));
            countView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 读取传入的数据并设置适配器
     */
    private void readIntentExtras() {

        // Course names must be set before buildDownloadInfos, which uses them in the course label
        // and the target paths.
        courseClassName = getIntent().getStringExtra("CourseClassName");
        courseName = getIntent().getStringExtra("CourseName");

        // noinspection all
        chapters = (List<ChapterBean>) getIntent().getSerializableExtra("DataList");

        buildDownloadInfos();

        // The adapter is given downloadInfos, so list positions match chapter indexes one to one,
        // and the confirm loop relies on this.
        chapterAdapter = new ChapterListAdapter(this, downloadInfos, R.layout.item_downloadmanager_chapter);

        chapterList.setAdapter(chapterAdapter);

    }

    /**
     * 通过章节列表来构建下载信息内容
     */
    private void buildDownloadInfos() {

        downloadInfos = new ArrayList<>();

        if (mediaType == 0) { // 视频

            for (int i = 0; i < chapters.size(); i++) {

                ChapterBean bean = chapters.get(i);

                // 包含下载信息在内的视频实体
                DownloadInfo videoInfo = new DownloadInfo();

                // The class and course names joined by a tab form the course label; the same
                // string names the target folder and the cache key on confirm.
                videoInfo.setCourseName(courseClassName + "\t" + courseName);

                String videoDir = FileUtil.getDirectory(context, Environment.DIRECTORY_MOVIES).getAbsolutePath();

                // For example, class "C1" and course "K1" with lesson "L1" give "<movies
                // dir>/C1\tK1/L1.mp4".
                String path = videoDir + File.separator + courseClassName + "\t" + courseName + File.separator + bean.getL_Name() + ".mp4";
                videoInfo.setTargetPath(path);

                // The HD file is requested first; for example, ".../start.mp4" becomes
                // ".../starthd.mp4", and addDownloadTask can fall back to the plain name.
                videoInfo.setUrl(bean.getVideo_Path().replace(".mp4", "hd.mp4"));
                videoInfo.setL_Name(bean.getL_Name());
                videoInfo.setL_ID(bean.getL_ID());
                videoInfo.setLectureNotes(bean.getLectureNotes());

                downloadInfos.add(videoInfo);
            }

        } else if (mediaType == 1) { // 音频

            for (int i = 0; i < chapters.size(); i++) {

                ChapterBean bean = chapters.get(i);

                // 包含下载信息在内的音频实体
                DownloadInfo videoInfo = new DownloadInfo();

                videoInfo.setCourseName(courseClassName + "\t" + courseName);

                String musicDir = FileUtil.getDirectory(context, Environment.DIRECTORY_MUSIC).getAbsolutePath();

                String targetPath = musicDir + File.separator + courseClassName + "\t" + courseName + File.separator + bean.getL_Name() + ".mp3";
                videoInfo.setTargetPath(targetPath);
                // Audio uses Auto_Path as given, with no HD variant.
                videoInfo.setUrl(bean.getAuto_Path());
                videoInfo.setL_Name(bean.getL_Name());
                videoInfo.setL_ID(bean.getL_ID());
                videoInfo.setLectureNotes(bean.getLectureNotes());

                downloadInfos.add(videoInfo);
            }

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_downloadmanager;
    }

    @Override
    protected void initView() {

        backButton = (ImageButton) findViewById(R.id.ib_downloadmanager_finish);
        titleView = (TextView) findViewById(R.id.tv_downloadmanager_title);
        countView = (TextView) findViewById(R.id.tv_downloadmanager_numhint);
        cacheEntry = (LinearLayout) findViewById(R.id.ll_downloadmanager_viewcache);
        checkAllButton = (Button) findViewById(R.id.btn_downloadmanager_checkall);
        confirmButton = (Button) findViewById(R.id.btn_downloadmanager_confirm);
        // Confirm starts disabled and is only enabled once checkedCount is above zero.
        confirmButton.setEnabled(false);
        chapterList = (ListView) findViewById(R.id.lv_downloadmanager_chapter);

    }

    @Override
    protected void initListener() {

        backButton.setOnClickListener(this);
        cacheEntry.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        chapterList.setOnItemClickListener(new ChapterClickListener());

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_downloadmanager_finish:

                finish();

                break;
            case R.id.ll_downloadmanager_viewcache: // 缓存列表

                // Opens the task list and closes this screen, so going back does not return here.
                startActivity(new Intent(context, DownloadListAct.class));
                finish();

                break;
            case R.id.btn_downloadmanager_checkall:

                boolean checkAll;
                // Check-all uses its own selected state to choose between clearing every row and
                // checking every row.
                if (checkAllButton.isSelected()) {

                    checkAll = false;
                    checkAllButton.setText("全选");
                    checkAllButton.setSelected(false);
                    checkedCount = 0;

                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.color.grey);
                    confirmButton.setText("确定缓存");

                } else {

                    checkAll = true;
                    checkAllButton.setText("取消全选");
                    checkAllButton.setSelected(true);
                    // With every row checked, the count equals the list size; for example, 12
                    // chapters give "确定缓存[12]".
                    checkedCount = downloadInfos.size();

                }

                // Every position gets the new state, then the list redraws from the map.
                for (int i = 0; i < downloadInfos.size(); i++) {
                    chapterAdapter.checkedStates.put(i, checkAll);
                }

                chapterAdapter.notifyDataSetChanged();

                if (checkedCount == 0) {

                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.color.grey);
                    confirmButton.setText("确定缓存");

                } else {

                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.color.blue);
                    confirmButton.setText(String.format("确定缓存[%d]", checkedCount));

                }

                break;
            case R.id.btn_downloadmanager_confirm:

                // Visits every position and starts a task only for checked ones; each started task
                // goes through the URL check in addDownloadTask.
                for (int i = 0; i < downloadInfos.size(); i++) {

                    if (chapterAdapter.checkedStates.get(i)) { // 选中

                        addDownloadTask(downloadInfos.get(i));

                    }

                }

                // Only confirm is reset; the checkboxes, checkedCount and check-all keep their
                // state.
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.color.grey);
                confirmButton.setText("确定缓存");

                // 缓存列表
                String json = new Gson().toJson(chapters);
                // Saves the whole chapter list as JSON in the chaptercache directory, under the
                // same tab-joined course key used for the download folder.
                CacheStore.open(FileUtil.getDirectory(context, "chaptercache"))
                        .put(courseClassName + "\t" + courseName, json);

                refreshCacheCount();

                break;
            default:
                break;
        }

    }

    @Override
    protected void initData() {

        // Defaults to video (0) when the extra is missing.
        mediaType = getIntent().getIntExtra("MediaType", 0);

        if (mediaType == 0) {
            titleView.setText("视频下载");
        } else if (mediaType == 1) {
            titleView.setText("音频下载");
        }

        refreshCacheCount();

        readIntentExtras();

    }

    /**
     * Toggles a chapter's checkbox on tap and keeps checkedCount and the confirm button in step
     * with it.
     */
    class ChapterClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // 获取视图持有者对象
            ChapterViewHolder holder = (ChapterViewHolder) view.getTag();

            // 切换CheckBox的选中状态
            CheckBox cbDownload = (CheckBox) holder.getView(R.id.cb_download_chapter);
            // The new checkbox state is stored by position, and the count moves by one in the same
            // direction.
            cbDownload.toggle();

            // 更新适配器Boolean值
            chapterAdapter.checkedStates.put(position, cbDownload.isChecked());

            if (cbDownload.isChecked()) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            // Zero disables and greys confirm; any other count enables it and shows the number,
            // for example "确定缓存[3]".
            if (checkedCount == 0) { // 状态：0

                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.color.grey);
                confirmButton.setText("确定缓存");

            } else { // 状态：0 ~ "max"

                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.color.blue);
                confirmButton.setText(String.format("确定缓存[%d]", checkedCount));

            }

        }

    }

}
