/*
 * Login screen that shows the app version and checks that the account and password are not empty
 * before it sends them. It then checks the network, shows a progress dialog and posts the account,
 * the password and a hashed key to the login endpoint. LoginCallback handles the response.
 * Pressing back twice within two seconds exits the whole app through MApplication; a single press
 * only shows a hint.
 */
package com.kj2100.xhkjkt.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.xutils.x;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.util.ErrorToastUtils;
import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.util.NetworkUtils;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;
import com.kj2100.xhkjkt.util.VersionUtils;
import com.kj2100.xhkjkt.view.ClearEditText;

import org.xutils.http.RequestParams;

public class LoginAct extends BaseAct implements View.OnClickListener {
    private final String TAG = "LoginAct";
    private ClearEditText accountEdit, passwordEdit;
    private Button loginButton;
    /**
     * onClick fills these from the inputs on each login click, and login() reads them to build the
     * request, so login() depends on onClick running first.
     */
    String account, password;
    private TextView infoText;
    /**
     * The time of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long timeSpace = 0;

    @Override
    protected void initViews() {
        accountEdit = findViewById(R.id.et_del_text_account);
        passwordEdit = findViewById(R.id.et_del_text_password);
        loginButton = findViewById(R.id.btn_login);
        infoText = findViewById(R.id.tv_login_info);
    }

    @Override
    protected void initData() {
        infoText.setText(VersionUtils.getVersionName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_login;
    }

    @Override
    protected void initListeners() {
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                account = accountEdit.getText().toString();
                password = passwordEdit.getText().toString();
                // The checks run in order, so if both fields are empty only the account message
                // appears and no request is sent.
                if (TextUtils.isEmpty(account)) {
                    ErrorToastUtils.showMessage("账号不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    ErrorToastUtils.showMessage("密码不能为空");
                } else {
                    login();
                }
                break;
            default:
                break;
        }
    }

    // 登录
    private void login() {
        boolean isNetworkOk = NetworkUtils.isNetworkAvailable(context);
        if (!isNetworkOk) {
            ProgressDialogHelper.showProgress(this, "无网络");
            return;
        }
        ProgressDialogHelper.showAlert(this, "正在登录");
        RequestParams params = new RequestParams("https://api.course-portal.example/StudentCenter/UserLogin.asmx/LoginGANBAN");
        params.addParameter("UserName", account);
        params.addParameter("UserPassword", password);
        String md5Key = "YOUR_KEY_SALT";
        // The Key is the MD5 of a fixed string, so it is identical on every request and
        // independent of account and password.
        params.addParameter("Key", Md5Utils.md5(md5Key));
        x.http().post(params, new LoginCallback(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTimeSpace = System.currentTimeMillis();
            // Example: a hint shown at 10000 ms sets timeSpace to 10000. A press at 11500 gives
            // 1500 < 2000 and exits. A press at 12500 gives 2500, shows the hint again and
            // restarts the window.
            if ((secondTimeSpace - timeSpace) >= 2000) {
                ErrorToastUtils.showMessage("再按一次退出程序");
                timeSpace = secondTimeSpace;
            } else {
                ((MApplication) context.getApplicationContext()).exitApp();
            }
            // A back key returns false; any other key goes to the default handling.
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
