/*
 * Gson type token for List<BannerBean>, used to turn a JSON array into banner beans.
 */
package com.kj2100.xhkjkt.fragment;

import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.bean.BannerBean;

import java.util.List;

class BannerTypeToken extends TypeToken<List<BannerBean>> {
    final CourseListFrag courseListFrag;

    BannerTypeToken(CourseListFrag courseListFrag) {
        super();
        this.courseListFrag = courseListFrag;
    }
}
