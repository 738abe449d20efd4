/*
 * A GridView subclass that passes each constructor's arguments straight to GridView and adds no
 * behaviour of its own.
 */
package com.evrodor.yeemiao.widget.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DateGrid extends GridView {
    public DateGrid(Context context) {
        super(context);
    }

    public DateGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
