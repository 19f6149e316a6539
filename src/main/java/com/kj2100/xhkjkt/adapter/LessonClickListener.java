/*
 * Opens CourseChapterAct when a lesson in a class's grid is tapped. The tapped lesson goes in the
 * CourseBean extra and the class name in CourseClassName.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kj2100.xhkjkt.activity.CourseChapterAct;

import java.io.Serializable;
import java.util.List;

class LessonClickListener implements AdapterView.OnItemClickListener {

    final CourseAdapter owner;
    /**
     * The class's lesson list; it can be null when the class has no lessons.
     */
    final List courses;
    final int groupPosition;

    LessonClickListener(CourseAdapter owner, List courses, int groupPosition) {
        this.owner = owner;
        this.courses = courses;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(owner.context, CourseChapterAct.class);
        // position indexes this class's lesson list; the element is cast to Serializable so it can
        // travel in the Intent.
        intent.putExtra("CourseBean", (Serializable) courses.get(position));
        // The class name is read by groupPosition from the adapter's current course list at click
        // time.
        intent.putExtra("CourseClassName", owner.courses.get(groupPosition).getCourseClassName());
        owner.context.startActivity(intent);
    }
}
