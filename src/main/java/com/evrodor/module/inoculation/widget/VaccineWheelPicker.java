/*
 * Provides two linked NumberPicker wheels, where the right wheel's labels depend on the left
 * wheel's current index. Both are filled from a VaccineDataProvider. setDataAdapter fills the left
 * list and the right list for left index 0. Scrolling the left wheel refills the right wheel and
 * resets it to index 0. The getters return indexes into the provider's arrays, not labels.
 */
package com.evrodor.module.inoculation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evrodor.yeemiao.R;

import android.widget.NumberPicker;

public class VaccineWheelPicker extends FrameLayout {

    private NumberPicker leftPicker, rightPicker;

    public VaccineWheelPicker(Context context) {
        super(context);
        init();
    }

    public VaccineWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VaccineWheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.t4, this);
        leftPicker = (NumberPicker) findViewById(R.id.wi);
        rightPicker = (NumberPicker) findViewById(R.id.zm);
        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Right-wheel changes need no action here; their value is read later through
                // getRightValue.
                if (oldVal == newVal) {
                    return;
                }
                // Refill the right column whenever the left selection changes
                if (picker == leftPicker) {
                    fillRightPicker(newVal, 0);
                }
            }
        };
        leftPicker.setOnValueChangedListener(onValueChangeListener);
        rightPicker.setOnValueChangedListener(onValueChangeListener);
    }

    VaccineDataProvider dataProvider;

    /**
     * Must be called before setSelectedValues or any scrolling, because both fill methods read
     * dataProvider.
     */
    public void setDataAdapter(final VaccineDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        fillLeftPicker();
        fillRightPicker(0, 0);
    }

    /**
     * Sets the left index first, then rebuilds the right wheel for that group, so rightSelected is
     * an index into that group's array.
     */
    public void setSelectedValues(int leftSelected, int rightSelected) {
        leftPicker.setValue(leftSelected);
        fillRightPicker(leftSelected, rightSelected);
    }

    private void fillLeftPicker() {
        // Clears the old labels before changing the range. The new array is set only after the max
        // value, so its length matches the new range.
        leftPicker.setDisplayedValues(null);

        String[] items = dataProvider.getLeftItems();
        leftPicker.setMinValue(0);
        leftPicker.setMaxValue(items.length - 1);
        leftPicker.setDisplayedValues(items);
        // The left wheel returns to index 0 on every fill.
        leftPicker.setValue(0);
    }

    private void fillRightPicker(int valuePosition, int selectedItem) {
        rightPicker.setDisplayedValues(null);

        // Right labels always come from the left index passed in, not from the wheel's current
        // value.
        String[] items = dataProvider.getRightItems(valuePosition);
        rightPicker.setMinValue(0);
        rightPicker.setMaxValue(items.length - 1);
        rightPicker.setDisplayedValues(items);
        rightPicker.setValue(selectedItem);
    }

    public int getLeftValue() {
        return leftPicker.getValue();
    }

    public int getRightValue() {
        return rightPicker.getValue();
    }

    /**
     * Supplies left-column labels and, for each left index, the matching right-column labels.
     */
    public static abstract class VaccineDataProvider {

        public abstract String[] getLeftItems();

        public abstract String[] getRightItems(int position);
    }
}
