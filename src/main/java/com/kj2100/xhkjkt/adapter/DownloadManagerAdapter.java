/*
 * Lists download entries as checkboxes labelled with each lesson name. Each checkbox's checked
 * state comes from the public checkedStates array, which starts all false.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.download.DownloadInfo;

import java.util.List;

public class DownloadManagerAdapter extends CheckableAdapter<DownloadInfo> {

    /**
     * Seeded with false for each position of the constructor's list. bindView reads it for every
     * row shown, so each displayed position needs an entry.
     */
    public SparseArray<Boolean> checkedStates;

    public DownloadManagerAdapter(Context context, List<DownloadInfo> downloadInfos, int itemLayoutId) {
        super(context, downloadInfos, itemLayoutId);
        checkedStates = new SparseArray<>();
        for (int i = 0; i < downloadInfos.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public void bindView(ViewHolder viewHolder, DownloadInfo item, int position) {
        viewHolder.setCheckBoxText(R.id.check_cache, item.getL_Name());
        viewHolder.setChecked(R.id.check_cache, checkedStates.get(position));
    }
}
