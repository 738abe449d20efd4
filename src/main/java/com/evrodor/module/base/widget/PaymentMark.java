/*
 * Badge text view with two looks, one label and rectangle color for free and another for paid,
 * chosen from one of four type constants or from a DBVaccine. Each pair of constants shares one
 * look.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.R;

public class PaymentMark extends RoundRectTextView {
    public static final int TYPE_FREE = 0;
    public static final int TYPE_FREE_SECOND = 1;

    public static final int TYPE_PAID = 2;
    public static final int TYPE_PAID_SECOND = 3;

    public PaymentMark(Context context) {
        super(context);
    }

    public PaymentMark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentMark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Values outside 0 to 3 leave text and color unchanged.
     */
    public void setPayment(int type) {
        switch (type) {
            case TYPE_PAID:
            case TYPE_PAID_SECOND:
                setText(R.string.lh);
                setRectColor(getResources().getColor(R.color.ej));
                break;

            case TYPE_FREE:
            case TYPE_FREE_SECOND:
                setText(R.string.hp);
                setRectColor(getResources().getColor(R.color.e0));
                break;
        }
    }

    /**
     * A positive fee type decides by isFree; otherwise isTheFirstKind decides, with true meaning
     * free. The vaccine must be non-null.
     */
    public void setPayment(DBVaccine vaccine) {
        if (vaccine.getFeeType() > 0) {
            if (vaccine.isFree()) {
                setPayment(TYPE_FREE);
            } else {
                setPayment(TYPE_PAID);
            }
        } else {
            if (vaccine.isTheFirstKind()) {
                setPayment(TYPE_FREE);
            } else {
                setPayment(TYPE_PAID);
            }
        }
    }
}
