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

    public SparseArray<Boolean> selectedStates;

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
        String speed = FileUtils.formatSize(downloadInfo.getNetworkSpeed()) + "/S";

        viewHolder.setProgress2(R.id.progressbar, downloadInfo.getProgress());

        CheckBox checkBox = (CheckBox) viewHolder.findView(2131230833);
        checkBox.setChecked(selectedStates.get(position));
        checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);

        viewHolder.setText2(2131231167, FileUtils.formatSize(downloadInfo.getDownloadLength()) + "/" + FileUtils.formatSize(downloadInfo.getTotalLength()));

        switch (downloadInfo.getState()) {
            case 0: {
                viewHolder.setImageResource2(R.id.img_state, 2131558411);
                viewHolder.setText2(R.id.lft_txt1, "");
                viewHolder.setText2(R.id.status, "等待下载");
                break;
            }
            case 1: {
                viewHolder.setImageResource2(R.id.img_state, 2131558411);
                viewHolder.setText2(R.id.lft_txt1, speed);
                viewHolder.setText2(R.id.status, "下载中");
                break;
            }
            case 2: {
                viewHolder.setImageResource2(R.id.img_state, 2131558406);
                viewHolder.setText2(R.id.status, "已暂停");
                viewHolder.setText2(R.id.lft_txt1, "");
                break;
            }
            case 3: {
                viewHolder.setImageResource2(R.id.img_state, 2131558405);
                viewHolder.setText2(R.id.status, "已完成");
                viewHolder.setText2(R.id.lft_txt1, "");

                break;
            }
        }
        viewHolder.setText2(R.id.lft_txt2, downloadInfo.getL_Name() + "\t" + downloadInfo.getCourseName());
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
            switch (info.getState()) {
                case 1:
                case 0:
                    DownloadManager.getInstance().pause(info.getUrl());
                    break;
                case 2:
                    DownloadManager.getInstance().resume(info.getUrl());
                    break;
            }
        }


    }


}
