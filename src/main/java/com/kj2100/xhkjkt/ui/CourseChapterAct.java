/*
 * Shows one course's chapters on two pages, video and audio, using data from a web service.
 * initData reads the course bean and class name from the Intent and calls loadChapters. A reply
 * whose Code is "0" has its Data array parsed into chapters and fills the instruction text, then
 * initViewPager builds two ListViews over that same list. Tapping a row opens VideoAct or AudioAct
 * with the whole list and the row's L_ID, and the matching adapter is refreshed when that activity
 * returns. The tabs and the page callback keep the highlighted tab in step with the visible page,
 * and tapping the loading layout retries the request.
 */
package com.kj2100.xhkjkt.ui;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.ChapterAdapter;
import com.kj2100.xhkjkt.adapter.ChapterViewHolder;
import com.kj2100.xhkjkt.adapter.ListPagerAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.bean.CourseListBean;
import com.kj2100.xhkjkt.util.KeyProvider;
import com.kj2100.xhkjkt.view.LoadingLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取课程目录
 */
public class CourseChapterAct extends BaseAct implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private TextView mp3Tab;
	private TextView mp4Tab;
	private View mp3Indicator;
	private View mp4Indicator;
	private ViewPager viewPager;

	private ListView videoList;
	private ListView audioList;
	private List<ListView> listViews;

	private TextView titleText;
	private ImageButton backButton;
	private ImageButton downloadButton;
	private TextView instructionText;

	private CourseListBean.StudentCourseLessonClassListEntity courseBean;
	private LoadingLayout loadingLayout;
	private List<ChapterBean> chapters;
	private String courseClassName;
	private ChapterAdapter videoAdapter;
	private ChapterAdapter audioAdapter;

	/**
	 * Static reference to the latest instance, set in initData and cleared in onDestroy.
	 */
	private static CourseChapterAct instance;

	private void loadChapters() {

		// The reply is handled in the callback below: a JSON object whose Code, Msg and Data
		// fields drive success or failure.
		RequestParams params = new RequestParams("https://api.coursehost.example/StudentCenter/UserCourse.asmx/UserLessionCourseChapter");
		params.a("CourseID",
				(Object) courseBean.getCourseID());
		params.a("TeacherID",
				(Object) courseBean.getTeacherID());
		params.a("Key",
				(Object) KeyProvider.generateKey("YOUR_API_SECRET"));

		x.http().b(
				params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						JsonParser parser = new JsonParser();
						JsonObject message = parser
								.parse(result)
								.getAsJsonObject();

						// 状态码
						String code = message.get("Code").getAsString();
						String msg = message.get("Msg").getAsString();

						// Code is compared as the string "0"; any other code shows Msg in the
						// loading layout, which stays visible so a tap retries.
						if (TextUtils.equals(code, "0")) {
							JsonArray courseListArr = message.get("Data")
									.getAsJsonArray();
							Gson gson = new Gson();
							// chapters is replaced on each success, and the adapters built next
							// point at the new list.
							chapters = gson.fromJson(
									courseListArr,
									new TypeToken<List<ChapterBean>>() {
									}.getType());

							// The teacher name is read from the first chapter; an empty Data array
							// leaves it blank and shows empty lists.
							String teacherName = chapters.isEmpty() ? "" : chapters.get(0)
									.getTeacherName();
							instructionText
									.setText(courseClassName + "\n" + courseBean
											.getCourseName()
											+ "\n\n" + "讲师："
											+ teacherName);
							// Runs on every successful load, so a retry builds new list views and
							// adapters.
							initViewPager();

							loadingLayout.setVisibility(View.GONE);
						} else {
							loadingLayout.setLoadFail(msg);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

						// On failure the exception text goes to the loading layout, which a tap
						// retries through onClick, and a long toast shows the exception message.
						loadingLayout.setLoadFail(ex.toString());

						if (ex instanceof HttpException) { // 网络错误
							HttpException httpEx = (HttpException) ex;
							int responseCode = httpEx.getCode();
							String responseMsg = httpEx.getMessage();
							String errorResult = httpEx
									.getResult();
						}
						Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}
				});

	}

	/**
	 * Page 0 holds the video list and page 1 the audio list; onClick's tab cases, the page
	 * callback and the MediaType extra all depend on this order.
	 */
	private void initViewPager() {

		videoList = new ListView(this);
		audioList = new ListView(this);

		videoAdapter = new ChapterAdapter(this, chapters,
				R.layout.item_coursechapter, 0);

		audioAdapter = new ChapterAdapter(this, chapters,
				R.layout.item_coursechapter, 1);

		videoList.setAdapter(videoAdapter);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				ChapterViewHolder holder = (ChapterViewHolder) view.getTag();

				Intent intent = new Intent(CourseChapterAct.this,
						VideoAct.class);
				intent.putExtra("CourseName",
						courseBean.getCourseName());
				// The whole list goes to the player so it can move through chapters, and the
				// player uses L_ID to find its starting index.
				intent.putExtra("Data", (Serializable) chapters);
				intent.putExtra("L_ID", chapters.get(position).getL_ID());
				intent.putExtra("CourseClassName", courseClassName);

				// Request code 1 is used for video and 2 for audio, and onActivityResult matches
				// them.
				startActivityForResult(intent, 1);
			}
		});

		audioList.setAdapter(audioAdapter);
		audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				ChapterViewHolder holder = (ChapterViewHolder) view.getTag();

				Intent intent = new Intent(CourseChapterAct.this,
						AudioAct.class);

				intent.putExtra("CourseClassName", courseClassName);
				intent.putExtra("CourseName",
						courseBean.getCourseName());
				intent.putExtra("Data", (Serializable) chapters);
				intent.putExtra("L_ID", chapters.get(position).getL_ID());

				startActivityForResult(intent, 2);
			}
		});

		listViews = new ArrayList<>();
		listViews.add(videoList);
		listViews.add(audioList);

		ListPagerAdapter adapter = new ListPagerAdapter(
				listViews);

		viewPager.setAdapter(adapter);
	}

	@Override
	public void a_(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void a(int position) {

		// Page 0 gives the mp4 tab and indicator the blue resources and the mp3 ones R.color.block
		// and R.color.grey; any other page does the reverse.
		if (position == 0) {
			mp4Tab.setTextColor(ContextCompat.c(this, R.color.blue));
			mp4Indicator
					.setBackgroundResource(R.color.blue);

			mp3Tab.setTextColor(ContextCompat.c(this, R.color.block));
			mp3Indicator
					.setBackgroundResource(R.color.grey);

		} else {
			mp3Tab.setTextColor(ContextCompat.c(this, R.color.blue));
			mp3Indicator
					.setBackgroundResource(R.color.blue);

			mp4Tab.setTextColor(ContextCompat.c(this, R.color.block));
			mp4Indicator
					.setBackgroundResource(R.color.grey);

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_coursechapter;
	}

	@Override
	protected void initView() {
		loadingLayout = (LoadingLayout) findViewById(R.id.lol_chapter);
		backButton = (ImageButton) findViewById(R.id.ib_titlebar_left);

		titleText = (TextView) findViewById(R.id.tv_titlebar_title);
		titleText.setText("课程详情");

		downloadButton = (ImageButton) findViewById(R.id.ib_titlebar_right);
		// The download button is shown here with an icon, unlike the player screen, which hides
		// it.
		downloadButton.setImageResource(R.drawable.ic_download);

		instructionText = (TextView) findViewById(R.id.tv_chapter_instr);
		mp3Tab = (TextView) findViewById(R.id.tv_coursechapter_mp3);
		mp4Tab = (TextView) findViewById(R.id.tv_coursechapter_mp4);
		mp3Indicator = (View) findViewById(R.id.v_coursechapter_mp3);
		mp4Indicator = (View) findViewById(R.id.v_coursechapter_mp4);

		viewPager = (ViewPager) findViewById(R.id.vp_coursechapter);
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		mp3Tab.setOnClickListener(this);
		mp4Tab.setOnClickListener(this);
		viewPager.a(this);
		loadingLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the list whose activity returned is refreshed, chosen by request code; resultCode
		// is not checked.
		switch (requestCode) {
			case 1:
				videoAdapter.notifyDataSetChanged();
				break;
			case 2:
				audioAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_titlebar_left:
				onBackPressed();
				break;
			case R.id.ib_titlebar_right:
				Intent intent = new Intent(context,
						DownloadManagerAct.class);
				intent.putExtra("CourseClassName", courseClassName);
				intent.putExtra("CourseName",
						courseBean.getCourseName());
				// The current page index, 0 for video and 1 for audio, tells the download screen
				// which media type to show.
				intent.putExtra("MediaType", viewPager.getCurrentItem());
				// If the chapters have not loaded yet, this extra is null.
				intent.putExtra("DataList", (Serializable) chapters);
				startActivity(intent);
				break;
			case R.id.tv_coursechapter_mp4:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_coursechapter_mp3:
				viewPager.setCurrentItem(1);
				break;
			case R.id.lol_chapter:
				// Tapping the loading layout, which stays visible after a failure, sends the
				// request again.
				loadChapters();
				break;
		}
	}

	@Override
	protected void initData() {
		// The static reference is set before loading starts.
		instance = this;

		Intent intent = getIntent();
		courseBean = (CourseListBean.StudentCourseLessonClassListEntity) intent.getSerializableExtra("CourseBean");
		courseClassName = intent.getStringExtra("CourseClassName");

		loadChapters();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// It is cleared only if it still points at this instance, so a newer instance's reference
		// is kept.
		if (instance == this) instance = null;
	}
}
