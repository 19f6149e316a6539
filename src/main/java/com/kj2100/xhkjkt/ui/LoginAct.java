/*
 * Signs a user in with account and password and opens MainAct on success. A click checks that both
 * fields are non-empty, then login checks the network and posts the credentials and a key to the
 * login endpoint. The JSON reply's Code decides the outcome. "0" saves the name, password and S_ID
 * through UserSession and switches to MainAct; any other code shows the server's Msg. Releasing
 * back twice within two seconds exits the application.
 */
package com.kj2100.xhkjkt.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.PersonInfo;
import com.kj2100.xhkjkt.util.DefinitionChecker;
import com.kj2100.xhkjkt.util.KeyProvider;
import com.kj2100.xhkjkt.util.MessageUtil;
import com.kj2100.xhkjkt.util.ToastUtil;
import com.kj2100.xhkjkt.util.UserSession;
import com.kj2100.xhkjkt.view.ClearEditText;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 登录
 */
public class LoginAct extends BaseAct implements View.OnClickListener {

    private ClearEditText usernameEdit;
    private ClearEditText passwordEdit;
    private Button loginButton;

    /**
     * Copied from the edit fields on each click and read later by login() and its success
     * callback.
     */
    private String userName;
    private String password;

    private final String TAG = "LoginAct";

    private void login() {

        // Without a network connection only a message is shown and no request is sent.
        if (!DefinitionChecker.isNetworkAvailable(context)) {
            MessageUtil.showMessage(this, "无网络");
        } else {

            MessageUtil.showLoading(this, "正在登录");

            String url = "https://api.example/StudentCenter/UserLogin.asmx/Login";
            RequestParams params = new RequestParams(url);
            params.addParameter("UserName", userName);
            params.addParameter("UserPassword", password);
            params.addParameter("Key", KeyProvider.getKey("YOUR_KEY_SECRET"));

            org.xutils.c.d().b(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    // Every reply must be a JSON object carrying Code and Msg as strings; both are
                    // read before the code is tested.
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();

                    // 状态码和提示信息
                    String code = jsonObject.get("Code").getAsString();
                    String msg = jsonObject.get("Msg").getAsString();

                    // Code is compared as a string, so only the exact text "0" counts as success.
                    if (TextUtils.equals(code, "0")) {

                        // On success the student ID is read from the first element of the Data
                        // array and saved with the name and password before MainAct opens and this
                        // screen closes.
                        MessageUtil.showMessage(LoginAct.this, "登录成功");

                        // 用户学生ID
                        String s_ID = jsonObject.get("Data").getAsJsonArray().get(0)
                                .getAsJsonObject().get("S_ID").getAsString();

                        // 保存用户信息
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setUserName(userName);
                        personInfo.setPassWord(password);
                        personInfo.setS_ID(s_ID);
                        UserSession.save(personInfo);

                        startActivity(new Intent(LoginAct.this, MainAct.class));
                        finish();

                    } else {

                        // The server's Msg is shown as it is for any non-zero code.
                        MessageUtil.showMessage(LoginAct.this, msg);

                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or request errors show the exception message after a fixed prefix.
                    MessageUtil.showMessage(LoginAct.this, "登录失败：" + ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

        usernameEdit = (ClearEditText) findViewById(R.id.et_login_username);
        passwordEdit = (ClearEditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);

    }

    @Override
    protected void initListener() { 
        loginButton.setOnClickListener(this);
    }

    /**
     * Holds the time of the last back release that showed the exit hint; 0 means none yet.
     */
    private long lastBackTime = 0;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_login: // 登录

                // The fields are read at click time; the account is checked before the password,
                // and the first empty one stops the login.
                userName = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();

                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.show("账号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show("密码不能为空");
                    return;
                }

                login();

                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curBackTime = System.currentTimeMillis();
            // For example, releases at 10000 and 11500 ms exit, while a second release at 12000 ms
            // only shows the hint again. Both paths return false.
            if ((curBackTime - lastBackTime) >= 2000) {
                ToastUtil.show("再按一次退出程序");
                lastBackTime = curBackTime;
            } else {
                ((MApplication) context.getApplicationContext()).exit();
            }
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void initData() {
    }
}
