/*
 * Shows a status page that switches between a loading state (progress visible, error icon hidden,
 * layout disabled) and a failure state (progress hidden, error icon visible, layout enabled), with
 * a message beneath. The constructor that takes attributes inflates the page and keeps its
 * progress, icon and message views. The failure method maps numeric code strings to Chinese
 * messages before handing them to the shared text setter. A disabled view does not perform clicks,
 * so a click listener on this layout only fires in the failure state.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kj2100.xhkjkt.R;

public class LoadingLayout extends LinearLayout {

    private View progressView;
    private ImageView errorIcon;
    private TextView messageView;

    public LoadingLayout(Context context) {
        super(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot false, inflate returns the page's own root, so its children are looked
        // up on that root and the root is added explicitly below.
        View root = LayoutInflater.from(context)
                .inflate(R.layout.layout_status_page, this, false);
        progressView = root.findViewById(R.id.progress);
        errorIcon = root.findViewById(R.id.iv_error_icon);
        messageView = root.findViewById(R.id.tv_loading_status);
        setBackgroundResource(R.color.background);
        addView(root);
    }

    public void showLoading() {
        errorIcon.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        setLoadText("正在加载...");
        // While disabled the layout ignores clicks until setLoadFail enables it again.
        setEnabled(false);
    }

    public void setLoadFail() {
        // Passes a message that matches no case, so it reaches the text view unchanged.
        setLoadFail("加载失败,点击重新加载");
    }

    /**
     * Visibility and enabled state change before the code is examined, so even the early-return
     * case leaves the failure visuals on screen.
     */
    public void setLoadFail(String code) {
        progressView.setVisibility(GONE);
        errorIcon.setVisibility(VISIBLE);
        setEnabled(true);
        // 未知的code直接作为提示文字显示
        String errorMsg = code;
        // A switch on a String compares with equals and throws on null, so code must not be null.
        switch (code) {
            //以下是函数返回
            case "0":
                // Code "0" returns without touching the text, so the message already shown stays
                // in place next to the error icon.
                return;
            case "1001":
                errorMsg = "其他错误";
                break;
            case "1002":
                errorMsg = "身份信息不正确！";
                break;
            case "1003":
                errorMsg = "Key验证不正确";
                break;
            case "1004":
                errorMsg = "用户名或者密码为空！";
                break;
            case "1005":
                errorMsg = "学习卡号或者密码为空！";
                break;
            case "1006":
                errorMsg = "身份证号或者姓名为空！";
                break;
            case "1007":
                errorMsg = "身份证号或者姓名不符合规则！";
                break;
            case "1008":
                errorMsg = "学员信息不存在！";
                break;
            case "1009":
                errorMsg = "数据为空！";
                break;
            case "1010":
                errorMsg = "参数错误或者数据为空！";
                break;
            case "1011":
                errorMsg = "没有开通课程！";
                break;
            case "1012":
                errorMsg = "登录类型不正确！";
                break;
            case "1013":
                errorMsg = "题目编号为空或者题目格式不正确";
                break;
            case "1014":
                errorMsg = "答案为空或者答案格式不正确";
                break;
            case "1015":
                errorMsg = "限时考试类型不正确";
                break;
            case "1016":
                errorMsg = "无法获取试卷";
                break;
            case "1017":
                errorMsg = "未达到本年度学分！";
                break;
            case "1018":
                errorMsg = "未完成必学课程！";
                break;
            case "1019":
                errorMsg = "考试次数已用完！";
                break;
            case "1020":
                errorMsg = "地区编号不存在！";
                break;
            case "1021":
                errorMsg = "该课程限时考试已通过！";
                break;
            case "1022":
                errorMsg = "本年度继续教育已通过！";
                break;
            // There is no case for 1023, so that code is displayed as the literal text "1023".
            case "1024":
                errorMsg = "学习状态不正确，学习状态只能为0或者1";
                break;
            case "1025":
                errorMsg = "章节帐号未通过，重新学习或者重新帐号";
                break;
            case "1026":
                errorMsg = "章节编号格式错误！请以|分割";
                break;
            case "1027":
                errorMsg = "通过状态格式错误！请以|分割";
                break;
            case "1028":
                errorMsg = "没有学习记录";
                break;
        }
        setLoadText(errorMsg);
    }

    /**
     * Also usable on its own to change the message without altering visibility or the enabled
     * state.
     */
    public void setLoadText(String text) {
        messageView.setText(text);
    }
}
