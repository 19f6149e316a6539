/*
 * Shows the download manager's task list and lets the user delete tasks in an edit mode. The edit
 * toggle in the title bar rebuilds the adapter with the current editMode and shows or hides a
 * popup bar holding check-all and delete buttons. While editing, selections are kept per position
 * in the adapter's checkedStates map, and selectedCount mirrors how many entries are true. The
 * labels and enabled state of both buttons are recomputed from selectedCount after every change.
 * EventBus events with state 3 remove the task whose URL matches and shift the later check states
 * down.
 */
package com.kj2100.xhkjkt.ui;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.ChapterViewHolder;
import com.kj2100.xhkjkt.adapter.DownloadListAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.bean.AnyEventType;
import com.kj2100.xhkjkt.dm.DownloadInfo;
import com.kj2100.xhkjkt.dm.DownloadManager;
import com.kj2100.xhkjkt.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class DownloadListAct extends BaseAct implements View.OnClickListener {

    private ListView listView;

    private ImageButton backButton;
    private ImageButton rightButton;
    private TextView titleView;

    private TextView editButton;      // 编辑按钮
    /**
     * Passed to the adapter only when it is built, so every change of this flag is followed by
     * loadDownloadList to take effect.
     */
    private Boolean editMode = false; // 是否处于下载编辑状态

    /**
     * Static, so a newer instance's initView replaces the popup an older instance created;
     * onDestroy sets it to null.
     */
    private static PopupWindow popupWindow = null;
    private View popupView = null;
    private Button checkAllButton; // 全选按钮
    private Button confirmButton; // 删除按钮

    private List<DownloadInfo> downloads;
    private DownloadListAdapter adapter;

    /**
     * Must equal the number of true entries in adapter.checkedStates; the button labels and the
     * all-checked test are derived from it.
     */
    private int selectedCount; // 选中的数量
    private boolean allChecked; // 是否已全选

    int popupWidth;
    int popupHeight;

    /**
     * Fetches the task list again from DownloadManager and replaces the adapter, and with it the
     * per-position check states, by a new one built with the current editMode.
     */
    private void loadDownloadList() {

        downloads = DownloadManager.getInstance().getTasks();
        adapter = new DownloadListAdapter(context, downloads, R.layout.item_download_manager_list, editMode);
        listView.setAdapter(adapter);

    }

    private void dismissPopup() {

        // The null check covers calls after onDestroy has cleared the static field.
        if ((popupWindow != null) && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * Sizes the popup to the full screen width and a 44 dp high bar; showPopup reads both values,
     * so initData must run this before edit mode can be entered.
     */
    private void computePopupSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWidth = dm.widthPixels;
        popupHeight = DensityUtil.dpToPx(this, 44.0F);
    }

    private void showPopup() {

        if (popupWindow != null) {

            // Anchoring below the list and moving up by popupHeight lays the bar over the bottom
            // strip of the list. A PopupWindow built from a view alone has zero width and height,
            // so the following update gives it its real size.
            popupWindow.showAsDropDown(listView, 0, -popupHeight);
            popupWindow.update(popupWidth, popupHeight);

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_downloadlist;
    }

    @Override
    protected void initView() {

        backButton = (ImageButton) findViewById(R.id.ib_titlebar_left);
        rightButton = (ImageButton) findViewById(R.id.ib_titlebar_right);
        rightButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_titlebar_title);
        titleView.setText("正在下载");
        editButton = (TextView) findViewById(R.id.tv_titlebar_right);
        editButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_downloadlist);

        // The popup content is inflated once; the check-all and delete buttons live inside it, not
        // in the activity layout.
        popupView = getLayoutInflater().inflate(R.layout.view_edit, null);
        popupWindow = new PopupWindow(popupView);
        checkAllButton = (Button) popupView.findViewById(R.id.btn_downloadmanager_checkall);
        confirmButton = (Button) popupView.findViewById(R.id.btn_downloadmanager_confirm);
        confirmButton.setText("删除");

    }

    @Override
    protected void initListener() {

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Outside edit mode a row tap does nothing, so selections can only be made while
                // the popup bar is shown.
                if (!editMode) return; // 只有编辑状态下才能勾选

                // The adapter stores a ChapterViewHolder as each row's tag, and the checkbox is
                // reached through it.
                ChapterViewHolder holder = (ChapterViewHolder) view.getTag();

                CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_download);
                checkBox.toggle();

                // The count moves by one in the direction the toggle went, so it stays equal to
                // the number of checked rows.
                if (checkBox.isChecked()) selectedCount++;
                else selectedCount--;

                // With nothing selected, delete is disabled and greyed and check-all is reset.
                if (selectedCount == 0) {

                    confirmButton.setEnabled(false);
                    confirmButton.setText("删除");
                    confirmButton.setBackgroundResource(R.color.grey);
                    checkAllButton.setText("全选");
                    checkAllButton.setSelected(false);
                    allChecked = false;

                } else {

                    // All rows checked flips check-all to its cancel state; for example, with 3
                    // tasks, checking the third one sets allChecked true.
                    if (selectedCount == adapter.getCount()) {
                        checkAllButton.setText("取消全选");
                        checkAllButton.setSelected(true);
                        allChecked = true;
                    } else {
                        checkAllButton.setText("全选");
                        checkAllButton.setSelected(false);
                        allChecked = false;
                    }

                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.color.blue);
                    confirmButton.setText(String.format("删除[%d]", selectedCount));

                }

                // Stored by position; the delete loop and later redraws read the state back from
                // this map, not from the checkbox.
                adapter.checkedStates.put(position, checkBox.isChecked());

            }
        });

        // Unregistered in onDestroy, and onEventMainThread receives the events.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_titlebar_left:

                onBackPressed();

                break;
            case R.id.tv_titlebar_right:

                // The selected state of the edit button marks whether edit mode is on.
                if (editButton.isSelected()) { // 取消编辑

                    editButton.setSelected(false);
                    editButton.setText("编辑");

                    editMode = false;

                    checkAllButton.setSelected(false);
                    checkAllButton.setText("全选");

                    confirmButton.setEnabled(false);
                    confirmButton.setText("删除");
                    confirmButton.setBackgroundResource(R.color.grey);

                    // Leaving edit mode drops the selection, hides the bar and rebuilds the list
                    // in non-edit form.
                    selectedCount = 0;

                    dismissPopup();

                    loadDownloadList();

                } else { // 开始编辑

                    editButton.setSelected(true);
                    editButton.setText("取消");

                    editMode = true;

                    // Entering edit mode shows the bar first and then rebuilds the list so rows
                    // are built with editMode true.
                    showPopup();

                    loadDownloadList();

                }

                break;
            case R.id.btn_downloadmanager_checkall:

                // Check-all toggles between selecting every row and none, using its own selected
                // state as the current mode.
                if (checkAllButton.isSelected()) {

                    checkAllButton.setText("全选");
                    checkAllButton.setSelected(false);
                    selectedCount = 0;
                    allChecked = false;

                } else {

                    checkAllButton.setText("取消全选");
                    checkAllButton.setSelected(true);
                    selectedCount = adapter.getCount();
                    allChecked = true;

                }

                // Every position is written and the list is redrawn, so rows show the new state
                // from the map.
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.checkedStates.put(i, allChecked);
                }

                adapter.notifyDataSetChanged();

                if (selectedCount == 0) {

                    confirmButton.setEnabled(false);
                    confirmButton.setText("删除");
                    confirmButton.setBackgroundResource(R.color.grey);

                } else {

                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.color.blue);
                    confirmButton.setText(String.format("删除[%d]", selectedCount));

                }

                break;
            case R.id.btn_downloadmanager_confirm:

                // i counts every visited task, removed or not, so it keeps matching the position
                // keys the rows had before deletion. For example, with [A, B, C] and only B
                // checked, B is removed from the manager and the list, key 1 is set false, and [A,
                // C] remains with every state false.
                int i = 0;
                Iterator<DownloadInfo> iterator = downloads.iterator();
                while (iterator.hasNext()) {

                    DownloadInfo info = iterator.next();

                    if (adapter.checkedStates.get(i)) {
                        DownloadManager.getInstance().removeTask(info.getUrl());

                        // Removal goes through the iterator, because removing from downloads
                        // directly during this loop would break the iteration.
                        iterator.remove();

                        // 更新适配器Boolean值
                        adapter.checkedStates.put(i, false);
                    }

                    i++;

                }

                // After deleting, the selection and both buttons are reset, but edit mode and the
                // popup stay as they were.
                confirmButton.setEnabled(false);
                confirmButton.setText("删除");
                confirmButton.setBackgroundResource(R.color.grey);

                selectedCount = 0;

                checkAllButton.setText("全选");
                checkAllButton.setSelected(false);
                allChecked = false;

                adapter.notifyDataSetChanged();

                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissPopup();
        // Clears the static popup so it is not held after this activity is gone.
        popupWindow = null;
    }

    /**
     * Delivered on the main thread by EventBus, so views and the adapter can be touched here.
     */
    public void onEventMainThread(AnyEventType event) {

        int state = event.getState();

        // Only state 3 removes a task; other states just cause the redraw at the end.
        if (state == 3) {

            int count = downloads.size();
            for (int i = 0; i < count; i++) {

                if (TextUtils.equals(event.getUrl(), downloads.get(i).getUrl())) {

                    // The check states are stored by position, so they move forward along with the
                    // following tasks. For example, with count 4 and a match at i = 1, key 1 takes
                    // key 2, key 2 takes key 3, and key 3 is removed. selectedCount drops first if
                    // the removed row was checked.
                    downloads.remove(i);
                    // 勾选状态按位置保存，随后面的任务前移
                    if (adapter.checkedStates.get(i)) selectedCount--;
                    for (int j = i; j < count - 1; j++) {
                        adapter.checkedStates.put(j, adapter.checkedStates.get(j + 1));
                    }
                    adapter.checkedStates.remove(count - 1);
                    break;

                }

            }

            Log.i("fy", "onEventMainThread" + event.getState());
        }

        // Redraws for every event, so state changes other than 3 also update the visible rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {

        // Builds the list first, then sizes the popup that edit mode will show.
        loadDownloadList();

        computePopupSize();

    }
}
