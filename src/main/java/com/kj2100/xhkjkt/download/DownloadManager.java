/*
 * Keeps the app-wide download queue: one shared instance holds every task in allTasks and also in
 * a list for its state, with at most three downloads started by addTask, resume or
 * startNextWaiting running at once. The constructor rebuilds these lists from the database and
 * restarts downloads that were running at the last exit. addTask, pause, resume and remove change
 * the lists, while DownloadTask callbacks report back through markComplete, pause and refresh.
 * Each started download is a DownloadTask whose Cancelable is kept under its url so stop can
 * cancel it, and refresh frees a slot by moving paused or finished entries out and pulling the
 * next waiting task.
 */
package com.kj2100.xhkjkt.download;

import android.text.TextUtils;


import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.util.FileUtils;
import com.kj2100.xhkjkt.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;
import org.xutils.ex.DbException;

public class DownloadManager {

    /**
     * Request handles keyed by url, used only by cancelTask; starting the same url again replaces
     * the old handle.
     */
    private Map<String, Callback.Cancelable> callbacks;
    /**
     * Every known task, completed ones included, so containsUrl treats a finished url as a
     * duplicate; remove is the only method that takes entries out of it.
     */
    private List<DownloadInfo> allTasks;
    private List<DownloadInfo> downloadingTasks;
    private List<DownloadInfo> pausedTasks;
    private List<DownloadInfo> completedTasks;
    /**
     * FIFO queue of tasks waiting for one of the three download slots; startNextWaiting takes from
     * the head and resume appends to the tail.
     */
    private LinkedList<DownloadInfo> waitingTasks;
    private DbManager dbManager;

    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadManager() {
        allTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        downloadingTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        pausedTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        completedTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        callbacks = Collections.synchronizedMap(new HashMap<String, Callback.Cancelable>());
        waitingTasks = new LinkedList<>();
        dbManager = MApplication.getDbManager(x.app());

        if (dbManager != null) {
            // A DbException is swallowed, leaving the manager with whatever was loaded before it.
            try {
                List<DownloadInfo> downloadInfoList = dbManager.findAll(DownloadInfo.class);
                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    //判断状态，0等待，1下载中，2暂停，3完成
                    for (DownloadInfo downloadInfo : downloadInfoList) {
                        if (downloadInfo.getState() == DownloadInfo.COMPLETE) {//3 完成
                            completedTasks.add(downloadInfo);
                        } else if (downloadInfo.getState() == DownloadInfo.PAUSE) {//2 暂停
                            pausedTasks.add(downloadInfo);
                        } else if (downloadInfo.getState() == DownloadInfo.WAIT) {//0 等待
                            waitingTasks.add(downloadInfo);
                        } else if (downloadInfo.getState() == DownloadInfo.DOWNLOADING) {//1 下载中
                            // 上次退出时正在下载的任务重新开始下载
                            downloadingTasks.add(downloadInfo);
                            // Creating the DownloadTask starts the request at once, so a download
                            // that was running at the last exit continues here.
                            callbacks.put(downloadInfo.getUrl(), new DownloadTask(downloadInfo, dbManager).getCallback());
                        }
                    }
                    allTasks.addAll(downloadingTasks);
                    allTasks.addAll(pausedTasks);
                    allTasks.addAll(completedTasks);
                    allTasks.addAll(waitingTasks);
                }
            } catch (DbException e) {

            }
        }
    }

    //获取全部未完成的任务
    public List<DownloadInfo> getAll() {
        // Returns a new list of unfinished tasks sorted by L_ID through DownloadInfo.compareTo;
        // changing it leaves the manager's lists as they are.
        List<DownloadInfo> totalTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        totalTasks.addAll(downloadingTasks);
        totalTasks.addAll(pausedTasks);
        totalTasks.addAll(waitingTasks);
        Collections.sort(totalTasks);
        return totalTasks;
    }

    /**
     * 查找已经完成下载的相关表数据
     */
    public List<DownloadInfo> findCompleted(String courseName, String url) {
        // courseName must not be null; matches completed tasks with exactly that course name whose
        // url contains the given url as a substring, so a partial url can match several tasks.
        List<DownloadInfo> findAll = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        for (DownloadInfo downloadInfo : completedTasks) {
            if (courseName.equals(downloadInfo.getCourseName()) && downloadInfo.getUrl().contains(url)) {
                findAll.add(downloadInfo);
            }
        }
        return findAll;
    }

    private void startNextWaiting() {
        // Starts at most one waiting task per call and only while fewer than three are
        // downloading; refresh calls it after freeing a slot.
        if (downloadingTasks.size() < 3) {
            if (waitingTasks.size() > 0) {
                DownloadInfo info = waitingTasks.poll();
                if (info != null) {
                    info.setState(DownloadInfo.DOWNLOADING);
                    Callback.Cancelable callback = new DownloadTask(info, dbManager).getCallback();
                    callbacks.put(info.getUrl(), callback);
                    downloadingTasks.add(info);
                }
            }
        }
    }

    public void addTask(DownloadInfo downloadInfo) {
        // A null or empty url is rejected with a toast and nothing is stored.
        if (TextUtils.isEmpty(downloadInfo.getUrl())) {
            ToastUtils.showToastText("暂无此视频");
            return;
        }
        // A url already known, in any state, is ignored.
        if (!containsUrl(downloadInfo.getUrl())) {
            try {
                // The row is saved before DownloadTask is built because its constructor looks up
                // this row by url to copy the id; a save failure is ignored.
                dbManager.save(downloadInfo);
            } catch (DbException e) {

            }
            // With three tasks running the new one waits; for example a fourth addTask goes to the
            // tail of waitingTasks as WAIT.
            if (downloadingTasks.size() < 3) {
                downloadInfo.setState(DownloadInfo.DOWNLOADING);
                downloadingTasks.add(downloadInfo);
                Callback.Cancelable callback = new DownloadTask(downloadInfo, dbManager).getCallback();
                callbacks.put(downloadInfo.getUrl(), callback);
            } else {
                downloadInfo.setState(DownloadInfo.WAIT);
                waitingTasks.add(downloadInfo);
            }
            allTasks.add(downloadInfo);
        }
    }

    private void cancelTask(String url) {
        // Cancelling lets xUtils call TaskCallback.onCancelled, which saves the record and calls
        // pause for the same url.
        Callback.Cancelable cancelable = callbacks.get(url);
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    public void stop(String url, boolean isRemove) {
        cancelTask(url);
        // The task is searched for in the downloading list and then in the waiting list; with
        // isRemove true it is set to PAUSE and dropped without going to pausedTasks, leaving
        // remove to clear the other lists.
        Iterator<DownloadInfo> iterator = downloadingTasks.iterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            if (TextUtils.equals(info.getUrl(), url)) {
                info.setState(DownloadInfo.PAUSE);
                iterator.remove();
                if (!isRemove) {
                    pausedTasks.add(info);
                }
                break;
            }
        }
        Iterator<DownloadInfo> it = waitingTasks.iterator();
        while (it.hasNext()) {
            DownloadInfo info = it.next();
            if (TextUtils.equals(info.getUrl(), url)) {
                info.setState(DownloadInfo.PAUSE);
                it.remove();
                if (!isRemove) {
                    pausedTasks.add(info);
                }
                break;
            }
        }
        // Starts the next waiting task, since a download slot may have been freed.
        refresh();
    }

    public void remove(String url) {
        stop(url, true);
        // path stays empty when the url is not in allTasks, and then no file is deleted.
        String path = "";
        Iterator<DownloadInfo> pausedIterator = pausedTasks.iterator();
        while (pausedIterator.hasNext()) {
            DownloadInfo next = pausedIterator.next();
            if (TextUtils.equals(next.getUrl(), url)) {
                next.setState(DownloadInfo.PAUSE);
                pausedIterator.remove();
                break;
            }
        }
        Iterator<DownloadInfo> completedIterator = completedTasks.iterator();
        while (completedIterator.hasNext()) {
            DownloadInfo next = completedIterator.next();
            if (TextUtils.equals(next.getUrl(), url)) {
                next.setState(DownloadInfo.PAUSE);
                completedIterator.remove();
                break;
            }
        }
        Iterator<DownloadInfo> allIterator = allTasks.iterator();
        while (allIterator.hasNext()) {
            DownloadInfo next = allIterator.next();
            if (TextUtils.equals(next.getUrl(), url)) {
                next.setState(DownloadInfo.PAUSE);
                path = next.getTargetPath();
                allIterator.remove();
                break;
            }
        }
        // 删除下载文件
        if (!TextUtils.isEmpty(path)) {
            FileUtils.delete(path);
            // Also deletes the partial file with a .tmp suffix next to the target path.
            FileUtils.delete(path + ".tmp");
        }
        try {
            // Deletes the stored row by url so the task is not reloaded at the next start; a
            // failure is ignored.
            dbManager.delete(DownloadInfo.class, WhereBuilder.b("url", "=", url));
        } catch (DbException e) {

        }
    }

    /**
     * Moves downloading tasks whose state is already PAUSE or COMPLETE to the matching list and
     * keeps WAIT or DOWNLOADING ones, then fills a free slot.
     */
    public void refresh() {
        for (Iterator<DownloadInfo> iterator = downloadingTasks.iterator(); iterator.hasNext(); ) {
            DownloadInfo info = iterator.next();
            if (info.getState() == DownloadInfo.PAUSE) {
                pausedTasks.add(info);
            } else if (info.getState() == DownloadInfo.COMPLETE) {
                completedTasks.add(info);
            } else {
                continue;
            }
            try {
                iterator.remove();
            } catch (Exception e) {
            }
        }
        startNextWaiting();
    }

    /**
     * Removal uses equals, so the entry with the same url leaves downloadingTasks; onSuccess calls
     * this before refresh, and because the task is already gone, refresh does not add it to
     * completedTasks a second time.
     */
    public void markComplete(DownloadInfo info) {
        completedTasks.add(info);
        downloadingTasks.remove(info);

    }

    public void pause(String url) {
        stop(url, false);
    }

    public void resume(String url) {
        // Only a paused task can resume and an unknown url does nothing; a new DownloadTask starts
        // the request again with the auto resume it sets, so bytes already saved are kept.
        Iterator<DownloadInfo> iterator = pausedTasks.iterator();
        if (pausedTasks.size() > 0) {
            while (iterator.hasNext()) {
                DownloadInfo info = iterator.next();
                if (TextUtils.equals(info.getUrl(), url)) {
                    // With three downloads running the task joins the tail of the waiting queue as
                    // WAIT instead.
                    if (downloadingTasks.size() < 3) {
                        info.setState(DownloadInfo.DOWNLOADING);
                        Callback.Cancelable callback = new DownloadTask(info, dbManager).getCallback();
                        callbacks.put(info.getUrl(), callback);
                        downloadingTasks.add(info);
                    } else {
                        info.setState(DownloadInfo.WAIT);
                        waitingTasks.offer(info);
                    }
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public boolean containsUrl(String url) {
        // Builds a probe record with only the url, relying on DownloadInfo.equals comparing urls.
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        return allTasks.contains(info);
    }
}
