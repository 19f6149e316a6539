/*
 * Wraps one private SharedPreferences file that holds the session id, user name, a generated
 * device UUID and an alert flag. The store is opened once through the application instance and
 * cached in a static field, so each accessor needs the application object to exist first. Writes
 * use commit, so they are on disk when each setter returns. clearAll wipes every key, including
 * the UUID that DeviceUtils persists, and then writes back the current version name.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.PersonInfo;

public class AppPreferences {

    /**
     * 配置文件名
     */
    public static String configName = "xhkj.user.config";
    /**
     * Lazily filled by getPreferences; the null checks in the other methods all end up there.
     */
    private static SharedPreferences prefs;

    /**
     * 清空所有片好设置
     */
    public static void clearAll() {
        if (prefs == null) {
            prefs = getPreferences();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // After this commit the file is empty, and the next two steps leave currentVersion as its
        // only key.
        editor.commit();
        editor.putString("currentVersion", VersionUtils.getVersionName());
        editor.commit();
    }

    public static void saveUser(PersonInfo personInfo) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("UserName", personInfo.getUserName());
        editor.remove("PassWord"); // 密码不保存在设备上
        editor.putString("S_ID", personInfo.getS_ID());
        editor.commit();
    }

    public static void saveSId(String s_id) {
        if (prefs == null) {
            prefs = getPreferences();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("S_ID", s_id);
        editor.commit();
    }

    /**
     * 是否显示提示
     */
    public static void setAlert(boolean isShow) {
        if (prefs == null) {
            prefs = getPreferences();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isAlert", isShow);
        editor.commit();
    }

    public static SharedPreferences getPreferences() {
        if (prefs == null) {
            prefs = MApplication.getInstance()
                    .getSharedPreferences(AppPreferences.configName, Context.MODE_PRIVATE);
        }
        return prefs;

    }

    public static void saveUuid(String uuid) {
        if (prefs == null) {
            prefs = getPreferences();
        }
        prefs.edit().putString("UUID", uuid).commit();
    }

    /**
     * 获取是否显示提示
     */
    public static boolean isAlert() {
        if (prefs == null) {
            prefs = getPreferences();
        }
        // Returns false until setAlert has stored a value.
        return prefs.getBoolean("isAlert", false);
    }

    public static String getSId() {
        if (prefs == null) {
            prefs = getPreferences();
        }
        // An empty string means no session id is stored, as before saveUser or after clearAll.
        return prefs.getString("S_ID", "");
    }

    public static String getUuid() {
        if (prefs == null) {
            prefs = getPreferences();
        }
        return prefs.getString("UUID", "");
    }
}
