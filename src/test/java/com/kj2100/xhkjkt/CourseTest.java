/*
 * Robolectric tests of the course screens against CourseBackend: the main course list with its
 * banner slideshow and lesson grid, the web page screen, and the chapter screen with its video and
 * audio tabs. Each test builds real activities and lets the main looper and the network run
 * through waitUntil. It then checks views, the intents the app started, and the requests the
 * backend saw. Tests that change backend data restore it in finally blocks so that other tests see
 * the original data.
 */
package com.kj2100.xhkjkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.kj2100.xhkjkt.activity.AudioAct;
import com.kj2100.xhkjkt.activity.CourseChapterAct;
import com.kj2100.xhkjkt.activity.DownloadManagerAct;
import com.kj2100.xhkjkt.activity.MainAct;
import com.kj2100.xhkjkt.activity.VideoAct;
import com.kj2100.xhkjkt.activity.WebAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.CourseListBean;
import com.kj2100.xhkjkt.bean.ProgressBean;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.view.LoadingLayout;
import com.kj2100.xhkjkt.view.progressbar.CircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class CourseTest extends AppTestSupport {

    /**
     * Reads the status line of a LoadingLayout; the failure tests compare it with the message the
     * server sends.
     */
    private static String loadingText(View loadingLayout) {
        return ((TextView) loadingLayout.findViewById(R.id.tv_loading_status)).getText().toString();
    }

    @Test
    public void courseListShowsBannersAndClassesAndALessonOpensItsChapters() {
        // The course list loads for the student id saved here; with S1001 the backend answers with
        // the single class 初级会计 that is checked below.
        AppPreferences.saveSId("S1001");
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        MainAct main = controller.get();
        ExpandableListView list = main.findViewById(R.id.expand_list_view);
        // The test waits for the list adapter as the sign that the course request has completed,
        // then checks that the loading layout is hidden.
        waitUntil("the course classes", () -> list.getExpandableListAdapter() != null);
        assertEquals(View.GONE, main.findViewById(R.id.course_loading).getVisibility());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("初级会计", list.getExpandableListAdapter().getGroup(0));
        // calledInPlain must be false for the course-list path, so that request went over https.
        assertFalse("the key goes over https", backend.calledInPlain("/StudentCenter/UserCourse.asmx/UserLessionCourseGaiBan"));

        ViewPager slides = main.findViewById(R.id.viewPager);
        // The banner pager is filled by a separate request, so it gets its own wait; two banners
        // give two pages and two indicator dots.
        waitUntil("the banners", () -> slides != null && slides.getAdapter() != null);
        assertEquals(2, slides.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.dotLayout)).getChildCount());
        // The slideshow turns to its second page on its own timer, with no swipe from the test.
        waitUntil("the slideshow to turn", () -> slides.getCurrentItem() == 1);
        waitUntil("the banner images", () -> ((ImageView) slides.getChildAt(0)).getDrawable() != null);
        // The banner image must be bound before the click; the click opens WebAct with a URL
        // ending in that banner's news page.
        slides.getChildAt(0).performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebAct.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL").endsWith("/news/1.html"));

        // Expanding the only group inflates its lesson grid; two grid children mean both lessons
        // of the class are bound.
        list.expandGroup(0);
        waitUntil("the lesson grid", () -> main.findViewById(R.id.lesson_gridview) != null
                && ((GridView) main.findViewById(R.id.lesson_gridview)).getChildCount() == 2);
        GridView grid = main.findViewById(R.id.lesson_gridview);
        assertEquals("经济法基础", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_lesson_name)).getText());
        // Clicking position 0 starts the chapter screen with the class name and the course bean of
        // course 101 as extras.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent chapters = nextStartedActivity();
        assertEquals(CourseChapterAct.class.getName(), chapters.getComponent().getClassName());
        assertEquals("初级会计", chapters.getStringExtra("CourseClassName"));
        assertEquals("101", ((CourseListBean.StudentCourseLessonClassListEntity)
                chapters.getSerializableExtra("CourseBean")).getCourseID());

        // The view is fetched before teardown; after pause, stop and destroy, its private
        // scheduler, read by reflection, must be shut down.
        View slideShow = main.findViewById(R.id.slideshowView);
        controller.pause().stop().destroy();
        assertTrue("the slideshow stops with its screen",
                ((ScheduledExecutorService) ReflectionHelpers.getField(slideShow, "scheduler")).isShutdown());
    }

    @Test
    public void courseListFailureShowsOnTheLoadingLayoutAndTapAndPullReload() {
        // S1002 has no classes in the backend, so the list request fails and the loading layout
        // shows the server's message.
        AppPreferences.saveSId("S1002");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        LoadingLayout loading = main.findViewById(R.id.course_loading);
        waitUntil("the failure", () -> "没有开通课程！".equals(loadingText(loading)));

        // Gives the backend's second user record one class, so the retry started by tapping the
        // loading layout succeeds and the layout hides.
        JsonArray classes = new JsonArray();
        classes.add(new JsonPrimitive("初级会计"));
        backend.data().getAsJsonArray("users").get(1).getAsJsonObject().add("Classes", classes);
        try {
            loading.performClick();
            ExpandableListView list = main.findViewById(R.id.expand_list_view);
            waitUntil("the retried course classes", () -> list.getExpandableListAdapter() != null);
            assertEquals(View.GONE, loading.getVisibility());

            // Adds a copy of the first class to the backend, so only a refresh that really fetches
            // again can show two groups.
            backend.data().getAsJsonArray("classes").add(backend.data().getAsJsonArray("classes").get(0).deepCopy());
            SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
            // Turns the spinner on, then calls onRefresh on the first fragment directly, as a pull
            // would. The finished refresh must turn the spinner off again.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
            waitUntil("the refreshed list", () -> list.getExpandableListAdapter().getGroupCount() == 2);
            assertFalse(refresh.isRefreshing());
        } finally {
            // Puts back the empty class list and trims the classes to one, which restores the
            // backend data the other tests expect.
            backend.data().getAsJsonArray("users").get(1).getAsJsonObject().add("Classes", new JsonArray());
            JsonArray all = backend.data().getAsJsonArray("classes");
            while (all.size() > 1) {
                all.remove(1);
            }
        }
    }

    @Test
    public void webPageLoadsItsUrlAndBackWalksTheHistoryThenLeaves() {
        // WebAct loads its URL extra on start. The Robolectric WebView shadow records loads but
        // keeps history only through pushEntryToHistory, so the test pushes each page itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAct.class);
        intent.putExtra("URL", "http://www.coursecenter.example/news/1.html");
        ActivityController<WebAct> controller = Robolectric.buildActivity(WebAct.class, intent).setup();
        WebAct web = controller.get();
        android.webkit.WebView view = web.findViewById(R.id.wv_content);
        assertEquals("http://www.coursecenter.example/news/1.html", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());

        // A link followed through the client's shouldOverrideUrlLoading must load in the same
        // WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.coursecenter.example/news/2.html");
        assertEquals("http://www.coursecenter.example/news/2.html", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        // The first back press, with a page behind, goes back and keeps the activity; the second,
        // with none left, finishes it.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://www.coursecenter.example/news/1.html", view.getUrl());
        assertFalse(web.isFinishing());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void chaptersShowHeaderTabsProgressAndOpenPlayersAndDownloads() throws Exception {
        // Saves progress 40 for the URL of chapter 2's video before the screen opens. Its row's
        // circle must then show 40, while chapter 1, with no record, shows 0.
        AppPreferences.saveSId("S1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgressBean seen = new ProgressBean();
        seen.setUrl("http://media.coursecenter.example/101/2/start.mp4");
        seen.setProgress(40);
        MApplication.getDbManager(RuntimeEnvironment.getApplication()).save(seen);

        CourseChapterAct act = openChapters("101");
        waitUntil("the chapters", () -> act.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // The header puts the class, the course, a blank line and the teacher label on separate
        // lines.
        assertEquals("初级会计\n会计实务\n\n讲师：王老师", ((TextView) act.findViewById(R.id.text_course_title)).getText().toString());

        ViewPager pager = act.findViewById(R.id.pager_descript);
        // Gives the pager time to lay out its first page before its list is read.
        idle(100);
        ListView videos = (ListView) pager.getChildAt(0);
        assertEquals(4, videos.getAdapter().getCount());
        assertEquals(0, ((CircleView) videos.getChildAt(0).findViewById(R.id.progress_view)).getProgress());
        assertEquals(40, ((CircleView) videos.getChildAt(1).findViewById(R.id.progress_view)).getProgress());
        // Row 3 has no video, so it gets no progress circle and no left icon and is disabled.
        // Because it may not be on screen, it is built through getView.
        View noVideoRow = videos.getAdapter().getView(3, null, videos);
        assertEquals(View.GONE, noVideoRow.findViewById(R.id.progress_view).getVisibility());
        assertTrue(((TextView) noVideoRow.findViewById(R.id.tv_chapter_name)).getCompoundDrawables()[0] == null);
        assertFalse(videos.getAdapter().isEnabled(3));
        assertNotNull(((TextView) videos.getChildAt(0).findViewById(R.id.tv_chapter_name)).getCompoundDrawables()[0]);

        // The row at position 1 opens VideoAct with L_ID 2, which is the lesson id and not the
        // position.
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        Intent video = nextStartedActivity();
        assertEquals(VideoAct.class.getName(), video.getComponent().getClassName());
        assertEquals(2, video.getIntExtra("L_ID", -1));

        // The audio tab moves the pager to page 1 and colours its own label blue.
        act.findViewById(R.id.text_tab_audio).performClick();
        assertEquals(1, pager.getCurrentItem());
        idle(100);
        assertEquals(act.getColor(R.color.blue), ((TextView) act.findViewById(R.id.text_tab_audio)).getCurrentTextColor());
        ListView audios = (ListView) pager.getChildAt(1);
        // Before the audio list binds row 3, isEnabled is true there, unlike on the video tab. The
        // row built here then opens AudioAct for lesson 4.
        assertTrue("a row not bound yet is enabled", audios.getAdapter().isEnabled(3));
        View audioRow = audios.getAdapter().getView(3, null, audios);
        audios.performItemClick(audioRow, 3, 3);
        Intent audio = nextStartedActivity();
        assertEquals(AudioAct.class.getName(), audio.getComponent().getClassName());
        assertEquals(4, audio.getIntExtra("L_ID", -1));

        // The right toolbar action opens the download chooser with MediaType 1 and all four
        // chapters as DataList.
        act.findViewById(R.id.action_right).performClick();
        Intent download = nextStartedActivity();
        assertEquals(DownloadManagerAct.class.getName(), download.getComponent().getClassName());
        assertEquals(1, download.getIntExtra("MediaType", -1));
        assertEquals(4, ((java.util.List<?>) download.getSerializableExtra("DataList")).size());
    }

    @Test
    public void chapterFailureShowsTheServersMessageAndTapRetries() {
        AppPreferences.saveSId("S1001");
        // Course 102 has an empty chapter list in the backend, so the screen shows the server's
        // message instead of chapters.
        CourseChapterAct act = openChapters("102");
        LoadingLayout loading = act.findViewById(R.id.loading_layout);
        waitUntil("the failure", () -> "该课程没有章节！".equals(loadingText(loading)));

        // Points 102 at course 101's chapters so the retry started by the tap succeeds; the
        // finally block puts the empty list back.
        JsonArray chapters = backend.data().getAsJsonObject("chapters").getAsJsonArray("101");
        backend.data().getAsJsonObject("chapters").add("102", chapters);
        try {
            loading.performClick();
            waitUntil("the retried chapters", () -> loading.getVisibility() == View.GONE);
        } finally {
            backend.data().getAsJsonObject("chapters").add("102", new JsonArray());
        }
    }
}
