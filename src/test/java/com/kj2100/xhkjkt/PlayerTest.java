/*
 * Drives the video and audio players end to end under Robolectric: most tests open course 101's
 * chapter screen, click a row to get the intent that screen would start, and launch VideoAct or
 * AudioAct with it. Before each test, a fake media host makes every MediaPlayer report a 60 s,
 * 640x360 source that prepares in 1 s. It also records the newest player, so assertions can read
 * that player's data source, position and state. Progress is read from the app database by media
 * URL, so stopping an activity and starting a new one with the same intent tests resuming. The
 * millisecond counts passed to idle set the positions and completions the assertions expect.
 */
package com.kj2100.xhkjkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.kj2100.xhkjkt.activity.AudioAct;
import com.kj2100.xhkjkt.activity.CourseChapterAct;
import com.kj2100.xhkjkt.activity.VideoAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.ProgressBean;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.FileCache;
import com.kj2100.xhkjkt.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestSupport {

    /**
     * Chapter n's media lives under this base as n + "/", for example start.mp4, starthd.mp4,
     * stan.mp4, high.mp4 or audio.mp3.
     */
    private static final String MEDIA = "http://media.coursecenter.example/101/";
    /**
     * Reassigned by the create listener on every new player, so after a chapter switch or a
     * restart it points at the player now in use, not the first one.
     */
    private MediaPlayer lastPlayer;

    /** The host's part: each media path lasts 60 s and takes 1 s to prepare, and videos are 640x360. */
    @Before
    public void mediaHost() {
        AppPreferences.saveSId("S1001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // The shadow's size fields are set by reflection so the new player reports the 640x360
            // video size.
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
            lastPlayer = player;
        });
    }

    @After
    public void resetHost() {
        // Clears the media info provider and create listener installed above, so they do not carry
        // over into other tests.
        ShadowMediaPlayer.resetStaticState();
    }

    /** The chapter row's intent, as the course chapter screen builds it. */
    private Intent chapterIntent(int tab, int row) {
        // Opens the chapter screen for course id 101 and waits for its loading layout to go,
        // because the lists are filled only after the chapters arrive.
        CourseChapterAct chapters = openChapters("101");
        waitUntil("the chapters", () -> chapters.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        ViewPager pager = chapters.findViewById(R.id.pager_descript);
        // Tab 0 holds the video rows and tab 1 the audio rows; the tests pair tab 0 with VideoAct
        // and tab 1 with AudioAct.
        pager.setCurrentItem(tab);
        // Gives the pager a moment to lay out the chosen page before its child is read.
        idle(100);
        // This assumes the pager's children are in tab order, so child index equals tab index.
        ListView list = (ListView) pager.getChildAt(tab);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Returns the intent the row click tried to start, without running that activity, so a
        // test can start it, change it or reuse it.
        return nextStartedActivity();
    }

    private ActivityController<VideoAct> startVideo(Intent intent) {
        ActivityController<VideoAct> controller = Robolectric.buildActivity(VideoAct.class, intent).setup();
        SurfaceView surface = controller.get().findViewById(R.id.videoview);
        // Robolectric does not create the surface itself, so each callback the activity registered
        // on the fake holder is told the surface was created, as a real screen would do.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // 1100 ms covers the 1000 ms preparation set by the media info provider, so the player is
        // prepared and playing when this returns.
        idle(1100);
        return controller;
    }

    /** The bottom controls popup (play, seek bar, times, definition). */
    private static View controls() {
        // The popup is kept in a static field, so this always gives the controls of the most
        // recently created VideoAct.
        return ((PopupWindow) ReflectionHelpers.getStaticField(VideoAct.class, "definitionWindow")).getContentView();
    }

    private boolean playing(String url) {
        // The URL is wrapped with DataSource.toDataSource so it compares equal to what the shadow
        // stored when the app set its data source.
        return DataSource.toDataSource(url).equals(shadowOf(lastPlayer).getDataSource());
    }

    private static ProgressBean progressOf(String url) throws Exception {
        // Progress rows are keyed by the media URL, so the same URL in a later activity finds the
        // row saved by an earlier one.
        return MApplication.getDbManager(RuntimeEnvironment.getApplication())
                .selector(ProgressBean.class).where("url", "=", url).findFirst();
    }

    private static File storage(String type) {
        // The tests use the Movies type for downloaded videos and "chaptercache" for cached
        // chapter lists.
        return StorageUtils.getStorageDir(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void videoPlaysTheStreamWithControlsAndKeepsItsProgress() throws Exception {
        // Row 1 of the video tab is chapter 2, whose stream is MEDIA + "2/start.mp4".
        Intent intent = chapterIntent(0, 1);
        ActivityController<VideoAct> controller = startVideo(intent);
        VideoAct act = controller.get();
        assertEquals(DataSource.toDataSource(MEDIA + "2/start.mp4"), shadowOf(lastPlayer).getDataSource());
        assertTrue(lastPlayer.isPlaying());

        PopupWindow controls = ReflectionHelpers.getStaticField(VideoAct.class, "definitionWindow");
        assertTrue(controls.isShowing());
        // The latest popup the application recorded is the controls window itself, so it was the
        // last popup shown.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        idle(5100);
        assertFalse("controls hide after 5 s", controls.isShowing());

        SeekBar seek = controls().findViewById(R.id.progress_seekbar);
        TextView position = controls().findViewById(R.id.position);
        idle(12000);
        // Playback starts 1000 ms into the 1100 ms of startVideo, so about 100 + 5100 + 12000 =
        // 17200 ms have played; 17200 of 60000 ms is 28.67 %, shown as 28, and the clock reads
        // 00:17.
        assertEquals(28, seek.getProgress());
        assertEquals("00:17", position.getText().toString());
        // 50 % of the 60000 ms duration is 30000 ms, which the position must reach once the seek
        // takes effect on touch release.
        seek.setProgress(50);
        // Setting the progress alone does not seek; the app seeks when tracking stops, so that
        // callback is called by hand.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(500);
        assertTrue(lastPlayer.getCurrentPosition() >= 30000);

        View play = controls().findViewById(R.id.play_button);
        play.performClick();
        assertFalse(lastPlayer.isPlaying());
        play.performClick();
        assertTrue(lastPlayer.isPlaying());

        idle(1000);
        controller.pause().stop().destroy();
        int saved = progressOf(MEDIA + "2/start.mp4").getCurrentPosition();
        // 30000 ms after the seek plus about 500 + 1000 ms of play gives a saved position of at
        // least 31000 ms.
        assertTrue("saved " + saved, saved >= 31000);

        // Same intent, new activity: only the saved progress row can make the new player start
        // past 0.
        startVideo(intent);
        assertTrue("resumes at the saved position", lastPlayer.getCurrentPosition() >= saved);
    }

    @Test
    public void videoPlaysTheDownloadedFileFirst() throws Exception {
        // The download is looked up by course name as folder and chapter name as file, the names
        // the chapter list gives row 2, so this empty file stands in for the download.
        File local = new File(storage(Environment.DIRECTORY_MOVIES), "初级会计\t会计实务/第三章 负债.mp4");
        local.getParentFile().mkdirs();
        local.createNewFile();
        startVideo(chapterIntent(0, 2));
        assertEquals(DataSource.toDataSource(local.getAbsolutePath()), shadowOf(lastPlayer).getDataSource());
    }

    @Test
    public void videoCompletionSavesAFullChapterAndPlaysTheNextFromTheStart() throws Exception {
        Intent intent = chapterIntent(0, 1);
        ActivityController<VideoAct> resumed = startVideo(intent);
        // 20 s of play is saved when the first activity is destroyed; the second resumes there,
        // and 20 + 41 s passes the 60 s end, which triggers completion.
        idle(20000);
        resumed.pause().stop().destroy();
        startVideo(intent);
        idle(41000);
        // Completion records the chapter as 100 % before moving on to chapter 3's stream.
        assertEquals(100, progressOf(MEDIA + "2/start.mp4").getProgress());
        assertEquals(DataSource.toDataSource(MEDIA + "3/start.mp4"), shadowOf(lastPlayer).getDataSource());
        // Lets chapter 3 prepare; a position under 5000 ms shows it did not inherit chapter 2's 20
        // s resume point.
        idle(1100);
        assertTrue("not at the previous chapter's resume position", lastPlayer.getCurrentPosition() < 5000);

        startVideo(chapterIntent(0, 1));
        // A chapter saved at 100 % restarts from 0 instead of from its saved position.
        assertTrue("a finished chapter starts again at 0", lastPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void videoDefinitionsSwitchFromTheListAtTheSavedPosition() {
        VideoAct act = startVideo(chapterIntent(0, 0)).get();
        assertEquals(DataSource.toDataSource(MEDIA + "1/stan.mp4"), shadowOf(lastPlayer).getDataSource());
        Button definition = controls().findViewById(R.id.definition_button);
        assertEquals("标清", definition.getText().toString());
        // About 10.1 s of play, the position the switch must keep.
        idle(10000);

        definition.performClick();
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        ListView choices = (ListView) list.getContentView();
        // Three entries, one for each definition; index 1 selects high definition, whose URL ends
        // in high.mp4.
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        idle(1100);
        assertEquals(DataSource.toDataSource(MEDIA + "1/high.mp4"), shadowOf(lastPlayer).getDataSource());
        assertEquals("高清", definition.getText().toString());
        assertTrue(lastPlayer.getCurrentPosition() >= 10000);
    }

    @Test
    public void videoSwitchesToStartHdOnlyWhenThatFileExists() {
        startVideo(chapterIntent(0, 1));
        controls().findViewById(R.id.definition_button).performClick();
        // Chapter 2 has a starthd.mp4, so one click on the definition button switches to it.
        waitUntil("the high definition", () -> playing(MEDIA + "2/starthd.mp4"));

        VideoAct other = startVideo(chapterIntent(0, 2)).get();
        controls().findViewById(R.id.definition_button).performClick();
        TextView hint = other.findViewById(R.id.loading_hint_text);
        // Chapter 3 has no high-definition file, so the hint appears and the player stays on
        // start.mp4.
        waitUntil("the missing high definition", () -> "此视频无高清...".equals(hint.getText().toString()));
        assertTrue(playing(MEDIA + "3/start.mp4"));
    }

    @Test
    public void audioPlaysWithNotesTimesAndProgressThenTheNextChapter() throws Exception {
        // Row 2 of the audio tab is chapter 3, whose audio is MEDIA + "3/audio.mp3" and whose
        // notes page is 3.html.
        Intent intent = chapterIntent(1, 2);
        ActivityController<AudioAct> controller = Robolectric.buildActivity(AudioAct.class, intent).setup();
        AudioAct act = controller.get();
        // The buffering dialog is shown before preparation completes.
        assertEquals("正在缓冲...", dialogText(act));
        idle(1100);
        assertEquals(DataSource.toDataSource(MEDIA + "3/audio.mp3"), shadowOf(lastPlayer).getDataSource());
        assertTrue(lastPlayer.isPlaying());
        android.webkit.WebView notes = act.findViewById(R.id.web);
        assertEquals("http://notes.coursecenter.example/101/3.html", shadowOf(notes).getLastLoadedUrl());
        shadowOf(notes).getWebChromeClient().onProgressChanged(notes, 50);
        assertEquals("正在加载讲义...50%", ((TextView) act.findViewById(R.id.tv_loading_status)).getText().toString());
        // Loading a blank page first changes the last loaded URL, so seeing the notes URL again
        // proves the click on the loading layout reloads the notes.
        notes.loadUrl("about:blank");
        act.findViewById(R.id.layout_loading).performClick();
        assertEquals("http://notes.coursecenter.example/101/3.html", shadowOf(notes).getLastLoadedUrl());

        idle(15000);
        // 100 ms after preparation plus 15000 ms is 15.1 s, which the clock shows as 00:15; the
        // total comes from the 60000 ms duration.
        assertEquals("00:15", ((TextView) act.findViewById(R.id.tv_current_time)).getText().toString());
        assertEquals("01:00", ((TextView) act.findViewById(R.id.tv_total_time)).getText().toString());
        controller.pause().stop().destroy();
        int saved = progressOf(MEDIA + "3/audio.mp3").getCurrentPosition();
        assertTrue(saved >= 15000);

        Robolectric.buildActivity(AudioAct.class, intent).setup();
        idle(1100);
        assertTrue("resumes at the saved position", lastPlayer.getCurrentPosition() >= saved);
        // Resuming at 15 s or more and playing 46 s more passes the 60 s end, which saves chapter
        // 3 at 100 % and starts chapter 4.
        idle(46000);
        assertEquals(100, progressOf(MEDIA + "3/audio.mp3").getProgress());
        assertEquals(DataSource.toDataSource(MEDIA + "4/audio.mp3"), shadowOf(lastPlayer).getDataSource());
        idle(1100);
        assertTrue("not at the previous chapter's resume position", lastPlayer.getCurrentPosition() < 5000);
    }

    @Test
    public void audioThatFailsToLoadClosesTheBufferingDialog() {
        AudioAct act = Robolectric.buildActivity(AudioAct.class, chapterIntent(1, 0)).setup().get();
        assertEquals("正在缓冲...", dialogText(act));
        // An IO error during preparation must dismiss the buffering dialog rather than leave it
        // up.
        shadowOf(lastPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle(10);
        assertNull(progressDialog(act));
    }

    @Test
    public void playersWithoutTheirChapterSaySoInsteadOfCrashing() {
        Intent unknown = chapterIntent(0, 0);
        // 99 is an id that none of the chapters have, so the player cannot find its chapter in the
        // list.
        unknown.putExtra("L_ID", 99);
        ActivityController<VideoAct> video = startVideo(unknown);
        assertEquals("播放有误！", dialogText(video.get()));
        video.pause().stop().destroy();

        // This intent has no chapter list and names a course with no cached list, the second way a
        // player can lack its chapter.
        Intent uncached = new Intent(RuntimeEnvironment.getApplication(), VideoAct.class);
        uncached.putExtra("CourseName", "没有缓存的课程");
        uncached.putExtra("L_Name", "第一章 总论");
        assertEquals("播放有误！", dialogText(startVideo(uncached).get()));

        uncached.setClass(RuntimeEnvironment.getApplication(), AudioAct.class);
        // Only create is run because AudioAct finishes at once and reports the problem with a
        // toast instead of a dialog.
        ActivityController<AudioAct> audio = Robolectric.buildActivity(AudioAct.class, uncached).create();
        assertTrue(audio.get().isFinishing());
        assertEquals("播放有误！", ShadowToast.getTextOfLatestToast());
        audio.destroy();
    }

    @Test
    public void playersOpenFromDownloadsWithTheCachedChapterList() {
        // The list the chapter screen put in the intent is cached as JSON under the course name,
        // the way the players look it up when opened from downloads.
        List<?> chapters = (List<?>) chapterIntent(0, 0).getSerializableExtra("Data");
        FileCache.getInstance(storage("chaptercache")).write("初级会计\t会计实务", new Gson().toJson(chapters));
        Intent video = new Intent(RuntimeEnvironment.getApplication(), VideoAct.class);
        video.putExtra("CourseName", "初级会计\t会计实务");
        video.putExtra("L_Name", "第二章 资产");
        // Only the course name and chapter name are given, so the stream must come from the cached
        // list: chapter 2's start.mp4 here and chapter 4's audio.mp3 below.
        startVideo(video);
        assertEquals(DataSource.toDataSource(MEDIA + "2/start.mp4"), shadowOf(lastPlayer).getDataSource());

        Intent audio = new Intent(RuntimeEnvironment.getApplication(), AudioAct.class);
        audio.putExtra("CourseName", "初级会计\t会计实务");
        audio.putExtra("L_Name", "第四章 习题讲解");
        Robolectric.buildActivity(AudioAct.class, audio).setup();
        assertEquals(DataSource.toDataSource(MEDIA + "4/audio.mp3"), shadowOf(lastPlayer).getDataSource());
    }
}
