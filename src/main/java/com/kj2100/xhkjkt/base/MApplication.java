/*
 * Application object that sets up the xUtils framework and UMConfigure at start. It keeps a list
 * of live activities, which BaseAct adds to and removes from. A connectivity receiver is
 * registered only while the alert preference is on. exitApp unregisters that receiver, finishes
 * each tracked activity and then ends the process. getDbManager builds the config for a
 * download.db database on each call.
 */
package com.kj2100.xhkjkt.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.kj2100.xhkjkt.receiver.NETChangeReceiver;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.StorageUtils;
import com.umeng.commonsdk.UMConfigure;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.x;

public class MApplication extends Application {
    private static MApplication instance;
    private static List<Activity> activities;
    private NETChangeReceiver netReceiver;

    private Map<String, Callback.Cancelable> downloadCallbacks = null;

    /**
     * A new DaoConfig is built on every call; version 1 with the empty upgrade listener means a
     * version change migrates no tables.
     */
    public static DbManager getDbManager(Context context) {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbName("download.db"); // 设置 db 名称
        daoConfig.setDbDir(StorageUtils.getStorageDir(context, "db"));  // 设置 db 路径
        daoConfig.setDbVersion(1); // 设置 db 版本号
        daoConfig.setDbUpgradeListener(new EmptyDbUpgradeListener());
        return x.getDb(daoConfig);
    }

    public static MApplication getInstance() {
        if (instance == null) {
            instance = new MApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(true);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        // The list exists only after onCreate, so addActivity and removeActivity depend on the
        // application having started.
        activities = new LinkedList<>();

        registerNetReceiver();

    }


    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exitApp() {
        unregisterNetReceiver();
        for (Activity activity : activities) {
            activity.finish();
        }
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // finish only asks each activity to close; System.exit right after ends the process at
        // once.
        activityManager.killBackgroundProcesses(this.getPackageName());
        System.exit(0);
    }

    public void registerNetReceiver() {
        // The null check stops the same receiver from being registered twice; the preference check
        // keeps it unregistered while alerts are off.
        if (netReceiver == null && AppPreferences.isAlert()) {
            netReceiver = new NETChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, filter);
        }
    }

    public void unregisterNetReceiver() {
        // The alert setting is already off when the switch calls this, so only the receiver is
        // checked; clearing it lets a later registerNetReceiver register again.
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }
}
