/*
 * Runs one download through xUtils HTTP: the constructor links the record to its database row,
 * starts the GET request into the target path and keeps the Cancelable that DownloadManager
 * stores. TaskCallback then writes state, byte counts, progress and speed back into the shared
 * DownloadInfo, saves it, tells DownloadManager to move the task between its lists, and posts a
 * MessageEvent on EventBus so screens can redraw.
 */
package com.kj2100.xhkjkt.download;

import com.kj2100.xhkjkt.bean.MessageEvent;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.db.Selector;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadTask {

    /**
     * Handle returned by x.http().get and handed out by getCallback so DownloadManager can cancel
     * the request.
     */
    private Callback.Cancelable callback;
    private DbManager db;
    private DownloadInfo info;

    /**
     * Downloaded length at the previous progress callback; 0 means no earlier callback has
     * reported data.
     */
    private long lastLength = 0;

    public DownloadTask(DownloadInfo info, DbManager dbManager) {
        this.info = info;
        this.db = dbManager;
        try {
            Selector dbSelector = dbManager.selector(DownloadInfo.class);
            dbSelector.where("url", "=", this.info.getUrl());
            // Copies the database id so later saves update this row; if the query finds no row,
            // findFirst() may return null and this line throws.
            this.info.setId(((DownloadInfo) dbSelector.findFirst()).getId());
        } catch (DbException e) {
            // A query failure is only printed; the record then keeps its own id.
            e.printStackTrace();
        }

        // 下载请求参数
        RequestParams params = new RequestParams(info.getUrl());
        // The file is written to the record's targetPath; auto resume continues a partial
        // download, and with renaming off the file stays at the path that remove later deletes.
        params.setSaveFilePath(info.getTargetPath());
        params.setAutoResume(true);
        params.setAutoRename(false);
        // Each task gets a new executor with a pool size of three.
        params.setExecutor(new PriorityExecutor(3, true));
        params.setCancelFast(true);
        // The request starts here, so constructing a DownloadTask starts a download.
        callback = x.http().get(params, new TaskCallback());
    }

    // 更新下载进度和速度
    private void updateProgress(long totalLength, long downloadLength) {
        info.setDownloadLength(downloadLength);
        info.setTotalLength(totalLength);
        // Speed is the bytes gained since the previous callback, not per second; for example
        // 100000 then 150000 bytes gives 50000. The first callback leaves the speed unchanged.
        if (lastLength != 0) {
            long speed = downloadLength - lastLength;
            info.setNetworkSpeed(speed);
        }
        lastLength = downloadLength;

        // An unknown or zero totalLength gives 0. Example: 250 of 1000 bytes gives 25.
        int progress = totalLength > 0 ? (int) (downloadLength * 100 / totalLength) : 0;
        info.setProgress(progress);

        // Every progress callback writes the record to the database.
        saveInfo();
    }

    public Callback.Cancelable getCallback() {
        return callback;
    }

    class TaskCallback implements Callback.ProgressCallback<File> {

        @Override
        public void onSuccess(File result) {
            info.setState(DownloadInfo.COMPLETE);
            saveInfo();
            // markComplete runs before refresh so the finished task is moved once; refresh then
            // starts the next waiting task.
            DownloadManager.getInstance().markComplete(info);
            DownloadManager.getInstance().refresh();
            //post告诉对方已经下载完毕
            EventBus.getDefault().post(new MessageEvent(DownloadInfo.COMPLETE, info.getUrl()));
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            info.setState(DownloadInfo.PAUSE);
            // pause moves the task from downloading to paused and lets a waiting task start.
            DownloadManager.getInstance().pause(info.getUrl());
            saveInfo();
            EventBus.getDefault().post(new MessageEvent());
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            saveInfo();
            DownloadManager.getInstance().pause(info.getUrl());
            EventBus.getDefault().post(new MessageEvent());
        }

        @Override
        public void onFinished() {
            // xUtils calls this after success, error or cancellation, so the record is saved and
            // the lists refreshed in each case.
            saveInfo();
            DownloadManager.getInstance().refresh();
            EventBus.getDefault().post(new MessageEvent());
        }

        @Override
        public void onWaiting() {
            // Only the in-memory state changes; nothing is saved or moved.
            info.setState(DownloadInfo.WAIT);
        }

        @Override
        public void onStarted() {
            info.setState(DownloadInfo.DOWNLOADING);
            EventBus.getDefault().post(new MessageEvent());
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            updateProgress(total, current);
            EventBus.getDefault().post(new MessageEvent());
        }
    }

    public void saveInfo() {
        try {
            // With no column names given, every column of the row whose id matches info is
            // updated, which is why the constructor copies the id; failures are only printed.
            db.update(info, new String[0]);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
