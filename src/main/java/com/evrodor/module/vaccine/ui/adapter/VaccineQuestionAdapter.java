/*
 * Binds one question per row, taking the fold state from the question at every bind and writing
 * changes back to it. Because of this the state survives recycling and scrolling.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.api.response.result.ResultVaccineQuestion;
import com.evrodor.module.vaccine.widget.ShrinkTextView;
import com.evrodor.yeemiao.R;

/**
 * Pages of a vaccine's questions: the question above its answer, folded to a few lines unless the
 * question's isShrink is false; unfolding or folding a row is kept on its question.
 */
public class VaccineQuestionAdapter extends SimplePullListAdapter<VaccineQuestionAdapter.QuestionViewHolder, ResultVaccineQuestion.Question> {

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row type; viewType is not used.
        return new QuestionViewHolder(inflate(R.layout.item_vaccine_question, parent));
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        final ResultVaccineQuestion.Question question = getItem(position);
        holder.questionView.setText(question.question);
        holder.answerView.setText(question.answer);
        // Applied from the item at every bind because holders are reused for other questions.
        holder.answerView.setShrinkStatus(question.isShrink);
        // Replaced at every bind, so a change writes into the question now bound rather than into
        // the one the holder showed before.
        holder.answerView.setOnTextShrinkStatusChangeListener(new ShrinkTextView.ShrinkStatusListener() {
            @Override
            public void onShrinkStatusChanged(boolean expand) {
                // Stores the listener's value in isShrink as is; the next bind of this question
                // reads it back.
                question.isShrink = expand;
            }
        });
    }

    /**
     * Looks up both views once, so binding does not search the row's view tree again.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        final TextView questionView;
        final ShrinkTextView answerView;

        QuestionViewHolder(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.question_title);
            answerView = (ShrinkTextView) itemView.findViewById(R.id.question_answer);
        }
    }
}
