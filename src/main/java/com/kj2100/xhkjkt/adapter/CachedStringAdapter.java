/*
 * Binds each cached file name string into a list row: the title shows the name after
 * FileUtils.removeExtension, the count area shows a fixed label, and a checkbox takes its state
 * from checkedStates by row position. The constructor sets checkedStates to false for every index
 * of the initial list, and bindView reads it back, so selection code writes to that public map by
 * position. In edit mode the checkbox is shown, the title slides and the checkbox fades in;
 * otherwise the checkbox is removed from layout.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.util.FileUtils;

import java.util.List;

public class CachedStringAdapter extends CheckableAdapter<String> {


    private TranslateAnimation slideAnim;
    private AlphaAnimation fadeAnim;
    public SparseArray<Boolean> checkedStates;
    private Boolean editable;

    public CachedStringAdapter(Context context, List<String> data, int layoutId,Boolean editable) {
        super(context, data, layoutId);
        this.editable=editable;
        // The title moves from 40 pixels left to 10 pixels right over 300 ms, and fill-after keeps
        // it at that end offset instead of snapping back.
        slideAnim = new TranslateAnimation(-40f, 10, 0f, 0f);
        slideAnim.setDuration(300);
        slideAnim.setFillAfter(true);

        // Fades from 10% to full opacity; this object and slideAnim are shared by every row this
        // adapter binds.
        fadeAnim = new AlphaAnimation(0.1f, 1.0f);
        fadeAnim.setDuration(300);
        checkedStates = new SparseArray<>();
        for (int i = 0; i < data.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public void bindView(ViewHolder holder, String obj, int pos) {

        holder.setText(R.id.count_tv, "已缓存");
        TextView title = holder.findView(R.id.tv_video_title);
        title.setText(FileUtils.removeExtension(obj));
        CheckBox checkBox = holder.findView(R.id.checkBox);
        checkBox.setChecked(checkedStates.get(pos));
        if (editable) {
            checkBox.setVisibility(View.VISIBLE);
            title.setAnimation(slideAnim);
            checkBox.setAnimation(fadeAnim);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }
}
