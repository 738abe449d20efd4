/*
 * Shows the sub-courses of the loaded lesson detail as a vertical column of plain text rows, and
 * rebuilds them each time the screen reports a lesson change. Tapping a row passes that sub-course
 * to the hosting activity when the activity implements PlaybackStateListener. LessonBaseFragment
 * calls initViews, where the row container is found, before it registers this page as a note
 * listener, so lesson changes normally arrive after the container exists.
 */
package com.evrodor.module.mother.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.yeemiao.R;

/**
 * The course-list page of a series: one row per lesson of the course; a tap hands the lesson to
 * the screen (onLessonSelected), which plays it or says why it cannot.
 */
public class CourseListFragment extends LessonBaseFragment implements LessonPlayCallbacks.LessonNoteListener {

    private LinearLayout listView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_course_list;
    }

    @Override
    public void initViews(View container) {
        listView = (LinearLayout) container.findViewById(R.id.course_list);
    }

    @Override
    public void onLessonChanged(LessonDetail detail, Lesson lesson) {
        // Updates that arrive before the views are set up, or that carry no detail, are ignored
        // and leave the current rows in place.
        if (listView == null || detail == null) {
            return;
        }
        // Old rows are cleared first, so a repeat call for the same detail does not stack
        // duplicate rows. A detail with no sub-courses ends with an empty list.
        listView.removeAllViews();
        if (detail.subCourses == null) {
            return;
        }
        for (final Lesson course : detail.subCourses) {
            TextView row = new TextView(listView.getContext());
            row.setText(course.title);
            row.setPadding(0, 20, 0, 20);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // Outside a screen that implements PlaybackStateListener, or once detached
                    // with a null activity, the tap does nothing.
                    if (activity instanceof LessonPlayCallbacks.PlaybackStateListener) {
                        ((LessonPlayCallbacks.PlaybackStateListener) activity).onLessonSelected(course);
                    }
                }
            });
            listView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onNoteChanged(String text, String emptyText) {
    }
}
