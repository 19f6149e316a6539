/*
 * Shows VideoUrlBean items as single-line rows that display each bean's name field. The adapter
 * keeps a reference to the same list the base ArrayAdapter was built with. updateData therefore
 * refills that list in place and notifies the view, instead of swapping in a new list.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kj2100.xhkjkt.bean.VideoUrlBean;

import java.util.ArrayList;
import java.util.List;

public class VideoUrlAdapter extends ArrayAdapter<VideoUrlBean> {
    /**
     * Same list object that was handed to ArrayAdapter, so changing it changes what getItem and
     * getCount return.
     */
    private List<VideoUrlBean> videoUrls;
    public VideoUrlAdapter(@NonNull Context context, @NonNull List<VideoUrlBean> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        videoUrls=objects;
    }
    public void updateData(List<VideoUrlBean> videoUrlBeans){
        // Copied first, so that passing this same list does not empty it.
        List<VideoUrlBean> newUrls = new ArrayList<>(videoUrlBeans);
        videoUrls.clear();
        videoUrls.addAll(newUrls);
        notifyDataSetChanged();
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is and only a null convertView inflates a new one; either
        // way the text is rewritten for this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        // 获取当前项的数据
        VideoUrlBean item = getItem(position);
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(item.name);

        return convertView;
    }
}
