/*
 * Builds a PtrFrame whose header is a centred TextView. It is registered both as the header view
 * and as a PullHandler, so every status change of the frame rewrites its text. The header is added
 * in the constructor, before any inflated children, which is why PtrFrame later finds the inflated
 * content at child index 1.
 */
package com.evrodor.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * PtrFrame with a plain text header that shows the pull state.
 */
public class PtrClassicFrameLayout extends PtrFrame {

    private ClassicHeader header;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new ClassicHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    public TextView getHeader() {
        return header;
    }

    static class ClassicHeader extends TextView implements PullHandler {

        ClassicHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // 15dp converted to pixels; at density 2.0 this gives 30px of padding above and below
            // the text.
            int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
        }

        @Override
        public void onReset(PtrFrame frame) {
            setText("");
        }

        @Override
        public void onPrepare(PtrFrame frame) {
            setText("下拉刷新");
        }

        @Override
        public void onBegin(PtrFrame frame) {
            setText("正在刷新...");
        }

        @Override
        public void onComplete(PtrFrame frame) {
            setText("刷新完成");
        }

        @Override
        public void onPositionChange(PtrFrame frame, boolean isUnderTouch, byte status, PullIndicator indicator) {
            // The text follows the position only while the finger is down in PREPARE, switching as
            // the offset crosses getOffsetToRefresh(). During LOADING or COMPLETE, the text set by
            // onBegin or onComplete stays.
            if (status == PtrFrame.PTR_STATUS_PREPARE && isUnderTouch) {
                setText(indicator.isOverOffsetToRefresh() ? "释放立即刷新" : "下拉刷新");
            }
        }
    }
}
