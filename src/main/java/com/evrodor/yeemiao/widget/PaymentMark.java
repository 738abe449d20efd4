/*
 * A rounded label that shows a vaccine as free or paid. Each setter reduces its input to one of
 * four codes, and setPayment(int) turns that code into a text string and a fill colour. The _REP
 * codes keep the same text but use a second colour pair.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

/**
 * 疫苗付费标注ui
 */
public class PaymentMark extends RoundRectTextView {

    public static final int FREE = 0;
    public static final int FREE_REP = 1;
    public static final int PAY = 2;
    public static final int PAY_REP = 3;

    public PaymentMark(Context context) {
        super(context);
    }

    public PaymentMark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentMark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Codes outside 0 to 3 match no case, so the label keeps its previous text and colour.
     */
    public void setPayment(int pay) {
        switch (pay) {
            case FREE:
                setText(R.string.free);
                setRectColor(getResources().getColor(R.color.free_color));
                break;
            case FREE_REP:
                setText(R.string.free);
                setRectColor(getResources().getColor(R.color.free_replec_color));
                break;
            case PAY:
                setText(R.string.paid);
                setRectColor(getResources().getColor(R.color.pay_color));
                break;
            case PAY_REP:
                setText(R.string.paid);
                setRectColor(getResources().getColor(R.color.pay_replec_color));
                break;
        }
    }

    public void setPayment(DBVaccine vacc) {
        // Only clsType 1 counts as free; every other value, including 0, shows as paid.
        if (1 == vacc.getClsType()) {
            setPayment(FREE);
        } else {
            setPayment(PAY);
        }
    }

    /**
     * Same free/paid rule as setPayment(DBVaccine), but uses the alternate colours.
     */
    public void setPaymentRep(DBVaccine vacc) {
        if (1 == vacc.getClsType()) {
            setPayment(FREE_REP);
        } else {
            setPayment(PAY_REP);
        }
    }

    public void setPaymentForVaccineType(int clsType) {
        if (1 == clsType) {
            setPayment(FREE);
        } else {
            setPayment(PAY);
        }
    }
}
