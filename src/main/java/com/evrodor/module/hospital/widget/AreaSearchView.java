/*
 * A search header that pairs a text input with an area label. Tapping the input expands the header
 * and tapping the label opens an area picker. A submitted query and a picked area are both
 * reported to one OnAreaSearchListener together with the current areaId. Expansion and collapse
 * share one ValueAnimator field, built by createAnimator, which slides the title up by its
 * measured height through its top margin and moves the indicator's left margin in step. The
 * expanded flag decides which direction may run, and the input becomes focusable only after an
 * expand animation ends, so until then a tap reaches its click listener instead of opening the
 * keyboard.
 */
package com.evrodor.module.hospital.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.KeyboardUtils;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.AreaPickerDialog;
import com.evrodor.module.base.widget.EditTextWithDel;
import com.evrodor.yeemiao.R;

public class AreaSearchView extends FrameLayout implements View.OnClickListener {

    private EditTextWithDel searchInput;
    private View indicatorView;
    private TextView titleView;
    TextView areaView;

    private OnAreaSearchListener searchListener;
    /**
     * Currently selected area. Null means none, and null is also what a pick with province id -10
     * sets. It is sent with every search and text-change callback and given to the picker as its
     * starting selection.
     */
    protected Long areaId = null;
    /**
     * Passed to the picker alongside areaId; only setRangeArea changes it.
     */
    protected Long rangeArea = null;
    /**
     * Shared by expand and collapse; a running one is cancelled before the next is created, so two
     * animations never write the margins at once.
     */
    protected ValueAnimator animator;
    /**
     * Flipped at the start of expand or collapse, not when the animation ends, so a repeat call
     * during an animation is ignored while the opposite call can reverse it midway.
     */
    protected boolean expanded = false;

    public AreaSearchView(Context context) {
        super(context);
        initViews();
    }

