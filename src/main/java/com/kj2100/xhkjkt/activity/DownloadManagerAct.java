/*
 * Lets the user pick chapters of one course to cache as video or audio, as chosen by the MediaType
 * extra (0 video, 1 audio). readIntent turns the chapter list from the Intent into DownloadInfo
 * entries with target file paths and shows them with check boxes. Select-all and row taps keep
 * selectedCount and the adapter's checkedStates in step. Confirming queues each checked entry in
 * DownloadManager, skipping URLs already queued, and writes the chapter list as JSON to a file
 * cache. A badge shows how many tasks the manager holds, and the download row opens
 * DownloadListAct.
 */
package com.kj2100.xhkjkt.activity;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.DownloadManagerAdapter;
import com.kj2100.xhkjkt.adapter.ViewHolder;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.util.FileCache;
import com.kj2100.xhkjkt.util.StorageUtils;
import com.kj2100.xhkjkt.download.DownloadInfo;
import com.kj2100.xhkjkt.download.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAct extends BaseAct implements View.OnClickListener {
	private ImageButton backButton;
	private TextView titleText;
	private TextView countText;
	private LinearLayout downloadEntry;

	private Button selectAllButton;
	private Button confirmButton;
	private int selectedCount;
	private String courseName;
	private String className;
	private int mediaType;
	private ListView listView;
	private List<ChapterBean> chapters;
	private DownloadManagerAdapter adapter;
	private List<DownloadInfo> downloads;
	@Override
	protected void initViews() {
		backButton = findViewById(R.id.action_ic_back);
		titleText = findViewById(R.id.action_title_text);
		countText = findViewById(R.id.action_count);
		downloadEntry = findViewById(R.id.download_layout);

		selectAllButton = findViewById(R.id.btn_select_all);
		confirmButton = findViewById(R.id.btn_delete_course);
		confirmButton.setEnabled(false);
		listView = findViewById(R.id.listview_manager);
	}

	@Override
	protected void initData() {
		// Only 0 and 1 set a title. Any other value leaves the title unset, and buildDownloadList
		// then produces an empty list.
		mediaType = getIntent().getIntExtra("MediaType", 0);
		if (mediaType == 0) {
			titleText.setText("视频下载");
		} else if (mediaType == 1) {
			titleText.setText("音频下载");
		}
		// The badge is shown only when the manager holds at least one task; a count of 0 leaves it
		// as it was.
		updateCountText();
		readIntent();

	}

	private void readIntent() {
		className = getIntent().getStringExtra("CourseClassName");
		courseName = getIntent().getStringExtra("CourseName");
		// The serialized list is cast without a check. buildDownloadList must run before the
		// adapter is created, because it replaces downloads.
		chapters = (List<ChapterBean>) getIntent().getSerializableExtra("DataList");
		buildDownloadList();
		adapter = new DownloadManagerAdapter(this, downloads, R.layout.item_video_manager);
		listView.setAdapter(adapter);
	}

	private void buildDownloadList() {
		// downloads is non-null after this even when the Intent carried no chapters, so later
		// size() calls work on an empty list.
		downloads = new ArrayList<>();
		if(chapters == null){
			return;
		}
		if (mediaType == 0) {
			String url = null;
			for (int i = 0; i < chapters.size(); i++) {
				ChapterBean bean = chapters.get(i);
				String mp4High = bean.getL_Mp4_High();
				String mp4Super = bean.getL_MP4_Super();
				String mp4Stan = bean.getL_Mp4_Stan();
				File movieDir = StorageUtils.getStorageDir(context, Environment.DIRECTORY_MOVIES);
				// Path layout is the media directory, then a folder named from the class name, a
				// tab and the course name, then the chapter name plus .mp4. The same tabbed string
				// becomes each task's course name.
				String targetPath = movieDir.getAbsolutePath()
						+ File.separator + className + "\t" + courseName + File.separator + bean.getL_Name() + ".mp4";
				// Chapters whose path resolves outside the media directory are left out of the
				// list, so list positions need not match chapter positions.
				if (!isWithin(movieDir, targetPath)) {
					continue;
				}
				DownloadInfo info = new DownloadInfo();
				info.setCourseName(className+ "\t" + courseName);
				info.setTargetPath(targetPath);
				// Video URL preference is high, then super, then standard MP4, falling back to
				// Video_Path when all three are empty. For example, an empty high and a non-empty
				// super picks super.
				if (!TextUtils.isEmpty(mp4High)) {
					url = mp4High;
				} else {
					if (!TextUtils.isEmpty(mp4Super)) {
						url = mp4Super;
					} else {
						if (!TextUtils.isEmpty(mp4Stan)) {
							url = mp4Stan;
						} else {
							url = bean.getVideo_Path();
						}
					}
				}
				info.setUrl(url);
				info.setL_Name(bean.getL_Name());
				info.setL_ID(bean.getL_ID());
				info.setLectureNotes(bean.getLectureNotes());
				downloads.add(info);
			}
		} else if (mediaType == 1) {
			for (int i = 0; i < chapters.size(); i++) {
				ChapterBean bean = chapters.get(i);
				File musicDir = StorageUtils.getStorageDir(context, Environment.DIRECTORY_MUSIC);
				String targetPath = musicDir.getAbsolutePath()
						+ File.separator + className + "\t" + courseName + File.separator + bean.getL_Name() + ".mp3";
				if (!isWithin(musicDir, targetPath)) {
					continue;
				}
				DownloadInfo info = new DownloadInfo();
				info.setCourseName(className + "\t" + courseName);
				info.setTargetPath(targetPath);
				// Audio uses only Auto_Path, with no fallback.
				info.setUrl(bean.getAuto_Path());
				info.setL_Name(bean.getL_Name());
				info.setL_ID(bean.getL_ID());
				info.setLectureNotes(bean.getLectureNotes());
				downloads.add(info);
			}
		}
	}

	/**
	 * Compares canonical forms so that .. segments are resolved first. For example, base /s/Movies
	 * with path /s/Movies/A/../../x.mp3 resolves to /s/x.mp3 and fails. Appending the separator
	 * stops a sibling such as /s/Movies2 from matching, and an IOException counts as outside.
	 */
	private static boolean isWithin(File baseDir, String path) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void updateCountText() {
		int count = DownloadManager.getInstance().getAll().size();
		if (count > 0) {
			countText.setText(String.format("%d", count));
			countText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_download_manager;
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		downloadEntry.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		listView.setOnItemClickListener(new CheckItemClickListener());
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.download_layout:
			intent = new Intent(context, DownloadListAct.class);
			startActivity(intent);
			// falls through: this screen closes after opening the download list
		case R.id.action_ic_back:
			finish();
			break;
		case R.id.btn_select_all:
			boolean allSelect;
			String confirm = "确定缓存";
			if (selectAllButton.isSelected()) {
				selectAllButton.setText("全选");
				selectAllButton.setSelected(false);
				selectedCount = 0;
				confirmButton.setEnabled(false);
				confirmButton.setBackgroundResource(R.color.white);
				confirmButton.setText(confirm);
				allSelect = false;
			} else {
				selectAllButton.setText("取消全选");
				selectAllButton.setSelected(true);
				// Select-all counts every entry, and checkedStates is then set to the same value
				// at each index.
				selectedCount = downloads.size();
				allSelect = true;
			}
			for (int j = 0; j < downloads.size(); j++) {
				adapter.checkedStates.put(j, allSelect);
			}
			adapter.notifyDataSetChanged();
			if (selectedCount == 0) {
				confirmButton.setEnabled(false);
				confirmButton.setBackgroundResource(R.color.white);
				confirmButton.setText(confirm);
			} else {
				confirmButton.setEnabled(true);
				confirmButton.setBackgroundResource(R.color.blue);
				confirmButton.setText(String.format("确定缓存[%d]", selectedCount));
			}
			break;
		case R.id.btn_delete_course:
			// Queues each checked entry through enqueueDownload, then returns the confirm button
			// to its disabled state.
			for (int i = 0; i < downloads.size(); i++) {
				if (adapter.checkedStates.get(i)) {
					enqueueDownload(downloads.get(i));
				}
			}
			confirmButton.setEnabled(false);
			confirmButton.setBackgroundResource(R.color.white);
			confirmButton.setText("确定缓存");
			// The full chapter list, not only the checked entries, is cached as JSON. Its key is
			// the class name, a tab and the course name, the same string set as each task's course
			// name.
			Gson gson = new Gson();
			String json = gson.toJson(chapters);
			FileCache fileCache = FileCache.getInstance(StorageUtils.getStorageDir(context, "chaptercache"));
			fileCache.write(className+"\t"+courseName, json);
			// Refreshes the badge so it counts the tasks just added.
			updateCountText();
			break;
		default:
			break;
		}
	}

	private void enqueueDownload(DownloadInfo info) {
		// A URL the manager already knows is not added again, so confirming twice does not create
		// duplicate tasks.
		if (!DownloadManager.getInstance().containsUrl(info.getUrl())) {
			DownloadManager.getInstance().addTask(info);
		}
	}

	/**
	 * A row tap toggles the check box found through the row's ViewHolder tag, stores its state by
	 * position and moves selectedCount by one. The new count sets the confirm button's enabled
	 * state and its label.
	 */
	class CheckItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CheckBox checkBox = ((ViewHolder) view.getTag()).findView(R.id.check_cache);
			checkBox.toggle();
			adapter.checkedStates.put(position, checkBox.isChecked());
			if (checkBox.isChecked()) {
				selectedCount++;
			} else {
				selectedCount--;
			}

			if (selectedCount == 0) {
				confirmButton.setEnabled(false);
				confirmButton.setBackgroundResource(R.color.white);
				confirmButton.setText("确定缓存");
			} else {
				confirmButton.setEnabled(true);
				confirmButton.setBackgroundResource(R.color.blue);
				confirmButton.setText(String.format("确定缓存[%d]", selectedCount));
			}
		}
	};

}
