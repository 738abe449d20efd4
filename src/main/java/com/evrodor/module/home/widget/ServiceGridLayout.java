/*
 * Base view group that arranges its visible children in rows of at most five equal-width cells and
 * routes their clicks to one listener. Subclasses fill the children through setDateSource.
 * onMeasure then counts the visible children and fixes the cell width and row heights, and
 * onLayout places each visible child at the column and row that measuring implied. The two badge
 * methods walk the current children and update only cells whose bound item has type 5 or type 1.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.module.base.model.db.DBHospitalService;

import java.util.List;

/**
 * 服务项目基础组件
 */
public abstract class ServiceGridLayout extends ViewGroup implements ServiceItemView.ItemClickListener {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;

    /**
     * Read at click time, so clicks from existing cells reach a listener set later.
     * onServiceViewReady, however, only runs for cells created while a listener is set.
     */
    public ServiceGridListener serviceClickListener;

    public static final int MAX_VISIBLE_ITEMS = 5;
    public int visibleCount;

    /**
     * Cell width from the last measure, which onLayout reuses for every visible child.
     */
    public int itemWidth;

    /**
     * Set only on the first measure of more than one row and never reset later.
     * ServiceExpandLayout takes half of it as the height of one row.
     */
    public int measuredHeight;

    public ServiceGridLayout(Context context) {
        super(context);
    }

    public ServiceGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置数据源
     */
    public abstract void setDateSource(List<DBHospitalService> dataSource);

    /**
     * 更新类型为5的服务项的角标数量
     *
     * @param totalCount 角标数量
     */
    public void setBadgeCounts(long totalCount, boolean useCustomTips) {
        // Only cells with a bound item are touched. If the item has tips, the shown tips stay;
        // with custom tips and no text the badge is hidden; otherwise the count is shown.
        // setDateSource in the subclasses hides badges of items without tips, so counts set here
        // are lost on the next data load until this is called again.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child instanceof ServiceItemView) {
                ServiceItemView itemView = (ServiceItemView) child;
                if (itemView.getTool() != null) {
                    int type = itemView.getTool().getType();
                    boolean tipsIsEmpty = TextUtils.isEmpty(itemView.getTool().getTips());
                    if (type == 5) {
                        if (useCustomTips || !tipsIsEmpty) {
                            //使用了自定义tip或者tip不为空
                            if (!tipsIsEmpty) {
                                //tip不为空，保留已显示的内容
                            } else {
                                itemView.hideBadge();
                            }
                        } else {
                            //显示真实数据
                            itemView.showBadgeCount(totalCount);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新类型为1的服务项的小红点
     */
    public void setRedDotVisibility(boolean showRedDot, boolean useCustomTips) {
        // Same rules as setBadgeCounts, but for type 1 items, with a red dot shown or hidden
        // instead of a count.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child instanceof ServiceItemView) {
                ServiceItemView itemView = (ServiceItemView) child;
                if (itemView.getTool() != null) {
                    int type = itemView.getTool().getType();
                    boolean tipsIsEmpty = TextUtils.isEmpty(itemView.getTool().getTips());
                    if (type == 1) {
                        if (useCustomTips || !tipsIsEmpty) {
                            //使用自定义tip或者tip不为空
                            if (!tipsIsEmpty) {
                                //tip不为空，保留已显示的内容
                            } else {
                                itemView.hideBadge();
                            }
                        } else {
                            //显示真实数据
                            if (showRedDot) {
                                itemView.showRedDot();
                            } else {
                                itemView.hideBadge();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置监听器
     */
    public void setOnServiceGridItemClickListener(ServiceGridListener listener) {
        serviceClickListener = listener;
    }

    @Override
    public void onItemClick(DBHospitalService tool) {
        if (serviceClickListener != null) {
            serviceClickListener.onServiceClick(tool);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        visibleCount = 0;
        // Counted first because the cell width depends on it.
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index).getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }

        // With nothing visible, the view takes the full spec sizes.
        if (visibleCount == 0) {
            setMeasuredDimension(maxWidth, maxHeight);
            return;
        }

        // Five or more visible cells fill rows of five, and fewer share one row. With a width of
        // 1080, seven visible cells get 216 each and three get 360.
        if (visibleCount >= MAX_VISIBLE_ITEMS) {
            this.itemWidth = maxWidth / MAX_VISIBLE_ITEMS;
        } else {
            this.itemWidth = maxWidth / visibleCount;
        }

        int lineMaxHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == View.VISIBLE) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(this.itemWidth, widthMode);
                // Each child gets the parent's height spec unchanged; only its width is fixed to
                // the cell width, keeping the parent's width mode.
                int childHeightMeasureSpec = heightMeasureSpec;
                measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
                int childMeasuredHeight = child.getMeasuredHeight();
                // A cell that would pass the right edge starts a new row, adding the finished
                // row's tallest height to usedHeight.
                if (this.itemWidth + usedWidth > maxWidth) {
                    usedWidth = this.itemWidth;
                    usedHeight = usedHeight + lineMaxHeight;
                    lineMaxHeight = childMeasuredHeight;
                } else {
                    usedWidth = usedWidth + this.itemWidth;
                    lineMaxHeight = Math.max(lineMaxHeight, childMeasuredHeight);
                }

                // The last row's height is added only when index equals visibleCount - 1. That
                // holds only if all visible children come before the hidden ones, which is how the
                // subclasses order them.
                if (index == visibleCount - 1) {
                    usedHeight = usedHeight + lineMaxHeight;
                }

                // This runs for every visible child, so the last call sets the final size: the
                // spec height when the mode is EXACTLY, otherwise the summed row heights.
                setMeasuredDimension(maxWidth, heightMode == MeasureSpec.EXACTLY ? maxHeight : usedHeight);
            }
        }

        // This is cached once, at two rows or more, so later data changes don't update
        // measuredHeight.
        if (measuredHeight == 0 && visibleCount > MAX_VISIBLE_ITEMS) {
            measuredHeight = heightMode == MeasureSpec.EXACTLY ? maxHeight : usedHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Follows the same walk as measuring. A row wraps when the summed cell widths pass the
        // measured width, each row starts below the tallest cell of the row above, and every child
        // is given itemWidth as its width. Positions are relative to this view, as child.layout
        // expects.
        int lineMaxHeight = 0;
        int lineMaxOffsetY = 0;
        int accumulation = 0;

        int offsetX = 0;
        int offsetY;

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == View.VISIBLE) {
                int childWidth = this.itemWidth;
                int childHeight = child.getMeasuredHeight();

                accumulation += childWidth;

                if (accumulation > getMeasuredWidth()) {
                    accumulation = childWidth;
                    lineMaxOffsetY += lineMaxHeight;
                    lineMaxHeight = childHeight;
                    offsetX = 0;
                } else {
                    lineMaxHeight = Math.max(lineMaxHeight, childHeight);
                }

                offsetY = lineMaxOffsetY;
                child.layout(offsetX, offsetY, offsetX + this.itemWidth, offsetY + child.getMeasuredHeight());

                offsetX += childWidth;
            }
        }
    }



    /**
     * 监听接口
     */
    public interface ServiceGridListener {

        /**
         * 菜单点击
         */
        void onServiceClick(DBHospitalService tool);

        /**
         * 实例化ItemView
         */
        void onServiceViewReady(ServiceItemView itemView);
    }
}
