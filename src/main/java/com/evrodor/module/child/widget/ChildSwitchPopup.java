/*
 * Shows a popup listing the signed-in user's children, with an add row when there are fewer than
 * five, placed under an anchor view. show() sets the position fields and then shows the popup. On
 * its first draw, a pre-draw listener reads anchorX and builds a bubble background whose top arrow
 * lines up with the anchor. Tapping a child row moves the check mark, dismisses the popup and
 * reports the chosen id. Every dismiss() call reports that the popup is no longer visible.
 */
package com.evrodor.module.child.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * desc: 孩子切换浮层
 */
public class ChildSwitchPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Used once when the rows are built, to check the matching child; updated when a child row is
     * tapped.
     */
    private Long selectedChildId;
    private ChildSelectListener listener;
    /**
     * Popup screen position, set by show() before the popup is shown; the pre-draw listener reads
     * anchorX to place the arrow.
     */
    private int anchorX;
    private int anchorY;
    private View contentLayout;
    /**
     * Check mark of the row that was selected when the popup opened, so onClick can hide it when
     * another row is chosen.
     */
    private View checkedView;

    public ChildSwitchPopup(Long selectedChildId, ChildSelectListener listener, int width, int height) {
        super(width, height);
        this.selectedChildId = selectedChildId;
        this.listener = listener;
        // selectedChildId must be assigned first, because createContentView compares each child
        // against it.
        View view = createContentView();
        setContentView(view);
        view.setOnClickListener(this);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.lh);

        // The bubble background goes on this inner layout, not on the popup root, so taps on the
        // root can still dismiss.
        contentLayout = view.findViewById(com.huawei.updatesdk.R.id.content_layout);
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the background is built only once; returning true lets this
                // first draw go ahead.
                contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                // The content position and measured width are only known once layout has run,
                // which is why this waits for pre-draw.
                int[] contentPosition = new int[2];
                contentLayout.getLocationOnScreen(contentPosition);
                int arrowHeight = YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dt);
                int borderWidth = YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.lc);
                // the arrow points at the anchor's horizontal center
                BubbleDrawable drawable = new BubbleDrawable.Builder()
                        .arrowLocation(BubbleDrawable.ArrowLocation.TOP)
                        .arrowPosition(anchorX - contentPosition[0] + ((contentLayout.getMeasuredWidth() - borderWidth * 2 - arrowHeight) >> 1))
                        .arrowWidth(YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.cc))
                        .arrowHeight(arrowHeight)
                        .bubbleType(BubbleDrawable.BubbleType.COLOR)
                        .cornerRadius(YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.ey))
                        .bubbleColor(Color.WHITE)
                        .borderWidth(borderWidth)
                        .shadowColor(0x22000000)
                        .build();
                contentLayout.setBackgroundDrawable(drawable);
                return true;
            }
        });
        // Forces software rendering for the content layout that draws the bubble and its shadow.
        contentLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Shows the popup below the anchor and notifies the listener that it is visible. Both the
     * listener and the anchor must already be laid out and measured.
     */
    public static void show(Activity activity, View anchor, Long selectChildId, ChildSelectListener listener) {
        // Without window focus, the method returns before building the popup, notifying the
        // listener or logging the event.
        if (!activity.hasWindowFocus()) {
            //当前页面（activity）没有焦点
            return;
        }
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int width = activity.getResources().getDimensionPixelSize(R.dimen.k3);
        ChildSwitchPopup popup = new ChildSwitchPopup(selectChildId, listener, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Centers the popup under the anchor. For example, an anchor at x 100 with width 60 and a
        // popup width of 300 give 100 + 30 - 150 = -20.
        popup.anchorX = anchorLocation[0] + (anchor.getMeasuredWidth() / 2) - width / 2;
        // The top of the popup sits on the anchor's bottom edge.
        popup.anchorY = anchorLocation[1] + anchor.getMeasuredHeight();
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, popup.anchorX, popup.anchorY);
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
        Analytics.trackEventWithValue("newgrowth_mangebaby_popup_s", null);
    }

    /**
     * Reports the add request first, then dismisses, so the listener gets onAddChildClick before
     * onVisibilityChanged(false).
     */
    private View.OnClickListener addChildClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddChildClick();
            }
            ChildSwitchPopup.this.dismiss();
        }
    };

    /**
     * Inflates the layout and adds one row per child, followed by an add row when there are fewer
     * than five children.
     */
    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(YeemiaoApp.getInstance());
        View contentView = inflater.inflate(R.layout.sx, null);
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.e6);
        //最多显示五个
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        int childCount = 0;
        // Five or more children give exactly that many rows and no add row; fewer give one extra
        // add row, so 3 children give 4 rows; a null list gives no rows.
        childCount = children != null ? (children.size() < 5 ? children.size() + 1 : children.size()) : 0;
        for (int i = 0; i < childCount; i++) {
            View itemLayout = inflater.inflate(R.layout.q7, null);
            RemoteImageView imageView = (RemoteImageView) itemLayout.findViewById(R.id.r2);
            TextView textView = (TextView) itemLayout.findViewById(R.id.e8);
            View checkedView = itemLayout.findViewById(R.id.abt);
            if (i < children.size()) {
                //孩子
                Child child = children.get(i);
                // The tag holds the child id, and onClick reads it back as a Long.
                itemLayout.setTag(child.getId());
                textView.setText(child.getDisplayName());
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                imageView.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
                // When selectedChildId is null, no row is checked.
                if (child.getId().equals(selectedChildId)) {
                    this.checkedView = checkedView;
                    checkedView.setVisibility(View.VISIBLE);
                } else {
                    checkedView.setVisibility(View.GONE);
                }
                itemLayout.setOnClickListener(this);
            } else {
                //添加按钮
                imageView.setImageResource(R.drawable.il);
                textView.setText(R.string.s1);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                checkedView.setVisibility(View.GONE);
                itemLayout.setOnClickListener(addChildClickListener);
            }
            container.addView(itemLayout);
        }
        return contentView;
    }

    /**
     * Every dismissal goes through here, so the listener always hears that the popup is hidden.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    /**
     * Taps on the root view dismiss the popup. Taps on an hv view show that row's check mark, hide
     * the previously checked one, dismiss, and then pass the new id to the listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.umeng.R.id.root) {
            dismiss();
        } else if (id == R.id.hv) {
            View checkedView = v.findViewById(R.id.abt);
            checkedView.setVisibility(View.VISIBLE);
            selectedChildId = (Long) v.getTag();
            if (this.checkedView != null) {
                this.checkedView.setVisibility(View.GONE);
            }
            dismiss();
            if (listener != null) {
                listener.onChildSelected(selectedChildId);
            }
        }
    }

    /**
     * Callbacks into the host; the popup checks for a null listener before each call.
     */
    public interface ChildSelectListener {
        void onAddChildClick();

        void onChildSelected(Long selectedChildId);

        void onVisibilityChanged(boolean visible);
    }
}
