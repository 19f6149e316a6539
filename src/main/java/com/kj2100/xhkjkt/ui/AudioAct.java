/*
 * Plays one chapter's audio out of a course's chapter list, shows that chapter's lecture notes in
 * a WebView and stores listening progress in a database. initData reads the course and lesson from
 * the Intent, or reads the chapter list as JSON from a disk cache. It finds the chapter's index
 * and calls loadChapter, which picks a local file or the remote path and loads or creates a
 * ProgressBean, before AudioPlayer is created and started. ProgressHandler polls the player
 * through message 0 and writes the seek bar, time labels and progressBean. onCompletion moves to
 * the next chapter. Pausing, onPause and onDestroy save progressBean.
 */
package com.kj2100.xhkjkt.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.base.MApplication;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.bean.ProgressBean;
import com.kj2100.xhkjkt.media.AudioPlayer;
import com.kj2100.xhkjkt.util.CacheStore;
import com.kj2100.xhkjkt.util.FileUtil;
import com.kj2100.xhkjkt.util.ToastUtil;
import com.kj2100.xhkjkt.view.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 播放音频
 */
public class AudioAct extends BaseAct implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private WebView webView;
	private TextView chapterNameText;
	private TextView playedTimeText;
	private TextView durationText;
	private TextView titleText;

	private ImageView playButton;
	private ImageButton backButton;
	private SeekBar seekBar;

	/**
	 * Static, so it is shared by every instance and keeps the last value across activities; the
	 * handler writes it each tick and onProgressChanged reads it to turn a bar position into
	 * milliseconds.
	 */
	private static int duration;

	private ChapterBean chapter;
	private int lessonId;
	private String lessonName;
	private String autoPath;
	private String playUrl;
	private List<ChapterBean> chapters;
	private ProgressBean progressBean;

	private LoadingLayout loadingLayout;
	private DbManager dbManager;

	private String courseClassName;
	private String courseName;
	private String lectureNotesUrl;

	private AudioPlayer player;
	/**
	 * Index into chapters; it is set in initData and raised by onCompletion, and it stays 0 when
	 * no chapter matches.
	 */
	private int chapterIndex; // 当前课程递进值

	/**
	 * Milliseconds worked out while the bar is dragged and applied in onStopTrackingTouch.
	 */
	private int seekPosition;
	Handler handler = new ProgressHandler(this);
	/**
	 * Tells onClick to resume rather than start a new play; pausing, onPause and a qualifying
	 * completion set it.
	 */
	private Boolean paused = false;

	// 定时更新播放进度
	static class ProgressHandler extends Handler {
		WeakReference<AudioAct> activityRef;

		ProgressHandler(AudioAct act) {
			activityRef = new WeakReference<AudioAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			AudioAct act = activityRef.get();

			switch (msg.what) {
			case 0:
				int currentPosition = act.player.mediaPlayer.getCurrentPosition();
				duration = act.player.mediaPlayer.getDuration();

				if (duration > 0) {
					// Multiplying before dividing keeps integer precision: with max 100, position
					// 30000 and duration 120000 this gives 100 * 30000 / 120000 = 25.
					int progress = act.seekBar.getMax() * currentPosition
							/ duration;

					act.seekBar.setProgress(progress);

					// These are the values saveProgress later writes to the database.
					act.progressBean.setProgress(progress);
					act.progressBean.setCurrentPosition(currentPosition);

					act.showPlayedTime(currentPosition);
					act.showDuration(duration);

					// Re-sends itself with no delay, so polling continues until the duration is
					// not positive or removeMessages(0) is called; onStopTrackingTouch restarts
					// it.
					sendEmptyMessage(0);
				}

				break;
			}
		};
	};

	/**
	 * Minutes do not wrap at 60, so hours stay in them. For example, 3725000 ms shows as "62:05".
	 */
	private void showPlayedTime(int milliseconds) {
		int seconds = milliseconds / 1000;
		int minute = seconds / 60;
		int second = seconds % 60;

		playedTimeText.setText(String.format("%02d:%02d", minute, second));
	}

	private void loadChapter() {
		// chapterIndex must be within chapters; initData and onCompletion keep it below size()
		// before this call.
		chapter = chapters.get(chapterIndex);

		if (chapter != null) {
			autoPath = chapter.getAuto_Path();
			lessonId = chapter.getL_ID();
			lessonName = chapter.getL_Name();

			chapterNameText.setText(lessonName);

			lectureNotesUrl = chapter.getLectureNotes();
		}

		// 该文件若存在则直接使用
		playUrl = FileUtil.getLocalFilePath(this, courseName, lessonName);

		// If nothing is found under the course name alone, the class name and course name joined
		// by a tab are tried, the same key form the chapter cache uses; failing both, playback
		// streams from autoPath.
		if (TextUtils.isEmpty(playUrl)) {
			playUrl = FileUtil.getLocalFilePath(this, courseClassName + "\t" + courseName, lessonName);
		}

		if (TextUtils.isEmpty(playUrl)) {
			playUrl = autoPath;
		}

		try {
			// autoPath, not playUrl, is matched against url, so one record serves the chapter
			// whether it plays from a local file or streams.
			progressBean = dbManager.selector(ProgressBean.class)
					.a("url", "=", autoPath)
					.findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 如果不存在则新建一个
		if (progressBean == null) {
			// A new record starts at progress 0 and position 0.
			progressBean = new ProgressBean();
			progressBean.setL_ID(lessonId);
			progressBean.setUrl(autoPath);
			progressBean.setProgress(0);
			progressBean.setCurrentPosition(0);

			try {
				dbManager.a(progressBean);
				// The id is copied from the first row whose url matches autoPath, so later
				// dbManager.update calls carry it.
				progressBean.setId(dbManager.selector(ProgressBean.class)
						.a("url", "=", autoPath)
						.findFirst().getId());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// 已听完，但重听了，所以进度要归零
		if (progressBean.getProgress() == 100) {
			// Only onCompletion stores 100, so reopening a finished chapter starts it from the
			// beginning.
			progressBean.setProgress(0);
			progressBean.setCurrentPosition(0);
		}

		seekBar.setProgress(progressBean.getProgress());

		// Notes are reloaded for each chapter, so moving on in onCompletion also switches the
		// notes.
		webView.loadUrl(lectureNotesUrl);
	}

	private void saveProgress() {
		try {
			// A failed update is only printed, and the stored progress keeps its earlier value.
			dbManager.update(progressBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.wv_mp3_instru);
		// 设置讲义WebView
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		// 不加载网络图片
		webView.getSettings().setBlockNetworkImage(true);
		// 优先加载缓存数据，如无缓存再联网获取
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading overlay shows the percentage until it reaches 100 and then hides;
				// tapping it calls loadUrl again from onClick.
				if (newProgress != 100) {
					loadingLayout.setLoadText("正在加载讲义..." + newProgress + "%");
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Same form as showPlayedTime, so durations of an hour or more keep the hours.
	 */
	public void showDuration(int milliseconds) {
		int seconds = milliseconds / 1000;
		int minute = seconds / 60;
		int second = seconds % 60;
		durationText.setText(String.format("%02d:%02d", minute, second));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_audio;
	}

	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.tv_titlebar_title);
		playButton = (ImageView) findViewById(R.id.iv_mp3play);
		seekBar = (SeekBar) findViewById(R.id.pb_mp3playprogress);
		playedTimeText = (TextView) findViewById(R.id.tv_mp3_palyedtime);
		durationText = (TextView) findViewById(R.id.tv_mp3duration);
		chapterNameText = (TextView) findViewById(R.id.tv_mp3_chaptername);
		loadingLayout = (LoadingLayout) findViewById(R.id.lol_mp3_lectureNotes);
		backButton = (ImageButton) findViewById(R.id.ib_titlebar_left);
		ImageButton downloadButton = (ImageButton) findViewById(R.id.ib_titlebar_right);
		// The title bar's right button is hidden on this screen.
		downloadButton.setVisibility(View.INVISIBLE);

		initWebView();
	}

	@Override
	protected void initListener() {
		playButton.setOnClickListener(this);
		loadingLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_titlebar_left:
			onBackPressed();
			break;
		case R.id.lol_mp3_lectureNotes:
			webView.loadUrl(lectureNotesUrl);
			break;
		case R.id.iv_mp3play:
			// 如果正在播放,则暂停
			if (playButton.isSelected()) {
				// The selected state marks the button as playing, so a tap while selected pauses
				// and saves the position.
				player.pause();
				paused = true;
				playButton.setSelected(false);
				saveProgress();
			} else {
				// paused means the player already holds a position to go on from; otherwise the
				// current playUrl is started afresh.
				if (paused) {
					player.resume();
				} else {
					player.play(playUrl);
					player.startPosition = progressBean.getCurrentPosition();
				}
				playButton.setSelected(true);
			}
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A completion counts as finishing the chapter only when the recorded progress is at least
		// 99; otherwise this method only logs.
		Log.i("fy", "onCompletion");
		// 听完

		if (progressBean.getProgress() >= 99) {
			// 停止向handler发送消息
			handler.removeMessages(0);
			// 设置进度100%
			progressBean.setProgress(100);
			// Storing 100 is what makes loadChapter reset the chapter the next time it is opened.
			saveProgress();

			playButton.setSelected(false);
			paused = true;

			chapterIndex++; // 加载播放下一个课程

			// After the last chapter, chapterIndex equals size() and playback stays paused.
			if (chapterIndex < chapters.size()) {
				loadChapter();

				player.play(playUrl);
				playButton.setSelected(true);
				paused = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// player is null when initData called finish() before creating it.
		if (player == null) return; // 没有章节列表时已直接关闭
		// 停止更新进度
		handler.removeMessages(0);
		// 保存播放进度
		saveProgress();
		// 重置播放按钮
		playButton.setSelected(false);

		player.release();
	}

	@Override
	protected void onPause() {
		super.onPause();

		player.pause();
		// Setting paused lets onResume resume playback when the activity returns.
		paused = true;
		playButton.setSelected(false);
		saveProgress();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (duration != 0) {
			// Example: duration 200000 ms, progress 50, max 100 gives 200000 * 50 / 100 = 100000
			// ms; while duration is 0 the previous seekPosition is kept.
			seekPosition = duration * progress / seekBar.getMax();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Because pausing also sets paused, playback resumes on return even after the user paused
		// it before leaving.
		if (player.mediaPlayer != null && paused) {
			player.resume();
			playButton.setSelected(true);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stopping the poll keeps the handler from moving the thumb while the user drags it.
		handler.removeMessages(0);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seek first, then restart polling so the bar follows the new position.
		player.mediaPlayer.seekTo(seekPosition);
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void initData() {
		dbManager = MApplication.getDbManager(this);

		Intent intent = getIntent();
		courseName = intent.getStringExtra("CourseName");
		courseClassName = intent.getStringExtra("CourseClassName");
		lessonId = intent.getIntExtra("L_ID", -1);
		lessonName = intent.getStringExtra("L_Name");
		// Unchecked cast; the list comes from the caller as a Serializable extra.
		chapters = (List<ChapterBean>) intent.getSerializableExtra("Data");

		titleText.setText(courseName);

		// 未传入章节列表时从缓存读取
		if (chapters == null) {
			// The cache key is the course name alone, or the class name and course name joined by
			// a tab, matching the file lookup in loadChapter.
			String json = null;
			if (TextUtils.isEmpty(courseClassName)) {
				json = CacheStore.get(FileUtil.getDiskCacheDir(context, "chaptercache")).getAsString(courseName);
			} else {
				json = CacheStore.get(FileUtil.getDiskCacheDir(context, "chaptercache")).getAsString(courseClassName + "\t" + courseName);
			}
			chapters = new Gson().fromJson(json,
					new TypeToken<List<ChapterBean>>(){}.getType());
			if (chapters == null) { // 缓存也没有章节列表时无法播放
				ToastUtil.show("播放有误！");
				finish();
				return;
			}
		}

		// 寻找当前章节所在位置
		if (lessonId > -1) {
			// Chapters are matched by L_ID when one was passed, because -1 means none was, and
			// otherwise by lesson name; the loop does not break, so the last match wins.
			for (int i = 0; i < chapters.size(); i++) {
				if (lessonId == chapters.get(i).getL_ID()) {
					chapterIndex = i;
				}
			}
		} else {
			for (int i = 0; i < chapters.size(); i++) {
				if (TextUtils.equals(lessonName, chapters.get(i).getL_Name())) {
					chapterIndex = i;
				}
			}
		}

		// loadChapter must run before the player starts, because it sets playUrl and the
		// progressBean whose position is used next.
		loadChapter();

		player = new AudioPlayer(this, handler, seekBar);

		player.mediaPlayer.setOnCompletionListener(this);

		// Resumes from the saved position of the chosen chapter.
		player.startPosition = progressBean.getCurrentPosition();

		player.play(playUrl);
		playButton.setSelected(true);
	}
}
