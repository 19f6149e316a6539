/*
 * Handles the reply to a request for an SMS verification code from LoginV2Act. The reply is parsed
 * as JSON; Code "0" shows a toast. Any other code shows the server's Msg through the progress
 * dialog helper, and so does a network error.
 */
package com.kj2100.xhkjkt.activity;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.util.ErrorToastUtils;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;

import org.xutils.common.Callback;

class SmsCodeCallback implements Callback.CommonCallback<String> {

    final LoginV2Act loginV2Act;

    SmsCodeCallback(LoginV2Act loginV2Act) {
        this.loginV2Act = loginV2Act;
    }

    @Override
    public void onSuccess(String result) {

        JsonObject returnJsonObject = new JsonParser().parse(result).getAsJsonObject();
        String code = returnJsonObject.get("Code").getAsString();
        String msg = returnJsonObject.get("Msg").getAsString();
        if (TextUtils.equals(code, "0")) {
            // Success only shows a toast; nothing is stored and the login screen stays open.
            ErrorToastUtils.showMessage("验证码发送成功");
        } else {
            ProgressDialogHelper.showProgress(loginV2Act, msg);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // The exception message follows the fixed text directly, with no separator.
        ProgressDialogHelper.showProgress(loginV2Act, "验证码发送失败" + ex.getMessage());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
