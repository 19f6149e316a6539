/*
 * Shows short text toasts through one shared Toast and uses the application instance when no
 * context is given. showToastFor drops calls that arrive while the previous toast is still
 * expected to be on screen.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.kj2100.xhkjkt.base.MApplication;

public class ToastUtils {

    private static Toast toast;

    private static Toast createToast(Context context) {
        if (context == null) {
            // Not reached from showToastFor, which replaces a null context first.
            throw new IllegalArgumentException("Context should not be null!!!");
        }
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        }
        return toast;
    }

    public static void showToast(Context context, String text) {
        showToastAt(context, text, Gravity.BOTTOM);
    }

    public static void showToastAt(Context context, String text, int gravity) {
        showToastFor(context, text, gravity, Toast.LENGTH_SHORT);
    }

    public static void showToastDuration(String text,int duration){
        showToastFor(null,text, Gravity.BOTTOM,duration);
    }

    public static void showToastText(String text){
        showToastDuration(text,Toast.LENGTH_SHORT);
    }

    /**
     * 显示提示
     *
     * @param duration Toast.LENGTH_SHORT | Toast.LENGTH_LONG
     */
    public static void showToastFor(Context context, String text, int gravity, int duration) {
        long currentTime = System.currentTimeMillis();
        if (currentTime < lastShowTime) {
            return;
        }
        if (context == null) {
            context = MApplication.getInstance();
        }

        if (toast == null) {
            createToast(context);
        }
        toast.setText(text);

        // Blocks further toasts until the estimated end of this one, 3500 ms for LENGTH_LONG and
        // 2000 ms otherwise. A short toast at t = 10000 blocks calls until t = 12000, so a call at
        // t = 11000 is skipped.
        lastShowTime = currentTime + ((duration == Toast.LENGTH_LONG) ? (3500) : (2000));
        toast.show();
    }

    /**
     * The time in milliseconds before which calls are ignored; it starts at zero, so the first
     * call is always shown.
     */
    private static long lastShowTime;
}
