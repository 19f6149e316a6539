/*
 * Base activity that fixes a start-up order for subclasses. onCreate stores the context, calls
 * preInit, sets the layout from getLayoutId, then runs initViews, initListeners and initData, and
 * only after that registers the activity with the application object; onDestroy undoes that
 * registration. It also reports pause and resume to MobclickAgent and hides the soft keyboard when
 * a touch starts outside the focused EditText. Permission results for request codes 1 and 2 are
 * turned into the onPermissionFirstGranted and onPermissionSecondGranted hooks.
 */
package com.kj2100.xhkjkt.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseAct extends AppCompatActivity {
    static {
        // Runs once when the class loads, so AppCompat's vector-from-resources support is on
        // before any subclass inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected Context context;
    protected MApplication app;

    private void setupContent() {
        setContentView(getLayoutId());
        initViews();
        initListeners();
        initData();
    }

    public void initApp() {
        app = (MApplication) getApplication();
        app.addActivity(this);
    }

    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 有权限未授予
                return false;
            }
        }
        // 所有权限均已授予
        return true;
    }

    public void requestPermission(int requestCode, String... permissions) {
        // Below Android 6.0 permissions are granted at install, so nothing is requested and no
        // result callback follows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    /**
     * A null or non-EditText view always gives false. Strict comparisons make a touch exactly on
     * an edge count as outside. Example: a field at (100, 200) sized 300x50 spans x 100 to 400 and
     * y 200 to 250, so a touch at (50, 220) is outside.
     */
    public boolean isOutsideEditText(View editText, MotionEvent ev) {
        if (editText != null && (editText instanceof EditText)) {
            int[] location = new int[2];
            editText.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + editText.getHeight();
            int right = left + editText.getWidth();
            boolean isInner = ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom;
            return !isInner;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();

            // Only the down event is checked, so a drag that starts inside the field and leaves it
            // does not hide the keyboard.
            if (isOutsideEditText(currentFocus,ev)){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null){
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public void onPermissionFirstGranted() {
    }

    public void onPermissionSecondGranted() {
    }

    protected void preInit() {

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // preInit runs before setContentView, so it can prepare state that the init hooks read.
        // initApp runs after initData, so app is still null inside those hooks.
        preInit();
        setupContent();
        initApp();
    }

    @Override
    protected void onDestroy() {
        // app is assigned in initApp during onCreate, which this call relies on.
        app.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, so for a request with several permissions the hook
        // fires when the first one is granted, whatever happens to the rest; other request codes
        // are ignored.
        switch (requestCode) {

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionFirstGranted();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionSecondGranted();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }
}
