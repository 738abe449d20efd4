/*
 * Builds one equal-width child view per item through the subclass's createItemView and keeps a
 * single selected index. A click on a child calls setCurrentItem, which marks that child selected
 * and tells the listener. Items must be set before anything can be selected, since setCurrentItem
 * only accepts positions among the current children.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向标签栏: 子类为每一项数据生成对应的视图 (createItemView), 点击某一项即选中它
 *
 * @param <T> 标签数据类型
 */
public abstract class TabBar<T> extends LinearLayout {

    protected List<T> items = new ArrayList<>();
    /**
     * 相邻两项之间的间距 (px)
     */
    protected int itemSpacing = 0;
    /**
     * -1 means nothing is selected; every rebuild resets it to -1.
     */
    protected int selectedPosition = -1;
    private OnItemSelectedListener<T> onItemSelectedListener;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position stored in the child. TabBar never sets that field itself, so
            // createItemView has to fill it in.
            setCurrentItem(((TabItemView) v).position);
        }
    };

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * 设置数据, 重新生成全部标签; 之前的选中项被清除
     *
     * @param items 数据
     */
    public void setItems(List<T> items) {
        // The given list is kept as it is, not copied, so later edits to it show only after
        // notifyDataSetChanged.
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    protected void notifyDataSetChanged() {
        removeAllViews();
        selectedPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            TabItemView itemView = createItemView(i, items.get(i), getItemViewType(i));
            itemView.setOnClickListener(itemClickListener);
            // Zero width with weight 1 splits the free width evenly: three items with spacing 10
            // in 320 px leave 300 px, 100 px each.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            if (i > 0) {
                params.leftMargin = itemSpacing;
            }
            addView(itemView, params);
        }
        requestLayout();
    }

    /**
     * 标签视图类型, 传给 createItemView
     *
     * @param position 位置
     * @return 类型
     */
    protected int getItemViewType(int position) {
        return 0;
    }

    /**
     * 生成某一项的视图
     *
     * @param position 位置
     * @param item     数据
     * @param viewType 视图类型
     * @return 视图
     */
    protected abstract TabItemView createItemView(int position, T item, int viewType);

    /**
     * 选中某一项; 已选中的项再次选中不再通知
     *
     * @param position 位置
     */
    public void setCurrentItem(int position) {
        // Because a rebuild clears the selection to -1, selecting 0 right after setItems still
        // notifies the listener.
        if (position < 0 || position >= getChildCount() || position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        // Every child is updated, so exactly one is in the selected state for selector drawables.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(position, items.get(position));
        }
    }

    public int getCurrentItem() {
        return selectedPosition;
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    /**
     * 标签视图; 内部类, 能读到外部的数据
     */
    public class TabItemView extends LinearLayout {
        protected int position;
        protected T item;

        public TabItemView(Context context) {
            super(context);
        }
    }
}
