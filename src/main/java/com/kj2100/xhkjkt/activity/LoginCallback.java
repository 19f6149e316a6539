/*
 * Handles the server's reply to the login request sent from LoginAct. The reply text is parsed as
 * a JSON object, and its Code field picks the branch. On "0", S_ID is taken from the first Data
 * element, the account, password and S_ID are saved, MainAct is opened and the login screen is
 * closed. Any other code, and any network error, is reported through the progress dialog helper.
 * The cancel and finish hooks do nothing.
 */
package com.kj2100.xhkjkt.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.bean.PersonInfo;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;

import org.xutils.common.Callback;

class LoginCallback implements Callback.CommonCallback<String> {

    final LoginAct loginAct;

    LoginCallback(LoginAct loginAct) {
        this.loginAct = loginAct;
    }

    @Override
    public void onSuccess(String result) {

        //以JsonObject接收返回结果
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        //code为0时，表示请求服务器成功
        String code = jsonObject.get("Code").getAsString();
        // Code and Msg are both read before branching, so a reply lacking either field fails here
        // on either path.
        String msg = jsonObject.get("Msg").getAsString();

        //在Data中获取登录所需的S_ID
        if (TextUtils.equals(code, "0")) {
            ProgressDialogHelper.showProgress(loginAct, "登录成功");
            JsonArray dataArray = jsonObject.get("Data").getAsJsonArray();
            // Only the first Data element is read; an empty Data array makes get(0) throw.
            String S_ID = dataArray.get(0).getAsJsonObject().get("S_ID").getAsString();
            //保存登录状态，保存用户的用户信息，跳转到主页面
            PersonInfo personInfo = new PersonInfo();
            // The user name and password come from LoginAct's fields, not from the reply.
            personInfo.setUserName(loginAct.account);
            personInfo.setPassWord(loginAct.password);
            personInfo.setS_ID(S_ID);
            AppPreferences.saveUser(personInfo);

            Intent intent = new Intent(loginAct, MainAct.class);
            loginAct.startActivity(intent);
            // Finishing the login activity keeps Back in MainAct from returning to it.
            loginAct.finish();
        } else {
            // For a non-zero code the server's Msg text is shown unchanged.
            ProgressDialogHelper.showProgress(loginAct, msg);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        //当网络请求失败时，返回错误信息
        ProgressDialogHelper.showProgress(loginAct, "登录失败：" + ex.getMessage());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
