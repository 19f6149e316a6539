/*
 * Maps error codes to Chinese toast messages and shows any text through one shared Toast, so a new
 * message replaces the visible one instead of queuing behind it.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.widget.Toast;

import com.kj2100.xhkjkt.base.MApplication;

public class ErrorToastUtils {

    private static Toast toast;

    public static void showErrorCode(Context context, String errCode) {
        String msg = "";
        // errCode must not be null, since a switch on a null String throws NullPointerException;
        // "0" and any unlisted code show nothing.
        switch (errCode) {
            case "0":
                break;
            case "1001":
                msg = "用户名或者密码为空！";
                showToast(context, msg, Toast.LENGTH_SHORT);
                break;
            case "1002":
                msg = "没有开通课程！";
                showToast(context, msg, Toast.LENGTH_SHORT);
                break;
            case "1004":
                msg = "该课程没有章节！";
                showToast(context, msg, Toast.LENGTH_SHORT);
                break;
            case "1008":
                msg = "学员信息不存在！";
                showToast(context, msg, Toast.LENGTH_SHORT);
                break;
            case "1009":
                msg = "请求服务器出错！";
                showToast(context, msg, Toast.LENGTH_SHORT);
                break;
            case "1010":
                msg = "参数错误！";
                showToast(context, msg, Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    public static void showToast(Context context, String msg, int duration) {
        if (toast == null) {
            // The toast is built from the application context, and its duration is fixed here;
            // later calls only change the text, so their duration argument has no effect.
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void showMessage(String message) {
        showToast(MApplication.getInstance(), message, Toast.LENGTH_SHORT);
    }
}
