/*
 * Modal dialog that lists vaccination guides, each as a tips line and a clickable guide line, with
 * a close button and a confirm button. setGuides builds the rows at runtime inside guideContainer.
 * It stores each guide's URL as the guide view's tag so openGuideUrl can read it back on click.
 * Both buttons dismiss the dialog, and confirm also notifies the listener afterwards.
 */
package com.evrodor.module.appointment.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.AppointmentVaccineGuide;
import com.evrodor.yeemiao.R;

import java.util.List;

public class VaccineGuideDialog extends BaseDialog implements View.OnClickListener {

    private OnConfirmClickListener confirmListener;
    private final LinearLayout guideContainer;

    public VaccineGuideDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ex, null);
        view.findViewById(R.id.ir).setOnClickListener(this);
        view.findViewById(R.id.jm).setOnClickListener(this);
        guideContainer = (LinearLayout) view.findViewById(R.id.ao0);
        setContentView(view);
        // Neither an outside touch nor the back key dismisses the dialog; together with the line
        // below, closing is left to the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setConfirmListener(OnConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setGuides(List<AppointmentVaccineGuide> guides) {
        // A null list leaves the current rows in place; any other list, even an empty one,
        // replaces them.
        if (guides != null) {
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.cx);
            guideContainer.removeAllViews();
            for (AppointmentVaccineGuide guide : guides) {
                TextView tipsView = new TextView(getContext());
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; each line gets the
                // R.dimen.cx top margin.
                LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(-1, -2);
                tipsParams.topMargin = margin;
                tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.jc));
                tipsView.setGravity(Gravity.CENTER);
                tipsView.setText(guide.vaccineTips);
                tipsView.getPaint().setFakeBoldText(true);
                guideContainer.addView(tipsView, tipsParams);

                TextView guideView = new TextView(getContext());
                LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(-1, -2);
                guideParams.topMargin = margin;
                guideView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.jc));
                guideView.setGravity(Gravity.CENTER);
                guideView.setTextColor(ContextCompat.getColor(getContext(), R.color.e7));
                guideView.setText(guide.guideText);
                // The URL travels in the view tag and is read back by openGuideUrl.
                guideView.setTag(guide.guideUrl);
                guideView.setOnClickListener(v -> openGuideUrl(v));
                guideView.getPaint().setFakeBoldText(true);
                guideContainer.addView(guideView, guideParams);
            }
        }
    }

    private void openGuideUrl(View v) {
        Object tag = v.getTag();
        // setGuides sets the tag to the guide's URL, so the cast matches views built there.
        String link = (String) tag;
        WebNavigator.openUrl(getContext(), link, (UrlBuilder) null, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ir:
                dismiss();
                break;
            case R.id.jm:
                // The dialog is dismissed before the callback, so the listener runs while the
                // dialog is already closing.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirmClick();
                }
                break;
        }
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }
}
