/*
 * Handles the course-list response for CourseListFrag. The body is a JSON envelope with Code, Msg
 * and Data fields. On code "0" the Data array becomes the fragment's courses and is shown through
 * the existing adapter or a newly created one. Any other code rewinds the page and shows Msg as
 * the load failure, and a transport error shows a generic failure.
 */
package com.kj2100.xhkjkt.fragment;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.adapter.CourseAdapter;

import org.xutils.common.Callback;

class CourseListCallback implements Callback.CommonCallback<String> {
    final CourseListFrag courseListFrag;

    CourseListCallback(CourseListFrag courseListFrag) {
        this.courseListFrag = courseListFrag;
    }

    @Override
    public void onSuccess(String result) {
        // The body must be a JSON object holding Code and Msg; if either field is missing, get
        // returns null and the chained getAsString throws.
        JsonObject responseObject = new JsonParser().parse(result).getAsJsonObject();
        String code = responseObject.get("Code").getAsString();
        String msg = responseObject.get("Msg").getAsString();
        if (TextUtils.equals(code, "0")) {
            Gson gson = new Gson();
            JsonArray data = responseObject.get("Data").getAsJsonArray();
            courseListFrag.courses = gson.fromJson(data, new CourseTypeToken(this).getType());
            // Only the first successful response creates the adapter and attaches it to
            // courseList; later responses reach the existing adapter through showCourses.
            if (null != courseListFrag.adapter || null == courseListFrag.courses) {
                courseListFrag.showCourses(courseListFrag.courses);
            } else {
                courseListFrag.adapter = new CourseAdapter(courseListFrag.context, courseListFrag.courses);
                courseListFrag.courseList.setAdapter(courseListFrag.adapter);
            }
            courseListFrag.loadingLayout.setVisibility(View.GONE);
        } else {
            // A non-zero code is handled as the end of the data: rewindPage receives the "no more
            // data" text, then the server's Msg becomes the failure shown by loadingLayout.
            courseListFrag.rewindPage("没有更多数据");
            courseListFrag.loadingLayout.setLoadFail(msg);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        courseListFrag.loadingLayout.setLoadFail();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
