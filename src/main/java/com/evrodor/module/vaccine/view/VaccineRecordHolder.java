/*
 * Binds one vaccination record row, taken from a RangeKey whose tag is an
 * InoculateRecord.VaccineInfo. It shows the name, dose, prevented diseases, a given mark, and
 * either a plain source line or an editable inoculation-time row, plus a delete action. The record
 * is stored as the tag of the row, the time view and the delete view. onClick reads the record
 * back from whichever view was clicked and routes it to the callback as a detail, modify-time or
 * delete action.
 */
package com.evrodor.module.vaccine.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.InoculateRecord;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

public class VaccineRecordHolder extends GenericHolder<RangeKey> implements View.OnClickListener {
    private final ViewGroup container;
    private final TextView nameView;
    private final TextView indexView;
    private final RoundRectTextView statusBadge;
    private final View inoculatedMark;
    private final TextView diseasesView;
    private final TextView sourceTextView;
    private final ViewGroup sourceLayout;
    private final com.rey.material.widget.TextView modifyTimeView;
    private final com.rey.material.widget.TextView deleteView;
    /**
     * Loaded on first need and then reused for every later bind of this holder.
     */
    private Drawable editIcon;

    /**
     * When this is null, clicks do nothing.
     */
    private VaccineRecordCallback callback;

    public VaccineRecordHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView.findViewById(R.id.jr);
        container.setOnClickListener(this);
        nameView = (TextView) itemView.findViewById(R.id.th);
        indexView = (TextView) itemView.findViewById(R.id.ti);
        statusBadge = (RoundRectTextView) itemView.findViewById(R.id.tj);
        inoculatedMark = itemView.findViewById(R.id.k7);
        diseasesView = (TextView) itemView.findViewById(R.id.tf);
        sourceTextView = (TextView) itemView.findViewById(R.id.td);
        sourceLayout = (ViewGroup) itemView.findViewById(R.id.gk);
        modifyTimeView = (com.rey.material.widget.TextView) itemView.findViewById(R.id.gj);
        modifyTimeView.setOnClickListener(this);
        deleteView = (com.rey.material.widget.TextView) itemView.findViewById(R.id.l7);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // Only VaccineInfo tags are bound. Any other tag leaves the views as they were.
        if (item.tag instanceof InoculateRecord.VaccineInfo) {
            InoculateRecord.VaccineInfo vaccineInfo = (InoculateRecord.VaccineInfo) item.tag;
            // The record is kept on each clickable view so onClick can recover it without a
            // position.
            container.setTag(vaccineInfo);
            nameView.setText(vaccineInfo.vccName);
            // The dose index fills the format, e.g. 3 gives "(第3剂)".
            indexView.setText(String.format("(第%d剂)", vaccineInfo.idx));

            diseasesView.setText(vaccineInfo.preventableDiseases);
            inoculatedMark.setVisibility(vaccineInfo.hasInoculate() ? View.VISIBLE : View.GONE);
            // The status badge is hidden for every record.
            statusBadge.setVisibility(View.GONE);
            // A record from a synced area source shows its date as plain text and offers no edit
            // row. Other records get the edit row.
            if (vaccineInfo.fromSyncAreaSource()) {
                sourceLayout.setVisibility(View.GONE);
                sourceTextView.setVisibility(View.VISIBLE);
                // The stored time is parsed as yyyy-MM-dd HH:mm:ss and reformatted to its date,
                // e.g. "2019-03-01 09:30:00" becomes "2019-03-01".
                sourceTextView.setText(String.format("%1$s：%2$s", vaccineInfo.sourceTypeText, DateUtils2.formatDate(DateUtils2.parseDate(vaccineInfo.inoculateTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd")));
            } else {
                sourceLayout.setVisibility(View.VISIBLE);
                sourceTextView.setVisibility(View.GONE);
                modifyTimeView.setText(String.format("%1$s：%2$s", vaccineInfo.sourceTypeText, DateUtils2.formatDate(DateUtils2.parseDate(vaccineInfo.inoculateTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd")));
                modifyTimeView.setTag(vaccineInfo);
                if (vaccineInfo.allowModifyInocTime) {
                    modifyTimeView.setTextColor(ContextCompat.getColor(CommonApp.getContext(), R.color.dz));
                    if (editIcon == null) {
                        editIcon = ContextCompat.getDrawable(CommonApp.getContext(), R.drawable.ho);
                        if (editIcon != null) {
                            // setCompoundDrawables draws using the drawable's bounds, so the
                            // bounds are set to its minimum size before use.
                            editIcon.setBounds(0, 0, editIcon.getMinimumWidth(), editIcon.getMinimumHeight());// 设置边界
                        }
                    }
                    modifyTimeView.setCompoundDrawables(null, null, editIcon, null);
                    // The edit icon and the click handling appear only when the record allows
                    // changing the time.
                    modifyTimeView.setClickable(true);
                } else {
                    modifyTimeView.setTextColor(ContextCompat.getColor(CommonApp.getContext(), R.color.e4));
                    modifyTimeView.setCompoundDrawables(null, null, null, null);
                    // Turning off clickability stops the row from sending modify-time clicks.
                    modifyTimeView.setClickable(false);
                }
            }
            // The delete view gets the record as its tag even when hidden, so its tag never refers
            // to an older bound record.
            deleteView.setVisibility(vaccineInfo.allowDelVcc ? View.VISIBLE : View.GONE);
            deleteView.setTag(vaccineInfo);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The view's own tag must be a VaccineInfo, which is true only for views set up in
        // bindData.
        if (callback != null && v.getTag() instanceof InoculateRecord.VaccineInfo) {
            InoculateRecord.VaccineInfo vaccineInfo = (InoculateRecord.VaccineInfo) v.getTag();
            // The view id decides the action: the time view, the delete view, or the whole row
            // container.
            if (id == R.id.gj) {
                callback.onModifyTimeClick(vaccineInfo);
            } else if (id == R.id.l7) {
                callback.onDeleteClick(vaccineInfo);
            } else if (id == R.id.jr) {
                callback.onDetailClick(vaccineInfo);
            }
        }
    }

    public void setCallback(VaccineRecordCallback callback) {
        this.callback = callback;
    }

    public interface VaccineRecordCallback {
        void onDetailClick(InoculateRecord.VaccineInfo item);

        void onModifyTimeClick(InoculateRecord.VaccineInfo item);

        void onDeleteClick(InoculateRecord.VaccineInfo item);
    }
}
