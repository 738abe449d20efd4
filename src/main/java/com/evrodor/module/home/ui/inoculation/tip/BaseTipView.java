/*
 * Base for the home-page vaccination tip cards, each a FrameLayout that inflates its own layout
 * and shows text for one child. Construction inflates getContentViewLayout into the view, then
 * calls initViews and then refresh, so subclasses cache their views in initViews and fill them in
 * refresh. Subclasses set the caller's detail button label through DetailTextSetter and look up
 * their child through AccountManager by childId. They log analytics in onPageShown, which runs
 * when the pager reports the tip visible or when the child changes while it is visible.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseTipView extends FrameLayout implements PagerVisibleListener {

    /**
     * Matches each maximal run of ASCII letters and digits; Chinese characters and spaces are not
     * matched, so they split runs.
     */
    private static Pattern alnumPattern = Pattern.compile("[0-9a-zA-Z]+", Pattern.CASE_INSENSITIVE);

    protected long childId;
    protected DetailTextSetter detailTextSetter;

    protected boolean pagerVisible;

    public BaseTipView(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context);
        this.childId = childId;
        this.detailTextSetter = detailTextSetter;
        inflateLayout();
    }

    public BaseTipView(Context context, long childId) {
        super(context);
        this.childId = childId;
        inflateLayout();
    }

    public void setPagerVisibleOwner(PagerVisibilityOwner owner) {
        if (owner != null) {
            VisibilityTrackers.createTracker(owner).attachTo(this);
        }
    }

    protected Child getChild() {
        return AccountManager.getInstance().getUser().getChild(childId);
    }

    /**
     * Called from both constructors, so a subclass's initViews and refresh run before that
     * subclass's own constructor body and field initializers; state set there must live in fields
     * without initializers.
     */
    private void inflateLayout() {
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), getContentViewLayout(), this);
        initViews();
        refresh();
    }

    @Override
    public boolean isAttachedToWindow() {
        // View.isAttachedToWindow is only public from API 19 (KitKat); older devices use
        // ViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return super.isAttachedToWindow();
        } else {
            return ViewCompat.isAttachedToWindow(this);
        }
    }

    void initViews() {

    }

    public void refresh() {

    }

    public void onTipClick(View v) {

    }

    // Colors every run of letters and digits in the text.
    public SpannableString highlightText(@ColorInt int color, String text) {
        // For "还有 3 天" only "3" gets a span; each match gets its own ForegroundColorSpan instance,
        // since setting one span object again would move it instead of adding a range.
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = alnumPattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    protected void onPageShown() {

    }

    public void release() {

    }

    /**
     * refresh always runs, even for the same id; onPageShown repeats only when the id actually
     * changes while the tip is visible, so the shown event is logged for the new child.
     */
    void setChildId(long childId) {
        if (this.childId != childId) {
            this.childId = childId;
            if (pagerVisible) {
                onPageShown();
            }
        }
        refresh();
    }

    @Override
    public void onPagerViewVisibleChanged(boolean isVisible) {
        pagerVisible = isVisible;
        if (pagerVisible) {
            onPageShown();
        }
    }

    protected abstract int getContentViewLayout();

    interface DetailTextSetter {

        void setDetailBtnText(CharSequence text);
    }
}
