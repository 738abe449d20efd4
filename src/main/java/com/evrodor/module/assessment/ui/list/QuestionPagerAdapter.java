/*
 * Pages an assessment questionnaire one question per page, inflating each page on demand and
 * binding it from a question the subclass supplies by position. instantiateItem records every page
 * view in a position-keyed map. It hides a page whose previous question ends the chain, and
 * otherwise calls bindQuestion, which fills the stem, images, option rows and previous/next
 * buttons. Option rows feed a single-choice or multi-choice listener that writes the checked state
 * back into the options and compares it with lastAnswer. Depending on the result it advances
 * through onQuestionNext, asks for confirmation, or calls setStopRightScrollableIndex on the
 * pager. destroyItem drops the view from the map, so bindQuestion only reaches pages currently
 * attached.
 */
package com.evrodor.module.assessment.ui.list;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.TriangleTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.assessment.widget.TestPaperViewPager;
import com.evrodor.module.base.model.vo.AssessmentQuestion;
import com.evrodor.module.base.model.vo.AssessmentQuestionOption;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 答题页面的 PagerAdapter
 */
public abstract class QuestionPagerAdapter extends PagerAdapter {

    /**
     * Page views keyed by pager position: filled in instantiateItem, emptied in destroyItem, and
     * read by bindQuestion, which ignores positions that have no entry.
     */
    private SparseArray<View> views = new SparseArray<>();

    protected abstract String getQuestionLabel(AssessmentQuestion question);

    /**
     * Called to move on from the question at position: by the next button, by a re-picked or
     * confirmed single-choice answer, and by the delayed runnable in disableButtonsTemporarily.
     */
    protected abstract void onQuestionNext(int position, AssessmentQuestion question);

    protected abstract void onPreviousClick(int position);

    protected abstract int getQuestionCount();

    /**
     * instantiateItem calls this with position - 1, so at page 0 it receives -1; a null result
     * counts as no previous question and leaves the page visible.
     */
    protected abstract AssessmentQuestion getQuestion(int position);

    /**
     * False marks the last question: its next button reads submit and the page after it is hidden.
     */
    protected abstract boolean hasNextQuestion(AssessmentQuestion question);

    protected abstract int getStartIndex();

    /**
     * Receives setStopRightScrollableIndex calls from the choice listeners, with either the
     * current position or getQuestionCount() - 1.
     */
    private TestPaperViewPager testPaperViewPager;

    public QuestionPagerAdapter(TestPaperViewPager testPaperViewPager) {
        this.testPaperViewPager = testPaperViewPager;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every attached page on each
        // notifyDataSetChanged, so pages are rebuilt from the current question data.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The page count is fixed at 500 regardless of getQuestionCount; pages past the last
        // question are not removed but hidden by instantiateItem and bindQuestion.
        return 500;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = View.inflate(container.getContext(), R.layout.jt, null);
        // The view must be registered before bindQuestion runs, because bindQuestion looks the
        // page up in views by position and returns early if it is absent.
        views.put(position, itemView);

        // 上一题没有后续题目时，当前页不显示
        AssessmentQuestion prevQuestion = getQuestion(position - 1);
        // The page is still added to the container so the pager has a view for the position, but
        // it stays invisible; e.g. if the question at position 4 has no next question, page 5 is
        // blank.
        if (prevQuestion != null && !hasNextQuestion(prevQuestion)) {
            container.addView(itemView);
            itemView.setVisibility(View.INVISIBLE);
            return itemView;
        }
        itemView.setVisibility(View.VISIBLE);

        AssessmentQuestion question = getQuestion(position);
        // A null question leaves the inflated layout unbound but visible.
        if (question != null) {
            bindQuestion(position, question);
        }

        container.addView(itemView);
        return itemView;
    }

