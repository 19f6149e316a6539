package com.kj2100.xhkjkt.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.update.UpdateManager;
import com.kj2100.xhkjkt.util.AppPreferences;

/**
 * 启动页
 */
public class LogoAct extends BaseAct {

    private final Handler handler = new Handler();

    @Override
    protected void initViews() {

    }

    /**
     * Called after the first permission grant, so the same update check and navigation follow.
     */
    @Override
    public void onPermissionFirstGranted() {
        checkUpdateThenNavigate();
    }

    @Override
    protected void initData() {
        // 检查存储权限
        if (hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            checkUpdateThenNavigate();
        } else {
            requestPermission(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_logo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Navigation waits until the update check calls back.
     */
    private void checkUpdateThenNavigate() {
        //检查权限后再跳转界面
        UpdateManager.checkUpdateWithCallback(this, () -> checkLoginAndNavigate());
    }

    private void gotoMain() {
        Intent intent = new Intent(LogoAct.this, MainAct.class);
        startActivity(intent);
        LogoAct.this.finish();
    }

    private void gotoLogin() {
        Intent intent = new Intent(LogoAct.this, LoginV2Act.class);
        startActivity(intent);
        LogoAct.this.finish();
    }

    /**
     * After a 1500 ms delay, an empty saved SId goes to login and any stored SId goes to the main
     * screen. Each path finishes this activity so back does not return to it; leaving before the
     * delay ends cancels it in onDestroy.
     */
    private void checkLoginAndNavigate() {
        // 检查是否登录过
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(AppPreferences.getSId())) {
                gotoLogin();
            } else {
                gotoMain();
            }
        }, 1500);
    }
}
