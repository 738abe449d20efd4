/*
 * Keeps the rows of a vaccine detail list in ascending order of each key's start value, which also
 * serves as the view type that picks a row layout. addItem places rows through insertSorted, and
 * removeByType drops every row of one type. Payment rows receive the host's child id and item id
 * when they are created.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.common.widget.list.StickyListAdapter;
import com.evrodor.module.base.widget.item.HolderBase;
import com.evrodor.module.vaccine.ui.VaccineListFragment;
import com.evrodor.module.vaccine.view.VaccineDateEditor;
import com.evrodor.yeemiao.R;

import java.util.Iterator;

public class VaccineItemAdapter extends StickyListAdapter<RecyclerView.ViewHolder, RangeKey> implements VaccineDateEditor.OnChangedListener {

    /**
     * Supplies the child id and item id that createHolder passes to payment rows.
     */
    private VaccineListFragment host;

    public int getSpanSize(RecyclerView.ViewHolder holder, int spanCount, int position, int childCount) {
        return resolveSpanSize((HolderBase) holder, spanCount, position, childCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HolderBase) holder, position);
    }

    // Items added from outside are kept sorted by their start value.
    @Override
    public int addItem(RangeKey item) {
        return insertSorted(item);
    }

    /**
     * Returns 2 when the content view exists and is enabled, otherwise 0; spanCount, position and
     * childCount are not used.
     */
    public int resolveSpanSize(HolderBase holderBase, int spanCount, int position, int childCount) {
        if (holderBase.getContentView() != null && holderBase.getContentView().isEnabled()) {
            return 2;
        }
        return 0;
    }

    public VaccineItemAdapter(VaccineListFragment host) {
        this.host = host;
    }

    public HolderBase createHolder(ViewGroup viewGroup, int type) {
        HolderBase holder = null;
        switch (type) {
            // Types 0, 5 and 7 share the placeholder holder with different layouts; any type not
            // listed here returns null.
            case 0:
                holder = new PlaceholderViewHolder(inflate(R.layout.qg, viewGroup));
                break;
            case 4:
                holder = new TitleContentViewHolder(inflate(R.layout.qh, viewGroup));
                break;
            case 5:
                holder = new PlaceholderViewHolder(inflate(R.layout.qj, viewGroup));
                break;
            case 6:
                // The ids are read from the host once per created holder, so a recycled holder
                // keeps them across rebinds.
                holder = new VaccinePaymentViewHolder(inflate(R.layout.qk, viewGroup), host.getChildId(), host.getItemId());
                break;
            case 7:
                holder = new PlaceholderViewHolder(inflate(R.layout.qi, viewGroup));
                break;
        }


        return holder;

    }

    public void bindHolder(HolderBase holderBase, int position) {
        holderBase.bindData(getItem(position), position);
    }


    @Override
    public void refresh2() {
        toggleExpand(-1);
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).start;
    }


    public void removeByType(int viewType) {
        boolean modify = false;
        Iterator<RangeKey> iterator = items.iterator();
        while (iterator.hasNext()) {
            RangeKey item = iterator.next();
            // The Iterator allows removal while looping, and a single full notify is sent only if
            // at least one row was removed.
            if (item.start == viewType) {
                iterator.remove();
                modify = true;
            }
        }
        if (modify) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * 插入item,保持升序
     */
    public int insertSorted(RangeKey rangeKey) {
        // Finds the first row whose start is strictly greater and inserts before it, so a new row
        // goes after existing rows with the same start. Example: starts 0, 4, 6 plus a new 5 give
        // index 2 and the order 0, 4, 5, 6. A new 6 finds no larger start and is appended.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).start > rangeKey.start) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            // super.addItem is called rather than addItem, because this class's addItem calls back
            // into insertSorted and would recurse.
            return super.addItem(rangeKey);
        }
        super.insertItem(index, rangeKey);
        return index;
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

}
