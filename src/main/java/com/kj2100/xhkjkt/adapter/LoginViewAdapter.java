/*
 * Pages the login views in a ViewPager and titles the tabs. Page 0 is account-and-password login;
 * every other page is verification-code login.
 */
package com.kj2100.xhkjkt.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class LoginViewAdapter extends PagerAdapter {

    private List<View> views;

    public LoginViewAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the added view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is found by position; the object argument is not used.
        container.removeView(views.get(position));
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the code-login title, so for example positions 1 and 2
        // would share it.
        return (position == 0) ? "账号密码登录" : "验证码登录";
    }
}
