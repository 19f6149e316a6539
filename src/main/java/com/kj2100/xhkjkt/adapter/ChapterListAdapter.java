/*
 * Binds chapters to list rows that show a name and a circular progress view. The pathMode given at
 * construction picks each chapter's video path (0) or audio path (any other value). A row with an
 * empty path is styled bold with no icon, hides its progress view and is marked disabled. For
 * other rows, the first ProgressBean whose url equals the path is loaded from the xUtils database
 * and its progress shown, or 0 if none exists. isEnabled reports the flags recorded during
 * binding.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.bean.ProgressBean;
import com.kj2100.xhkjkt.view.progressbar.CircleView;

import java.util.List;

import org.xutils.ex.DbException;

import org.xutils.DbManager;
import org.xutils.db.Selector;

public class ChapterListAdapter extends CheckableAdapter<ChapterBean> {

    /**
     * 0 selects getVideo_Path and the video icon; any other value selects getAuto_Path and the
     * audio icon.
     */
    private int pathMode;

    /**
     * Keyed by row position and written only while a row is bound, so a position's flag exists
     * only after getView has run for it.
     */
    private SparseArray<Boolean> enabledStates;
    private DbManager dbManager;

    public ChapterListAdapter(Context context, List<ChapterBean> list, int itemLayoutId, int pathMode) {
        super(context, list, itemLayoutId);
        dbManager = MApplication.getDbManager(context);
        enabledStates = new SparseArray<>();
        this.pathMode = pathMode;
    }

    @Override
    public void bindView(ViewHolder viewHolder, ChapterBean chapterBean, int position) {
        String path;
        // Example: with pathMode 1, a chapter whose Auto_Path is empty shows as disabled even if
        // its Video_Path is set.
        if (pathMode == 0)
            path = chapterBean.getVideo_Path();
        else
            path = chapterBean.getAuto_Path();
        CircleView circleView = viewHolder.findView(R.id.progress_view);
        TextView textView = viewHolder.findView(R.id.tv_chapter_name);
        textView.setText(chapterBean.getL_Name());

        // TextUtils.isEmpty treats null and an empty string alike, so either one disables the row.
        if (TextUtils.isEmpty(path)) {
            circleView.setVisibility(View.GONE);
            //<editor-fold desc="不可用状态的样式">
            textView.setTextSize(16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Clears any icon a recycled row view may still carry.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            //</editor-fold>
            enabledStates.put(position, false);
        } else {
            circleView.setVisibility(View.VISIBLE);
            //<editor-fold desc="可用状态的样式">
            textView.setTextSize(14);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            try {
                // The database is queried each time the row is bound.
                Selector progressBeanSelector = dbManager.selector(ProgressBean.class);
                progressBeanSelector.where("url", "=", path);
                // findFirst gives null when no progress has been saved for this path, and the else
                // branch then shows 0.
                ProgressBean progressBean = (ProgressBean) progressBeanSelector.findFirst();
                if (progressBean != null) {
                    circleView.setProgress(progressBean.getProgress());
                } else {
                    circleView.setProgress(0);
                }
                // This runs only after the query succeeds. On a DbException no flag is written,
                // and the position keeps any earlier entry or the default.
                enabledStates.put(position, true);
            } catch (DbException e) {
                e.printStackTrace();
            }
            //</editor-fold>
            if (pathMode == 0)
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.ic_video), null, null, null);
            else
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.ic_audio), null, null, null);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // A row not bound yet, or whose progress query failed, has no entry and counts as enabled.
        return enabledStates.get(position, true);
    }
}
