/*
 * Bottom-aligned dialog holding a NumberPicker whose rows are the strings from a DataAdapter, with
 * a title and confirm and cancel buttons. setDataAdapter fills the picker and must be called
 * before setCurrent selects a row or the confirm button is pressed, since the click handler reads
 * the adapter. Confirm passes the chosen index to the OnSelectListener, and either button then
 * cancels the dialog.
 */
package ics.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

public class SimpleWheelDialog extends Dialog {
    private View cancel;
    private View ok;
    private TextView title;
    DataAdapter dataAdapter;
    private NumberPicker dataPicker;
    private OnSelectListener mListener;


    public SimpleWheelDialog(Context context, String title) {
        super(context, R.style.SimplePickerDialogStyle);
        init(title);
    }

    private void init(String titleStr) {
        Context context = getContext();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Window window = getWindow();

        // 对话框显示在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        Display d = mWindowManager.getDefaultDisplay();  // 获取屏幕宽、高用
        final WindowManager.LayoutParams params = window.getAttributes();
        // Zero decor padding together with the width set below lets the dialog span the screen
        // width; the attributes are read and written back unchanged.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);

        //Create View
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mDialogView = mInflater.inflate(R.layout.simple_picker_dialog, null);
        title = (TextView) mDialogView.findViewById(R.id.title);
        ok = mDialogView.findViewById(R.id.confirm_btn);
        cancel = mDialogView.findViewById(R.id.cancel_btn);
        ok.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        //set view layout params
        setContentView(mDialogView);
        // This lookup works only after setContentView; its layout params are changed in place to
        // the display width.
        ViewGroup.LayoutParams lp = mDialogView.findViewById(R.id.date_picker_layout).getLayoutParams();
        lp.width = d.getWidth();
        title.setText(titleStr);
        dataPicker = (NumberPicker) findViewById(R.id.data_picker);
    }

    public void setDataAdapter(DataAdapter adapter) {
        this.dataAdapter = adapter;
        initData();
    }

    public void setCurrent(int idx) {
        dataPicker.setValue(idx);
    }

    private void initData() {
        // Labels are cleared before the range changes so the new range is never paired with the
        // previous, differently sized label array.
        dataPicker.setDisplayedValues(null);
        String[] shows = dataAdapter.getValues();
        dataPicker.setMinValue(0);
        // Three values give a range of 0 to 2; an empty array gives 0 to 0 with one blank label,
        // so the picker still shows a row.
        dataPicker.setMaxValue(Math.max(shows.length - 1, 0));
        dataPicker.setDisplayedValues(shows.length == 0 ? new String[]{""} : shows);
        dataPicker.setValue(0);
    }

    public void onClick(DialogInterface dialog, int which) {
    }

    public int getValue() {
        return dataPicker.getValue();
    }


    public void setSelectListener(OnSelectListener listener) {
        this.mListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(SimpleWheelDialog view, int value);

    }

    public abstract static class DataAdapter {
        public abstract String[] getValues();
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Confirm reports only when a listener is set and the adapter currently returns
            // values, which skips the blank row of an empty adapter; the value is an index into
            // that array.
            if (v.getId() == ok.getId() && mListener != null && dataAdapter.getValues().length > 0)
                mListener.onSelect(SimpleWheelDialog.this, getValue());
            // Both buttons end here, so cancel closes the dialog without reporting.
            cancel();
        }
    };

}
