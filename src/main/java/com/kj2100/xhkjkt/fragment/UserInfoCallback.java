/*
 * Applies the user-info response to MeFrag. When the JSON envelope's Code is "0", Data.UserName is
 * written into userNameView. Other codes go to ErrorToastUtils along with the host activity, and a
 * transport error shows a failure message through showLoadingWithMessage.
 */
package com.kj2100.xhkjkt.fragment;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.util.ErrorToastUtils;

import org.xutils.common.Callback;

class UserInfoCallback implements Callback.CommonCallback<String> {
    final MeFrag meFrag;

    UserInfoCallback(MeFrag meFrag) { this.meFrag=meFrag;}

    @Override
    public void onSuccess(String result) {
        // The body must be a JSON object with Code; a missing field makes get return null and the
        // chained call throws.
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        String code = jsonObject.get("Code").getAsString();
        if (TextUtils.equals(code, "0")) {
            // Data must be an object holding IdCard and UserName as non-null values, or
            // getAsString throws before the name is set.
            JsonObject data = jsonObject.get("Data").getAsJsonObject();
            data.get("IdCard").getAsString();
            String userName = data.get("UserName").getAsString();
            meFrag.userNameView.setText(userName);
        } else {
            ErrorToastUtils.showErrorCode(meFrag.getActivity(), code);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Only transport failures reach here; a server-side error code is reported in onSuccess
        // instead.
        meFrag.showLoadingWithMessage("个人信息获取失败");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
