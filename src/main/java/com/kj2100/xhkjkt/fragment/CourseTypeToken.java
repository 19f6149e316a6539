/*
 * Gson type token for List<CourseListBean>, used by CourseListCallback to deserialize the Data
 * array.
 */
package com.kj2100.xhkjkt.fragment;

import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.bean.CourseListBean;

import java.util.List;

class CourseTypeToken extends TypeToken<List<CourseListBean>> {
    final CourseListCallback listCallback;

    CourseTypeToken(CourseListCallback listCallback) {
        super();
        this.listCallback = listCallback;
    }
}
