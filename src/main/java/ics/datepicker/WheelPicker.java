/*
 * Three NumberPickers share one horizontal row with equal weight. The adapter supplies the labels,
 * and the current values of the wheels on the left are the arguments for the wheels to their
 * right. A user change on the first or second wheel refills the dependent wheels through
 * fillSecond and fillThird. setAdapter and setSelection fill left to right in the same way,
 * because each fill reads the values already set to its left.
 */
package ics.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Up to three linked wheels: the second wheel's items depend on the first wheel's position, the
 * third's on the first two. A column for which the adapter returns null is hidden.
 */
public class WheelPicker extends LinearLayout {

    private NumberPicker firstPicker, secondPicker, thirdPicker;
    private Adapter adapter;

    public WheelPicker(Context context) {
        super(context);
        init();
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        firstPicker = addPicker();
        secondPicker = addPicker();
        thirdPicker = addPicker();
        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (oldVal == newVal) {
                    return;
                }
                // A change resets the wheels to its right to their first item.
                if (picker == firstPicker) {
                    fillSecond(0);
                    fillThird(0);
                } else if (picker == secondPicker) {
                    fillThird(0);
                }
            }
        };
        // The third wheel has nothing to its right, so it gets no listener.
        firstPicker.setOnValueChangedListener(onValueChangeListener);
        secondPicker.setOnValueChangedListener(onValueChangeListener);
    }

    private NumberPicker addPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocking descendant focus keeps the wheel's text field from taking focus and opening the
        // keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Setting the adapter resets every wheel to position 0.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fill(firstPicker, adapter.getFirstItems(), 0);
        fillSecond(0);
        fillThird(0);
    }

    /**
     * The first wheel is set before the others are refilled, so second and third index into the
     * lists that belong to that first position.
     */
    public void setSelection(int first, int second, int third) {
        firstPicker.setValue(first);
        fillSecond(second);
        fillThird(third);
    }

    private void fillSecond(int selected) {
        fill(secondPicker, adapter.getSecondItems(firstPicker.getValue()), selected);
    }

    private void fillThird(int selected) {
        fill(thirdPicker, adapter.getThirdItems(firstPicker.getValue(), secondPicker.getValue()), selected);
    }

    private void fill(NumberPicker picker, String[] items, int selected) {
        // A hidden wheel keeps its previous items and value, so its getter still returns the last
        // value it held.
        if (items == null) {
            picker.setVisibility(View.GONE);
            return;
        }
        picker.setVisibility(View.VISIBLE);
        // Displayed values are cleared first so a new, shorter array is never checked against
        // the old max value.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // n labels give values 0 to n - 1, so a wheel's value is the index into its array.
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        picker.setValue(selected);
    }

    public int getFirstValue() {
        return firstPicker.getValue();
    }

    public int getSecondValue() {
        return secondPicker.getValue();
    }

    public int getThirdValue() {
        return thirdPicker.getValue();
    }

    /**
     * Labels of each wheel; a column the adapter leaves out returns null.
     */
    public static abstract class Adapter {

        public abstract String[] getFirstItems();

        public abstract String[] getSecondItems(int first);

        public abstract String[] getThirdItems(int first, int second);
    }
}
