package com.kj2100.xhkjkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import stub.backend.CourseBackend;

/**
 * Starts the app as Android does, with Robolectric as the host: the application from the
 * manifest, the launcher activity from its MAIN/LAUNCHER intent, permission prompts answered
 * "allow", then every activity the app opens itself, until a screen waits for the user. The
 * course backend is the stand-in in stubs/server.
 * Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CourseBackend.startOnce();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when a screen starts no activity within its time limit, meaning it is
        // waiting for input.
        while (intent != null) {
            // setup() takes each activity through create, start and resume, so its launch work
            // runs as it does on a device.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = runUntilNextScreen(app, activity);
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
        }
        System.out.println("(waiting for the user)");
    }

    /** Lets the screen run for up to 5 s, answering permission prompts; returns the next screen. */
    private static Intent runUntilNextScreen(Application app, Activity activity) throws InterruptedException {
        // 100 rounds of 50 ms of looper time give the 5 s limit.
        for (int i = 0; i < 100; i++) {
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null
                    ? null : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            // The last request stays recorded after it is answered, so the grant check keeps it
            // from being answered again on every round.
            if (asked != null && activity.checkSelfPermission(asked[0]) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("permission " + String.join(", ", asked) + ": allow");
                shadowOf(app).grantPermissions(asked);
                int[] results = new int[asked.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
            }
            // The real sleep lets network threads make progress; idleFor then runs the main-looper
            // work they posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            // Drains the queue of started activities. Intents without a component, such as
            // implicit system ones, are dropped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    return next;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // EditText is tested first because it is also a TextView. An empty field prints its hint
        // in brackets.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
