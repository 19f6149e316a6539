/*
 * Password change screen: it checks the network and three password fields, then posts the old and
 * new password with the stored user id, the device id and an MD5-hashed key to a web service. The
 * submit button shows a loading state while ChangePwdCallback waits for the response with a
 * reference to this activity. The back button just goes back.
 */
package com.kj2100.xhkjkt.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.xutils.x;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.AppUtil;
import com.kj2100.xhkjkt.util.DeviceUtils;
import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.util.NetworkUtils;
import com.kj2100.xhkjkt.util.ToastUtils;
import com.kj2100.xhkjkt.view.PasswordEditText;
import com.kj2100.xhkjkt.view.StatusButton;

import org.xutils.http.RequestParams;

public class ChangePwdActivity extends BaseAct implements View.OnClickListener {
    StatusButton submitButton;
    private ImageButton backButton;
    private PasswordEditText oldPasswordEdit;
    private PasswordEditText newPasswordEdit;
    private PasswordEditText confirmPasswordEdit;
    private String oldPassword;
    private String newPassword;

    /**
     * Goes ahead only when validateInputs passes. That check also fills the oldPassword and
     * newPassword fields sent below.
     */
    private void submitPasswordChange() {
        if (validateInputs()) {
            submitButton.setLoading();
            RequestParams params = new RequestParams("https://tiku.app.example/WS_Student_Questions.asmx/UpdateStudent_UserPassWord");
            params.addParameter("oldpassword", oldPassword);
            // againpassword and newpassword both send newPassword. The confirmation field has
            // already been checked to equal it.
            params.addParameter("againpassword", newPassword);
            params.addParameter("newpassword", newPassword);
            params.addParameter("userid", AppPreferences.getSId());
            params.addParameter("Identification", DeviceUtils.getDeviceId(this));
            params.addParameter("Key", Md5Utils.md5("API_KEY_PLACEHOLDER"));
            x.http().post(params, new ChangePwdCallback(this));
        }
    }

    /**
     * Checks in this order and stops at the first failure: network, old password, new password,
     * confirmation, then whether the new password and confirmation match. Empty fields get an
     * error and a shake, while a mismatch gets only the error.
     */
    private boolean validateInputs() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "无网络");
            return false;
        }
        oldPassword = oldPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordEdit.setError("密码不能为空", null);
            AppUtil.shake(this, oldPasswordEdit);
            return false;
        }

        newPassword = newPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordEdit.setError("新密码不能为空", null);
            AppUtil.shake(this, newPasswordEdit);
            return false;
        }

        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEdit.setError("重复密码不能为空", null);
            AppUtil.shake(this, confirmPasswordEdit);
            return false;
        }

        if (!TextUtils.equals(newPassword, confirmPassword)) {
            confirmPasswordEdit.setError("密码两次输入不一致", null);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(getTitle());
        backButton = findViewById(R.id.btn_back);
        ImageButton testButton = findViewById(R.id.btn_test);
        testButton.setVisibility(View.INVISIBLE);
        submitButton = findViewById(R.id.btn_submit);
        oldPasswordEdit = findViewById(R.id.edit_old_pwd);
        newPasswordEdit = findViewById(R.id.edit_new_pwd);
        confirmPasswordEdit = findViewById(R.id.edit_confirm_pwd);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_change_pwd;
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onClick(View view) {
        // Only the submit button uses this listener, so every click here submits.
        submitPasswordChange();
    }
}
