/*
 * Compound view that shows a vaccine's name and its dose number, inflating its own layout into
 * itself from each constructor. setVaccine fills both labels from a RuleVaccine, or clears both
 * when given null.
 */
package com.evrodor.module.vaccine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.module.base.model.vo.RuleVaccine;
import com.evrodor.yeemiao.R;

import java.util.Locale;

/**
 * 显示疫苗名称及剂次
 */
public class VaccineInfoView extends LinearLayout {

    private TextView nameView, doseView;

    public VaccineInfoView(Context context) {
        super(context);
        initView();

    }

    public VaccineInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VaccineInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly, so the
     * returned view is this same layout.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.qr, this);
        nameView = (TextView)view.findViewById(R.id.amf);
        doseView = (TextView)view.findViewById(R.id.ama);
    }

    public void setVaccine(RuleVaccine vaccine) {

        if (vaccine != null) {
            nameView.setText(vaccine.vccName);
            // Locale.CHINESE fixes the number formatting; a vccIdx of 2 gives 第2剂.
            String doseText = String.format(Locale.CHINESE, "第%1$d剂", vaccine.vccIdx);
            doseView.setText(doseText);
        } else {
            nameView.setText(null);
            doseView.setText(null);
        }
    }
}
