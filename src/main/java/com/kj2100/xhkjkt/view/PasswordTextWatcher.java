/*
 * Keeps a PasswordEditText's icons in step with its text. Typing clears an error icon and shows
 * the eye icon. Emptying the field hides the password and the icon.
 */
package com.kj2100.xhkjkt.view;

import android.text.Editable;
import android.text.TextWatcher;

//监听输入内容的变化
class PasswordTextWatcher implements TextWatcher {
    final  PasswordEditText editText;

    PasswordTextWatcher(PasswordEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0)//有文本内容的时候

        {
            if (editText.errorShown) {
                // Puts the original drawable back on the left and clears the other sides,
                // replacing the error icon, then shows the eye icon again.
                editText.setCompoundDrawables(editText.originalDrawable, null, null, null);
                editText.errorShown = false;
                editText.updateDrawables(true);

            }
            //设置显示眼睛图标
            if (!editText.drawableShown) {
                editText.updateDrawables(true);
            }

        } else {
            // Clearing the field resets visibility to hidden and removes the eye icon, so the next
            // entry starts from the masked state.
            editText.passwordVisible = false;
            editText.refreshTransformation();
            editText.updateDrawables(false);
        }


    }
}
