/*
 * Offers the relation names from ChildRelation.RELATION_NAMES in a one-column picker. It keeps a
 * private copy, so removeRelations can drop entries without touching the shared table. A picked
 * row index maps back to the relation code and name through the copy's key order, which matches
 * the row order of the adapter.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.util.SparseArray;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.child.ChildRelation;
import com.evrodor.yeemiao.R;

import ics.datepicker.SimplePickerDialog;

/**
 * 选择家庭关系
 */
public class RelationPicker extends SimplePickerDialog {

    public interface OnRelationSelectedListener {

        void onRelationSelected(int relation, String name);
    }

    private OnRelationSelectedListener listener;

    /**
     * Keyed by relation code. SparseArray keeps its keys sorted, so row i holds the i-th smallest
     * remaining code.
     */
    private final SparseArray<String> relationNames = new SparseArray<>(8);

    public RelationPicker(Context context) {
        super(context, YeemiaoApp.getInstance().getResources().getString(R.string.rw));
        // 将关系名称设置为可赋值兑现
        for (int i = 0; i < ChildRelation.RELATION_NAMES.size(); i++) {
            relationNames.put(ChildRelation.RELATION_NAMES.keyAt(i), ChildRelation.RELATION_NAMES.valueAt(i));
        }
        setSelectListener(this::onRelationPicked);

        String[] array = new String[relationNames.size()];
        for (int i = 0; i < relationNames.size(); i++) {
            array[i] = relationNames.valueAt(i);
        }
        setDataAdapter(new StringAdapter(array));
    }

    private void onRelationPicked(SimplePickerDialog picker, int column) {
        // Indices outside the current list are ignored, so a negative or out-of-range row reports
        // nothing.
        if (column >= 0) {
            if (column < relationNames.size()) {
                int relation = relationNames.keyAt(column);
                String name = relationNames.valueAt(column);
                if (listener != null) {
                    listener.onRelationSelected(relation, name);
                }
            }
        }
    }

    public void setOnRelationSelectedListener(OnRelationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 移除部分关联信息
     */
    public void removeRelations(int...relations) {
        for (int relation : relations) {
            relationNames.remove(relation);
        }
        // The adapter is rebuilt from the pruned copy so rows and keys stay aligned. A code that
        // is not present is simply skipped by remove.
        String[] array = new String[relationNames.size()];
        for (int i = 0; i < relationNames.size(); i++) {
            array[i] = relationNames.valueAt(i);
        }
        setDataAdapter(new StringAdapter(array));
    }
}
