/*
 * Base fragment that keeps the host activity as context from onCreate. It inflates getLayoutId
 * once, then runs initViews, initData and initListeners, in that order, so data comes before
 * listeners here. The inflated root is cached, so when the view is recreated the same root is
 * returned and the init hooks do not run again. It also offers a LoadingDialog built on first use,
 * plus the same permission helpers and request-code hooks as the activity base.
 */
package com.kj2100.xhkjkt.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kj2100.xhkjkt.view.LoadingDialog;

public abstract class BaseFrag extends Fragment {
    public Context context;
    private View rootView;
    private LoadingDialog loadingDialog;

    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 有权限未授予
                return false;
            }
        }
        // 所有权限均已授予
        return true;
    }

    public void requestPermission(int requestCode, String... permissions) {
        // Before Android 6.0 this returns without requesting, so no result callback arrives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onPermissionFirstGranted() {
    }

    public void onPermissionSecondGranted() {
    }


    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    protected abstract void initListeners();

    protected abstract void initData();

    public void showLoading() {
        // The dialog is built once, with the context stored in onCreate, and reused by later
        // calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
    }

    /**
     * If the dialog already exists, show is not called again here; only its message is set and its
     * progress indicator hidden.
     */
    public void showLoadingWithMessage(String message) {
        if (loadingDialog == null) {
            showLoading();
        }
        loadingDialog.showMessage(message);
        loadingDialog.hideProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached root skips inflation and all three init hooks, so the view keeps
        // whatever state was bound to it before.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        // 初始化
        initViews(rootView);
        initData();
        initListeners();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same mapping as the activity base: codes 1 and 2 check only the first grant result.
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
}
