/*
 * Base list adapter over a List<T>. It builds each row from a single item layout through
 * ViewHolder and leaves filling the row to subclasses via bindView. getView obtains a holder for
 * the possibly recycled view, hands it the item at that position and returns the holder's root
 * view. Count and item come directly from the list, and each id is simply the position.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CheckableAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    /**
     * Holds the position of the latest getView call, overwritten on every row drawn.
     */
    protected int position;
    protected int layoutId;


    public CheckableAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = list;
        this.layoutId = itemLayoutId;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recorded before binding, so bindView sees this row's position in the field as well.
        this.position = position;
        ViewHolder viewHolder = ViewHolder.obtain(context, convertView, parent, layoutId, position);
        bindView(viewHolder, getItem(position), position);
        return viewHolder.getRootView();
    }

    //<editor-fold desc="行视图绑定方法">
    /**
     * 用于给行视图绑定数据使用
     *
     * @param viewHolder   ViewHolder对象
     * @param item         行视图对应的数据
     * @param itemPosition 行视图位置
     */
    public abstract void bindView(ViewHolder viewHolder, T item, int itemPosition);
    //</editor-fold>


}
