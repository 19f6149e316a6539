/*
 * Two-page login screen: a tab-linked pager holds an account/password page and a phone/SMS-code
 * page, and one shared login button picks the method by the visible page. Password login posts
 * form fields plus a device id. Phone login serializes code, phone and device id into one JSON
 * parameter. Sending a code starts the button countdown, then posts the phone with a per-request
 * key. Each request first checks the network, and each response goes to its own callback class. A
 * double back press within two seconds exits the app.
 */
package com.kj2100.xhkjkt.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.xutils.x;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.LoginViewAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.CodeLoginBean;
import com.kj2100.xhkjkt.util.DeviceUtils;
import com.kj2100.xhkjkt.util.ErrorToastUtils;
import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.util.NetworkUtils;
import com.kj2100.xhkjkt.util.PhoneUtil;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;
import com.kj2100.xhkjkt.util.VersionUtils;
import com.kj2100.xhkjkt.view.SmsButton;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 新的登录界面
 */
public class LoginV2Act extends BaseAct implements View.OnClickListener {

    String account, password;
    private TextInputEditText accountInput;
    private TextInputEditText passwordInput;
    private TextInputEditText phoneInput;
    private TextInputEditText codeInput;
    private Button loginButton;
    private TextView infoText;
    private long timeSpace = 0;
    private ViewPager viewPager;
    private SmsButton smsButton;

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.vp_login);
        TabLayout tabLayout = findViewById(R.id.tabs_login);
        tabLayout.setupWithViewPager(viewPager, false);

        // Both pages are inflated without a parent, and the pager attaches them through the
        // adapter. Their inputs must be looked up on these page views, not on the activity layout.
        View passwordView = getLayoutInflater().inflate(R.layout.pager_login_pwd, null);
        accountInput = passwordView.findViewById(R.id.et_del_text_account);
        passwordInput = passwordView.findViewById(R.id.et_del_text_password);
        View smsView = getLayoutInflater().inflate(R.layout.pager_login_sms, null);
        phoneInput = smsView.findViewById(R.id.et_del_text_phone);
        codeInput = smsView.findViewById(R.id.et_del_text_code);
        smsButton = smsView.findViewById(R.id.btn_send_code);
        // The login button and version text belong to the activity layout, outside the pager, so
        // one button serves both pages.
        loginButton = findViewById(R.id.btn_login);
        infoText = findViewById(R.id.tv_login_info);

        // Insertion order sets the page index: the password page is 0 and the SMS page is 1.
        // onClick relies on this order.
        List<View> views = new ArrayList<>();
        views.add(passwordView);
        views.add(smsView);
        LoginViewAdapter viewPagerAdapter = new LoginViewAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    protected void initData() {
        infoText.setText(VersionUtils.getVersionName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_login_v2;
    }

    @Override
    protected void initListeners() {
        smsButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                sendSmsCode();
                break;

            case R.id.btn_login:
                // The choice follows the visible page, not which fields hold text. On page 0 the
                // phone fields are ignored, and on any other page the account fields are ignored.
                if (viewPager.getCurrentItem() == 0) {
                    login();
                } else {
                    loginByPhone();
                }
                break;
            default:
                break;
        }
    }

    // 账号登录
    private void login() {
        // The network is checked before the fields are read, so with no network, empty fields
        // produce no message.
        boolean isNetworkOk = NetworkUtils.isNetworkAvailable(context);
        if (!isNetworkOk) {
            ProgressDialogHelper.showProgress(this, "无网络");
            return;
        }
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ErrorToastUtils.showMessage("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ErrorToastUtils.showMessage("密码不能为空");
            return;
        }
        ProgressDialogHelper.showAlert(this, "正在登录");
        RequestParams params = new RequestParams("https://api.course-portal.example/StudentCenter/UserLogin.asmx/LoginGANBAN");
        params.addParameter("UserName", account);
        params.addParameter("UserPassword", password);
        params.addParameter("Key", Md5Utils.md5("YOUR_KEY_SALT"));
        // Besides the fields LoginAct sends, this request adds the device id as Identification.
        params.addParameter("Identification", DeviceUtils.getDeviceId(this));
        x.http().post(params, new PasswordLoginCallback(this));
    }

    // 手机登录
    private void loginByPhone() {
        boolean isNetworkOk = NetworkUtils.isNetworkAvailable(context);
        if (!isNetworkOk) {
            ProgressDialogHelper.showProgress(this, "无网络");
            return;
        }
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // This method just returns when the phone is invalid and adds no message of its own.
        if (!PhoneUtil.isValidPhone(this, phone)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ErrorToastUtils.showMessage("验证码不能为空");
            return;
        }
        String deviceId = DeviceUtils.getDeviceId(this);
        // The bean is serialized by Gson and sent as a single JSONParameter string rather than as
        // separate form fields.
        CodeLoginBean loginBean = new CodeLoginBean(code, phone, deviceId);
        String loginJson = new Gson().toJson(loginBean);
        ProgressDialogHelper.showAlert(this, "正在登录");
        RequestParams params = new RequestParams("https://api.course-portal.example/StudentCenter/UserLogin.asmx/StudentLoginByMobileNumber");
        params.addParameter("JSONParameter", loginJson);
        x.http().post(params, new SmsLoginCallback(this));
    }

    //手机发送短信
    private void sendSmsCode() {
        boolean isNetworkOk = NetworkUtils.isNetworkAvailable(context);
        if (!isNetworkOk) {
            ProgressDialogHelper.showProgress(this, "无网络");
            return;
        }
        String phone = phoneInput.getText().toString();
        if (!PhoneUtil.isValidPhone(this, phone)) {
            return;
        }
        //开始短信验证码计时
        smsButton.startCountdown();
        // The countdown starts only after the phone check passes, but before the request is
        // posted.
        String deviceId = DeviceUtils.getDeviceId(this);
        // This key changes with device and phone: MD5 of deviceId + phone + MD5(fixed string). For
        // example, device id D and phone 13800000000 hash "D13800000000" followed by the inner
        // hash.
        String md5Key = deviceId + phone + Md5Utils.md5("YOUR_KEY_SALT");
        RequestParams params = new RequestParams("https://api.course-portal.example/StudentCenter/UserCourse.asmx/GetUserPhoneCode");
        params.addParameter("phoneNumber", phone);
        params.addParameter("Identification", deviceId);
        params.addParameter("Key", Md5Utils.md5(md5Key));
        x.http().post(params, new SmsCodeCallback(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTimeSpace = System.currentTimeMillis();
            // The same two-second rule applies here: a second press under 2000 ms after the hint
            // exits; otherwise the hint shows again and timeSpace restarts.
            if ((secondTimeSpace - timeSpace) >= 2000) {
                ErrorToastUtils.showMessage("再按一次退出程序");
                timeSpace = secondTimeSpace;
            } else {
                ((MApplication) context.getApplicationContext()).exitApp();
            }
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
