package com.kj2100.xhkjkt.download;

import com.kj2100.xhkjkt.bean.MessageEvent;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.h;

public class DownloadTask {

    private Callback.b_2 callback;
    private b.b.a_2 db;
    private DownloadInfo info;

    private long lastLength = 0;

    public DownloadTask(DownloadInfo info, b.b.a_2 dbManager) {
        this.info = info;
        this.db = dbManager;
        try {
            b.b.a.d dbSelector = dbManager.c(DownloadInfo.class);
            dbSelector.a("url", "=", this.info.getUrl());
            // Copies the database id so later saves update this row; if the query finds no row,
            // c() may return null and this line throws.
            this.info.setId(((DownloadInfo) dbSelector.c()).getId());
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 下载请求参数
        h params = new h(info.getUrl());
        params.b(info.getTargetPath());
        // The flags passed through params set the download options for this request; the executor
        // allows up to three concurrent requests.
        params.b(true);
        params.a(false);
        params.a(new org.xutils.common.task.d(3, true));
        params.c(true);
        // The request starts here, inside the constructor.
        callback = b.b.c.b().b(params, new TaskCallback());
    }

    // 更新下载进度和速度
    private void updateProgress(long totalLength, long downloadLength) {
        info.setDownloadLength(downloadLength);
        info.setTotalLength(totalLength);
        // Speed is bytes since the previous progress callback, not per second; the first callback
        // has no baseline, so speed stays unchanged.
        if (lastLength != 0) {
            long speed = downloadLength - lastLength;
            info.setNetworkSpeed(speed);
        }
        lastLength = downloadLength;

        // Divides by zero if totalLength is 0 or unknown. Example: 250 of 1000 bytes gives 25.
        int progress = (int) (downloadLength * 100 / totalLength);
        info.setProgress(progress);

        // Saves to the database on every progress callback.
        saveInfo();
    }

    public Callback.b_2 getCallback() {
        return callback;
    }

    class TaskCallback implements Callback.e<File> {

        @Override
        public void onSuccess(File result) {
            info.setState(DownloadInfo.COMPLETE);
            saveInfo();
            // Moves the task to completed before refresh so that a waiting task can take the freed
            // slot.
            DownloadManager.getInstance().markComplete(info);
            DownloadManager.getInstance().refresh();
            //post告诉对方已经下载完毕
            org.greenrobot.eventbus.e.a().a(new MessageEvent(3, info.getUrl()));
        }

        @Override
        public void a(Throwable ex, boolean isOnCallback) {
            info.setState(DownloadInfo.PAUSE);
            // State is set to pause before pause() so that refresh files it as paused and not
            // still downloading.
            DownloadManager.getInstance().pause(info.getUrl());
            saveInfo();
            org.greenrobot.eventbus.e.a().a(new MessageEvent());
        }

        @Override
        public void a(Callback.CancelledException cex) {
            saveInfo();
            DownloadManager.getInstance().pause(info.getUrl());
            org.greenrobot.eventbus.e.a().a(new MessageEvent());
        }

        @Override
        public void a() {
            saveInfo();
            DownloadManager.getInstance().refresh();
            org.greenrobot.eventbus.e.a().a(new MessageEvent());
        }

        @Override
        public void c() {
            // Sets the state without saving it.
            info.setState(DownloadInfo.WAIT);
        }

        @Override
        public void b() {
            info.setState(DownloadInfo.DOWNLOADING);
            org.greenrobot.eventbus.e.a().a(new MessageEvent());
        }

        @Override
        public void a(long total, long current, boolean isDownloading) {
            updateProgress(total, current);
            org.greenrobot.eventbus.e.a().a(new MessageEvent());
        }
    }

    public void saveInfo() {
        try {
            // An empty column array passed here.
            db.a(info, new String[0]);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
