/*
 * Handles the server reply to a password-change request for ChangePwdActivity. The JSON body
 * carries Code and Msg. Code "0" marks the submit button complete and opens LoginV2Act. Any other
 * code, or a request error, resets the button and shows a message dialog.
 */
package com.kj2100.xhkjkt.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;

import org.xutils.common.Callback;

// 修改密码请求回调
class ChangePwdCallback implements Callback.CommonCallback<String> {
    final ChangePwdActivity activity;

    ChangePwdCallback(ChangePwdActivity changePwdActivity) {
        activity = changePwdActivity;
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        activity.submitButton.setDefault();
        // The dialog shows the exception message after a fixed prefix.
        ProgressDialogHelper.showProgress(activity, "登录失败：" + ex.getMessage());
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onSuccess(String changePwd) {
        String code, message;
        JsonParser parser = new JsonParser();  //创建JSON解析器
        // parse throws if the reply is not a JSON object, and Code and Msg must both exist or the
        // getAsString calls fail.
        JsonObject object = parser.parse(changePwd).getAsJsonObject();  //创建JsonObject对象
        code = object.get("Code").getAsString();
        message = object.get("Msg").getAsString();
        // Code is compared as text, so only the exact string "0" counts as success. Any other
        // value, such as "1", shows the server's Msg.
        if (TextUtils.equals(code, "0")) {
            activity.submitButton.setComplete();
            Intent intent = new Intent(activity, LoginV2Act.class);
            activity.startActivity(intent);
        } else {
            activity.submitButton.setDefault();
            ProgressDialogHelper.showProgress(activity, message);
        }
    }
}
