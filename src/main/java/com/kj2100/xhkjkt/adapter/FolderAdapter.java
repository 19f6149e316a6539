/*
 * Binds FolderBean items into list rows: the title is the folder name after
 * FileUtils.removeExtension, the count area shows getFileNum, and a checkbox takes its state from
 * checkedStates by row position. The constructor sets checkedStates to false for every index of
 * the initial list, so selection code updates that public map by position and bindView reflects
 * it. When editable is true the checkbox is shown with a slide on the title and a fade on the
 * checkbox; otherwise the checkbox is gone.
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
import com.kj2100.xhkjkt.bean.FolderBean;
import com.kj2100.xhkjkt.util.FileUtils;

import java.util.List;

public class FolderAdapter extends CheckableAdapter<FolderBean> {

    private TranslateAnimation slideAnim;
    private AlphaAnimation fadeAnim;
    public SparseArray<Boolean> checkedStates;
    private Boolean editable;

    public FolderAdapter(Context context, List<FolderBean> data, int layoutId, Boolean editable) {
        super(context, data, layoutId);
        this.editable = editable;
        // The title slides from -40 to +10 pixels over 300 ms and stays at +10 because of
        // fill-after.
        slideAnim = new TranslateAnimation(-40f, 10, 0f, 0f);
        slideAnim.setDuration(300);
        slideAnim.setFillAfter(true);

        fadeAnim = new AlphaAnimation(0.1f, 1.0f);
        fadeAnim.setDuration(300);
        checkedStates = new SparseArray<>();
        for (int i = 0; i < data.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public void bindView(ViewHolder holder, FolderBean obj, int pos) {
        // getFileNum feeds setText(int, String) directly, so it supplies the count text as a
        // String.
        holder.setText(R.id.count_tv, obj.getFileNum());
        TextView title = holder.findView(R.id.tv_video_title);
        title.setText(FileUtils.removeExtension(obj.getFolderName()));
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
