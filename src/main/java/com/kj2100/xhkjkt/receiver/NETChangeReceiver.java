/*
 * Broadcast receiver that reads the active network each time it fires. It shows a toast when there
 * is no connection or when the connection is mobile, and stays silent for any other connected
 * type.
 */
package com.kj2100.xhkjkt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kj2100.xhkjkt.util.ErrorToastUtils;

/**
 * 网络变化提醒：断网或切换到移动网络时提示用户
 */
public class NETChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so it is treated the same as
        // disconnected.
        if (info == null || !info.isConnected()) {
            ErrorToastUtils.showMessage("网络已断开");
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            ErrorToastUtils.showMessage("当前为移动网络");
        }
    }
}
