/*
 * Acts as a status panel that switches among loading, empty, network-error and retry states. It
 * inflates loading_view into itself, binds the progress spinner, the progress text and the message
 * text, and each state method shows or hides these three views. Each state makes the panel visible
 * unless a sibling ListView uses it as its empty view, in which case the list manages its
 * visibility. The two error states send taps on the message to the listener from
 * setOnRefreshClick, which is read when the state is entered.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ImageUtils;

public class EmptyView extends LinearLayout {

    @BindView(R.id.tv_tip)
    TextView emptyTextView;
    @BindView(R.id.progress)
    View progressView;
    @BindView(R.id.progress_tip)
    TextView progressTextView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        init();
    }

    private void init() {
        // With this as the root, inflate attaches the layout's children to this view and returns
        // this view, so bind fills this object's fields through EmptyView$$ViewBinder.
        View view = View.inflate(getContext(), R.layout.loading_view, this);
        ButterKnife.bind(view);
    }

    public void setOnRefreshClick(OnClickListener onRefreshClick) {
        this.onRefreshClick = onRefreshClick;
    }

    private OnClickListener onRefreshClick;

    /**
     * The loading state shows only the spinner, with no text.
     */
    public void setLoadingStatus() {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        progressView.setVisibility(VISIBLE);
        progressTextView.setVisibility(GONE);
        emptyTextView.setVisibility(GONE);
    }

    public void setLoadingStatus(int resId) {
        setLoadingStatus(getResources().getString(resId));
    }

    /**
     * Unlike the no-argument form, this one leaves emptyTextView's visibility as it was.
     */
    public void setLoadingStatus(String text) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        progressView.setVisibility(VISIBLE);
        progressTextView.setVisibility(VISIBLE);
        progressTextView.setText(text);
    }

    /**
     * The empty message is set through setEmptyStatus(int). The drawable is then placed above the
     * text as its top compound drawable.
     */
    public void setEmptyStatus(int textRestId, int textResDra) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        setEmptyStatus(textRestId);
        emptyTextView.setCompoundDrawables(null, ImageUtils.convertDrawable(getResources(), textResDra), null, null);
    }

    public void setEmptyStatus(int resId) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        progressView.setVisibility(GONE);
        progressTextView.setVisibility(GONE);
        emptyTextView.setVisibility(VISIBLE);
        // A value of -1 means no message, so the text is cleared.
        if (resId == -1) {
            emptyTextView.setText("");
        } else {
            emptyTextView.setText(resId);
        }
        // Removing the listener stops a tap on an empty message from triggering the refresh set by
        // an earlier error state.
        emptyTextView.setOnClickListener(null);
    }

    public void setEmptyStatus(String text) {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        progressView.setVisibility(GONE);
        progressTextView.setVisibility(GONE);
        emptyTextView.setVisibility(VISIBLE);
        emptyTextView.setText(text);
        emptyTextView.setOnClickListener(null);
    }

    public void setNetErrorStatus() {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        progressView.setVisibility(GONE);
        progressTextView.setVisibility(GONE);
        emptyTextView.setVisibility(VISIBLE);
        Spannable WordtoSpan = new SpannableString("网络不给力,点击刷新试试");
        // The span runs from 8 to 10, exclusive at the end, so it colours the two characters at
        // positions 8 and 9.
        WordtoSpan.setSpan(new ForegroundColorSpan(0xFFF5A623), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyTextView.setText(WordtoSpan);
        emptyTextView.setClickable(true);
        // The listener is captured now. A later setOnRefreshClick only takes effect after this
        // state is entered again.
        emptyTextView.setOnClickListener(onRefreshClick);
    }

    public void setReloadState() {
        if (!useOfListView()) {
            setVisibility(VISIBLE);
        }
        Spannable spannable = new SpannableString("请求失败，点击重试");
        // The span runs from 5 to 9 and colours the last four characters of the nine-character
        // message.
        spannable.setSpan(new ForegroundColorSpan(0xFFF5A623), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyTextView.setText(spannable);

        progressView.setVisibility(GONE);
        progressTextView.setVisibility(GONE);
        emptyTextView.setVisibility(VISIBLE);
        emptyTextView.setOnClickListener(onRefreshClick);
    }

    /**
     * Checks every child of the parent. The result is true only if a ListView among them returns
     * this view from getEmptyView. With no parent, or a parent that is not a ViewGroup, the result
     * is false.
     */
    private boolean useOfListView() {
        boolean uselistview = false;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) parent);
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                if (v instanceof ListView) {
                    if (((ListView) v).getEmptyView() == this) {
                        return true;
                    }
                }
            }
        }
        return uselistview;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        // Both INVISIBLE and GONE count as not showing.
        return getVisibility() == View.VISIBLE;
    }
}
