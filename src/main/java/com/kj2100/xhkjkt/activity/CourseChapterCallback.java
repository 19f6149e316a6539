/*
 * Handles the chapter-list reply for CourseChapterAct. On Code "0" it parses Data into the
 * activity's chapters with Gson, writes class name, course name and teacher into the header, sets
 * up the pages and hides the loading layout. A non-zero code shows Msg as a load failure, and a
 * request error shows the exception text.
 */
package com.kj2100.xhkjkt.activity;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xutils.common.Callback;

class CourseChapterCallback implements Callback.CommonCallback<String> {
    final CourseChapterAct activity;

    CourseChapterCallback(CourseChapterAct courseChapterAct) {
        activity = courseChapterAct;
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        activity.loadingLayout.setLoadFail(ex.toString());
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onSuccess(String result) {
        String code, message;
        JsonParser parser = new JsonParser();  //创建JSON解析器
        JsonObject object = parser.parse(result).getAsJsonObject();  //创建JsonObject对象
        code = object.get("Code").getAsString();
        message = object.get("Msg").getAsString();
        if (TextUtils.equals(code, "0")) {
            // Data is read only on the success path, so failing replies need not carry it.
            JsonArray array = object.get("Data").getAsJsonArray();
            Gson gson = new Gson();
            // The token subclass supplies the List<ChapterBean> element type that Gson cannot get
            // from a plain class.
            activity.chapters = gson.fromJson(array,
                    new CourseChapterTypeToken(this).getType());
            // The teacher name comes from the first chapter; an empty Data array leaves it blank.
            String teacherName = activity.chapters.isEmpty() ? "" : activity.chapters.get(0).getTeacherName();
            activity.headerText.setText(activity.className + "\n"
                    + activity.course.getCourseName() + "\n\n" + "讲师："
                    + teacherName);

            activity.setupPages();
            // The loading layout is hidden only after the header and pages are filled.
            activity.loadingLayout.setVisibility(View.GONE);
        } else {
            activity.loadingLayout.setLoadFail(message);
        }
    }
}
