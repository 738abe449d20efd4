/*
 * Shows one note text on a lesson screen page. The view is found in initViews, and onNoteChanged
 * fills it with the text or, when the text is null or empty, with the fallback the screen
 * supplies. Lesson changes are not used here, because the note arrives separately.
 */
package com.evrodor.module.mother.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.yeemiao.R;

/**
 * The first page of a lesson screen: the course intro (detail screen) or the playing lesson's
 * note (play screen), as the screen hands it over; the screen's empty text stands in for none.
 */
public class NoteFragment extends LessonBaseFragment implements LessonPlayCallbacks.LessonNoteListener {

    private TextView noteView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_note;
    }

    @Override
    public void initViews(View container) {
        noteView = (TextView) container.findViewById(R.id.note_text);
    }

    @Override
    public void onLessonChanged(LessonDetail detail, Lesson lesson) {
    }

    @Override
    public void onNoteChanged(String text, String emptyText) {
        // Updates that arrive before initViews are dropped. The next onNoteChanged sets the text.
        if (noteView != null) {
            noteView.setText(TextUtils.isEmpty(text) ? emptyText : text);
        }
    }
}
