/*
 * Lists every task held by DownloadManager and lets the user select some and delete them. An edit
 * toggle flips editMode, shows or hides a full-width popup bar with select-all and delete buttons,
 * and rebuilds the adapter so it uses the new mode. In edit mode a row tap toggles its check box,
 * and selectedCount and the adapter's position-keyed selectedStates are updated together to drive
 * the button labels. EventBus events delivered on the main thread drop finished tasks from the
 * list and redraw it.
 */
package com.kj2100.xhkjkt.activity;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.DownloadListAdapter;
import com.kj2100.xhkjkt.adapter.ViewHolder;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.bean.MessageEvent;
import com.kj2100.xhkjkt.download.DownloadInfo;
import com.kj2100.xhkjkt.download.DownloadManager;
import com.kj2100.xhkjkt.util.AppUtil;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadListAct extends BaseAct implements View.OnClickListener {
	private ImageButton backButton;
	private TextView editText;
	private ImageButton rightIcon;
	private TextView titleText;

	private ListView listView;
	/**
	 * Static popup bar, created in initViews and set to null in onDestroy after being dismissed.
	 */
	private static PopupWindow popupWindow;
	private Boolean editMode = false;
	private View popupView = null;
	private Button selectAllButton;
	private Button deleteButton;
	private boolean allSelected;
	private int selectedCount;
	private List<DownloadInfo> downloadList;
	private DownloadListAdapter adapter;
	int popupWidth;
	int popupHeight;

	/**
	 * The popup spans the full screen width and is 44dp tall. These sizes are read only when the
	 * popup is shown, which happens after initData has run.
	 */
	private void initScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWidth = dm.widthPixels;
		popupHeight = AppUtil.dp2px(this, 44.0F);
	}

	private void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void initViews() {
		backButton = findViewById(R.id.action_left);
		rightIcon = findViewById(R.id.action_right);
		rightIcon.setVisibility(View.GONE);
		titleText = findViewById(R.id.action_title);
		titleText.setText("正在下载");
		editText = findViewById(R.id.action_edit);
		editText.setVisibility(View.VISIBLE);
		listView = findViewById(R.id.listview);

		popupView = getLayoutInflater().inflate(R.layout.popup_edit, null);
		popupWindow = new PopupWindow(popupView);

		selectAllButton = popupView.findViewById(R.id.btn_select_all);
		deleteButton = popupView.findViewById(R.id.btn_delete_course);
		deleteButton.setText("删除");
	}

	@Override
	protected void initData() {
		loadDownloads();
		initScreenSize();
	}

	/**
	 * Builds a fresh adapter over the manager's current tasks and passes editMode at construction.
	 * Toggling edit mode therefore calls this again instead of only notifying the old adapter.
	 */
	private void loadDownloads() {
		downloadList = DownloadManager.getInstance().getAll();
		adapter = new DownloadListAdapter(context, downloadList, R.layout.item_download, editMode);
		listView.setAdapter(adapter);
	}

	private void showPopup() {
		if (popupWindow != null) {
			// The bar is anchored below the list and shifted up by its own height, so it covers
			// the bottom 44dp strip of the list; update then applies the stored size.
			popupWindow.showAsDropDown(listView, 0, -popupHeight);
			popupWindow.update(popupWidth, popupHeight);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_downloadlist;
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		editText.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (!editMode) return; // 只有编辑状态下才能勾选
			CheckBox checkBox = ((ViewHolder) view.getTag())
					.findView(R.id.check);
			checkBox.toggle();
			// The count follows the box's new state. For example, with 3 rows and 2 checked,
			// checking the third makes selectedCount 3, which equals getCount, so the select-all
			// button switches to its cancel label.
			selectedCount = checkBox.isChecked() ? ++selectedCount
					: --selectedCount;
			if (selectedCount == 0) {
				deleteButton.setEnabled(false);
				deleteButton.setText("删除");
				deleteButton
						.setBackgroundResource(R.color.white);
				selectAllButton.setText("全选");
				selectAllButton.setSelected(false);
				allSelected = false;
			} else {
				if (selectedCount == adapter.getCount()) {
					selectAllButton.setText("取消全选");
					selectAllButton.setSelected(true);
					allSelected = true;
				} else {
					selectAllButton.setText("全选");
					selectAllButton.setSelected(false);
					allSelected = false;
				}
				deleteButton.setEnabled(true);
				deleteButton.setBackgroundResource(R.color.blue);
				deleteButton.setText(String.format("删除[%d]", selectedCount));
			}
			adapter.selectedStates.put(position, checkBox.isChecked());
		});
		// Registration here pairs with the unregister in onDestroy; without it onEventMainThread
		// is never called.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			onBackPressed();
			break;
		case R.id.action_edit:
			// Leaving edit mode resets both buttons and the count and hides the popup, while
			// entering edit mode shows it. In both cases the list is rebuilt afterwards so the
			// adapter uses the new mode.
			if (editText.isSelected()) {
				editText.setSelected(false);
				editText.setText("编辑");
				editMode = false;

				selectAllButton.setSelected(false);
				selectAllButton.setText("全选");
				deleteButton.setEnabled(false);
				deleteButton.setText("删除");
				deleteButton
						.setBackgroundResource(R.color.white);
				selectedCount = 0;
				dismissPopup();
			} else {
				editText.setSelected(true);
				editText.setText("取消");
				editMode = true;
				showPopup();
			}
			loadDownloads();
			break;
		case R.id.btn_select_all:
			if (selectAllButton.isSelected()) {
				selectAllButton.setText("全选");
				selectAllButton.setSelected(false);
				selectedCount = 0;
				allSelected = false;
			} else {
				selectAllButton.setText("取消全选");
				selectAllButton.setSelected(true);
				selectedCount = adapter.getCount();
				allSelected = true;
			}
			// Every position gets the same state, so afterwards selectedCount is either 0 or the
			// full row count.
			for (int j = 0; j < adapter.getCount(); j++) {
				adapter.selectedStates.put(j, allSelected);
			}
			adapter.notifyDataSetChanged();
			if (selectedCount == 0) {
				deleteButton.setEnabled(false);
				deleteButton.setText("删除");
				deleteButton
						.setBackgroundResource(R.color.white);
			} else {
				deleteButton.setEnabled(true);
				deleteButton.setBackgroundResource(R.color.blue);
				deleteButton.setText(String.format("删除[%d]", selectedCount));
			}
			break;
		case R.id.btn_delete_course:
			// i counts positions in the list as it was before this loop, because it advances on
			// every element whether or not the iterator removed it. Each selected task is removed
			// from the manager by URL and from the shown list.
			int i = 0;
			for (Iterator<DownloadInfo> it = downloadList.iterator(); it.hasNext();) {
				DownloadInfo info = it.next();
				if (adapter.selectedStates.get(i)) {
					DownloadManager.getInstance().remove(info.getUrl());
					it.remove();
					adapter.selectedStates.put(i, false);
				}
				i++;
			}
			deleteButton.setEnabled(false);
			deleteButton.setText("删除");
			deleteButton
					.setBackgroundResource(R.color.white);
			selectedCount = 0;

			selectAllButton.setText("全选");
			selectAllButton.setSelected(false);
			allSelected = false;
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		dismissPopup();
		popupWindow = null;
	}

	/**
	 * Runs on the main thread for every MessageEvent. A COMPLETE event removes the finished task,
	 * and every event redraws the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageEvent event) {
		if(event.getState() == DownloadInfo.COMPLETE){
			int size = downloadList.size();
			for (int i = 0; i < size; i++) {
				if(TextUtils.equals(event.getUrl(), downloadList.get(i).getUrl())){
					downloadList.remove(i);
					// 勾选状态按位置保存，随后面的任务前移
					if (adapter.selectedStates.get(i)) selectedCount--;
					// Example: with size 3 and a match at i=1, state 2 moves to slot 1 and slot 2
					// is removed. Then i-- and size-- make the next pass check slot 1 again, which
					// now holds the former third task.
					for (int j = i; j < size - 1; j++) {
						adapter.selectedStates.put(j, adapter.selectedStates.get(j + 1));
					}
					adapter.selectedStates.remove(size - 1);
					i--;
					size--;
				}
			}
			Log.i("fy", "onEventMainThread" + event.getState());
		}
		
		adapter.notifyDataSetChanged();
	}
}
