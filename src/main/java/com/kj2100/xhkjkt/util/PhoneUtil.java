/*
 * Checks a phone number, shows a toast for the first problem found and returns false, or returns
 * true with no message.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.text.TextUtils;

public class PhoneUtil {

    /**
     * 校验手机号，不合格时提示用户
     */
    public static boolean isValidPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ErrorToastUtils.showMessage("手机号不能为空");
            return false;
        }
        // matches must cover the whole string: 11 digits, a leading 1, then 3 to 9. For example,
        // 13812345678 passes and 12812345678 fails.
        if (!phone.matches("1[3-9]\\d{9}")) {
            ErrorToastUtils.showMessage("手机号格式不正确");
            return false;
        }
        return true;
    }
}
