/*
 * Gson type token for List<ChapterBean>, so Gson can parse a JSON array into chapters; it also
 * holds an AudioAct.
 */
package com.kj2100.xhkjkt.activity;

import com.google.gson.reflect.TypeToken;
import com.kj2100.xhkjkt.bean.ChapterBean;

import java.util.List;

class AudioChapterTypeToken extends TypeToken<List<ChapterBean>> {
    final AudioAct activity;

    AudioChapterTypeToken(AudioAct audioAct) {
        activity = audioAct;
    }
}
