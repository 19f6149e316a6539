/*
 * Gives Gson the full generic type List<ChapterBean> for parsing chapter lists, and keeps the
 * VideoAct that created it.
 */
package com.kj2100.xhkjkt.activity;

import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.bean.ChapterBean;

import java.util.List;

class ChapterListTypeToken extends TypeToken<List<ChapterBean>> {
    final VideoAct videoAct;

    ChapterListTypeToken(VideoAct videoAct) {
        this.videoAct = videoAct;
    }
}
