/*
 * Stand-in for the Umeng common SDK's UMConfigure (not served by any registry here).
 * Analytics setup is an outside service, so init does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