    /**
     * 绑定当前问题
     *
     * @param index    索引
     * @param question 问题
     */
    public void bindQuestion(int index, AssessmentQuestion question) {
        // Also callable from outside for an already instantiated page; positions not currently in
        // views are skipped silently.
        View itemView = views.get(index);
        if (itemView == null) {
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // 题目类型提示
        TriangleTextView typeLabel = (TriangleTextView) itemView.findViewById(R.id.k7);
        // 题目题干
        TextView stemLabel = (TextView) itemView.findViewById(R.id.title);

        // 题目图片
        ViewPager imagePager = (ViewPager) itemView.findViewById(R.id.image);
        // A fresh image adapter is set on every bind, so images from an earlier bind of this page
        // are dropped.
        ImagePagerAdapter imageAdapter = new ImagePagerAdapter();
        imagePager.setAdapter(imageAdapter);

        // 图片数量
        RoundRectTextView countView = (RoundRectTextView) itemView.findViewById(R.id.a53);
        // 分割线
        View lineView = itemView.findViewById(R.id.su);
        // 题目描述
        TextView descLabel = (TextView) itemView.findViewById(R.id.l_);


        // 选项布局
        LinearLayout optionsLayout = (LinearLayout) itemView.findViewById(R.id.a2j);

        // 上一项
        TextView prevButton = (TextView) itemView.findViewById(R.id.a4w);
        // 下一项或提交
        TextView nextButton = (TextView) itemView.findViewById(R.id.a11);


        // 设置题目描述
        if (!TextUtils.isEmpty(question.desc)) {
            // Left untouched when desc is empty, so the layout's own text shows.
            descLabel.setText(question.desc);
        }

        // 设置类型
        typeLabel.setText(getQuestionLabel(question));
        typeLabel.setVisibility(View.VISIBLE);

        // 设置题干
        stemLabel.setText(question.title);

        // 设置题目图片
        if (!TextUtils.isEmpty(question.imgUrl)) {
            // imgUrl holds comma-separated URLs; "a.jpg,b.jpg" gives two image pages.
            final List<String> urls = Arrays.asList(question.imgUrl.split(","));

            imageAdapter.setUrls(urls);
            // With one image the counter and divider are hidden; with more, the counter starts at
            // "1/n".
            if (urls.size() <= 1) {
                countView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Page indices are zero-based, so selecting the third of four images shows
                        // "3/4".
                        countView.setText(String.format("%1$d/%2$d", position + 1, urls.size()));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                countView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                countView.setText(String.format("%1$d/%2$d", 1, urls.size()));
            }
            imageAdapter.notifyDataSetChanged();

            itemView.findViewById(R.id.ss).setVisibility(View.VISIBLE);
        } else {
            // Without images, the image area and the divider are both hidden.
            itemView.findViewById(R.id.ss).setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // 清除原有的选项
        optionsLayout.removeAllViews();

        /**
         * 是否存在上一项
         */
        if (index == 0) {
            // The first question has no previous button; every other page routes the button to
            // onPreviousClick with its own index.
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setOnClickListener(new PrevClickListener(index));
        }
        /**
         * 是否存在下一项
         */
        if (!hasNextQuestion(question)) {
            // The last question's button reads submit, and the next page, if already inflated, is
            // hidden; this complements the check in instantiateItem for pages inflated later.
            nextButton.setText("提交");
            View nextQuestionView = views.get(index + 1);
            if (nextQuestionView != null) {
                nextQuestionView.setVisibility(View.INVISIBLE);
            }
        } else {
            nextButton.setText("下一题");
        }
        // 监听下一项
        nextButton.setOnClickListener(new NextClickListener(index, question));

        if (question.options != null) {
            BaseChoiceListener choiceListener;
            List<com.rey.material.widget.CompoundButton> buttons = new ArrayList<com.rey.material.widget.CompoundButton>();
            int layoutId;
            // Single and multi-choice questions use different option row layouts and listeners;
            // one listener instance is shared by all rows of the question.
            if (question.isSingleChoice()) {
                // 单选
                choiceListener = new SingleChoiceListener(nextButton, index, question);
                layoutId = R.layout.jv;
            } else {
                // 多选
                choiceListener = new MultiChoiceListener(nextButton, index, question);
                layoutId = R.layout.ju;
            }
            for (AssessmentQuestionOption option : question.options) {
                // 选项
                View optionView = View.inflate(itemView.getContext(), layoutId, null);
                // 选项描述
                TextView contentLabel = (TextView) optionView.findViewById(R.id.a2i);
                // 选中框
                com.rey.material.widget.CompoundButton checkBox = (com.rey.material.widget.CompoundButton) optionView.findViewById(R.id.a7l);
                buttons.add(checkBox);

                // The option rides on the button tag so listeners can read and write its isCheck
                // and num. The checked state is restored before the listener is attached, so
                // restoring it fires no choice callback.
                checkBox.setTag(option);
                checkBox.setChecked(option.isCheck);
                checkBox.setOnCheckedChangeListener(choiceListener);
                contentLabel.setText(option.content);
                optionsLayout.addView(optionView);
            }
            // Handed over only after the loop so the listener sees every button, and the
            // single-choice listener can find the one restored as checked.
            choiceListener.setButtons(buttons);
        }
        updateButtonColor(nextButton, question);
    }

    private void updateButtonColor(TextView nextButton, AssessmentQuestion question) {
        // The next button colour tracks whether the question currently has an answer, and it is
        // refreshed after every choice change.
        if (question.hasAnswer()) {
            nextButton.setTextColor(ContextCompat.getColor(nextButton.getContext(), R.color.e0));
        } else {
            nextButton.setTextColor(ContextCompat.getColor(nextButton.getContext(), R.color.e5));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        // The entry is found by the view itself because the position argument is not used; a view
        // missing from the map gives -1 and is ignored.
        int index = views.indexOfValue(itemView);
        if (index >= 0 && index < views.size()) {
            views.removeAt(index);
        }
    }

    /**
     * Holds the option buttons of one question, set by bindQuestion once all rows are built.
     */
    private abstract static class BaseChoiceListener implements CompoundButton.OnCheckedChangeListener {

        List<com.rey.material.widget.CompoundButton> buttons;

        void setButtons(List<com.rey.material.widget.CompoundButton> buttons) {
            this.buttons = buttons;
        }
    }


    /**
     * 单选选项点击事件
     */
    private class SingleChoiceListener extends BaseChoiceListener {

        private TextView answerView;

        /**
         * The selected button; markChecked unchecks it when another is chosen, so only one option
         * stays checked.
         */
        private com.rey.material.widget.CompoundButton checkedButton;
        private int position;
        private AssessmentQuestion question;


        SingleChoiceListener(TextView answerView, int position, AssessmentQuestion question) {
            this.answerView = answerView;
            this.position = position;
            this.question = question;
        }

        @Override
        void setButtons(List<com.rey.material.widget.CompoundButton> buttons) {
            super.setButtons(buttons);

            // On first assignment this picks the first button restored as checked from
            // option.isCheck, so that a later, different pick can uncheck it.
            if (checkedButton == null) {
                for (com.rey.material.widget.CompoundButton button : buttons) {
                    if (button.isChecked()) {
                        checkedButton = button;
                        break;
                    }
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, final boolean isCheck) {
            // option.isCheck follows every callback, including the unchecking ones fired when
            // markChecked clears the previous button.
            final AssessmentQuestionOption option = (AssessmentQuestionOption) checkBox.getTag();
            // 修改当前选中状态
            option.isCheck = isCheck;
            if (isCheck) {
                markChecked(checkBox);
                if (question.lastAnswer != null) {
                    // num is turned into a string before the comparison, e.g. num 2 matches
                    // lastAnswer "2". Re-picking the earlier answer advances at once and passes
                    // the last question index, unless needCheckAnswer is set.
                    if (("" + option.num).equals(question.lastAnswer)) {
                        if (!question.needCheckAnswer) {
                            // 提交
                            onQuestionNext(position, question);
                            testPaperViewPager.setStopRightScrollableIndex(getQuestionCount() - 1);
                        }
                    } else {
                        // An answer different from the earlier one first passes the current
                        // position as the stop index.
                        testPaperViewPager.setStopRightScrollableIndex(position);
                        if (question.needCheckAnswer) {
                            // Cleared before the dialog is shown so it is asked once per change;
                            // cancelling sets it back.
                            question.needCheckAnswer = false;
                            // The dialog says later questions must be answered again after the
                            // change; confirming advances via onQuestionNext.
                            IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder((Activity) checkBox.getContext())
                                    .setText("修改答案后后面的题目需重新回答，是否要修改?")
                                    .setConfirmText("确定")
                                    .setCancelText("取消")
                                    .setCancelable(false)
                                    .setCallback(new DialogListener.DialogCallback() {
                                        @Override
                                        public boolean onConfirm() {
                                            onQuestionNext(position, question);
                                            return super.onConfirm();
                                        }

                                        @Override
                                        public boolean onCancel() {
                                            // Cancel restores the flag, passes the last question
                                            // index and re-checks the button whose num equals
                                            // lastAnswer, unchecking the rest; each setChecked
                                            // call re-enters onCheckedChanged.
                                            question.needCheckAnswer = true;
                                            testPaperViewPager.setStopRightScrollableIndex(getQuestionCount() - 1);
                                            if (buttons != null) {
                                                for (com.rey.material.widget.CompoundButton button : buttons) {
                                                    AssessmentQuestionOption temp = (AssessmentQuestionOption) button.getTag();
                                                    if (question.lastAnswer != null && question.lastAnswer.equals(temp.num)) {
                                                        checkedButton = button;
                                                        button.setChecked(true);
                                                    } else {
                                                        button.setChecked(false);
                                                    }
                                                }
                                            }
                                            return super.onCancel();
                                        }
                                    }).build();
                            iconTextDialog.show();
                        } else {
                            // With no confirmation due, the new pick advances after the delay in
                            // disableButtonsTemporarily.
                            disableButtonsTemporarily();
                        }
                    }
                } else {
                    // For a first answer to this question the pick also advances after the delay.
                    disableButtonsTemporarily();
                }
            }
            updateButtonColor(answerView, question);
        }

        /**
         * 标记选中
         *
         * @param checkBox 选中项
         */
        private void markChecked(CompoundButton checkBox) {
            // Skipped when the same button is reported again, so a button is never unchecked by
            // its own pick. The cast requires the single-choice layout's button to be a
            // RadioButton.
            if (checkedButton != checkBox) {
                if (checkedButton != null) {
                    // 修改上一项的选中状态
                    checkedButton.setChecked(false);
                    ((AssessmentQuestionOption) checkedButton.getTag()).isCheck = false;
                }
                // 将当前项标记为选中项
                checkedButton = (RadioButton) checkBox;
            }
        }

        private Runnable enableRunnable;

        /**
         * Disables every button of the question, then posts a runnable with a delay of 250 that
         * re-enables them and calls onQuestionNext.
         */
        private void disableButtonsTemporarily() {
            for (com.rey.material.widget.CompoundButton button : buttons) {
                button.setEnabled(false);
            }
            // Created once and reused, so the removeCallbacks call before each post targets the
            // same instance that was posted earlier.
            if (enableRunnable == null) {
                enableRunnable = new Runnable() {
                    @Override
                    public void run() {
                        for (com.rey.material.widget.CompoundButton button : buttons) {
                            button.setEnabled(true);
                        }
                        onQuestionNext(position, question);
                    }
                };
            }
            CommonApp.getInstance().removeCallbacks(enableRunnable);
            CommonApp.getInstance().postDelayed(enableRunnable, 250);
        }
    }

    /**
     * 多选选项点击事件
     */
    private class MultiChoiceListener extends BaseChoiceListener {


        private TextView answerView;

        private int position;
        private AssessmentQuestion question;

        MultiChoiceListener(TextView answerView, int position, AssessmentQuestion question) {
            this.answerView = answerView;

            this.position = position;
            this.question = question;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
            final AssessmentQuestionOption option = (AssessmentQuestionOption) checkBox.getTag();
            // Only real changes are handled; a callback that repeats the option's current state
            // does nothing beyond the colour update.
            if (option.isCheck != isCheck) {
                // 修改当前选中状态
                option.isCheck = isCheck;
                if (question.lastAnswer != null) {
                    // Rebuilds the answer by concatenating the nums of checked options in option
                    // order; with options 1, 2, 3 and 1 and 3 checked it gives "13", compared with
                    // lastAnswer as a string.
                    StringBuilder currentAnswerBuilder = new StringBuilder();
                    for (AssessmentQuestionOption tempOption : question.options) {
                        if (tempOption.isCheck) {
                            currentAnswerBuilder.append(tempOption.num);
                        }
                    }
                    String currentAnswer = currentAnswerBuilder.toString();
                    // Returning to the earlier selection sets needCheckAnswer and passes the last
                    // question index.
                    if (currentAnswer.equals(question.lastAnswer)) {
                        question.needCheckAnswer = true;
                        testPaperViewPager.setStopRightScrollableIndex(getQuestionCount() - 1);
                    } else {
                        // The first deviation from lastAnswer clears needCheckAnswer and asks for
                        // confirmation, and confirming passes the current position. Multi-choice
                        // never advances by itself; the next button does that.
                        if (question.needCheckAnswer) {
                            question.needCheckAnswer = false;
                            IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder((Activity) checkBox.getContext())
                                    .setText("修改答案后后面的题目需重新回答，是否要修改?")
                                    .setConfirmText("确定")
                                    .setCancelText("取消")
                                    .setCallback(new DialogListener.DialogCallback() {
                                        @Override
                                        public boolean onConfirm() {
                                            testPaperViewPager.setStopRightScrollableIndex(position);
                                            return super.onConfirm();
                                        }
                                    }).build();
                            iconTextDialog.show();
                        } else {
                            testPaperViewPager.setStopRightScrollableIndex(position);
                        }


                    }
                } else {
                    // With no earlier answer, any change passes the last question index.
                    testPaperViewPager.setStopRightScrollableIndex(getQuestionCount() - 1);
                }
            }
            updateButtonColor(answerView, question);
        }
    }


    private class PrevClickListener implements View.OnClickListener {


        private int position;

        PrevClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Passes the index captured at bind time, not the pager's current item.
            onPreviousClick(position);
        }
    }


    private class NextClickListener implements View.OnClickListener {

        private int position;
        private AssessmentQuestion question;

        NextClickListener(int position, AssessmentQuestion question) {
            this.position = position;
            this.question = question;
        }

        @Override
        public void onClick(View v) {
            // Passes the position and question captured at bind time, so the callback always
            // refers to the page whose button was pressed.
            onQuestionNext(position, question);
        }
    }
}
