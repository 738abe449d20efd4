/*
 * Keeps the PageToken rows of a RecyclerView ordered by each token's size, using third as a
 * tiebreaker among tokens that share index and size, and uses index as the view type. addItem and
 * addOrUpdate both go through insertSorted; addOrUpdate first looks for a token with the same
 * index, size and third and, if found, updates it in place. removeByKey and removeByKeys delete
 * matching tokens and pick the fitting change notification. Subclasses create the holders, and
 * binding passes each token to its GenericHolder.
 */
package com.evrodor.module.mother.ui.feed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.mother.ui.page.PageToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SortedItemAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, PageToken> {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GenericHolder) holder, position);
    }

    @Override
    public int addItem(PageToken item) {
        // Items are never appended; each one goes to its sorted place, and the whole list is
        // refreshed.
        return insertSorted(item);
    }

    public SortedItemAdapter(List<PageToken> items) {
        super(items);
    }

    public int insertSorted( PageToken splitScreenItem){
        return insertSorted(splitScreenItem,false);
    }

    /**
     * 按 size 升序找到插入位置；third 不为空时，index 与 size 都相同的再按 third 升序
     * @param splitScreenItem
     */
    public int insertSorted( PageToken splitScreenItem ,boolean notify) {

        int insetPosition;
        // Scans from the end for the last token whose size is not above the new one and inserts
        // after it, so equal sizes keep their insertion order. Example: with sizes 1, 2, 2, 5, a
        // new 2 stops at position 2 and is inserted at 3.
        if (splitScreenItem.third == null) {
            insetPosition = -1;
            for (int i = items.size() - 1; i >= 0; i--) {
                PageToken pageToken = items.get(i);
                if (splitScreenItem.size >= pageToken.size) {
                    insetPosition = i + 1;
                    break;
                }
            }
        } else {
            // With third set, tokens of the same index and size are ordered by third, and a token
            // without third counts as smaller. Same index with a different size needs a strictly
            // smaller size, and other indexes compare by size as above. Example: same index and
            // size with thirds 1 and 4, plus a new third of 3, stops at third 1 and inserts
            // between them.
            insetPosition = -1;
            for (int i = items.size() - 1; i >= 0; i--) {
                PageToken pageToken = items.get(i);
                if (splitScreenItem.index.equals(pageToken.index)) {
                    if (splitScreenItem.size.equals(pageToken.size)) {
                        if (pageToken.third == null || splitScreenItem.third >= pageToken.third) {
                            insetPosition = i + 1;
                            break;
                        }
                    } else {
                        if (splitScreenItem.size > pageToken.size) {
                            insetPosition = i + 1;
                            break;
                        }
                    }
                } else {
                    if (splitScreenItem.size >= pageToken.size) {
                        insetPosition = i + 1;
                        break;
                    }
                }
            }
        }
        // -1 means no token was small enough, so the item goes to the front. The return value
        // stays -1 in that case, and callers must read it as position 0.
        if (insetPosition == -1) {
            items.add(0, splitScreenItem);
        } else {
            items.add(insetPosition, splitScreenItem);
        }
        // notify true gives an insert animation; false refreshes everything.
        if (notify) {
            notifyItemInserted(insetPosition == -1 ? 0 : insetPosition);
        } else {
            notifyDataSetChanged();
        }

        return insetPosition;
    }

    /**
     * A match needs equal index and size, and either equal third values or both null. The first
     * match has the new fields copied in, and only that row is redrawn. Without a match, the token
     * is inserted in sorted order with a full refresh.
     */
    public void addOrUpdate(PageToken splitScreenItem){
        boolean update = false;
        for (int i = 0; i < items.size(); i++) {
            PageToken pageToken = items.get(i);
            if(pageToken.index.equals(splitScreenItem.index)){
                if( pageToken.size.equals(splitScreenItem.size)){

                    if(splitScreenItem.third != null && splitScreenItem.third.equals(pageToken.third)){
                        update = true;
                    }else if(splitScreenItem.third == null && pageToken.third == null ){
                        update = true;
                    }
                    if(update){
                        pageToken.copyFrom(splitScreenItem);
                        super.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
        if (!update) {
            insertSorted(splitScreenItem);
        }
    }

    public void removeByKey(int key){
        Iterator<PageToken> iterator = items.iterator();
        ArrayList<Integer> removePosition = new ArrayList<>();
        int position = 0;
        // position counts every token visited, removed ones included, so the recorded positions
        // refer to the list before removal. That is exact when only one token is removed, so more
        // than one removal falls back to a full refresh.
        while (iterator.hasNext()) {
            PageToken pageToken = iterator.next();
            if(pageToken.index == key){
                iterator.remove();
                removePosition.add(position);
            }
            position ++;
        }

        if(removePosition.size()>1){
            notifyDataSetChanged();
        }else if( removePosition.size() == 1){
            notifyItemRemoved(removePosition.get(0));
        }
    }

    public void removeByKeys(int key,int type){
        Iterator<PageToken> iterator = items.iterator();
        ArrayList<Integer> removePosition = new ArrayList<>();
        int position = 0;
        while (iterator.hasNext()) {
            PageToken pageToken = iterator.next();
            // Compares index and size by value against the ints, so both must be non-null.
            if(pageToken.index == key && pageToken.size == type){
                iterator.remove();
                removePosition.add(position);
            }
            position ++;
        }

        if(removePosition.size()>1){
            notifyDataSetChanged();
        }else if( removePosition.size() == 1){
            notifyItemRemoved(removePosition.get(0));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the token's index as the view type, or -1 when the position has no item.
        if (getItem(position) != null) {
            return getItem(position).index;
        }
        return -1;
    }

    public void bindViewHolder(@NonNull GenericHolder<PageToken> holder, int position) {
        // A null holder, such as when createHolder returned null, or a null item skips binding.
        if (holder == null) {
            return;
        }
        PageToken splitScreenItem = getItem(position);
        if (splitScreenItem != null) {
            holder.bindData(position, splitScreenItem);
        }
    }
}
