package com.kj2100.xhkjkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.kj2100.xhkjkt.activity.CourseChapterAct;
import com.kj2100.xhkjkt.bean.CourseListBean;
import com.kj2100.xhkjkt.download.DownloadManager;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;
import com.kj2100.xhkjkt.util.ToastUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.backend.CourseBackend;

/** Brings up the backend stand-in and gives each test a fresh app state. */
public abstract class AppTestSupport {

    protected CourseBackend backend;

    @Before
    public void freshApp() throws Exception {
        // One backend serves every test, so a test that edits its data restores it in a finally
        // block.
        backend = CourseBackend.startOnce();
        // commit writes synchronously, so the cleared preferences are on disk before the test
        // runs.
        AppPreferences.getPreferences().edit().clear().commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static fields outlive a test within the JVM. Resetting them means the next getInstance
        // rebuilds the download manager from its table, no old dialog remains, and no earlier
        // toast time carries over.
        ReflectionHelpers.setStaticField(ProgressDialogHelper.class, "dialog", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ToastUtils.class, "lastShowTime", 0L);
    }

    /** Runs the main looper, with real time passing for the network, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds costs no time.
        boolean met = condition.getAsBoolean();
        // 300 rounds of 50 ms give about 15 s before the assertion fails.
        for (int i = 0; i < 300 && !met; i++) {
            idle(50);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what, met);
    }

    protected static void idle(long millis) {
        try {
            // Real sleep is capped at 50 ms while the looper still advances the full time. For
            // example, idle(500) sleeps 50 ms but runs 500 ms of main-looper work.
            Thread.sleep(Math.min(millis, 50));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started itself, skipping system intents. */
    protected static Intent nextStartedActivity() {
        Intent next;
        // Intents without a component are consumed and lost, not put back.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The chapter screen of a course of the class 初级会计, as a lesson in the course grid opens it. */
    protected static CourseChapterAct openChapters(String courseId) {
        // These extras match what the lesson grid sends, as CourseTest checks when it taps a
        // lesson.
        CourseListBean.StudentCourseLessonClassListEntity course = new CourseListBean.StudentCourseLessonClassListEntity();
        course.setCourseID(courseId);
        course.setCourseName("会计实务");
        course.setTeacherID("7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChapterAct.class);
        intent.putExtra("CourseBean", course);
        intent.putExtra("CourseClassName", "初级会计");
        return launch(CourseChapterAct.class, intent);
    }

    /** The progress dialog that ProgressDialogHelper shows in this activity, or null. */
    protected static Dialog progressDialog(FragmentActivity activity) {
        // Returns null when no fragment with this tag is attached, or when the fragment has no
        // dialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        return dialog == null ? null : dialog.getDialog();
    }

    /** Text of the progress dialog that ProgressDialogHelper shows, or null. */
    protected static String dialogText(FragmentActivity activity) {
        Dialog dialog = progressDialog(activity);
        if (dialog == null) {
            return null;
        }
        TextView text = dialog.findViewById(R.id.progress_message_text_tv);
        return text.getText().toString();
    }

    /** Sets the active network to a connected one of this type, or to none for a negative type. */
    protected static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
