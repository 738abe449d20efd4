/*
 * A MyRadioButton subclass whose only change is that getLayout returns R.layout.tw; all three
 * constructors pass their arguments straight to the superclass.
 */
package com.evrodor.module.find.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evrodor.module.main.widget.MyRadioButton;
import com.evrodor.yeemiao.R;

public class PraiseSmallView extends MyRadioButton {

    public PraiseSmallView(Context context) {
        super(context);
    }

    public PraiseSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraiseSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.tw;
    }
}
