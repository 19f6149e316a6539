/*
 * Binds download entries to rows showing progress, sizes, speed, state text and a state button,
 * with an optional checkbox. Selection flags live in the public selectedStates array; it is seeded
 * for each position of the initial list, callers change it, and bindView only reflects it. Tapping
 * the state icon passes the entry's URL to the DownloadManager singleton: a waiting or running
 * download is paused, and a paused one is resumed.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.download.DownloadInfo;
import com.kj2100.xhkjkt.download.DownloadManager;
import com.kj2100.xhkjkt.util.FileUtils;

import java.util.List;

public class DownloadListAdapter extends CheckableAdapter<DownloadInfo> {

    /**
     * Seeded with false for each index of the constructor's list. Positions added to the list
     * later have no entry until a caller adds one.
     */
    public SparseArray<Boolean> selectedStates;

    /**
     * True shows the checkbox on every row; false hides all of them.
     */
    private Boolean multiSelect;

    public DownloadListAdapter(Context context, List<DownloadInfo> list, int itemLayoutId, Boolean multiSelect) {
        super(context, list, itemLayoutId);
        this.multiSelect = multiSelect;
        selectedStates = new SparseArray<>();
        for (int i = 0; i < list.size(); i++) {
            selectedStates.put(i, false);
        }
    }

    @Override
    public void bindView(final ViewHolder viewHolder, DownloadInfo downloadInfo, int position) {
        // Formatted byte rate with "/S" appended; it is displayed only in the DOWNLOADING state.
        String speed = FileUtils.formatSize(downloadInfo.getNetworkSpeed()) + "/S";

        viewHolder.setProgress(R.id.progressbar, downloadInfo.getProgress());

        CheckBox checkBox = viewHolder.findView(R.id.check);
        // The unboxed flag for this position needs an entry in selectedStates.
        checkBox.setChecked(selectedStates.get(position));
        checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);

        // Downloaded size over total size, each passed through FileUtils.formatSize.
        viewHolder.setText(R.id.tv_size, FileUtils.formatSize(downloadInfo.getDownloadLength()) + "/" + FileUtils.formatSize(downloadInfo.getTotalLength()));

        // Each case sets the icon, the status text and the speed slot. A state outside these four
        // leaves whatever a recycled row showed before.
        switch (downloadInfo.getState()) {
            case DownloadInfo.WAIT: {
                viewHolder.setImageResource(R.id.img_state, R.mipmap.ic_pause);
                viewHolder.setText(R.id.lft_txt1, "");
                viewHolder.setText(R.id.status, "等待下载");
                break;
            }
            case DownloadInfo.DOWNLOADING: {
                viewHolder.setImageResource(R.id.img_state, R.mipmap.ic_pause);
                viewHolder.setText(R.id.lft_txt1, speed);
                viewHolder.setText(R.id.status, "下载中");
                break;
            }
            case DownloadInfo.PAUSE: {
                viewHolder.setImageResource(R.id.img_state, R.mipmap.ic_start);
                viewHolder.setText(R.id.status, "已暂停");
                viewHolder.setText(R.id.lft_txt1, "");
                break;
            }
            // A finished entry shows the done icon; clicking it matches no case in the listener,
            // so nothing happens.
            case DownloadInfo.COMPLETE: {
                viewHolder.setImageResource(R.id.img_state, R.mipmap.ic_done);
                viewHolder.setText(R.id.status, "已完成");
                viewHolder.setText(R.id.lft_txt1, "");

                break;
            }
        }
        viewHolder.setText(R.id.lft_txt2, downloadInfo.getL_Name() + "\t" + downloadInfo.getCourseName());
        // A new listener per bind captures this row's entry, so a recycled view acts on the entry
        // it now displays.
        viewHolder.findView(R.id.img_state).setOnClickListener(new DownloadActionListener(downloadInfo));
    }

    /**
     * 下载按钮的监听器
     */
    private class DownloadActionListener implements View.OnClickListener {

        private DownloadInfo info;

        public DownloadActionListener(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The state is read at click time. COMPLETE and any other value match no case and do
            // nothing.
            switch (info.getState()) {
                case DownloadInfo.DOWNLOADING:
                case DownloadInfo.WAIT:
                    DownloadManager.getInstance().pause(info.getUrl());
                    break;
                case DownloadInfo.PAUSE:
                    DownloadManager.getInstance().resume(info.getUrl());
                    break;
            }
        }


    }


}
