/*
 * Shows a bottom-anchored dialog with a title, a two-column VaccineWheelPicker, and confirm and
 * cancel buttons. Callers set the data source before calling setSelectedValues, because selecting
 * refills the right column from the provider. Confirming passes both column indexes to the
 * listener, and either button then cancels the dialog.
 */
package com.evrodor.module.inoculation.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class VaccineWheelDialog extends Dialog implements DialogInterface.OnClickListener {
    private final VaccineWheelPicker wheelPicker;

    public interface OnVaccineSelectListener {
        void onSelect(VaccineWheelDialog me, int groupChoice, int itemChoice);
    }

    private OnVaccineSelectListener listener;

    public void setDataSource(VaccineWheelPicker.VaccineDataProvider dataSource) {
        wheelPicker.setDataAdapter(dataSource);
    }

    public void setSelectedValues(int leftValue, int rightValue) {
        wheelPicker.setSelectedValues(leftValue, rightValue);
    }

    public void setOnSelectListener(OnVaccineSelectListener listener) {
        this.listener = listener;
    }


    public VaccineWheelDialog(Context context, String title) {
        this(context, R.style.g1, title);
    }

    /**
     * Anchors the window to the bottom and removes the decor padding. The kv view is then
     * stretched to the full display width so the panel spans the screen.
     */
    public VaccineWheelDialog(Context context, int theme, String title) {
        super(context, theme);
        Context mContext = getContext();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        WindowManager.LayoutParams lp = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.t3, null);

        View sureButton = contentView.findViewById(R.id.jm);
        View cancelButton = contentView.findViewById(R.id.go);

        // Both buttons share one listener, which checks the view id to decide whether to report a
        // selection.
        sureButton.setOnClickListener(confirmClickListener);
        cancelButton.setOnClickListener(confirmClickListener);

        TextView textView = (TextView) contentView.findViewById(com.umeng.R.id.title);
        textView.setText(title);

        contentView.findViewById(R.id.kv).getLayoutParams().width = display.getWidth();
        setContentView(contentView);
        wheelPicker = (VaccineWheelPicker) contentView.findViewById(R.id.ap_);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On confirm the listener runs before cancel. With no listener set, confirm only
            // closes the dialog.
            if (v.getId() == R.id.jm) {
                if (listener != null) {
                    listener.onSelect(VaccineWheelDialog.this, wheelPicker.getLeftValue(), wheelPicker.getRightValue());
                }
            }
            VaccineWheelDialog.this.cancel();
        }
    };

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
