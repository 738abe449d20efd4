/*
 * Defines the two-way contract between a lesson screen and the pages of its pager. The activity
 * implements PlaybackStateListener and receives lesson choices, listener registrations and comment
 * count changes. Each page implements LessonNoteListener and receives lesson and note updates.
 * Pages reach the activity by casting getActivity(), so nothing flows unless the activity
 * implements PlaybackStateListener.
 */
package com.evrodor.module.mother.ui;

import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonDetail;

/**
 * Between the lesson screens (LessonDetailActivity, LessonPlayActivity) and the pages of their
 * pagers: the screen is the PlaybackStateListener, the pages register as LessonNoteListeners.
 */
public interface LessonPlayCallbacks {

    /**
     * Implemented by the screen. Pages find it only through their activity.
     */
    interface PlaybackStateListener {
        /** A page chose a lesson of the course. */
        void onLessonSelected(Lesson lesson);

        /** A page registers; it gets the current lesson at once when the detail is loaded. */
        void addNoteListener(LessonNoteListener listener);

        /**
         * A page added (positive) or removed comments. A screen whose tab counts only selected
         * comments keeps its count.
         */
        default void onCommentCountChanged(int commentCount) {
        }
    }

    /**
     * Implemented by the pages. CourseListFragment returns early on a null detail, and
     * NoteFragment ignores lesson changes.
     */
    interface LessonNoteListener {
        void onLessonChanged(LessonDetail detail, Lesson lesson);

        /** text is the lesson's note or intro; emptyText is shown when it is empty. */
        void onNoteChanged(String text, String emptyText);
    }
}
