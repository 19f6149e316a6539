/*
 * Opens the tapped banner's target page in WebAct. The index reported through IndexCallback
 * selects an entry of the fragment's banners list, and that entry's image link is passed as the
 * "URL" extra.
 */
package com.kj2100.xhkjkt.fragment;

import android.content.Intent;

import com.kj2100.xhkjkt.activity.WebAct;
import com.kj2100.xhkjkt.callback.IndexCallback;

class BannerClickListener implements IndexCallback {
    final CourseListFrag courseListFrag;

    BannerClickListener(CourseListFrag courseListFrag) {this.courseListFrag = courseListFrag;}

    @Override
    public void onIndex(int index) {
        Intent intent = new Intent(courseListFrag.getActivity(), WebAct.class);
        intent.putExtra("URL", courseListFrag.banners.get(index).getImgLink());
        courseListFrag.startActivity(intent);
    }
}
