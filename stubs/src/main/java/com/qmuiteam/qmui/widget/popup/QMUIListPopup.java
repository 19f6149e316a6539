/*
 * Stand-in for QMUI's QMUIListPopup (no served QMUI has the members the app calls):
 * a list of the adapter's rows in a PopupWindow shown beside an anchor view.
 */
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Wraps an adapter-backed ListView in a focusable, outside-touchable PopupWindow; create must run
 * before show, which either drops below the anchor or, for DIRECTION_TOP, pins the popup's bottom
 * edge to the anchor's top.
 */
public class QMUIListPopup {

    public static final int DIRECTION_TOP = 0;

    private final Context context;
    private final BaseAdapter adapter;
    private final PopupWindow window;
    private int direction;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        this.context = context;
        this.direction = direction;
        this.adapter = adapter;
        window = new PopupWindow(context);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        window.setContentView(listView);
        window.setWidth(width);
        window.setHeight(maxHeight);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void setAnimStyle(int animStyle) {
        window.setAnimationStyle(animStyle == 3 ? android.R.style.Animation_Dialog : -1);
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void show(View parent, View anchor) {
        if (direction != DIRECTION_TOP) {
            window.showAsDropDown(anchor);
            return;
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        window.showAtLocation(parent, Gravity.BOTTOM | Gravity.START, location[0],
                parent.getRootView().getHeight() - location[1]);
    }

    public void dismiss() {
        window.dismiss();
    }
}
