/*
 * Builds a full-width bottom sheet with a cancel button, a title and an OK button above a
 * WheelPicker, and passes setAdapter and setSelection through to the picker. Both buttons share
 * one click listener. OK reads the three wheel values and reports them to OnPickListener as raw
 * positions and to OnWheelPickListener for the shown columns only; then either button cancels the
 * dialog. WheelAdapter fills the picker with independent fixed columns.
 */
package ics.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom-anchored dialog holding a WheelPicker; reports the wheel positions on confirmation.
 */
public class WheelPickerDialog extends Dialog {

    public interface OnPickListener {
        void onPick(WheelPickerDialog picker, int first, int second, int third);
    }

    public interface OnWheelPickListener {
        /**
         * indices and strings hold one entry per shown column: its position and its shown text.
         */
        void onWheelPick(WheelPickerDialog picker, int[] indices, String[] strings);
    }

    private final WheelPicker wheelPicker;
    private final View ok;
    /**
     * Kept here as well as in the picker so a confirm can look up the labels of the chosen
     * positions. It must be set before OK is tapped whenever an OnWheelPickListener is set.
     */
    private WheelPicker.Adapter adapter;
    private OnPickListener onPickListener;
    private OnWheelPickListener onWheelPickListener;

    public WheelPickerDialog(Context context, String title) {
        super(context, R.style.SimplePickerDialogStyle);
        Context mContext = getContext();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero decor padding and a MATCH_PARENT width let the content span the screen from edge to
        // edge at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = newButton(mContext, android.R.string.cancel);
        TextView titleView = new TextView(mContext);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        ok = newButton(mContext, android.R.string.ok);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelPicker = new WheelPicker(mContext);
        content.addView(wheelPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(onClickListener);
        ok.setOnClickListener(onClickListener);
        setContentView(content);
    }

    private static TextView newButton(Context context, int text) {
        TextView button = new TextView(context);
        // 12dp of padding on each side, scaled by density, e.g. 24px at density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        return button;
    }

    public void setAdapter(WheelPicker.Adapter adapter) {
        this.adapter = adapter;
        wheelPicker.setAdapter(adapter);
    }

    public void setSelection(int first, int second, int third) {
        wheelPicker.setSelection(first, second, third);
    }

    public void setOnPickListener(OnPickListener listener) {
        this.onPickListener = listener;
    }

    public void setOnWheelPickListener(OnWheelPickListener listener) {
        this.onWheelPickListener = listener;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the confirm button reports a selection; both buttons then close the dialog.
            if (v == ok) {
                int first = wheelPicker.getFirstValue();
                int second = wheelPicker.getSecondValue();
                int third = wheelPicker.getThirdValue();
                if (onPickListener != null) {
                    // Raw positions of all three wheels, hidden ones included; a hidden wheel
                    // reports whatever value it held last.
                    onPickListener.onPick(WheelPickerDialog.this, first, second, third);
                }
                if (onWheelPickListener != null) {
                    // Labels are requested again for the chosen first and second positions, so
                    // they match the lists the wheels show.
                    String[][] columns = {adapter.getFirstItems(), adapter.getSecondItems(first), adapter.getThirdItems(first, second)};
                    int[] positions = {first, second, third};
                    int count = 0;
                    // The first pass counts the non-null columns to size the arrays, and the
                    // second pass fills them in order. E.g. columns of 3, null and 5 labels at
                    // positions {1, 0, 4} give indices {1, 4} and strings {first[1], third[4]}.
                    for (int i = 0; i < 3; i++) {
                        if (columns[i] != null) {
                            count++;
                        }
                    }
                    int[] indices = new int[count];
                    String[] strings = new String[count];
                    int n = 0;
                    for (int i = 0; i < 3; i++) {
                        if (columns[i] != null) {
                            indices[n] = positions[i];
                            strings[n] = columns[i][positions[i]];
                            n++;
                        }
                    }
                    onWheelPickListener.onWheelPick(WheelPickerDialog.this, indices, strings);
                }
            }
            // cancel rather than dismiss, so an OnCancelListener set on the dialog runs after OK
            // as well as after the cancel button.
            cancel();
        }
    };

    /**
     * Independent columns of fixed values, each shown with its unit after the value. A null
     * column is left out.
     */
    public static class WheelAdapter extends WheelPicker.Adapter {

        public static class Column {
            final String[] values;
            final String unit;

            public Column(String[] values, String unit) {
                this.values = values;
                this.unit = unit;
            }

            /**
             * Builds a new label array on every call, each label being the value followed by the
             * unit, e.g. values {"5", "6"} with unit "kg" give {"5kg", "6kg"}. A null unit leaves
             * the values as they are.
             */
            String[] labels() {
                String[] labels = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    labels[i] = unit == null ? values[i] : values[i] + unit;
                }
                return labels;
            }
        }

        private final Column first, second, third;

        public WheelAdapter(Column first, Column second, Column third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public String[] getFirstItems() {
            return first == null ? null : first.labels();
        }

        @Override
        public String[] getSecondItems(int firstIndex) {
            // The index arguments are ignored, so the columns don't depend on each other. A change
            // on the left still refills this wheel with the same labels and resets it to its first
            // item.
            return second == null ? null : second.labels();
        }

        @Override
        public String[] getThirdItems(int firstIndex, int secondIndex) {
            return third == null ? null : third.labels();
        }
    }
}
