/*
 * Start screen that waits for the storage-write permission, runs AppInitializer, then routes the
 * user after a 1.5 s pause. initData starts the init check at once when the permission is already
 * held, or requests it; onPermissionGranted then takes the same path. When AppInitializer reports
 * onFinish, the saved version is compared with the app's version name. A mismatch records the new
 * version and opens the guide; a match lets the stored credentials choose between the main screen
 * and login. Each route finishes this activity, so Back does not return to it.
 */
package com.kj2100.xhkjkt.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.bean.PersonInfo;
import com.kj2100.xhkjkt.callback.InitCallback;
import com.kj2100.xhkjkt.init.AppInitializer;
import com.kj2100.xhkjkt.util.AppConfig;
import com.kj2100.xhkjkt.util.UserSession;

/**
 * @Describe: 起始页面
 */

public class LogoAct extends BaseAct {
    /**
     * Read from UserSession only when the stored version matches; it supplies the saved user name
     * and password that decide whether login can be skipped.
     */
    private PersonInfo userInfo;
    private final Handler handler = new Handler();


    private void startInitCheck() {
        AppInitializer.start(this, new InitCallback() {
            @Override
            public void onFinish() {
                navigateAfterDelay();
            }
        });
    }

    private void navigateAfterDelay() {
        // The 1500 ms delay keeps the start screen visible before navigating. The Handler is bound
        // to the thread that creates it, which is the main thread here; onDestroy cancels the
        // delay when the user leaves first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any difference between the stored and current version name stores the current
                // one and opens the guide, so the guide shows only once per version name.
                if (UserSession.getVersion().equals(AppConfig.getVersionName())) {
                    userInfo = UserSession.getPersonInfo();
                    // Both user name and password must be non-empty to skip login;
                    // TextUtils.isEmpty also treats null as empty, so a missing value opens
                    // LoginAct.
                    if ((!TextUtils.isEmpty(userInfo.getUserName())) && (!TextUtils.isEmpty(userInfo.getPassWord()))) {
                        openMain();
                    } else {
                        openLogin();
                    }
                } else {
                    UserSession.saveVersion(AppConfig.getVersionName());
                    openGuide();
                }
            }
        }, 1500);
    }

    /**
     * Each open method finishes this activity after starting the next screen, which removes the
     * start screen from the back stack.
     */
    private void openGuide() {
        Intent intent_guide = new Intent(this, GuideAct.class);
        startActivity(intent_guide);
        finish();
    }

    private void openLogin() {
        Intent intent_login = new Intent(LogoAct.this, LoginAct.class);
        startActivity(intent_login);
        finish();
    }

    private void openMain() {
        Intent intent_main = new Intent(LogoAct.this, MainAct.class);
        startActivity(intent_main);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches everything, so every Runnable and message posted to this handler is
        // cleared.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPermissionGranted() {
        // Runs when the permission request in initData succeeds, and continues exactly as initData
        // does when the permission is already held.
        startInitCheck();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logo;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            startInitCheck();
        } else {
            // Request code 1 identifies this request; navigation waits until onPermissionGranted
            // calls startInitCheck.
            requestPermission(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }
}
