/*
 * Shows one course's chapters as two swipeable lists, video on page 0 and audio on page 1, both
 * built from the same chapter list. initData reads the course and class name from the launching
 * Intent and posts a chapter request through xUtils with a CourseChapterCallback. setupPages
 * builds both pages from chapters, so it must run only after chapters has been filled. Tapping a
 * row opens the video or audio player for a result, and the top-right button passes the chapters
 * and the current page index to DownloadManagerAct.
 */
package com.kj2100.xhkjkt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.xutils.x;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.adapter.CourseChapterAdapter;
import com.kj2100.xhkjkt.adapter.ChapterListAdapter;
import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.bean.ChapterBean;
import com.kj2100.xhkjkt.bean.CourseListBean;
import com.kj2100.xhkjkt.util.AppPreferences;
import com.kj2100.xhkjkt.util.DeviceUtils;
import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.view.LoadingLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CourseChapterAct extends BaseAct implements View.OnClickListener, ViewPager.OnPageChangeListener {

	LoadingLayout loadingLayout;
	private ImageButton backButton;
	private TextView titleText;
	private ImageButton downloadButton;
	TextView headerText;

	private TextView videoTab;
	private TextView audioTab;
	private View videoIndicator;
	private View audioIndicator;

	private ViewPager pager;
	private ListView videoList;
	private ListView audioList;

	CourseListBean.StudentCourseLessonClassListEntity course;
	String className;
	List<ChapterBean> chapters;

	private ChapterListAdapter videoAdapter;
	private ChapterListAdapter audioAdapter;
	private List<ListView> pages;

	/**
	 * Static handle to the live screen. It is set in initData and cleared in onDestroy only when
	 * it still points at this object, so an older instance's teardown does not wipe a newer one.
	 */
	private static CourseChapterAct instance;

	@Override
	protected void initViews() {
		loadingLayout = findViewById(R.id.loading_layout);
		backButton = findViewById(R.id.action_left);
		titleText = findViewById(R.id.action_title);
		titleText.setText("课程详情");
		downloadButton = findViewById(R.id.action_right);
		downloadButton.setImageResource(R.drawable.img_download_manager);
		headerText = findViewById(R.id.text_course_title);
		videoTab = findViewById(R.id.text_tab_video);
		audioTab = findViewById(R.id.text_tab_audio);
		videoIndicator = findViewById(R.id.cursor_tab_video);
		audioIndicator = findViewById(R.id.cursor_tab_audio);
		pager = findViewById(R.id.pager_descript);
	}

	@Override
	protected void initData() {
		instance = this;
		Intent intent = getIntent();
		// Both extras are needed later: course supplies the IDs for the request and the course
		// name for every launched screen, and className is forwarded unchanged.
		course = (CourseListBean.StudentCourseLessonClassListEntity) intent.getSerializableExtra("CourseBean");
		className = intent.getStringExtra("CourseClassName");
		loadChapters();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}

	private void loadChapters() {
		// The request carries the stored user id, the course and teacher IDs, an MD5-hashed key
		// string and the device id; the reply goes to a CourseChapterCallback that is given this
		// activity.
		RequestParams params = new RequestParams("https://api.coursesite.example/StudentCenter/UserCourse.asmx/UserLessonCourseChapterGaiBan");
		params.addParameter("UserID", AppPreferences.getSId());
		params.addParameter("CourseID", course.getCourseID());
		params.addParameter("TeacherID", course.getTeacherID());
		params.addParameter("Key", Md5Utils.md5("YOUR_API_SECRET"));
		params.addParameter("Identification", DeviceUtils.getDeviceId(this));
		x.http().post(params, new CourseChapterCallback(this));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_course_detail;
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		audioTab.setOnClickListener(this);
		videoTab.setOnClickListener(this);
		pager.addOnPageChangeListener(this);
		loadingLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes match setupPages, where 1 returns from the video player and 2 from the
		// audio player. The matching adapter is redrawn, and nothing happens if the pages were
		// never built.
		switch (requestCode){
			case 1:
				if(videoAdapter == null){
					return;
				}
				videoAdapter.notifyDataSetChanged();
				break;
			case 2:
				if(audioAdapter == null){
					return;
				}
				audioAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.action_left:
				onBackPressed();
				break;
			case R.id.action_right:
				Intent intent = new Intent(context, DownloadManagerAct.class);
				intent.putExtra("CourseClassName", className);
				intent.putExtra("CourseName", course.getCourseName());
				// The current page index doubles as the media type: 0 (video page) and 1 (audio
				// page) are the two values DownloadManagerAct acts on.
				intent.putExtra("MediaType", pager.getCurrentItem());
				intent.putExtra("DataList", (Serializable) chapters);
				startActivity(intent);
				break;
			case R.id.text_tab_video:
				pager.setCurrentItem(0);
				break;
			case R.id.text_tab_audio:
				pager.setCurrentItem(1);
				break;
			// The loading layout works as a retry button: tapping it sends the chapter request
			// again.
			case R.id.loading_layout:
				loadChapters();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 turns the video tab and its indicator blue and greys the audio tab over a white
		// indicator; any other position does the reverse.
		if (position == 0) {
			videoTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
			videoIndicator.setBackgroundResource(R.color.blue);
			audioTab.setTextColor(ContextCompat.getColor(this, R.color.grey));
			audioIndicator.setBackgroundResource(R.color.white);
		} else {
			audioTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
			audioIndicator.setBackgroundResource(R.color.blue);
			videoTab.setTextColor(ContextCompat.getColor(this, R.color.grey));
			videoIndicator.setBackgroundResource(R.color.white);
		}
	}
	/**
	 * Both adapters share one chapter list and one item layout, and the last argument, 0 or 1,
	 * selects video or audio. The page order must stay video then audio, because the tab clicks,
	 * onPageSelected and the MediaType extra all rely on it.
	 */
	final void setupPages(){
		videoList = new ListView(this);
		audioList = new ListView(this);
		videoAdapter = new ChapterListAdapter(this, chapters, R.layout.item_video, 0);
		audioAdapter = new ChapterListAdapter(this, chapters, R.layout.item_video, 1);
		videoList.setAdapter(videoAdapter);
		videoList.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, VideoAct.class);
			intent.putExtra("CourseName", course.getCourseName());
			intent.putExtra("Data", (Serializable) chapters);
			// The player receives the whole chapter list plus the tapped chapter's L_ID; request
			// code 1 routes the return to the video adapter refresh in onActivityResult.
			intent.putExtra("L_ID", chapters.get(position).getL_ID());
			intent.putExtra("CourseClassName", className);
			startActivityForResult(intent, 1);
		});
		audioList.setAdapter(audioAdapter);
		audioList.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, AudioAct.class);
			intent.putExtra("CourseClassName", className);
			intent.putExtra("CourseName", course.getCourseName());
			intent.putExtra("Data", (Serializable) chapters);
			intent.putExtra("L_ID", chapters.get(position).getL_ID());
			startActivityForResult(intent, 2);
		});
		pages = new ArrayList<>();
		pages.add(videoList);
		pages.add(audioList);
		CourseChapterAdapter adapter = new CourseChapterAdapter(pages);
		pager.setAdapter(adapter);
	}
}
