/*
 * Feeds an expandable list whose groups are course classes; each group has a single child holding
 * a grid of that class's lessons. A group row shows the class name. The child row inflates a new
 * layout, fills its NoScrollGridView with a CourseLessonAdapter over the class's lessons, and
 * attaches a LessonClickListener that opens the chapter screen for the tapped lesson. The list
 * given to the constructor is kept and changed in place by clearCourses and addCourses.
 * LessonClickListener reads the context and courses fields directly.
 */
package com.kj2100.xhkjkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.bean.CourseListBean;
import com.kj2100.xhkjkt.view.NoScrollGridView;

import java.util.List;

public class CourseAdapter extends BaseExpandableListAdapter {

    /**
     * Read by LessonClickListener to start the chapter activity.
     */
    Context context;

    /**
     * The caller's own list object, which clearCourses and addCourses change in place.
     */
    List<CourseListBean> courses;

    /**
     * Holds only the grid of the most recently built child view.
     */
    private NoScrollGridView gridView;

    public CourseAdapter(Context context, List<CourseListBean> course) {
        this.courses = course;
        this.context = context;
    }

    /**
     * This does not notify the list; the change appears on the next notifyDataSetChanged, such as
     * the one in addCourses.
     */
    public void clearCourses() {
        courses.clear();
    }

    public void addCourses(List<CourseListBean> courses) {
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return courses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the lesson grid, however many lessons the class has.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return courses.get(groupPosition).getCourseClassName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is always 0, so this returns the class's first
        // lesson.
        return courses.get(groupPosition).getStudentCourseLessonClassList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and these shift when the course list is cleared or extended.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.obtain(context, convertView, parent, R.layout.item_course_class, groupPosition);
        viewHolder.setText(R.id.tv_class_name, courses.get(groupPosition).getCourseClassName());
        return viewHolder.getRootView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // With one child per group, isLastChild is always true, so this placeholder is always
        // replaced below and convertView is never reused.
        if (convertView == null) {
            convertView = new View(context);
        }
        //在最后一个Item上显示GridView
        if (isLastChild) {
            // A fresh child layout is inflated on every call, and the gridView field is pointed at
            // its grid.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_child, parent, false);
            gridView = convertView.findViewById(R.id.lesson_gridview);
            List lessonList = courses.get(groupPosition).getStudentCourseLessonClassList();
            //某些课程可能没有数据
            if (lessonList != null) {
                // When the lesson list is null the grid gets no adapter, but it still gets a
                // listener holding the null list.
                gridView.setAdapter(new CourseLessonAdapter(context, lessonList, R.layout.item_lesson));
            }

            gridView.setOnItemClickListener(new LessonClickListener(this, lessonList, groupPosition));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Grid adapter that writes only each lesson's course name into an item_lesson row.
     */
    class CourseLessonAdapter extends CheckableAdapter<CourseListBean.StudentCourseLessonClassListEntity> {

        public CourseLessonAdapter(Context context, List<CourseListBean.StudentCourseLessonClassListEntity> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        @Override
        public void bindView(ViewHolder viewHolder, CourseListBean.StudentCourseLessonClassListEntity studentCourseLessonClassListEntity, int position) {
            viewHolder.setText(R.id.tv_lesson_name, studentCourseLessonClassListEntity.getCourseName());
        }


    }
}
