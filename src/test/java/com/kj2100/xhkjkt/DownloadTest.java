/*
 * Robolectric tests of the download feature. They cover DownloadManager queuing with at most three
 * tasks running at once, and pause, resume, remove and reload from its database table. They also
 * cover the chooser, the downloading list and the downloaded-files page. Tasks are built directly,
 * with target paths under a temporary folder or the app's storage directories, and they fetch
 * their files from CourseBackend. waitUntil drives the looper until the manager's active list
 * drains. Each test starts from a fresh manager set up by AppTestSupport, and stopDownloads
 * removes whatever is left afterwards.
 */
package com.kj2100.xhkjkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.kj2100.xhkjkt.activity.AudioAct;
import com.kj2100.xhkjkt.activity.CourseChapterAct;
import com.kj2100.xhkjkt.activity.DownloadListAct;
import com.kj2100.xhkjkt.activity.DownloadManagerAct;
import com.kj2100.xhkjkt.activity.MainAct;
import com.kj2100.xhkjkt.activity.VideoAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.download.DownloadInfo;
import com.kj2100.xhkjkt.download.DownloadManager;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.FileCache;
import com.kj2100.xhkjkt.util.StorageUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {

    /**
     * Base URL of course 101's media on the backend; the VIDEOS paths are relative to it.
     */
    private static final String MEDIA = "http://media.coursecenter.example/101/";
    /**
     * Course of the tasks the tests queue themselves. xUtils locks each download by a hash of its
     * path that covers only as many UTF-8 bytes as the path has characters, and loses the last
     * ones of a long path, so two downloads at once into one Chinese-named folder, or under this
     * host's long temporary paths, share a lock and the second fails. Downloads that run at the
     * same time here therefore go to short ASCII paths.
     */
    private static final String FOLDER = "Accounting\tPractice";
    /**
     * Folder the app builds itself from the class and course names, joined by a tab as FOLDER is.
     * The chooser test finds its finished file and its chapter cache under this name.
     */
    private static final String DATA_FOLDER = "初级会计\t会计实务";

    /** Lets no download run on into the next test. */
    @After
    public void stopDownloads() {
        // Removes every listed task, running or not, then idles so that callbacks from the stopped
        // downloads run before the next test resets the manager.
        for (DownloadInfo info : DownloadManager.getInstance().getAll()) {
            DownloadManager.getInstance().remove(info.getUrl());
        }
        idle(500);
    }

    /**
     * Directory that StorageUtils gives for a type such as Movies, Music or chaptercache.
     */
    private static File dir(String type) {
        return StorageUtils.getStorageDir(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Builds a task record as the app queues one: course FOLDER, lesson name, source URL, and
     * target file dir/FOLDER/name plus the extension.
     */
    private static DownloadInfo task(String name, String url, String type, String ext) {
        DownloadInfo info = new DownloadInfo();
        info.setCourseName(FOLDER);
        info.setL_Name(name);
        info.setUrl(url);
        info.setTargetPath(new File(dir(type), FOLDER + File.separator + name + ext).getAbsolutePath());
        return info;
    }

    /**
     * Per-test root for short target paths; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder shortPaths = new TemporaryFolder();

    /** Five of the backend's video files. */
    private static final String[] VIDEOS = {"1/start.mp4", "2/start.mp4", "3/start.mp4", "1/stan.mp4", "1/high.mp4"};

    /**
     * Chapter numbers start at 1, so video(4) takes VIDEOS[3], 1/stan.mp4, and is named Chapter 4.
     */
    private static DownloadInfo video(int chapter) {
        return task("Chapter " + chapter, MEDIA + VIDEOS[chapter - 1], Environment.DIRECTORY_MOVIES, ".mp4");
    }

    /** A task whose file goes to a short path, so that it can download beside others. */
    private DownloadInfo shortVideo(int chapter) {
        DownloadInfo info = video(chapter);
        info.setTargetPath(new File(shortPaths.getRoot(), chapter + ".mp4").getAbsolutePath());
        return info;
    }

    /**
     * Gives the state of the URL's active task if the manager lists one. Otherwise it gives
     * COMPLETE when findCompleted finds the URL under FOLDER, or -1 when it finds nothing.
     */
    private static int state(String url) {
        for (DownloadInfo info : DownloadManager.getInstance().getAll()) {
            if (info.getUrl().equals(url)) {
                return info.getState();
            }
        }
        return DownloadManager.getInstance().findCompleted(FOLDER, url).isEmpty() ? -1 : DownloadInfo.COMPLETE;
    }

    private static void waitForAll() {
        // The tests rely on finished tasks leaving getAll, so an empty list means every queued
        // download finished or was removed.
        waitUntil("the downloads", () -> DownloadManager.getInstance().getAll().isEmpty());
    }

    /** The download screen as the course chapter screen opens it. */
    private static DownloadManagerAct openChooser() {
        // Reaches the chooser the way the app does: the chapters of course 101, then the right
        // toolbar action. The recorded intent is launched by hand because Robolectric only records
        // it.
        AppPreferences.saveSId("S1001");
        CourseChapterAct chapters = openChapters("101");
        waitUntil("the chapters", () -> chapters.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        chapters.findViewById(R.id.action_right).performClick();
        return launch(DownloadManagerAct.class, nextStartedActivity());
    }

    private static void clickRow(ListView list, int row) {
        // Passes the view the adapter builds for the row, reusing the on-screen child when there
        // is one, so the click carries a bound row view.
        list.performItemClick(list.getAdapter().getView(row, list.getChildAt(row), list), row, row);
    }

    @Test
    public void choosingDownloadsQueuesEachCheckedChapterOnceAndCachesTheChapters() {
        DownloadManagerAct act = openChooser();
        assertEquals("视频下载", ((TextView) act.findViewById(R.id.action_title_text)).getText().toString());
        ListView list = act.findViewById(R.id.listview_manager);
        Button confirm = act.findViewById(R.id.btn_delete_course);
        Button all = act.findViewById(R.id.btn_select_all);
        assertEquals(4, list.getAdapter().getCount());

        // Each tick updates the count in the confirm label. Select-all ticks all four and flips
        // its label; a second press clears every tick and disables confirm.
        clickRow(list, 0);
        clickRow(list, 1);
        assertEquals("确定缓存[2]", confirm.getText().toString());
        all.performClick();
        assertEquals("确定缓存[4]", confirm.getText().toString());
        assertEquals("取消全选", all.getText().toString());
        all.performClick();
        assertEquals("确定缓存", confirm.getText().toString());
        assertFalse(confirm.isEnabled());

        // Confirming one ticked row queues one task for 1/high.mp4 and shows 1 on the action
        // count. It also writes the chapter list to the chaptercache file named DATA_FOLDER.
        clickRow(list, 0);
        confirm.performClick();
        assertEquals(1, DownloadManager.getInstance().getAll().size());
        assertEquals("1", ((TextView) act.findViewById(R.id.action_count)).getText().toString());
        assertTrue(DownloadManager.getInstance().containsUrl(MEDIA + "1/high.mp4"));
        String cached = FileCache.getInstance(dir("chaptercache")).read(DATA_FOLDER);
        assertTrue(cached.contains("第四章 习题讲解"));

        // Ticking and confirming the same row again must not add a second task for that URL.
        clickRow(list, 0);
        confirm.performClick();
        assertEquals("a chapter is queued once", 1, DownloadManager.getInstance().getAll().size());
        waitForAll();
        // Backend files are 256 KB. The finished file lands under DATA_FOLDER and is named after
        // the chapter title.
        assertEquals(256 * 1024, new File(dir(Environment.DIRECTORY_MOVIES), DATA_FOLDER + "/第一章 总论.mp4").length());

        // The download-list entry opens DownloadListAct and finishes the chooser.
        act.findViewById(R.id.download_layout).performClick();
        assertEquals(DownloadListAct.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void managerRunsThreeAtOnceAndStartsTheWaitingInOrder() {
        DownloadManager manager = DownloadManager.getInstance();
        // Queues five tasks, then chapter 1 again. The repeat is dropped by URL, the first three
        // run, and chapters 4 and 5 wait.
        for (int chapter = 1; chapter <= 5; chapter++) {
            manager.addTask(shortVideo(chapter));
        }
        manager.addTask(shortVideo(1));
        assertEquals("no duplicate url", 5, manager.getAll().size());
        assertEquals(DownloadInfo.DOWNLOADING, state(MEDIA + "3/start.mp4"));
        assertEquals(DownloadInfo.WAIT, state(MEDIA + VIDEOS[3]));
        assertEquals(DownloadInfo.WAIT, state(MEDIA + VIDEOS[4]));

        // Lets the first three start, then pauses chapter 1. The freed slot must go to chapter 4,
        // the earliest waiting task, while chapter 5 still waits.
        idle(50);
        manager.pause(MEDIA + "1/start.mp4");
        assertEquals("a freed slot goes to the first waiting", DownloadInfo.DOWNLOADING, state(MEDIA + VIDEOS[3]));
        assertEquals(DownloadInfo.WAIT, state(MEDIA + VIDEOS[4]));
        // Once the rest finish, only the paused chapter 1 stays listed; after it resumes,
        // findCompleted must find five rows under FOLDER.
        waitUntil("each finished download to start the next", () -> manager.getAll().size() == 1);
        manager.resume(MEDIA + "1/start.mp4");
        waitForAll();
        assertEquals(5, manager.findCompleted(FOLDER, ".mp4").size());
    }

    @Test
    public void managerPausesResumesRemovesAndReloadsItsTable() {
        DownloadManager manager = DownloadManager.getInstance();
        DownloadInfo first = shortVideo(1);
        DownloadInfo second = shortVideo(2);
        manager.addTask(first);
        manager.addTask(second);
        // Chapter 2 is paused right after it starts. It must stay paused while chapter 1 completes
        // and leave no file at its target path.
        idle(50);
        manager.pause(second.getUrl());
        assertEquals(DownloadInfo.PAUSE, state(second.getUrl()));
        waitUntil("the first download", () -> state(first.getUrl()) == DownloadInfo.COMPLETE);
        idle(500);
        assertEquals(DownloadInfo.PAUSE, state(second.getUrl()));
        assertFalse(new File(second.getTargetPath()).exists());

        // Clearing the singleton makes getInstance build a new manager from the database. The
        // paused task comes back as the only active one, and the completed one is still found.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        DownloadManager restarted = DownloadManager.getInstance();
        assertEquals(1, restarted.getAll().size());
        assertEquals(DownloadInfo.PAUSE, restarted.getAll().get(0).getState());
        assertEquals(1, restarted.findCompleted(FOLDER, first.getUrl()).size());
        assertTrue(restarted.containsUrl(first.getUrl()));

        // Resuming starts the task at once, since no other task holds a slot.
        restarted.resume(second.getUrl());
        assertEquals(DownloadInfo.DOWNLOADING, state(second.getUrl()));
        waitForAll();
        assertTrue(new File(second.getTargetPath()).exists());

        // remove on a completed URL deletes its file and its row; a second fresh manager shows
        // that the row is gone from the table.
        restarted.remove(first.getUrl());
        assertFalse(new File(first.getTargetPath()).exists());
        assertFalse(restarted.containsUrl(first.getUrl()));
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        assertTrue("the row is gone", DownloadManager.getInstance().findCompleted(FOLDER, first.getUrl()).isEmpty());
    }

    @Test
    public void aTaskLeftDownloadingGoesOnAfterARestart() throws Exception {
        // Writes a DOWNLOADING row straight into the database. The manager that state() creates on
        // first use must pick the row up and finish the full 256 KB file.
        DownloadInfo info = shortVideo(1);
        info.setState(DownloadInfo.DOWNLOADING);
        MApplication.getDbManager(RuntimeEnvironment.getApplication()).save(info);
        assertEquals(DownloadInfo.DOWNLOADING, state(info.getUrl()));
        waitForAll();
        assertEquals(256 * 1024, new File(info.getTargetPath()).length());
    }

    @Test
    public void downloadingListShowsTasksAndPausesResumesAndDeletesThem() {
        DownloadManager manager = DownloadManager.getInstance();
        // The audio task gets its own short path so that all three tasks can run together.
        DownloadInfo audioTask = task("Exercises", MEDIA + "4/audio.mp3", Environment.DIRECTORY_MUSIC, ".mp3");
        audioTask.setTargetPath(new File(shortPaths.getRoot(), "4.mp3").getAbsolutePath());
        manager.addTask(shortVideo(1));
        manager.addTask(shortVideo(2));
        manager.addTask(audioTask);
        // Lets the tasks start, then pauses chapter 2 and the audio, so only chapter 1 finishes on
        // its own.
        idle(50);
        manager.pause(MEDIA + "2/start.mp4");
        manager.pause(MEDIA + "4/audio.mp3");
        DownloadListAct act = Robolectric.buildActivity(DownloadListAct.class).setup().get();
        ListView list = act.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is chapter 2. It shows the paused status, and its second line joins the lesson
        // name and the course folder with a tab.
        View paused = list.getAdapter().getView(1, null, list);
        assertEquals("已暂停", ((TextView) paused.findViewById(R.id.status)).getText().toString());
        assertEquals("Chapter 2\t" + FOLDER, ((TextView) paused.findViewById(R.id.lft_txt2)).getText().toString());

        // When chapter 1 completes, its row leaves the list. Tapping the state icon on the earlier
        // paused row resumes chapter 2, which is now row 0.
        waitUntil("the finished task to leave", () -> list.getAdapter().getCount() == 2);
        paused.findViewById(R.id.img_state).performClick();
        View resumed = list.getAdapter().getView(0, null, list);
        assertEquals("下载中", ((TextView) resumed.findViewById(R.id.status)).getText().toString());
        idle(100);
        // After a short run, the size label ends with the 256 KB total.
        assertTrue(((TextView) resumed.findViewById(R.id.tv_size)).getText().toString().endsWith("/256.0KB"));
        waitUntil("the resumed task to leave", () -> list.getAdapter().getCount() == 1);

        // Edit mode relabels the button, shows the row checkboxes and brings up a popup with
        // select-all and delete. The test reads that popup from Robolectric's latest PopupWindow.
        act.findViewById(R.id.action_edit).performClick();
        assertEquals("取消", ((TextView) act.findViewById(R.id.action_edit)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.check).getVisibility());
        ListView editing = act.findViewById(R.id.listview);
        View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_select_all).performClick();
        Button delete = popup.findViewById(R.id.btn_delete_course);
        assertEquals("删除[1]", delete.getText().toString());
        // Deleting the one remaining task, the paused audio, empties both the list and the manager
        // and leaves no .tmp file beside its target.
        delete.performClick();
        assertEquals(0, editing.getAdapter().getCount());
        assertTrue(manager.getAll().isEmpty());
        assertFalse(new File(audioTask.getTargetPath() + ".tmp").exists());
    }

    @Test
    public void aTaskThatFinishesWhileEditingLeavesTheTickedOnesTicked() {
        DownloadManager manager = DownloadManager.getInstance();
        // Chapters 2 and 3 are paused, so only chapter 1 completes while the list is in edit mode.
        for (int chapter = 1; chapter <= 3; chapter++) {
            manager.addTask(shortVideo(chapter));
        }
        idle(50);
        manager.pause(MEDIA + "2/start.mp4");
        manager.pause(MEDIA + "3/start.mp4");
        DownloadListAct act = Robolectric.buildActivity(DownloadListAct.class).setup().get();
        act.findViewById(R.id.action_edit).performClick();
        ListView list = act.findViewById(R.id.listview);
        // Ticks row 1, chapter 2, before chapter 1's row leaves and the rows shift up. The delete
        // must still hit chapter 2 and spare chapter 3.
        clickRow(list, 1);
        waitUntil("the finished task to leave", () -> list.getAdapter().getCount() == 2);

        View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_delete_course).performClick();
        assertFalse("the ticked task is deleted", manager.containsUrl(MEDIA + "2/start.mp4"));
        assertTrue(manager.containsUrl(MEDIA + "3/start.mp4"));
    }

    @Test
    public void downloadedFilesListFoldersAndFilesOpenPlayersAndDelete() {
        // With nothing downloaded yet, the downloaded-files page shows its empty message.
        MainAct empty = Robolectric.buildActivity(MainAct.class).setup().get();
        TextView status = empty.findViewById(R.id.download_loading).findViewById(R.id.tv_loading_status);
        assertEquals("暂无下载内容", status.getText().toString());

        DownloadManager manager = DownloadManager.getInstance();
        // Downloads chapters 2 and 1 and the audio into the app's storage, waiting for each to
        // finish before the next starts. Chapter 3 is then left paused as a pending task.
        for (DownloadInfo info : new DownloadInfo[]{video(2), video(1),
                task("Exercises", MEDIA + "4/audio.mp3", Environment.DIRECTORY_MUSIC, ".mp3")}) {
            manager.addTask(info);
            waitForAll();
        }
        manager.addTask(video(3));
        idle(50);
        manager.pause(MEDIA + "3/start.mp4");

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Fragment 1 of MainAct holds the downloaded-files page. Its video tab lists one folder
        // holding two finished videos, and the paused task counts as one pending task.
        View page = main.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = page.findViewById(R.id.video_list);
        assertEquals(View.GONE, page.findViewById(R.id.download_loading).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View folder = list.getAdapter().getView(0, null, list);
        assertEquals("2", ((TextView) folder.findViewById(R.id.count_tv)).getText().toString());
        TextView taskCount = page.findViewById(R.id.download_task_count);
        assertEquals("1个下载任务", taskCount.getText().toString());

        // The audio tab recolours both indicators. Its list first shows the folder, so the first
        // click on row 0 opens the folder and the second opens its one file in AudioAct.
        page.findViewById(R.id.tab_audio).performClick();
        assertEquals(main.getColor(R.color.colorPrimary),
                ((ColorDrawable) page.findViewById(R.id.indicator_audio).getBackground()).getColor());
        assertEquals(main.getColor(R.color.white_400),
                ((ColorDrawable) page.findViewById(R.id.indicator_video).getBackground()).getColor());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent audio = nextStartedActivity();
        assertEquals(AudioAct.class.getName(), audio.getComponent().getClassName());
        assertEquals(FOLDER, audio.getStringExtra("CourseName"));
        assertEquals("Exercises", audio.getStringExtra("L_Name"));

        // Back on the video tab, one click opens the folder with its two files; the file at row 0
        // then opens in VideoAct under its own title.
        page.findViewById(R.id.tab_video).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_video_title)).getText().toString();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent video = nextStartedActivity();
        assertEquals(VideoAct.class.getName(), video.getComponent().getClassName());
        assertEquals(first, video.getStringExtra("L_Name"));

        // The toolbar's edit action shows the edit bar. Ticking row 0 and deleting removes that
        // file and leaves the other .mp4 in the folder.
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.download_action_edit, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_edit_bar).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Button delete = page.findViewById(R.id.btn_del);
        assertEquals("删除[1]", delete.getText().toString());
        delete.performClick();
        assertFalse("the chosen file is deleted", new File(dir(Environment.DIRECTORY_MOVIES), FOLDER + "/" + first + ".mp4").exists());
        assertEquals(1, new File(dir(Environment.DIRECTORY_MOVIES), FOLDER).list((parent, name) -> name.endsWith(".mp4")).length);

        // The pending-task label opens the downloading list.
        taskCount.performClick();
        assertEquals(DownloadListAct.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
