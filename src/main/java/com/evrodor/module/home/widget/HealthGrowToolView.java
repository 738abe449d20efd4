/*
 * Shows a tool panel that collapses to a row of up to five category icons and expands into a
 * horizontal list of every category. Construction inflates the layout and asks GrowToolManager for
 * categories; the success callback feeds bindCategories. That method fills the icon row, builds a
 * GrowToolAdapter over the full list and wires one click listener to the arrow and the row. Each
 * click goes through animateExpand, which records the new state in expanded and runs a shared
 * ValueAnimator. The animator's update listener slides the list's top margin and cross-fades the
 * list and the icons on every frame.
 */
package com.evrodor.module.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.data.DataCallback;
import com.evrodor.module.base.model.data.grow.GrowToolManager;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.grow.ui.GrowToolAdapter;
import com.evrodor.module.grow.widget.ScrollBar;
import com.evrodor.yeemiao.R;

import java.util.List;

public class HealthGrowToolView extends FrameLayout {

    private View toolLayout;
    private LinearLayout smallContainer;
    private TextView arrowView;
    private ViewGroup bigContainer;
    private ScrollBar scrollBar;
    private RecyclerView recyclerView;
    private GrowToolAdapter adapter;
    private ValueAnimator animator;
    private Long childId;
    /**
     * Set at the start of animateExpand. It is read by the click listener to choose the branch,
     * and by every animation frame to choose the fade direction.
     */
    private boolean expanded;
    public HealthGrowToolView(Context context) {
        super(context);
        initViews();
    }

    public HealthGrowToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HealthGrowToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.health_grow_tool_view, this);
        toolLayout = findViewById(R.id.tool_layout);
        smallContainer = (LinearLayout) findViewById(R.id.tool_small);
        arrowView = (TextView) findViewById(R.id.tool_arrow);
        bigContainer = (ViewGroup) findViewById(R.id.tool_big);
        scrollBar = (ScrollBar) findViewById(R.id.scroll_bar);
        recyclerView = (RecyclerView) findViewById(R.id.tool_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        GrowToolManager.getInstance().getCategories(new DataCallback() {
            @Override
            public void onSuccess(int resultType, Object data, boolean isLocal) {
                // The payload is treated as the category list; a null or empty list reaches
                // bindCategories and hides the whole panel.
                onCategories(resultType, (List<GrowToolCategory>) data, isLocal);
            }

            public void onCategories(int categoryType, List<GrowToolCategory> categories, boolean isLocal) {
                bindCategories(categories);
            }

            @Override
            public void onFail(int resultType, String message) {

            }
        });
    }

    /**
     * Works in either order with the category load. An existing adapter is updated now; otherwise
     * bindCategories passes the stored id when it creates one.
     */
    public void setChildId(Long childId) {
        this.childId = childId;
        if(adapter!=null){
            adapter.setChildId(childId);
        }
    }

    private void bindCategories(List<GrowToolCategory> categories) {
        if (categories != null && !categories.isEmpty()) {
            toolLayout.setVisibility(VISIBLE);
            // Old icons are removed first, so a repeated callback replaces the row rather than
            // appending to it; the list adapter is likewise replaced below.
            smallContainer.removeAllViews();
            int size = categories.size();
            // The collapsed row shows at most five icons: with 8 categories the loop covers
            // indices 0 to 4, while with 3 it shows all three.
            for (int i = 0; i < (size > 5 ? 5 : size); i++) {
                GrowToolCategory category = categories.get(i);
                RemoteImageView imageView = new RemoteImageView(getContext());
                imageView.loadUrl(category.getImgUrl(), -1);
                imageView.setBackgroundResource(R.drawable.gray_circle);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelOffset(R.dimen.w44),
                        getResources().getDimensionPixelSize(R.dimen.h44));
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.w8);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.w8);
                imageView.setLayoutParams(layoutParams);
                smallContainer.addView(imageView);
            }

            adapter = new GrowToolAdapter(categories);
            adapter.setChildId(childId);
            recyclerView.setAdapter(adapter);
            scrollBar.setTargetView(recyclerView);
            arrowView.setCompoundDrawables(null, null, ImageUtils.getDrawable(getContext(), R.drawable.arrow_down_gray), null);
            arrowView.setText("展开");

            // One listener serves both the arrow and the icon row, so tapping either toggles the
            // panel. The branch follows expanded as it stands before animateExpand flips it.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!expanded) {
                        // Expanding makes the big container visible before animating, so the list
                        // can slide in. Collapsing leaves it visible and lets the animation fade
                        // the list out.
                        bigContainer.setVisibility(View.VISIBLE);
                        smallContainer.setVisibility(View.GONE);
                        animateExpand(true);
                        arrowView.setCompoundDrawables(null, null, ImageUtils.getDrawable(getContext(), R.drawable.arrow_up_gray), null);
                        arrowView.setText("收起");
                    } else {
                        animateExpand(false);
                        smallContainer.setVisibility(View.VISIBLE);
                        arrowView.setCompoundDrawables(null, null, ImageUtils.getDrawable(getContext(), R.drawable.arrow_down_gray), null);
                        arrowView.setText("展开");
                    }
                }
            };
            arrowView.setOnClickListener(listener);
            smallContainer.setOnClickListener(listener);
        } else {
            toolLayout.setVisibility(GONE);
        }
    }

    private void animateExpand(boolean expand) {
        expanded = expand;
        // A running animation is cancelled, so a tap mid-animation restarts from the new start
        // value instead of overlapping the old run.
        if (animator != null) {
            animator.cancel();
        }
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(200);
            animator.addUpdateListener(animatorUpdateListener);
        }
        if (expand) {
            // Expanding moves the list's top margin from minus h170 up to 0, sliding it down into
            // place; collapsing runs the same range in reverse over the same 200 ms.
            animator.setIntValues(-getResources().getDimensionPixelSize(R.dimen.h170), 0);
        } else {
            animator.setIntValues(0, -getResources().getDimensionPixelSize(R.dimen.h170));
        }

        animator.start();
    }


    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The cast requires the list's parent to give it margin layout params. requestLayout
            // is needed because changing topMargin alone does not re-run layout.
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.topMargin = (int) valueAnimator.getAnimatedValue();
            recyclerView.requestLayout();
            // Fraction f runs from 0 to 1. On expand, the list and scroll bar fade in with f,
            // while each icon's alpha is 1 - f and its downward offset shrinks from 10 px to 0; at
            // f = 0.5 that gives alpha 0.5 and an offset of 5 px.
            if (expanded) {
                float alpha = valueAnimator.getAnimatedFraction();
                recyclerView.setAlpha(alpha);
                scrollBar.setAlpha(alpha);
                float alpha2 = 1 - valueAnimator.getAnimatedFraction();
                for (int i = 0; i < smallContainer.getChildCount(); i++) {
                    View child = smallContainer.getChildAt(i);
                    child.setAlpha(alpha2);
                    child.setTranslationY(10 * alpha2);
                }
            } else {
                // Collapsing reverses the fades: the list's alpha is 1 - f and the icons' alpha is
                // f. The icon offset again eases from 10 px to 0 as 10 * (1 - f).
                float alpha = 1 - valueAnimator.getAnimatedFraction();
                recyclerView.setAlpha(alpha);
                scrollBar.setAlpha(alpha);
                float alpha2 = valueAnimator.getAnimatedFraction();
                for (int i = 0; i < smallContainer.getChildCount(); i++) {
                    View child = smallContainer.getChildAt(i);
                    child.setTranslationY(10 * alpha);
                    child.setAlpha(alpha2);
                }
            }
        }
    };
}
