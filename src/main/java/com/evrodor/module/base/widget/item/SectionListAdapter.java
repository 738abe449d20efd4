/*
 * Presents a list whose rows are header keys followed by data items. Positions below the header
 * count are headers, and the rest are data positions shifted down by that count. A header's view
 * type is its key's start, and a data row's type comes from the subclass. getItemViewType records
 * each type it returns, and onCreateViewHolder sends a type found in headerTypes to the header
 * factory and any other type to the data factory, so a data type equal to a header start would get
 * a header holder. Among headers, start names a type and the start and end pair names one header.
 * The mutators match on these and differ in whether they refresh one row, a range or the whole
 * list.
 */
package com.evrodor.module.base.widget.item;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.common.widget.list.SimplePullListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class SectionListAdapter<T> extends SimplePullListAdapter<RecyclerView.ViewHolder, T> {

    /**
     * Ordered by end, ascending, for keys added through insertHeaderSorted. addHeaders places its
     * keys without sorting.
     */
    private final ArrayList<RangeKey> headers = new ArrayList<>();
    protected Set<Integer> headerTypes = new HashSet<>();
    protected Set<Integer> dataTypes = new HashSet<>();

    public abstract GenericHolder createHeaderHolder(ViewGroup parent, int headerType);

    public abstract GenericHolder createDataHolder(ViewGroup parent, int dataType);

    protected abstract int getDataType(int position);

    @Override
    public boolean isLoadMoreEnabled() {
        return header != null;
    }

    public List<T> getItems() {
        return super.getItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int headerType) {
        return createItemHolder(parent, headerType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((GenericHolder) viewHolder, position);
    }

    public void bindHolder(@NonNull GenericHolder holder, int position) {
        if (headers != null) {
            // Example with 2 headers: position 1 binds header 1, and position 5 binds data item 3.
            if (position < headers.size()) {
                bindHeader(holder, position);
            } else {
                bindData(holder, position - headers.size());
            }
        } else {
            bindData(holder, position);
        }
    }

    protected void bindHeader(GenericHolder<RangeKey> holder, int position) {
        RangeKey item = headers.get(position);
        // A row view that implements HolderContract binds itself; otherwise the holder's own
        // bindData is used.
        if (holder.itemView instanceof HolderContract) {
            ((HolderContract) holder.itemView).bind(position, item);
        } else {
            holder.bindData(position, item);
        }
    }

    protected void bindData(GenericHolder<T> holder, int position) {
        T item = getItem(position);
        if (holder.itemView instanceof HolderContract) {
            ((HolderContract) holder.itemView).bind(position, item);
        } else {
            holder.bindData(position, item);
        }
    }

    public GenericHolder createItemHolder(ViewGroup parent, int type) {
        if (headerTypes.contains(type)) {
            return createHeaderHolder(parent, type);
        } else {
            return createDataHolder(parent, type);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headers != null && position < headers.size()) {
            int headerType = getHeaderType(position);
            headerTypes.add(headerType);
            return headerType;
        } else {
            // A position past the last data item gets type -1 and adds nothing to dataTypes.
            int dataPosition = position - headers.size();
            if (dataPosition < items.size()) {
                int dataType = getDataType(dataPosition);
                dataTypes.add(dataType);
                return dataType;
            }
        }
        return -1;
    }

    protected int getHeaderType(int position) {
        return headers.get(position).start;
    }

    /**
     * A row's id is the identity of its header key or data item, so it stays with the row when
     * rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(position < headers.size() ? headers.get(position) : getItem(position - headers.size()));
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public boolean hasHeaderType(int headerType) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).start == headerType) {
                return true;
            }
        }
        return false;
    }

    /**
     * A key is skipped when any header already has its start, even if its end differs.
     */
    public void addHeader(RangeKey key) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).start == key.start) {
                return;
            }
        }
        insertHeaderSorted(key);
    }

    public void setHeader(RangeKey key) {
        updateHeader(key, false);
    }

    /**
     * Matches on both start and end. With delayInform the match is overwritten and the list
     * refreshed every time; without it, only a key that differs by equals is copied in and
     * refreshed. When nothing matches, the key is inserted in sorted place.
     */
    public void updateHeader(RangeKey key, boolean delayInform) {
        for (int i = 0; i < headers.size(); i++) {
            RangeKey rangeKey = headers.get(i);
            if (rangeKey.start == key.start && rangeKey.end == key.end) {
                if (delayInform) {
                    rangeKey.assign(key);
                    notifyDataSetChanged();
                } else {
                    if (!rangeKey.equals(key)) {
                        rangeKey.assign(key);
                        super.notifyDataSetChanged();
                    }
                }
                return;
            }
        }
        insertHeaderSorted(key);
    }

    /**
     * On a start and end match the key is copied in and only that row is refreshed, since a
     * header's index equals its adapter position.
     */
    public void refreshHeader(RangeKey key) {
        for (int i = 0; i < headers.size(); i++) {
            RangeKey oldKey = headers.get(i);
            if (oldKey.start == key.start && oldKey.end == key.end) {
                oldKey.assign(key);
                notifyItemChanged(i);
                return;
            }
        }
        insertHeaderSorted(key);
    }

    /**
     * Each header of this type takes the new key with the same end, and that key is removed from
     * the caller's list. A header with no such key is removed, and leftover keys are inserted
     * sorted. Example: headers ending 1 and 2 with keys ending 2 and 3 give end 1 removed, end 2
     * updated and end 3 inserted. A null or empty list removes every header of the type.
     */
    public void replaceHeaderType(int headerType, List<RangeKey> keys) {
        if (keys != null && keys.size() > 0) {
            Iterator<RangeKey> iterator = headers.iterator();
            boolean result = false;
            while (iterator.hasNext()) {
                RangeKey key = iterator.next();
                if (key.start == headerType) {
                    // 同类型的头部：有对应新数据则更新，没有则移除
                    boolean de = true;
                    for (RangeKey r : keys) {
                        if (r.end == key.end) {
                            key.assign(r);
                            keys.remove(r);
                            de = false;
                            break;
                        }
                    }
                    if (de) {
                        result = true;
                        iterator.remove();
                    }
                }
            }
            // A full refresh happens only when a header was removed; updated headers alone are not
            // reported.
            if (result) {
                super.notifyDataSetChanged();
            }

            for (RangeKey key : keys) {
                insertHeaderSorted(key);
            }
        } else {
            removeHeaderTypes(headerType);
        }
    }


    /**
     * The keys go in at the index of after, so they land before it, unsorted. Example: headers A,
     * B with after B and keys X give A, X, B and an insert reported at 1. When after is absent,
     * the keys are appended.
     */
    public void addHeaders(RangeKey after, List<RangeKey> keys) {
        if (keys != null && keys.size() > 0) {
            int index = headers.indexOf(after);
            if (index != -1) {
                headers.addAll(index, keys);
                notifyItemRangeInserted(index, keys.size());
            } else {
                headers.addAll(keys);
                notifyItemRangeInserted(headers.size() - keys.size(), keys.size());
            }
        }
    }

    public int indexOfHeader(RangeKey rangeKey) {
        return headers.indexOf(rangeKey);
    }

    /**
     * Removes each header whose start is in types, and refreshes the whole list once if any were
     * removed.
     */
    public void removeHeaderTypes(int... types) {
        boolean result = false;
        Iterator<RangeKey> iterator = headers.iterator();
        while (iterator.hasNext()) {
            RangeKey rangeKey = iterator.next();
            for (int type : types) {
                if (rangeKey.start == type) {
                    iterator.remove();
                    result = true;
                    break;
                }
            }
        }
        if (result) {
            super.notifyDataSetChanged();
        }
    }

    public void removeHeaderTypesSilently(int... types) {
        // Walking from the end keeps the indices of headers still to check unchanged after each
        // removal, so each notifyItemRemoved reports the right row.
        for (int i = headers.size() - 1; i >= 0; i--) {
            RangeKey rangeKey = headers.get(i);
            for (int type : types) {
                if (rangeKey.start == type) {
                    headers.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    public void removeHeader(RangeKey rangeKey) {
        if (rangeKey == null) {
            return;
        }
        // Removal is by equals, and nothing is reported when no header matched.
        if (headers.remove(rangeKey)) {
            notifyDataSetChanged();
        }
    }

    public void removeHeaders(List<RangeKey> keys) {
        if (keys == null) {
            return;
        }
        if (headers.removeAll(keys)) {
            notifyDataSetChanged();
        }
    }

    /**
     * The key goes before the first header with a greater end, so it follows any header with an
     * equal end. Example: ends 1, 3, 5 and a key ending 3 give index 2.
     */
    void insertHeaderSorted(RangeKey key) {
        int insertIndex = -1;
        for (int i = 0; i < headers.size(); i++) {
            RangeKey rangeKey = headers.get(i);
            if (rangeKey.end > key.end) {
                insertIndex = i;
                break;
            }
        }
        if (insertIndex == -1) {
            headers.add(key);
            // On append this reports the new row's index, the last one. E.g. adding to 2 headers
            // reports position 2.
            insertIndex = headers.size() - 1;
        } else {
            headers.add(insertIndex, key);
        }
        notifyItemInserted(insertIndex);
        updateViewState();
    }

    /** Called after a header is inserted; subclasses may react to the changed rows. */
    protected void onItemsChanged() {
    }

    /**
     * Reports each header whose start equals headerType as changed; the header list itself is left
     * as it is.
     */
    public void removeHeadersOfType(int headerType) {
        for (int i = 0; i < headers.size(); i++) {
            if (headerType == headers.get(i).start) {
                notifyItemChanged(i);
            }
        }
    }
}
