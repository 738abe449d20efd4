/*
 * Sorts vaccine items by group and records where each group starts, so a sticky-header list can
 * show group titles above its rows. setItems sorts the list by the pinyin of each group name and
 * stores the first index of each distinct name in groupTitles. It then hands the list to the base
 * adapter. getHeaderId maps any row to its group's start index, and bindHeaderHolder looks the
 * title up by that index. Rows show a name and a checkbox whose state comes from the item, and a
 * tap on a row goes to the VaccineSelectListener, which decides what selection means.
 */
package com.evrodor.module.paper.ui;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.rey.material.widget.CheckBox;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.model.vo.InformedConsentVaccine;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts vaccines into groups and exposes group headers through the StickyHeaderAdapter callbacks a, b and c.
 * Header positions are the first index of each group.
 */
public class VaccineGroupAdapter extends BaseRecyclerAdapter implements StickyHeaderAdapter {

    /**
     * Maps a group's first index in the sorted list to its title; SparseArray keeps keys in
     * ascending order, which getHeaderId relies on.
     */
    private SparseArray<String> groupTitles = new SparseArray<>();

    private VaccineSelectListener selectListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVaccine((VaccineViewHolder) holder, position);
    }

    /**
     * Starts with no items, so content arrives only through setItems.
     */
    VaccineGroupAdapter() {
        super(null);
    }

    void setSelectListener(VaccineSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void setItems(List data) {
        // Cleared first so titles from a previous list are dropped, including when data is null.
        groupTitles.clear();
        if (data != null) {
            Collections.sort(data, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareByGroup((InformedConsentVaccine) o, (InformedConsentVaccine) o2);
                }

                public int compareByGroup(InformedConsentVaccine v1, InformedConsentVaccine v2) {
                    // The fallback is written into the item itself, so each item the comparator
                    // touches keeps "其他" as its group name after sorting.
                    if (v1.groupName == null) {
                        v1.groupName = "其他";
                    }
                    if (v2.groupName == null) {
                        v2.groupName = "其他";
                    }
                    // The sort key is the group name in pinyin, so groups sort alphabetically by
                    // sound; items in the same group are ordered by clsType ascending.
                    String sortKey1 = toPinyin(v1.groupName);
                    String sortKey2 = toPinyin(v2.groupName);
                    if (sortKey1.equals(sortKey2)) {
                        // Equal pinyin keys fall back to clsType, so 2 sorts before 5. Ties return
                        // 0 and keep their input order because Collections.sort is stable.
                        return v1.clsType < v2.clsType ? -1 : (v1.clsType > v2.clsType ? 1 : 0);
                    } else {
                        return sortKey1.compareToIgnoreCase(sortKey2);
                    }
                }
            });

            List<String> groupNameList = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                InformedConsentVaccine vaccine = (InformedConsentVaccine) data.get(i);
                // Only the first row of each name gets a key: sorted groups A,A,B,B,B,C give {0:A,
                // 2:B, 5:C}.
                if (vaccine.groupName != null && !groupNameList.contains(vaccine.groupName)) {
                    groupNameList.add(vaccine.groupName);
                    groupTitles.put(i, vaccine.groupName);
                }
            }
        }
        super.setItems(data);
    }

    /**
     * The name in toneless pinyin, syllables separated by ",", other characters kept.
     */
    private static String toPinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            return PinyinHelper.toHanYuPinyinString(name, format, ",", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return name;
        }
    }

    // 返回该位置所属分组首项的位置，作为分组头的 id
    @Override
    public long getHeaderId(int position) {
        // Stays -1 when there are no groups or when position lies before the first key.
        long head = -1;
        for (int i = 0; i < groupTitles.size(); i++) {
            int groupPosition = groupTitles.keyAt(i);
            // Returns the largest key not above position: with keys {0,2,5}, position 4 passes 0
            // and 2, stops at 5 and returns 2, while position 5 returns 5.
            if (position < groupPosition) {
                break;
            } else {
                head = groupPosition;
            }
        }
        return head;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long position) {
        View headerView = inflate(R.layout.np, parent);
        TextView tvLabel = (TextView) headerView.findViewById(R.id.aka);
        // The label is stored as the tag so bindHeaderHolder can reach it without another lookup.
        headerView.setTag(tvLabel);
        // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimensionPixelSize(R.dimen.jg));
        return new ItemViewHolder(headerView);
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
        // A title is found only when position is a group's first index; otherwise the label keeps
        // its previous text.
        String title = groupTitles.get(position);
        if (title != null) {
            TextView nameView = (TextView) holder.itemView.getTag();
            nameView.setText(title);
        }
    }

    public VaccineViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.k0, parent, false);
        final VaccineViewHolder holder = new VaccineViewHolder(itemView);
        // The checkbox is made non-clickable so taps reach the row's click listener, and its
        // checked state changes only through bindVaccine.
        holder.checkBox.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vaccine comes from the tag set in bindVaccine, so a click on a recycled row
                // refers to the item currently bound to it.
                InformedConsentVaccine vaccine = (InformedConsentVaccine) v.getTag();
                if (selectListener != null) {
                    selectListener.onVaccineSelected(VaccineGroupAdapter.this, holder, vaccine);
                }
            }
        });
        return holder;
    }

    public void bindVaccine(VaccineViewHolder holder, int position) {
        InformedConsentVaccine vaccine = (InformedConsentVaccine) getItem(position);
        holder.checkBox.setTag(vaccine);
        holder.itemView.setTag(vaccine);
        holder.nameView.setText(vaccine.name);
        // The state is set in both directions on every bind, so a recycled row never keeps the
        // previous item's check.
        if (vaccine.isSelected) {
            holder.checkBox.setCheckedImmediately(true);
        } else {
            holder.checkBox.setCheckedImmediately(false);
        }
    }

    public static class VaccineViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameView;

        public VaccineViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.a7o);
            nameView = (TextView) itemView.findViewById(com.umeng.R.id.title);
        }
    }

    public interface VaccineSelectListener {
        void onVaccineSelected(VaccineGroupAdapter adapter, VaccineViewHolder holder, InformedConsentVaccine vaccine);
    }
}
