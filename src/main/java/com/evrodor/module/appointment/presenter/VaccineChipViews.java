/*
 * Manages vaccine chips inside a ViewGroup, where each chip is an inflated view tagged with its
 * AppointmentOptionalVaccine. addVaccineChip adds a chip unless the same vaccine object is already
 * shown. Its delete button removes the chip, deselects the same class in the adapter and
 * re-initialises the owning choose view. removeVaccineChip removes a chip by vaccine id, and both
 * add and remove end by hiding the group when it is empty.
 */
package com.evrodor.module.appointment.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.util.TextMeasureUtils;
import com.evrodor.module.appointment.ui.AppointmentChooseVaccineView;
import com.evrodor.module.appointment.ui.BaseVaccineAdapter;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.yeemiao.R;

public class VaccineChipViews {
    public static void addVaccineChip(final AppointmentChooseVaccineView self, final ViewGroup group, final AppointmentOptionalVaccine vaccine, final BaseVaccineAdapter adapter) {
        // A null vaccine counts as already present, so nothing is added for it.
        if (containsVaccine(group, vaccine)) {
            return;
        }
        final Context mContext = self.getContext();
        final View chipView = LayoutInflater.from(mContext).inflate(R.layout.q9, null);
        // The tag is how containsVaccine and removeVaccineChip find this chip later.
        chipView.setTag(vaccine);
        final ImageView deleteButton = (ImageView) chipView.findViewById(R.id.us);
        final TextView nameView = (TextView) chipView.findViewById(R.id.ak8);
        nameView.setText(vaccine.getVccName());
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.removeView(chipView);
                adapter.deselectSameClass(vaccine);
                self.ensureInitialized();
                updateGroupVisibility(group);
            }
        });
        group.addView(chipView);
        // The sizing runs after the chip is attached, and the delete button only becomes visible
        // once the width is set.
        chipView.post(new Runnable() {
            @Override
            public void run() {
                // 根据文字宽度调整标签宽度，不超过最大宽度
                int maxlen = (int) mContext.getResources().getDimension(R.dimen.l7);
                // substring(0, 1) requires a non-empty vaccine name.
                float width0 = TextMeasureUtils.getTextWidth(mContext.getResources().getDimension(R.dimen.jc), vaccine.getVccName().substring(0, 1));
                float width1 = TextMeasureUtils.getTextWidth(mContext.getResources().getDimension(R.dimen.jc), vaccine.getVccName());

                float width2 = mContext.getResources().getDimension(R.dimen.iv);
                // Width is the full name width plus twice the padding dimension plus one
                // first-character width, capped at maxlen. For example, a 60 px name with 8 px
                // padding and a 15 px first character gives 60 + 16 + 15 = 91, which becomes 80 if
                // maxlen is 80.
                int width = (int) (width1 + width2 * 2.0F + width0);
                if (width > maxlen) {
                    width = maxlen;
                }
                ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams();
                layoutParams.width = width;
                nameView.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams params = chipView.getLayoutParams();
                params.width = width;
                chipView.setLayoutParams(params);

                deleteButton.setVisibility(View.VISIBLE);
            }
        });
        updateGroupVisibility(group);
    }

    public static void removeVaccineChip(ViewGroup group, String vccId) {
        // A null or empty id returns before the visibility update as well.
        if (TextUtils.isEmpty(vccId)) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View chipView = group.getChildAt(i);
            AppointmentOptionalVaccine optionalVaccine = (AppointmentOptionalVaccine) chipView.getTag();
            // Unlike containsVaccine, this matches on vccId equality, and only the first match is
            // removed. Every child must carry a vaccine tag for this lookup to work.
            if (vccId.equals(optionalVaccine.getVccId())) {
                group.removeViewAt(i);
                break;
            }
        }
        updateGroupVisibility(group);
    }

    public static boolean containsVaccine(ViewGroup group, AppointmentOptionalVaccine vaccine) {
        if (vaccine == null) {
            return true;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View chipView = group.getChildAt(i);
            // Reference comparison, so a different object describing the same vaccine is not
            // treated as present.
            if (chipView.getTag() == vaccine) {
                return true;
            }
        }
        return false;
    }

    public static void updateGroupVisibility(ViewGroup group) {
        // GONE makes an empty group take no layout space.
        if (group.getChildCount() == 0) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
        }
    }
}