    public AreaSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AreaSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.e1, this);

        searchInput = findViewById(R.id.ab_);
        indicatorView = findViewById(R.id.abb);
        titleView = findViewById(com.umeng.R.id.title);
        areaView = findViewById(R.id.aaz);
        areaView.setOnClickListener(this);
        findViewById(R.id.ec).setOnClickListener(this);

        // The input starts non-focusable so a tap is delivered as a click, which expands the
        // header; focus is enabled only after the expand animation ends.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });
        searchInput.setOnSearchListener(new EditTextWithDel.SearchListener() {
            @Override
            public void onSearch(String query) {
                // Submitting collapses the header first, then reports the query with the current
                // areaId.
                collapse();
                if (searchListener != null) {
                    searchListener.onSearch(AreaSearchView.this.areaId, query);
                }
            }

            @Override
            public void onTextChange(String text) {
                if (searchListener != null) {
                    searchListener.onSearchTextChanged(AreaSearchView.this.areaId, text);
                }
            }
        });

    }


    /**
     * 配置标题
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置输入提示
     */
    public void setInputHint(String text) {
        searchInput.setHint(text);
    }

    /**
     * 配置标题
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }


    /**
     * 设置查询文本
     */
    public void setSearchText(String text) {
        searchInput.setText(text);
    }


    /**
     * 设置区域id
     */
    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }


    /**
     * 设置范围数据  区域id
     */
    public void setRangeArea(Long rangeArea) {
        this.rangeArea = rangeArea;
    }

    /**
     * 设置监听
     */
    public void setOnAreaSearchListener(OnAreaSearchListener searchListener) {
        this.searchListener = searchListener;
    }


    /**
     * 弹出区域选择器
     */
    public void pickArea() {
        // The context must be a BaseActivity or the cast throws. The picker receives the current
        // areaId and rangeArea.
        AreaPickerDialog.show((BaseActivity) getContext(), true, areaId, rangeArea, new AreaPickerDialog.OnAreaSelectListener() {
            @Override
            public void onAreaSelected(DBArea province, DBArea city, DBArea district) {
                // A province id of -10 clears areaId and shows the fixed label from the else
                // branch. A district equal to the current area returns early, with no collapse or
                // search, and any other district becomes the new area. If the district is null and
                // the province is not -10, areaId stays unchanged and the label becomes an empty
                // string.
                String areaName = "";
                if (province.getId() != -10) {
                    if (district != null) {
                        if (district.getId().equals(areaId)) {
                            return;
                        }
                        areaName = district.getName();
                        areaId = district.getId();
                    }
                } else {
                    areaId = null;
                    areaName = "全国";
                }
                // Collapses and relabels, then re-runs the search with whatever text is already in
                // the input.
                collapse();
                setAreaText(areaName);
                if (searchListener != null) {
                    searchListener.onSearch(areaId, searchInput.getText().toString());
                }
            }

        });
    }

    /**
     * Labels longer than four characters are cut to their first four, so a six-character name
     * shows only four; null passes through unchanged.
     */
    public void setAreaText(String text) {
        if (text != null && text.length() > 4) {
            text = text.substring(0, 4);
        }
        areaView.setText(text);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 展开视图
     */
    public void expand() {
        if (!expanded) {
            expanded = true;
            // Cancelling a running ValueAnimator also delivers onAnimationEnd to its listeners, so
            // the end handler and end callback of an interrupted collapse still run before this
            // expand starts.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            // Animates the title's top margin from 0 to minus its measured height. If the title
            // has not been measured yet the height is 0 and createAnimator returns null, so
            // expanded stays true with no callbacks and the input stays non-focusable.
            animator = createAnimator(0, -titleView.getMeasuredHeight());
            if (animator != null) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (searchListener != null) {
                            searchListener.onExpandStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Focus and the soft keyboard are enabled only now, after the title has
                        // moved out of the way.
                        searchInput.setFocusable(true);
                        searchInput.setFocusableInTouchMode(true);

                        searchInput.requestFocus();
                        searchInput.showSoftInput();
                        if (searchListener != null) {
                            searchListener.onExpandEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    /**
     * 折叠视图
     */
    public void collapse() {
        if (expanded) {
            expanded = false;
            searchInput.showSoftInput();
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            // Starts from the title's current top margin rather than a fixed value, so collapsing
            // midway through an expand animates back from wherever the margin reached; a margin
            // already at 0 creates no animator.
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) titleView.getLayoutParams();

            animator = createAnimator(params.topMargin, 0);
            if (animator != null) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (searchListener != null) {
                            searchListener.onCollapseStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Turning focusability off again restores the tap-to-expand behaviour set
                        // up in initViews.
                        searchInput.setFocusable(false);
                        searchInput.setFocusableInTouchMode(false);
                        if (searchListener != null) {
                            searchListener.onCollapseEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), searchInput);
    }

    /**
     * Returns null when from equals to, which both callers treat as nothing to animate.
     */
    private ValueAnimator createAnimator(int from, int to) {
        if (from == to) {
            return null;
        }

        // In both callers one endpoint is 0, so the sum equals the other endpoint and value / sum
        // runs from 0 to 1 when expanding and from 1 to 0 when collapsing.
        final int sum = from + to;

        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) titleView.getLayoutParams();
                params.topMargin = value;
                titleView.setLayoutParams(params);
                titleView.requestLayout();

                params = (MarginLayoutParams) indicatorView.getLayoutParams();
                // Example: with a title height of 120 px and k0 of 40 px, halfway through
                // expanding the value is -60 and the sum is -120. The ratio is 0.5, so the
                // indicator's left margin is 20 px.
                params.leftMargin = (int) ((float) value / sum * getResources().getDimensionPixelSize(R.dimen.k0));
                indicatorView.requestLayout();
            }
        });


        return animator;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The area label opens the picker; the other registered id calls onBackPressed on the
        // hosting Activity, which the context must be.
        if (id == R.id.aaz) {
            pickArea();
        } else if (id == R.id.ec) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /**
     * Receives every event from this view. Each method is called only when a listener is set, and
     * the expand and collapse pairs fire from the animator's start and end.
     */
    public interface OnAreaSearchListener {

        /**
         * 搜索事件
         */
        void onSearch(Long areaId, String text);

        /**
         * 搜索文本变化
         */
        void onSearchTextChanged(Long areaId, String text);

        /**
         * 展开 开始
         */
        void onExpandStart();

        /**
         * 展开 结束
         */
        void onExpandEnd();

        /**
         * 折叠 开始
         */
        void onCollapseStart();

        /**
         * 折叠 结束
         */
        void onCollapseEnd();

    }


}
