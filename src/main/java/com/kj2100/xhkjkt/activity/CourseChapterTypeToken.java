/*
 * Gson type token for List<ChapterBean>, used to parse a chapter array; it keeps its creating
 * callback.
 */
package com.kj2100.xhkjkt.activity;

import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.bean.ChapterBean;

import java.util.List;

class CourseChapterTypeToken extends TypeToken<List<ChapterBean>> {
    final CourseChapterCallback callback;

    CourseChapterTypeToken(CourseChapterCallback callback) {
        this.callback = callback;
    }
}
