/*
 * Lists downloaded lessons found on disk under the movies and music storage folders, lets the user
 * open a course folder and play a file, and in edit mode select and delete entries. mode holds one
 * of four views (video folders, music folders, video files, audio files), and switchMode rebuilds
 * the list adapter for it, rescanning disk for the folder views. A folder click stores courseName,
 * tasks and fileNames, which the file views, findTask and deletion then share. movieDir and
 * musicDir must be resolved before refreshData or scanFolders runs, which happens only once
 * storage permission is held. An EventBus subscription keeps the download-task count label
 * current.
 */
package com.kj2100.xhkjkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.activity.AudioAct;
import com.kj2100.xhkjkt.activity.DownloadListAct;
import com.kj2100.xhkjkt.activity.VideoAct;
import com.kj2100.xhkjkt.adapter.CachedStringAdapter;
import com.kj2100.xhkjkt.adapter.FolderAdapter;
import com.kj2100.xhkjkt.adapter.ViewHolder;
import com.kj2100.xhkjkt.base.BaseFrag;
import com.kj2100.xhkjkt.bean.FolderBean;
import com.kj2100.xhkjkt.bean.MessageEvent;
import com.kj2100.xhkjkt.util.FileUtils;
import com.kj2100.xhkjkt.util.StorageUtils;
import com.kj2100.xhkjkt.download.DownloadInfo;
import com.kj2100.xhkjkt.download.DownloadManager;
import com.kj2100.xhkjkt.view.LoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//------------------------------------------------------------------------------
// 这个类在功能上是复杂的
// 1. 生命周期的管理
// 2. 界面的初始化
// 3. 列表项点击的分发
//------------------------------------------------------------------------------
public class DownLoadFrag extends BaseFrag implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The four values of mode; switchMode, onItemClick and the delete branch all switch on them.
     */
    private final int modeVideoFolders = 0;
    private final int modeMusicFolders  = 1;
    private final int modeVideoFiles   = 2;
    private final int modeAudioFiles   = 3;

    /**
     * The tab constants reuse the same numbers, but setTabSelected tests only tabVideoFolders, so
     * any other value highlights the audio tab.
     */
    private final int tabVideoFolders = 0;
    private final int tabMusicFolders  = 1;
    private final int tabVideoFiles   = 2;
    private final int tabAudioFiles   = 3;

    private int mode;

    private Toolbar       toolbar;
    private File          musicDir;
    private File          movieDir;
    private LoadingLayout loadingLayout;
    private TextView      audioTab, videoTab;
    private View          videoIndicator, audioIndicator;
    private ListView      listView;
    private FolderAdapter folderAdapter;
    private CachedStringAdapter   fileAdapter;
    private TextView      taskCountText;
    private List<FolderBean>     videoFolders;
    private List<FolderBean>     musicFolders;
    /**
     * Every task known to DownloadManager, used here only for the count shown in taskCountText.
     */
    private List<DownloadInfo>   downloadTasks;
    /**
     * Completed tasks of the open course folder, set on a folder click and searched by findTask.
     */
    private List<DownloadInfo>   tasks;
    /**
     * File names of the open course folder as scanFolders listed them; the file adapters wrap this
     * list and deletion removes names from it.
     */
    private List<String> fileNames;
    private String       courseName;

    private LinearLayout editBar;
    private Button       selectAllButton, deleteButton;

    /**
     * Edit mode flag, passed to each new adapter and checked by onItemClick to choose between
     * opening a row and selecting it.
     */
    private Boolean editing = false;
    /**
     * Number of checked rows in the current list; switchMode resets it to 0 and select-all sets it
     * to the row count.
     */
    private int checkedCount;

    private void setTabSelected(int tab) {
        if (tab == tabVideoFolders) {
            videoTab.setTextColor(getResources().getColor(R.color.colorPrimary));
            videoIndicator.setBackgroundResource(R.color.colorPrimary);

            audioTab.setTextColor(getResources().getColor(R.color.colorAccent));
            audioIndicator.setBackgroundResource(R.color.white_400);
        } else {
            audioTab.setTextColor(getResources().getColor(R.color.colorPrimary));
            audioIndicator.setBackgroundResource(R.color.colorPrimary);

            videoTab.setTextColor(getResources().getColor(R.color.colorAccent));
            videoIndicator.setBackgroundResource(R.color.white_400);
        }
    }

    @Override
    protected void initViews(View rootView) {
        initToolbar(rootView);
        loadingLayout = rootView.findViewById(R.id.download_loading);
        audioTab = rootView.findViewById(R.id.tab_audio);
        videoTab = rootView.findViewById(R.id.tab_video);
        videoIndicator = rootView.findViewById(R.id.indicator_video);
        audioIndicator = rootView.findViewById(R.id.indicator_audio);
        listView = rootView.findViewById(R.id.video_list);
        taskCountText = rootView.findViewById(R.id.download_task_count);
        editBar = rootView.findViewById(R.id.download_edit_bar);
        editBar.setVisibility(View.GONE);
        selectAllButton = rootView.findViewById(R.id.btn_all);
        deleteButton = rootView.findViewById(R.id.btn_del);
        deleteButton.setText("删除");
    }

    @Override
    protected void initListeners() {
        EventBus.getDefault().register(this);

        musicFolders = new ArrayList<>();
        videoFolders = new ArrayList<>();
        mode = modeVideoFolders;

        // Without the storage permission the directories stay null and nothing is scanned; the
        // empty message shows, and onPermissionFirstGranted later runs the same setup.
        if (hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            movieDir = StorageUtils.getStorageDir(getActivity(), Environment.DIRECTORY_MOVIES);
            musicDir = StorageUtils.getStorageDir(getActivity(), Environment.DIRECTORY_MUSIC);
            refreshData();
        } else {
            loadingLayout.setLoadFail("暂无下载内容");
            requestPermission(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    @SuppressLint("DefaultLocale")
    private void refreshData() {
        downloadTasks = DownloadManager.getInstance().getAll();
        // The label is hidden when there are no tasks; for a non-zero count only its text is set
        // here, while onMessageEvent also makes it visible.
        if (downloadTasks.size() == 0) {
            taskCountText.setVisibility(View.GONE);
        } else {
            taskCountText.setText(String.format("%d个下载任务", downloadTasks.size()));
        }

        scanFolders(movieDir);
        scanFolders(musicDir);
        // The empty message is shown only when both folder lists and the task list are empty;
        // otherwise the loading view is hidden and download_menu is inflated into the toolbar.
        if ((videoFolders == null || videoFolders.size() == 0) && (musicFolders == null || musicFolders.size() == 0) && downloadTasks.size() == 0) {
            loadingLayout.setLoadFail("暂无下载内容");
        } else {
            loadingLayout.setVisibility(View.GONE);
            toolbar.inflateMenu(R.menu.download_menu);
        }

        // refreshData always ends in the video-folder view, which rescans movieDir once more.
        switchMode(modeVideoFolders);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_container;
    }

    @Override
    protected void initData() {
        videoTab.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        taskCountText.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_audio:
            switchMode(modeMusicFolders);
            setTabSelected(tabMusicFolders);
            break;
        case R.id.tab_video:
            switchMode(modeVideoFolders);
            setTabSelected(tabVideoFolders);
            break;

        // The loading view doubles as a retry button that rescans storage.
        case R.id.download_loading:
            loadingLayout.showLoading();
            refreshData();
            break;

        case R.id.download_task_count:
            startActivity(new Intent(context, DownloadListAct.class));
            break;

        // The button's selected state drives the toggle: selected means every row is checked and
        // the next press clears them. checkedCount becomes the row count, so with 5 rows delete
        // reads 删除[5]; with no rows it stays disabled.
        case R.id.btn_all:
            boolean isAllSelected = true;
            if (selectAllButton.isSelected()) {
                selectAllButton.setText("全选");
                selectAllButton.setSelected(false);
                isAllSelected = false;
                checkedCount = 0;
            } else {
                selectAllButton.setText("取消全选");
                selectAllButton.setSelected(true);
                isAllSelected = true;
                checkedCount = listView.getAdapter().getCount();
            }

            // Folder views and file views keep their checks in separate adapters, so the one
            // behind the current mode is updated and redrawn.
            if(mode==modeMusicFolders||mode==modeVideoFolders){
                for (int i = 0; i < folderAdapter.getCount(); i++) {
                    folderAdapter.checkedStates.put(i, isAllSelected);
                }
                folderAdapter.notifyDataSetChanged();
            }else {
                for (int i = 0; i < fileAdapter.getCount(); i++) {
                    fileAdapter.checkedStates.put(i, isAllSelected);
                }
                fileAdapter.notifyDataSetChanged();
            }

            if (checkedCount==0) {
                deleteButton.setEnabled(false);
                deleteButton.setText("删除");
            } else {
                deleteButton.setEnabled(true);
                deleteButton.setText(String.format("删除[%d]", checkedCount));
            }
            break;

        case R.id.btn_del:
            // In a folder view each checked folder's completed tasks, found by folder name and the
            // .mp3 or .mp4 suffix, are removed from DownloadManager by URL; switchMode then
            // rescans disk and rebuilds the list.
            if (mode == modeMusicFolders) {
                for (int i = 0; i < folderAdapter.getCount(); i++) {
                    if (folderAdapter.checkedStates.get(i)) {
                        FolderBean bean       = musicFolders.get(i);
                        String     courseName = bean.getFolderName();
                        List<DownloadInfo> courses    = DownloadManager.getInstance().findCompleted(courseName, ".mp3");
                        for (DownloadInfo task : courses) {
                            DownloadManager.getInstance().remove(task.getUrl());
                        }
                    }
                }
                switchMode(modeMusicFolders);

                // switchMode has already reset checkedCount to 0, so this holds only when the
                // rebuilt list is empty, and edit mode is then left.
                if (checkedCount==folderAdapter.getCount()) {
                    toggleEditMode();
                }
            } else if (mode == modeVideoFolders) {
                for (int i = 0; i < folderAdapter.getCount(); i++) {
                    if (folderAdapter.checkedStates.get(i)) {
                        FolderBean bean       = videoFolders.get(i);
                        String     courseName = bean.getFolderName();
                        List<DownloadInfo> courses    = DownloadManager.getInstance().findCompleted(courseName, ".mp4");
                        for (DownloadInfo task : courses) {
                            DownloadManager.getInstance().remove(task.getUrl());
                        }
                    }
                }
                switchMode(modeVideoFolders);

                if (checkedCount==folderAdapter.getCount()) {
                    toggleEditMode();
                }
            } else if (mode == modeAudioFiles) {
                // 从后往前遍历，删除文件名后前面的下标不会错位
                for (int i = fileAdapter.getCount() - 1; i >= 0; i--) {
                    if (fileAdapter.checkedStates.get(i)) {
                        // Each checked row's task is found by file name and removed by URL, and
                        // its name is dropped from fileNames so the rebuilt adapter shows fewer
                        // rows.
                        DownloadInfo task = findTask(fileNames.get(i));
                        DownloadManager.getInstance().remove(task.getUrl());
                        fileNames.remove(i);
                    }
                }
                switchMode(modeAudioFiles);

                // checkedCount is 0 after switchMode, so this is true only when no files remain:
                // deleting 3 of 3 files leaves an empty list, 0 equals 0, edit mode ends and the
                // music folder view returns; deleting 1 of 3 leaves 2 rows and the file view
                // stays.
                if (checkedCount==fileAdapter.getCount()) {
                    toggleEditMode();
                    switchMode(modeMusicFolders);
                }
            }else {
                // 从后往前遍历，删除文件名后前面的下标不会错位
                for (int i = fileAdapter.getCount() - 1; i >= 0; i--) {
                    if (fileAdapter.checkedStates.get(i)) {
                        DownloadInfo task = findTask(fileNames.get(i));
                        DownloadManager.getInstance().remove(task.getUrl());
                        fileNames.remove(i);
                    }
                }
                switchMode(modeVideoFiles);

                if (checkedCount==fileAdapter.getCount()) {
                    toggleEditMode();
                    switchMode(modeVideoFolders);
                }
            }

            // Whichever branch ran, the count is cleared and the delete label reset.
            checkedCount = 0;
            deleteButton.setText("删除");
            break;
        }
    }

    /**
     * 文件列表按目录顺序排列，与已完成任务的顺序不同，按文件名找到对应的任务
     */
    private DownloadInfo findTask(String fileName) {
        for (DownloadInfo task : tasks) {
            // Only the last path segment of the target path is compared, and the first match is
            // returned; null comes back when no task's file name matches.
            if (new File(task.getTargetPath()).getName().equals(fileName)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Flips editing and shows or hides the edit bar, and leaving also resets select-all and
     * delete. switchMode(mode) then rebuilds the current adapter with the new flag, and
     * invalidateOptionsMenu asks the activity to redraw its menu.
     */
    private void toggleEditMode() {
        if (editing) {
            editing = false;
            selectAllButton.setSelected(false);
            selectAllButton.setText("全选");
            deleteButton.setEnabled(false);
            deleteButton.setText("删除");
            editBar.setVisibility(View.GONE);
        } else {
            editing = true;
            editBar.setVisibility(View.VISIBLE);
        }
        switchMode(mode);
        getActivity().invalidateOptionsMenu();
    }

    private void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText("已下载课件");

        toolbar.setOnMenuItemClickListener(item -> {
            // 切换已选中和未选中状态
            item.setTitle((editing) ? "编辑" : "取消");
            int menuItemId = item.getItemId();
            // The home item steps back from a file view to its folder view; in a folder view it
            // does nothing.
            if (menuItemId == android.R.id.home) {
                if (mode == modeAudioFiles) {
                    switchMode(modeMusicFolders);
                } else if (mode == modeVideoFiles) {
                    switchMode(modeVideoFolders);
                }
            } else if (menuItemId == R.id.download_action_edit) {
                toggleEditMode();
            }

            // Returning false reports the click as not consumed.
            return false;
        });
    }

    private void scanFolders(File storageDir) {
        List<FolderBean> folders = new ArrayList<>();
        FolderBean  folderBean;
        List<String> videoFiles;

        // Each entry of storageDir becomes a folder named after it; inside a subdirectory only
        // names ending in .mp4 or .mp3 are kept, skipping any that contain .tmp, so a.tmp.mp4 is
        // left out. Either suffix is accepted in either storage folder.
        if (storageDir.exists() && storageDir.isDirectory()) {
            String[] fileNames = storageDir.list();
            // If the listing fails the method returns before storing anything, so the previous
            // list for this directory stays.
            if (fileNames == null) return;

            for (String name : fileNames) {
                folderBean = new FolderBean();
                folderBean.setFolderName(name);

                File folder = new File(storageDir.getPath() + File.separator + name);
                if (folder.exists() && folder.isDirectory()) {
                    String[] files = folder.list();
                    videoFiles = new ArrayList<>();
                    for (String fileName : files) {
                        if (fileName.contains(".tmp")) continue;
                        if (fileName.endsWith(".mp4") || fileName.endsWith(".mp3")) {
                            videoFiles.add(fileName);
                        }
                    }

                    folderBean.setFiles(videoFiles);
                    folderBean.setFileNum("" + videoFiles.size());
                }

                // Folders whose count is "0" are left out of the list.
                if (!TextUtils.equals(folderBean.getFileNum(), "0")) {
                    folders.add(folderBean);
                }
            }
        }

        // The result goes to musicFolders or videoFolders by comparing paths, so both directories
        // must be set; a storageDir that does not exist stores an empty list.
        if (storageDir.getPath().equals(musicDir.getPath())) {
            this.musicFolders = folders;
        } else if (storageDir.getPath().equals(movieDir.getPath())) {
            this.videoFolders = folders;
        }
    }

    /**
     * Every call clears checkedCount and resets the select-all and delete labels, even for an
     * unknown mode, which leaves this.mode unchanged.
     */
    private void switchMode(int mode) {
        checkedCount=0;
        deleteButton.setText("删除");
        selectAllButton.setText("全选");
        selectAllButton.setSelected(false);
        switch (mode) {
        case modeVideoFolders:
            Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            this.mode = mode;
            // Folder views hide the up arrow and rescan the directory on each entry, so the list
            // matches the directory contents at that moment.
            scanFolders(movieDir);

            folderAdapter = new FolderAdapter(context, videoFolders, R.layout.download_listitem,editing);
            listView.setAdapter(folderAdapter);
            break;
        case modeMusicFolders:
            Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            this.mode = mode;
            scanFolders(musicDir);
            folderAdapter = new FolderAdapter(context, musicFolders, R.layout.download_listitem,editing);
            listView.setAdapter(folderAdapter);
            break;
        case modeVideoFiles:
            // File views show the up arrow so the home item can step back to the folders.
            Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            this.mode = mode;
            // File views wrap the current fileNames, so a folder click must have set it first.
            fileAdapter = new CachedStringAdapter(context, fileNames, R.layout.download_listitem,editing);
            listView.setAdapter(fileAdapter);
            break;
        case modeAudioFiles:
            Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            this.mode = mode;
            fileAdapter = new CachedStringAdapter(context, fileNames, R.layout.download_listitem,editing);
            listView.setAdapter(fileAdapter);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initListeners so the fragment stops receiving events
        // once destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs the directory setup and scan that initListeners skips when storage permission is
     * missing.
     */
    @Override
    public void onPermissionFirstGranted() {
        movieDir = StorageUtils.getStorageDir(getActivity(), Environment.DIRECTORY_MOVIES);
        musicDir = StorageUtils.getStorageDir(getActivity(), Environment.DIRECTORY_MUSIC);
        refreshData();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;

        if(!editing){
            switch (mode) {
            case modeVideoFolders:
                // A folder click remembers the course name, loads its completed tasks with the
                // matching suffix and takes the folder's file list before opening the file view.
                courseName = videoFolders.get(position).getFolderName();
                tasks = DownloadManager.getInstance().findCompleted(courseName, ".mp4");
                fileNames = videoFolders.get(position).getFiles();
                switchMode(modeVideoFiles);
                break;

            case modeMusicFolders:
                courseName = musicFolders.get(position).getFolderName();
                tasks = DownloadManager.getInstance().findCompleted(courseName, ".mp3");
                fileNames = musicFolders.get(position).getFiles();
                switchMode(modeAudioFiles);
                break;

            case modeVideoFiles:
                // A file click opens the player with the course name and, as L_Name, the file name
                // passed through FileUtils.removeExtension.
                intent = new Intent(getActivity(), VideoAct.class);
                intent.putExtra("CourseName", courseName);
                intent.putExtra("L_Name", FileUtils.removeExtension(fileNames.get(position)));
                startActivity(intent);
                break;

            case modeAudioFiles:
                intent = new Intent(getActivity(), AudioAct.class);
                intent.putExtra("CourseName", courseName);
                intent.putExtra("L_Name", FileUtils.removeExtension(fileNames.get(position)));
                startActivity(intent);
                break;
            }
        }else{
            // In edit mode the row's checkbox is taken from the ViewHolder stored in the row's tag
            // and toggled by hand, and checkedCount follows it up or down.
            final CheckBox checkBox = ((ViewHolder)view.getTag()).findView(R.id.checkBox);
            checkBox.toggle();

            if (checkBox.isChecked()) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            // At zero checks delete is disabled and select-all resets; otherwise delete shows the
            // count, e.g. 删除[2] for two checked rows.
            if (checkedCount==0) {
                deleteButton.setEnabled(false);
                deleteButton.setText("删除");
                selectAllButton.setText("全选");
                selectAllButton.setSelected(false);
            } else {
                deleteButton.setEnabled(true);
                deleteButton.setText(String.format("删除[%d]", checkedCount));
            }

            switch (mode){
            case modeVideoFolders:
                // The check is recorded by position in the adapter; when the count reaches the row
                // count, e.g. the fourth of four rows, select-all switches to its selected state.
                folderAdapter.checkedStates.put(position, checkBox.isChecked());
                if(checkedCount!=folderAdapter.getCount()) break;
                selectAllButton.setText("取消全选");
                selectAllButton.setSelected(true);
                break;
            case modeMusicFolders:
                folderAdapter.checkedStates.put(position, checkBox.isChecked());
                if(checkedCount!=folderAdapter.getCount()) break;
                selectAllButton.setText("取消全选");
                selectAllButton.setSelected(true);
                break;
            case modeVideoFiles:
                fileAdapter.checkedStates.put(position, checkBox.isChecked());
                if(checkedCount!=fileAdapter.getCount()) break;
                selectAllButton.setText("取消全选");
                selectAllButton.setSelected(true);
                break;
            case modeAudioFiles:
                fileAdapter.checkedStates.put(position, checkBox.isChecked());
                if(checkedCount!=fileAdapter.getCount()) break;
                selectAllButton.setText("取消全选");
                selectAllButton.setSelected(true);
                break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the label is updated directly; any MessageEvent triggers a
     * recount of all tasks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        downloadTasks = DownloadManager.getInstance().getAll();
        if (downloadTasks.size() == 0) {
            taskCountText.setVisibility(View.GONE);
        } else {
            taskCountText.setVisibility(View.VISIBLE);
            taskCountText.setText(String.format("%d个下载任务", downloadTasks.size()));
        }
    }
}
