/*
 * Holds one inflated row layout and caches child view lookups by id, so later binds skip
 * findViewById. The holder is stored as the root view's tag. obtain either builds a new holder or
 * takes it back from a recycled view's tag and updates its position. Every setter goes through
 * findView and casts to the widget type it needs.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> views;
    private View rootView;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int pos) {
        this.position = pos;
        this.views = new SparseArray();
        this.rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // obtain relies on this tag to get the holder back when the row view is recycled.
        this.rootView.setTag(this);

    }

    public static ViewHolder obtain(Context context, View rootView, ViewGroup parent, int layoutId, int position) {
        if (rootView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // The tag only holds a ViewHolder if rootView was built by this class; the position is
        // refreshed because the reused row now shows another item.
        final ViewHolder holder = (ViewHolder) rootView.getTag();
        holder.position = position;
        return holder;
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * The generic return is an unchecked cast, so a wrong requested type shows up as a
     * ClassCastException where the caller assigns it. An id that is not found caches null, and get
     * returns null again, so it is searched for again on every call.
     */
    public <T extends View> T findView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.rootView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        return (T) view;
    }


    /**
     * Returns this so several setText calls can be chained.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public void setImageResource(int viewId, int resId) {
        ImageButton imageButton = findView(viewId);
        imageButton.setImageResource(resId);
    }

    public void setChecked(int viewId, Boolean checked) {
        CheckBox checkBox = findView(viewId);
        checkBox.setChecked(checked);
    }

    public void setProgress(int viewId, int progress) {
        ProgressBar progressBar = findView(viewId);
        progressBar.setProgress(progress);
    }

    public void setCheckBoxText(int viewId, String text) {
        CheckBox checkBox = findView(viewId);
        checkBox.setText(text);
    }
}
