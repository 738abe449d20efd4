/*
 * Keeps RangeKey items ordered by end and uses each item's start both as its view type and as the
 * key that updates, refreshes and removals match on. insertItem places a new item before the first
 * one with a larger end. updateItem either copies new values into the item with the same start or
 * inserts it. Binding casts every holder to GenericHolder and passes the item to the holder, and
 * also to the item view when that view implements HolderContract.
 */
package com.evrodor.module.base.widget.item;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.list.RangeKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ItemAdapter extends BaseRecyclerAdapter {

    public ItemAdapter(List list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders created for this adapter must be GenericHolder, or this cast throws
        // ClassCastException.
        bindItem((GenericHolder) holder, position);
    }

    /**
     * 添加一个项目，添加到适当的位置，不会触发动画通知
     *
     * @param rangeKey 要添加的项目
     * @return 实际添加的位置，追加到末尾时为 -1
     */
    public int addItem(RangeKey rangeKey) {
        return insertItem(rangeKey, false);
    }

    /**
     * 添加项目，添加到适当的位置，可选择是否触发动画通知
     *
     * @param rangeKey 要添加或者更新的项目
     * @return 返回实际插入的位置，追加到末尾时为 -1
     */
    public int insertItem(RangeKey rangeKey, boolean animate) {
        int insertIndex = -1;
        // A null item changes nothing and also returns -1.
        if (rangeKey != null) {
            boolean found = false;
            // 找到最适合插入的位置
            for (int i = 0; i < items.size(); i++) {
                RangeKey itemView = (RangeKey) items.get(i);
                // Strict less-than places an item after existing ones with an equal end. For ends
                // 10, 20, 30, a new end 20 goes to index 2, and end 40 is appended with -1
                // returned.
                if (rangeKey.end < itemView.end) {
                    insertIndex = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // 否则放到最后一个位置
                insertIndex = -1;
            }
            if (insertIndex == -1) {
                items.add(rangeKey);
            } else {
                items.add(insertIndex, rangeKey);
            }
            if (animate) {
                // When appending, insertIndex is still -1 at this point, so the insert
                // notification gets the new last position instead.
                notifyItemInserted(insertIndex == -1 ? items.size() - 1 : insertIndex);
            } else {
                // Without animation every row is rebound, not just the new one.
                notifyDataSetChanged();
            }
        }
        // 返回插入的位置
        return insertIndex;
    }

    /**
     * 添加或者更新一个项目，新增时会触发动画通知
     *
     * @param rangeKey 项目对象
     */
    public void updateItem(RangeKey rangeKey) {
        updateItem(rangeKey, true);
    }

    /**
     * 添加或者更新一个项目
     *
     * @param rangeKey 项目对象
     * @param animate  是否触发动画
     */
    public void updateItem(RangeKey rangeKey, boolean animate) {
        boolean match = false;
        for (int i = 0; i < items.size(); i++) {
            RangeKey itemView = (RangeKey) items.get(i);
            if (itemView.start == rangeKey.start) {
                // Only the first item with that start is checked, and when equals reports no
                // change, no notification is sent.
                if (!itemView.equals(rangeKey)) {
                    // 有变更
                    itemView.assign(rangeKey);
                    super.notifyItemChanged(i);
                }
                match = true;
                break;
            }
        }
        if (!match) {
            insertItem(rangeKey, animate);
        }
    }

    /**
     * 移除指定类型的项目
     *
     * @param type 类型判断依据
     */
    public void removeItemsOfType(int type) {
        Iterator<RangeKey> iterator = items.iterator();
        int i = 0;
        List<Integer> removed = new ArrayList<>();
        while (iterator.hasNext()) {
            RangeKey ry = iterator.next();
            if (ry.start == type) {
                iterator.remove();
                removed.add(i);
            }
            i += 1;
        }
        // Indices are positions before removal, and later ones shift once an item is removed. So
        // more than one removal falls back to a full refresh, and no removal sends no
        // notification.
        if (removed.size() > 1) {
            notifyDataSetChanged();
        } else if (removed.size() == 1) {
            notifyItemRemoved(removed.get(0));
        }
    }

    /** 检查是否包含这样的类型的项目 */
    public boolean containsType(int type) {
        boolean ret = false;
        for (int i = 0; i < items.size(); i++) {
            RangeKey ry = (RangeKey) items.get(i);
            if (ry.start == type) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /** 刷新指定类型的项目 */
    public void refreshItemsOfType(int contentType) {
        int i = 0;
        while (i < items.size()) {
            RangeKey ry = (RangeKey) items.get(i);
            if (contentType == ry.start) {
                notifyItemChanged(i);
            }
            i += 1;
        }
    }

    @Override
    public int addItem(Object item) {
        // Anything other than a RangeKey throws ClassCastException here.
        return addItem((RangeKey) item);
    }

    @Override
    public int getItemViewType(int index) {
        // A null item gets view type -1.
        return getItem(index) != null ?
                ((RangeKey) getItem(index)).start :
                -1;
    }

    /** 相应的视图绑定处理 */
    public void bindItem(@NonNull GenericHolder<RangeKey> holder, int position) {
        if (holder == null) {
            // A null holder is skipped before any lookup.
            return;
        }
        RangeKey contentRange = (RangeKey) getItem(position);
        holder.bindData(position, contentRange);
        // The item view, for example a BaseItemView, gets the same position and RangeKey as the
        // holder when it implements HolderContract.
        if (holder.itemView instanceof HolderContract) {
            ((HolderContract) holder.itemView).bind(position, contentRange);
        }
    }
}
